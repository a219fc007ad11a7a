// Stand-in for the Google Play billing helper's purchase; no store signs here, so the signature is empty.
package google.billing.util;

import org.json.JSONObject;

public class Purchase
{
	String mSku, mPayload;

	Purchase( String strSku, String strPayload )
	{
		mSku = strSku;
		mPayload = strPayload;
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mPayload; }
	public String getSignature() { return ""; }

	public String getOriginalJson()
	{
		// The store's own JSON also carries order, time, state and token fields.
		return "{\"productId\":" + JSONObject.quote( mSku ) + ",\"developerPayload\":" + JSONObject.quote( mPayload ) + "}";
	}
}

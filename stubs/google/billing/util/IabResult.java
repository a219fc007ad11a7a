// Stand-in for the Google Play billing helper's result: response 0 is success.
package google.billing.util;

public class IabResult
{
	int mResponse;
	String mMessage;

	IabResult( int nResponse, String strMessage )
	{
		mResponse = nResponse;
		mMessage = strMessage;
	}

	public int getResponse() { return mResponse; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return mMessage + " (response " + mResponse + ")"; }
}

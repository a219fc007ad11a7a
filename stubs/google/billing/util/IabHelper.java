// Stand-in for the Google Play billing helper: no store here, so it answers unpaid.
package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper
{
	public static boolean bPaid = false; // only tests set it
	public boolean mDebugLog = false;
	public boolean mAsyncInProgress = false;
	Inventory mOwned = new Inventory();

	public interface OnIabSetupFinishedListener { void onIabSetupFinished( IabResult result ); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished( IabResult result, Inventory inv ); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished( IabResult result, Purchase info ); }
	public interface OnConsumeFinishedListener { void onConsumeFinished( Purchase purchase, IabResult result ); }

	public IabHelper( Context ctx, String strKey ) {}

	/**
	 * Answers success at once, whereas the library's helper binds to the billing service and
	 * answers later.
	 */
	public void startSetup( OnIabSetupFinishedListener listener )
	{
		listener.onIabSetupFinished( new IabResult( 0, "Setup done" ) );
	}

	public void queryInventoryAsync( QueryInventoryFinishedListener listener )
	{
		mAsyncInProgress = true;
		listener.onQueryInventoryFinished( new IabResult( 0, "Inventory read" ), mOwned );
	}

	/**
	 * The library opens the store's purchase screen and answers through handleActivityResult; this
	 * stub answers at once.
	 */
	public void launchPurchaseFlow( Activity act, String strSku, int nRequest, OnIabPurchaseFinishedListener listener, String strPayload )
	{
		if( !bPaid )
		{
			listener.onIabPurchaseFinished( new IabResult( 3, "Billing unavailable: no store here" ), null );
			return;
		}
		Purchase p = new Purchase( strSku, strPayload );
		mOwned.mPurchases.put( strSku, p );
		listener.onIabPurchaseFinished( new IabResult( 0, "Purchased" ), p );
	}

	public void consumeAsync( Purchase p, OnConsumeFinishedListener listener )
	{
		boolean bOwned = mOwned.mPurchases.remove( p.getSku() ) != null;
		listener.onConsumeFinished( p, bOwned ? new IabResult( 0, "Consumed" ) : new IabResult( 8, "Item not owned" ) );
	}

	public boolean handleActivityResult( int nRequest, int nResult, Intent data )
	{
		return false; // no purchase screen is opened here
	}

	public void flagEndAsync()
	{
		mAsyncInProgress = false;
	}

	public void dispose() {}
}

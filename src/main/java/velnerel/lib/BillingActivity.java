/*
 * Runs one Google Play in-app purchase on behalf of Unity through MSStoreProxy. runBillService
 * stores the proxy in the static tmpProxy, gives it a random payload and queries the inventory.
 * The inventory callback either consumes an item the user already owns or launches the purchase
 * flow, whose callback checks the SKU and payload before consuming. A successful consume reports
 * the receipt to the proxy. The ending paths go through releaseBillconn, which calls onClose and
 * clears tmpProxy. The helper exists only between onCreate and onDestroy, so runBillService must
 * be called inside that window.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingActivity extends Activity {
	
	public static String AID = "";
	/**
	 * Passed to the IabHelper constructor in onCreate, so it must be assigned before this activity
	 * is created.
	 */
	public static String CID = "";
	public static String PID = "";
	
	IabHelper mHelper;
	/**
	 * The purchase in progress, set by runBillService and cleared by releaseBillconn; being
	 * static, only one purchase is tracked at a time across instances.
	 */
	public static MSStoreProxy tmpProxy = null;
	public static boolean bInitChecked = false; 

	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		
		mHelper = new IabHelper( this, CID );
		
		// Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished( IabResult result )
			{
				// On failure resMsg is filled before dialog 3 is requested, and mHelper stays
				// assigned.
				if( !result.isSuccess() ) 
				{
					resMsg = "Problem setting up in-app billing: " + result;
					showDialog( 3 );
					return;
				} 
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		if( mHelper != null ) 
		{
			// very important:
			mHelper.flagEndAsync();

			mHelper.dispose();
		}
		// Nulling the helper makes any listener that fires after destruction return at its first
		// check.
		mHelper = null;
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	// 배경에서 실행중인 프로세스 중에서 원하는 부분을 종료할 수 있도록 만든 함수
	public void killBackgroundProcess( String[] strExclude, String[] strInclude )
    {
        // Every process is killed by default; a case-insensitive substring match in strExclude
        // spares it, but a match in strInclude overrides that. With exclude {"com.","velnerel."}
        // and include {".freedom"}, "com.x.freedom" is first spared by "COM." and then killed by
        // ".FREEDOM", while "org.y" matches neither and is killed.
        boolean bKill = true;
        // 작업관리자의 프로세스를 관리할 수 있는 객체 얻기
        ActivityManager am = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
        // 프로세스를 관리할 수 있는 객체를 이용해서 작업관리자의 프로세스 리스트를 리턴
        List< RunningAppProcessInfo > listRAP = am.getRunningAppProcesses();
        if( listRAP != null )
        {
        	for( RunningAppProcessInfo r : listRAP )
        	{
        		// Locale.ENGLISH keeps upper-casing independent of the device locale, so substring
        		// matches behave the same everywhere.
        		String strProcess = r.processName.toUpperCase( Locale.ENGLISH );
        		bKill = true;
        		if( strExclude != null )
        		{
        			for( String ex : strExclude )
        			{
        				if( strProcess.contains( ex.toUpperCase( Locale.ENGLISH ) ) )
        				{
        					bKill = false;
        					break;
        				}
        			}
        		}
        		if( strInclude != null )
        		{
        			for( String inc : strInclude )
        			{
        				if( strProcess.contains( inc.toUpperCase( Locale.ENGLISH ) ) )
        				{
        					bKill = true;
        					break;
        				}
        			}
        		}
        		if( bKill )
        		{
	        		// 현재 프로세스에 속해있는 모든 패키지명 얻기
	        		for( String pkgName : r.pkgList )
	        		{
	        			// 얻어온 패키지명을 이용해서 실행중인 프로세스 종료하기.
	        			am.killBackgroundProcesses( pkgName );
	        		}
        		}
        	}
        }
    }
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished( IabResult result, Purchase purchase ) 
		{
			// if we were disposed of in the meantime, quit.
			if( mHelper == null ) return;

			if( result.isFailure() ) 
			{
				// 사용자가 취소할 경우 -1005 오류가 난다
				if( result.getResponse() != -1005 )
				{
					if( mHelper.mDebugLog )
					{
						resMsg = "Error purchasing: " + result;
					}
					showDialog( 3 );
					releaseBillconn();
				}
			} 
			else 
			{
				if( tmpProxy == null ) return;
				boolean bSuccess = false; 
				// The payload must equal the UUID runBillService stored, tying this result to the
				// current request; a mismatch ends the flow with bSuccess still false, so onClose
				// reports failure.
				if( purchase.getSku().equals( tmpProxy.strPID ) &&
					purchase.getDeveloperPayload().equals( tmpProxy.strItemName )
					) 
				{
					bSuccess = true;
				}

				if( bSuccess )
				{
					// Consuming the purchase is what lets the same SKU be bought again.
					mHelper.consumeAsync( purchase, mConsumeFinishedListener );
				}
				else
				{
					releaseBillconn();
				}
			}
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished( Purchase purchase, IabResult result ) 
		{
			// if we were disposed of in the meantime, quit.
			if( mHelper == null ) return;

			if( result.isSuccess() )
			{
				boolean bOK = true;
				// If a package or process matching these names is present, the consumed purchase
				// is not reported to the proxy and the flow ends as failed.
				if( ArmActivity.isInstalledPackage( "cc.cz.madkite.freedom" ) ||
					ArmActivity.isNamedProcessRunning( ".freedom" ) || ArmActivity.isNamedProcessRunning( "cc.cz." ) )
				{
					bOK = false;
				}
				
				if( bOK )
				{
					if( tmpProxy != null )
					{
						// Setting bSuccess first means the onClose call inside releaseBillconn
						// also receives true and sends no failure message.
						tmpProxy.bSuccess = true;
				        tmpProxy.onItemPurchaseComplete( purchase.getOriginalJson(), purchase.getSignature() );
				        tmpProxy.onClose( true );
			        	releaseBillconn();
					}
				}
				else
				{
					if( mHelper.mDebugLog )
					{
						resMsg = "Error purchasing: " + result;
					}
					showDialog( 3 );
					releaseBillconn();
				}
			} 
			else
			{
				if( mHelper.mDebugLog )
				{
					resMsg = "Error purchasing: " + result;
				}
				showDialog( 3 );
				releaseBillconn();
			}
		}
	};
	
	protected boolean runBillService( Object proxy )
	{
		boolean bRun = false;
		// Returns false while another helper operation is running; otherwise returns true even
		// when the query throws.
		if( !mHelper.mAsyncInProgress )
		{
			String[] strExclude = { "com.", "velnerel." };
			String[] strInclude = { ".freedom" };
			
			killBackgroundProcess( strExclude, strInclude );
			try
			{
				tmpProxy = ( MSStoreProxy )proxy;
				tmpProxy.bSuccess = false;
				// The random UUID becomes the developer payload that the purchase listener
				// compares against.
				tmpProxy.strItemName = UUID.randomUUID().toString();
				resMsg = "In-Apps billing failed.\r\nTry again later,please.";
				mHelper.queryInventoryAsync( mGotInventoryListener );
			}
			catch( IllegalStateException e )
			{
				resMsg = "In-Apps billing failed.\r\nTry again later,please.";
			}

	    	bRun = true;
		}
		return bRun;
	}
	
	static String resMsg;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished( IabResult result, Inventory inventory )
		{
			// release the async flag if the helper is still alive
			if( mHelper != null ) mHelper.flagEndAsync();
			
			// Is it a failure?
			if( result.isFailure() )
			{
				if( mHelper.mDebugLog )
				{
					resMsg = "Error purchasing: " + result;
				}
				showDialog( 3 );
				releaseBillconn();
				return;
			}
			
			// An owned but unconsumed item is consumed and reported directly instead of being
			// bought again.
			if( inventory.hasPurchase( tmpProxy.strPID ) )
			{
				mHelper.consumeAsync( inventory.getPurchase( tmpProxy.strPID ), mConsumeFinishedListener );
			}
			else
			{
				// Request code 10001 is what handleActivityResult matches when onActivityResult
				// forwards the flow's result.
				mHelper.launchPurchaseFlow( 
						BillingActivity.this, 
						tmpProxy.strPID, 
						10001, 
						mPurchaseFinishedListener, 
						tmpProxy.strItemName );
			}
		}
	};

	private void releaseBillconn()
	{
		// The null check makes a second call do nothing, since the first call clears tmpProxy.
		if( tmpProxy != null )
		{
			tmpProxy.onClose( tmpProxy.bSuccess );
			tmpProxy = null;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Pass on the activity result to the helper for handling
        if( !mHelper.handleActivityResult( requestCode, resultCode, data ) )
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult( requestCode, resultCode, data );
        }
    }
}

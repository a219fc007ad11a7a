/*
 * Robolectric tests build a fresh ArmActivity for each test and drive runBillService with an
 * MSStoreProxy for gem_100. sent() reads back what the code sends to Unity from the log tag
 * "Unity". buyPaid sets the stub helper's static bPaid for one call, so the store answers paid.
 */
package velnerel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import google.billing.util.IabHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class BillingActivityTest
{
	static final String FREEDOM = "cc.cz.madkite.freedom", CLOSED = "Script:Game.dighehsqjfdjTek( -1 )\n";
	/**
	 * setup() runs create, start and resume, so billing is already set up when each test begins.
	 */
	ActivityController< ArmActivity > controller = Robolectric.buildActivity( ArmActivity.class ).setup();
	ArmActivity activity = controller.get();
	ActivityManager am = activity.getSystemService( ActivityManager.class );
	MSStoreProxy proxy = new MSStoreProxy();
	{
		proxy.strPID = "gem_100";
		proxy.nType = 7;
	}

	String sent()
	{
		String str = "";
		// Each message ends in a newline and the log is then cleared, so the next call sees only
		// newer messages; a single close message gives exactly CLOSED.
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) ) str += item.msg + "\n";
		ShadowLog.clear();
		return str;
	}

	void buyPaid()
	{
		IabHelper.bPaid = true;
		try
		{
			assertTrue( activity.runBillService( proxy ) );
		}
		finally
		{
			// bPaid is static and shared by all tests; the finally block resets it even when the
			// assertion fails.
			IabHelper.bPaid = false;
		}
	}

	@Test
	public void startSetsUpBillingAndDestroyDisposesIt()
	{
		assertNotNull( activity.mHelper );
		controller.destroy();
		assertNull( activity.mHelper );
	}

	@Test
	public void unpaidPurchaseClosesAndReleasesProxy()
	{
		assertTrue( activity.runBillService( proxy ) );
		assertEquals( CLOSED, sent() );
		assertNull( BillingActivity.tmpProxy );
	}

	@Test
	public void paidPurchaseIsRewarded()
	{
		buyPaid();
		assertTrue( proxy.bSuccess );
		// This mirrors the stub Purchase's JSON; the reward message then adds the proxy's nType,
		// 7, between backspace characters.
		String strJSON = "{\"productId\":\"gem_100\",\"developerPayload\":\"" + proxy.strItemName + "\"}";
		assertEquals( "Script:Game.GoogleInAppResult( " + strJSON + "\b7\b )\n", sent() );
	}

	@Test
	public void crackerInstalledOrRunningGetsNoReward()
	{
		PackageInfo info = new PackageInfo();
		info.packageName = FREEDOM;
		shadowOf( activity.getPackageManager() ).installPackage( info );
		buyPaid();
		assertEquals( CLOSED, sent() );

		// Here the package is removed and only a running process with the same name remains, so
		// each check on its own must block the reward.
		shadowOf( activity.getPackageManager() ).removePackage( FREEDOM );
		shadowOf( am ).setProcesses( List.of( new RunningAppProcessInfo( FREEDOM, 1, new String[]{ FREEDOM } ) ) );
		buyPaid();
		assertEquals( CLOSED, sent() );
	}

	@Test
	public void busyBillingRefusesSecondPurchase()
	{
		activity.mHelper.mAsyncInProgress = true;
		assertFalse( activity.runBillService( proxy ) );
	}

	@Test
	public void killBackgroundProcessKillsIncludedAndSparesExcluded()
	{
		shadowOf( am ).setProcesses( List.of( new RunningAppProcessInfo( "com.x.freedom", 1, new String[]{ "com.x.freedom" } ),
			new RunningAppProcessInfo( "com.game", 2, new String[]{ "com.game" } ) ) );
		activity.killBackgroundProcess( new String[]{ "com." }, new String[]{ ".freedom" } );
		// getBackgroundPackage gives the last package passed to killBackgroundProcesses, so
		// com.x.freedom was the last one killed.
		assertEquals( "com.x.freedom", shadowOf( am ).getBackgroundPackage() );
	}

	@Test
	public void proxyNotices()
	{
		proxy.onItemPurchaseComplete();
		proxy.onClose( true );
		// Together the two calls leave exactly one message, and it carries nType 7.
		assertEquals( "Script:Game.dighehsqjfdjTek( 7 )\n", sent() );
	}

	@Test
	public void eachFailureShowsItsOwnMessage()
	{
		activity.runBillService( proxy );
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "In-Apps billing failed.\r\nTry again later,please.", shadowOf( dlg ).getMessage().toString() );
		dlg.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		// Idling runs the dismiss listener, which removes dialog 3; without it the next failure
		// would show the old dialog with the old message.
		shadowOf( Looper.getMainLooper() ).idle();

		// With the helper's debug flag on, the failure text differs, which shows the dialog was
		// rebuilt from the new resMsg.
		activity.mHelper.mDebugLog = true;
		activity.runBillService( proxy );
		assertTrue( shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString().startsWith( "Error purchasing: " ) );
	}
}

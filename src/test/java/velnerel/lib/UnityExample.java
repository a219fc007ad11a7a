/*
 * Plays the Unity script's part once and prints runBillService's answer and the dialog's text. It
 * asserts nothing, so it passes whatever the stubs answer.
 */
package velnerel.lib;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// 유니티 스크립트의 몫만 한다: ArmActivity 를 시작하고 아이템을 산다
@RunWith( RobolectricTestRunner.class )
public class UnityExample
{
	@Test
	public void buyItem()
	{
		// Echoes every log line to standard output, including the messages sent to Unity.
		ShadowLog.stream = System.out;
		ArmActivity activity = Robolectric.buildActivity( ArmActivity.class ).setup().get();
		MSStoreProxy proxy = new MSStoreProxy();
		proxy.strPID = "gem_100";
		proxy.nType = 1;
		proxy.nPrice = 1200;
		System.out.println( "runBillService: " + activity.runBillService( proxy ) );
		System.out.println( "player saw: " + shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage() );
	}
}

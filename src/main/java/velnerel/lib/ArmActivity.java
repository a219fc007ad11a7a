/*
 * The game's activity keeps its newest instance in a static field, so the static checks for an
 * installed package or a running process can reach Android's services without a Context; it also
 * rebuilds dialog 3 from resMsg each time that dialog is shown.
 */
package velnerel.lib;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

// 게임의 액티비티: 안드로이드가 시작하고, 유니티 스크립트가 runBillService 를 부른다
public class ArmActivity extends BillingActivity
{
	static ArmActivity mInstance;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Set before the parent's onCreate, so static checks made during the parent's start-up
		// already find this activity.
		mInstance = this;
		super.onCreate( savedInstanceState );
	}

	// 결제 메시지 창: 닫히면 지워서 다음에 그때의 resMsg 로 새로 만든다
	@Override
	protected Dialog onCreateDialog( int id )
	{
		if( id != 3 ) return super.onCreateDialog( id );
		Dialog dlg = new AlertDialog.Builder( this ).setMessage( resMsg ).setPositiveButton( android.R.string.ok, null ).create();
		dlg.setOnDismissListener( d -> removeDialog( 3 ) );
		return dlg;
	}

	/**
	 * Both static checks need an ArmActivity to be created first; until then mInstance is null and
	 * the call throws.
	 */
	public static boolean isInstalledPackage( String strPackage )
	{
		try
		{
			mInstance.getPackageManager().getPackageInfo( strPackage, 0 );
			return true;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			return false;
		}
	}

	public static boolean isNamedProcessRunning( String strName )
	{
		ActivityManager am = ( ActivityManager )mInstance.getSystemService( Context.ACTIVITY_SERVICE );
		List< RunningAppProcessInfo > listRAP = am.getRunningAppProcesses();
		if( listRAP != null )
		{
			for( RunningAppProcessInfo r : listRAP )
			{
				// This is a substring match, so "freedom" would match "cc.cz.madkite.freedom"; a
				// null process list gives false.
				if( r.processName.contains( strName ) ) return true;
			}
		}
		return false;
	}
}

// Stand-in for the Unity engine: only UnitySendMessage, which logs each message under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage( String strObject, String strMethod, String strData )
	{
		// Unity itself calls the named method on the named GameObject; here no script receives the
		// message.
		Log.i( "Unity", strObject + "." + strMethod + "( " + strData + " )" );
	}
}

/*
 * Holds one purchase's product id, price, type, payload and outcome, and sends the results to the
 * Unity object "Script:Game" through UnitySendMessage.
 */
package velnerel.lib;

import com.unity3d.player.UnityPlayer;

public class MSStoreProxy {
	
	public String strPID; //상품 구별자;
	public int	nPrice; //상품 가격;
	public int		nType; //상품별로 지정된 Id;
	
	public String		strItemName = "";
	public boolean  bSuccess	= false;
	
	//보상을 제공;
	public void onItemPurchaseComplete(){
		//유니티와 데이터 연결;
		//유니티 두번째 인자는 메소드 명, 세번째는 data;
		
		UnityPlayer.UnitySendMessage( "Script:Game", "dighehsqjfdjTek", Integer.toString( nType ) );
	}
	
	public void onItemPurchaseComplete( String strJSON, String strSig )
	{
		// The receipt JSON, nType and signature are joined with a backspace character as the
		// separator.
		UnityPlayer.UnitySendMessage( "Script:Game", "GoogleInAppResult", strJSON + "\b" + nType + "\b" + strSig );
	}
	
	public void onClose( boolean bSuccess ){
		// Only failure sends a message, "-1"; success sends nothing here.
		if( !bSuccess ){
			UnityPlayer.UnitySendMessage( "Script:Game", "dighehsqjfdjTek", "-1" );
		}
	}
	
}

/*
 * Supplies a login backed only by a device identifier: the phone number, or the Wi-Fi MAC address
 * when no number is available. Logging in just checks that some identifier exists and sets a flag,
 * and logout and unregister clear that flag. Friend lists and messages are accepted but do
 * nothing.
 */
package galvedor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Main.GameMain;

public class DeviceU extends PlatformInfo
{	
	protected static final String 	DEBUG_TAG 	= "*** DeviceU ***";
	private boolean 				m_bIsLogin 	= false;

	/**
	 * The arguments are not kept; the base type is set to PLATFORM_NONE.
	 */
	public DeviceU( Activity act, Handler handler, GameMain main )
	{
		super( PlatformInfo.PlatformType.PLATFORM_NONE );
	}
	
	@Override
	public void setDebug( boolean flag )
	{
		super.setDebug( flag );
	}
	
	@Override
	public boolean isLogin()
	{
		return m_bIsLogin;
	}
	
	@Override
	public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data )
	{
		
	}
	
	private String getDevice( Context context )
	{
		String	strPlatformId	= DeviceInfo.getPhoneNumber( context );
		
		// An empty number, from no telephony service or no line number, falls back to the MAC
		// address, which can itself be "".
		if ( strPlatformId.length() <= 0 )
			strPlatformId = DeviceInfo.getMacAddress( context );
		
		return strPlatformId;
	}
	
	@Override
	public void checkLogin( Activity activity )
	{
		if ( m_bFlagLog )
			Log.i(DEBUG_TAG, "sendCheck ");

		String	strPlatformId	= getDevice( activity );

		// Login succeeds only with a non-empty identifier; nothing is stored, so each call
		// recomputes it.
		if ( strPlatformId.length() > 0 )
		{
			getFriendList();
			m_bIsLogin = true;
		}
		else
			m_bIsLogin = false;
	}
	
	@Override
	public void sendLogin( Activity activity )
	{
		if ( m_bFlagLog )
			Log.i(DEBUG_TAG, "sendLogin ");

		// Behaves the same as checkLogin, since there is no separate sign-in step here.
		checkLogin( activity );
	}
	
	@Override
	public void sendLogout()
	{
		m_bIsLogin = false;
	}
	
	@Override
	public void sendUnRegister()
	{
		m_bIsLogin = false;
	}
	
	@Override
	public void getFriendList()
	{

	}
	
	@Override
	public  void sendMessage( MessageType msgType, String strID, String strMessage )
	{
		// Message types without a case are ignored, and boasts are always sent with the push flag
		// false.
		switch ( msgType )
		{
			case MESSAGE_INVITE:	sendMsgInvite( strID, strMessage );			break;
			case MESSAGE_BOAST:		sendMsgBoast( strID, strMessage, false );	break;
			case MESSAGE_STAMINA:	sendMsgStamina( strID, strMessage );			break;
			default:																break;
		}		
	}
	
	public  void sendMsgStamina( String strID, String strMessage )
	{

	}
	
	public  void sendMsgBoast( String strID, String strMessage, boolean bFlagPush )
	{

	}
	
	public  void sendMsgInvite( String strID, String strMessage )
	{
		
	}

}

/*
 * Simulates a platform account whose id and login flag are kept in the private SharedPreferences
 * file "PlatformDummy", so the login survives restarts. sendLogin creates the id from the current
 * time when none exists, marks it logged in, then calls checkLogin, which reads both values back
 * and sets m_bIsLogin. Logout clears only the stored flag; unregister also resets the id to 0, so
 * the next login makes a new one. Friends and messages are no-ops.
 */
package galvedor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Main.GameMain;

public class DummyU extends PlatformInfo
{
	protected static final String 	DEBUG_TAG 				= "*** DummyU ***";
	
	private static final String 	PREF_DUMMY 				= "PlatformDummy";
	private static final String 	PREF_PLATFORM_ID 		= "platformId";
	private static final String 	PREF_PLATFORM_LOGIN 	= "platformLogin";

	private Context					mContext;
	private boolean 				m_bIsLogin;
	
	/**
	 * 0 is the default and means no id has been created yet.
	 */
	private long getDummyId()
	{
		return mContext.getSharedPreferences( PREF_DUMMY, Context.MODE_PRIVATE).getLong( PREF_PLATFORM_ID, 0 );
	}
	
	private void setDummyId( long nId )
	{
		// commit() writes synchronously, so a getDummyId called right after sees the new value.
		mContext.getSharedPreferences( PREF_DUMMY, Context.MODE_PRIVATE ).edit().putLong( PREF_PLATFORM_ID, nId ).commit();
	}
	
	private boolean getDummyLogin()
	{
		return mContext.getSharedPreferences( PREF_DUMMY, Context.MODE_PRIVATE).getBoolean( PREF_PLATFORM_LOGIN, false );
	}
	
	private void setDummyLogin( boolean bLogin )
	{
		mContext.getSharedPreferences( PREF_DUMMY, Context.MODE_PRIVATE ).edit().putBoolean( PREF_PLATFORM_LOGIN, bLogin ).commit();
	}
	
	public DummyU( Activity act, Handler handler, GameMain main )
	{
		super( PlatformInfo.PlatformType.PLATFORM_DUMMY );
	
		// Only the application context is kept, and the preference helpers use it after
		// construction.
		mContext	= act.getApplicationContext();
		m_bIsLogin 	= false;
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
	
	@Override
	public void checkLogin( Activity activity )
	{
		if ( m_bFlagLog )
			Log.i(DEBUG_TAG, "sendCheck ");

		long 	nPlatformId	= getDummyId();
		boolean bPlatformLogin = getDummyLogin();

		// Both the stored id and the flag are needed: an id without the flag, as after sendLogout,
		// reads as logged out.
		if ( nPlatformId > 0 && bPlatformLogin )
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

		long	nPlatformId	= getDummyId();
		
		if ( nPlatformId <= 0 )
		{
			setDummyId(  System.currentTimeMillis() );
			// The id is read back instead of reusing the timestamp, so a failed write leaves 0 and
			// the login below is skipped.
			nPlatformId = getDummyId();
		}
		
		if ( nPlatformId > 0 )
		{
			setDummyLogin( true );
			checkLogin( activity );
		}
	}
	
	@Override
	public void sendLogout()
	{
		setDummyLogin( false );
		m_bIsLogin = false;
	}
	
	@Override
	public void sendUnRegister()
	{
		// The next sendLogin will see 0 and create a fresh id.
		setDummyId( 0 );
		setDummyLogin( false );
		m_bIsLogin = false;
	}
	
	@Override
	public void getFriendList()
	{

	}
	
	@Override
	public  void sendMessage( MessageType msgType, String strID, String strMessage )
	{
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

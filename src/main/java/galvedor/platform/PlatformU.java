/*
 * Static entry point that registers the platforms in PlatformInfo's shared registry and passes
 * Activity lifecycle events on to them. initPlatformU adds a DeviceU and a GPlusU, turns debug on
 * only for Google and starts a Google login check. destroy, setSaveInstanceState and
 * onActivityResult walk every slot below PLATFORM_MAX and skip empty ones.
 */
package galvedor.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Main.GameMain;

public class PlatformU
{
	protected static final String 	DEBUG_TAG 	= "*** PlatformU ***";
	
	public static boolean 			m_bFlagLog  = true;

	public static void initPlatformU( Activity act, Handler handler, GameMain main, Bundle savedInstanceState )
	{
    	PlatformInfo.add( PlatformInfo.PlatformType.PLATFORM_DEVICE, 	new DeviceU( act, handler, main ) 							);
    	// Each get relies on the add just before it.
    	PlatformInfo.get( PlatformInfo.PlatformType.PLATFORM_DEVICE ).setDebug( false );
		PlatformInfo.add( PlatformInfo.PlatformType.PLATFORM_GOOGLE,	new GPlusU( act, handler, main, savedInstanceState ) 		);
		PlatformInfo.get( PlatformInfo.PlatformType.PLATFORM_GOOGLE ).setDebug( true );
		// Checks the Google login as part of init, before any user action.
		PlatformInfo.get( PlatformInfo.PlatformType.PLATFORM_GOOGLE ).checkLogin( act );

		if ( m_bFlagLog )
			Log.i(DEBUG_TAG, "First : " + PlatformInfo.getFirst().getType());
	}
	
	public static void destroy()
	{
		for( int i = 0 ; i < PlatformInfo.PlatformType.PLATFORM_MAX.ordinal() ; i++ )
		{
			if ( PlatformInfo.get(i) != null )
				PlatformInfo.get(i).release();
		}
		
		// The loop releases every registered platform before the registry is cleared.
		PlatformInfo.clear();
	}
	
	public static void setSaveInstanceState(Bundle outState)
	{
		for( int i = 0 ; i < PlatformInfo.PlatformType.PLATFORM_MAX.ordinal() ; i++ )
		{
			if ( PlatformInfo.get(i) != null )
				PlatformInfo.get(i).onSaveInstanceState( outState );
		}
	}

	public static void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data )
	{
		for( int i = 0 ; i < PlatformInfo.PlatformType.PLATFORM_MAX.ordinal() ; i++ )
		{
			if ( PlatformInfo.get(i) != null )
				PlatformInfo.get(i).onActivityResult( activity, requestCode, resultCode, data );
		}
	}
}

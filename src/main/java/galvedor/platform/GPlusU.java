/*
 * Adapts a GooglePlusLink to PlatformInfo for Google sign-in, friends and achievements. The
 * constructor registers three listeners: a successful login calls getFriendList, which asks the
 * link for friends only while logged in. When that list arrives, each friend becomes a FriendInfo,
 * gets its invite count from the local database and is added to GameMain. Login state lives only
 * in the link, so isLogin and getApiClient query it on each call. Lifecycle calls are forwarded to
 * the link, and achievements go through AchievementManager with the link's API client.
 */
package galvedor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.HashMap;

import galvedor.common.Info.AchievementInfo;
import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.platform.GooglePlus.AchievementManager;
import galvedor.platform.GooglePlus.GoogleFriend;
import galvedor.platform.GooglePlus.GooglePlusLink;

public class GPlusU extends PlatformInfo
{	
	protected static final String 	DEBUG_TAG 	= "*** GPlusU ***";

	private GooglePlusLink 			mGPlus;
	private GameMain 				mMain;
	private Context					mContext;

	public GPlusU( Activity act, Handler handler, GameMain main, Bundle savedInstanceState )
	{
		super( PlatformInfo.PlatformType.PLATFORM_GOOGLE );
		
	    // The link is created before the listeners are set, and every later method relies on it.
	    mGPlus 		= new GooglePlusLink( act );
	    mContext	= act.getApplicationContext();
	    mMain		= main;
	    
		// The login listener loads the friends into the game; the logout listener only logs.
		// isLogin() asks mGPlus, so no state is kept here.
		mGPlus.setOnLoginSuccessListener(new GooglePlusLink.OnLoginSuccessListener()
		{
			@Override
			public void onLoginSuccess( Person user )
			{
				if ( m_bFlagLog && user != null )
				{
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess ID : " + user.getId());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess AboutMe : " + user.getAboutMe());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess DisplayName : " + user.getDisplayName());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess Nickname : " + user.getNickname());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess Birthday : " + user.getBirthday());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess Gender : " + user.getGender());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess PageUrl : " + user.getUrl());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess isPlusUser : " + user.isPlusUser());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess Profile Image Url : " + user.getImage());
					Log.i(DEBUG_TAG, "GPlusU onLoginSuccess CircledByCount : " + user.getCircledByCount());
				}
				
				if ( m_bFlagLog )
					Log.i(DEBUG_TAG, "onLoginSuccess... ");				
				getFriendList();
			}
		});
		
		mGPlus.setOnLogoutSuccessListener(new GooglePlusLink.OnLogoutSuccessListener()
		{
			@Override
			public void onLogoutSuccess()
			{
				if ( m_bFlagLog )
					Log.i(DEBUG_TAG, "onLogoutSuccess... mMain : " + mMain);				
			}
		});
		
		mGPlus.setOnFriendFinishListener(new GooglePlusLink.OnFriendFinishListener()
		{
			@Override
			public void OnFriendFinish( HashMap<String, GoogleFriend> arrFriend )
			{
				// With no game or no result, nothing is added and the database is never opened.
				if ( mMain == null || arrFriend == null )
					return;
				
				// One database connection is opened for the whole batch and closed after the loop.
				DBAdapter	mDB = new DBAdapter( mContext );
				
				mDB.open();
				// The keys are copied to an array first, then each friend is looked up by its key.
				String[]		strKeys		= arrFriend.keySet().toArray( new String[ arrFriend.size() ] );
				
				for( int i = 0 ; i < strKeys.length ; i++ )
				{
					GoogleFriend mGoogleFriend = arrFriend.get( strKeys[i] );
					
					if ( mGoogleFriend != null )
					{
						// The invite count is filled in from the database below, keyed by the
						// Google id.
						FriendInfo mFriend	= new FriendInfo( 0, mGoogleFriend.getId(), mGoogleFriend.getName(), mGoogleFriend.getProfileUrl(), 0, 0 );
						
						if ( mDB != null )
							mFriend.setInviteCount( mDB.getInviteCount( mGoogleFriend.getId() ) );
						
						// Each friend is handed to the game under its Google id.
						mMain.addFriend( mGoogleFriend.getId(), mFriend );
						
						if ( m_bFlagLog )
						{
							Log.i(DEBUG_TAG, "GPlusU onFriendFinish .. installed : " + mFriend.isInstall());
							Log.i(DEBUG_TAG, "GPlusU onFriendFinish .. ID : " + mFriend.getPlatformID());
							Log.i(DEBUG_TAG, "GPlusU onFriendFinish .. Friend name : " + mFriend.getName());
							Log.i(DEBUG_TAG, "GPlusU onFriendFinish .. Profile Url : " + mFriend.getProfileUrl());
							Log.i(DEBUG_TAG, "GPlusU onFriendFinish .. inviteCount : " + mFriend.getInviteCount());
						}
					}
				}

				if ( mDB != null )
					mDB.close();
			}
		});
	}
				
	@Override
	public void release()
	{
		if ( mGPlus != null )
			mGPlus.release();
	}
	
	@Override
	public void setDebug( boolean flag )
	{
		super.setDebug( flag );
		// Debug is forwarded so the link logs along with this object.
		mGPlus.setDebug( flag );
	}

	@Override
	public boolean isLogin()
	{
		return mGPlus != null ? mGPlus.isLogin() : false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if ( mGPlus != null )
			mGPlus.onSaveInstanceState( outState );
	}
	
	@Override
	public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data )
	{
		mGPlus.onActivityResult( activity, requestCode, resultCode, data );
	}
	
	@Override
	public void openAchievement()
	{
		// mMain.getContext() must be an Activity or the cast fails; the client passed is null when
		// not logged in.
		AchievementManager.openAchievements( (Activity)mMain.getContext(), getApiClient() );
	}
	
	@Override
	public boolean updateAchievement( int nIndex )
	{
		// The one-argument form advances the achievement by 1.
		return updateAchievement( nIndex, 1 );
	}

	@Override
	public boolean updateAchievement( int nIndex, int nValue )
	{
		// Valid indexes run from 1 to AchievementInfo.Name.MAX inclusive; for example, 0 returns
		// false without calling the manager.
		if ( nIndex >= 1 && nIndex <= AchievementInfo.Name.MAX )
			return AchievementManager.update( nIndex, nValue );
		
		return false;
	}

	@Override
	public void checkLogin( Activity activity )
	{
		if ( mGPlus != null )
			mGPlus.checkLogin( activity, null );
	}
	
	@Override
	public void sendLogin( Activity activity  )
	{
		if ( mGPlus != null )
			mGPlus.sendLogin( activity );
	}
	
	@Override
	public void sendLogout()
	{
		// Logout is sent only while logged in, so a second call does nothing here.
		if ( isLogin() )
			mGPlus.sendLogout();
	}
	
	@Override
	public void getFriendList()
	{
		if ( isLogin() )
			mGPlus.getFriendList();
	}

	public GoogleApiClient getApiClient()
	{
		// Returns null when logged out, so callers must check before using the client.
		return isLogin() ? mGPlus.getApiClient() : null;
	}
}

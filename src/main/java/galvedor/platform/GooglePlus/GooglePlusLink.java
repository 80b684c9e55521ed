/*
 * Manages sign-in for one Activity through two Google Play services connections. A PlusClient
 * supplies the signed-in Person, the account name, the visible-people list and access revocation.
 * A GoogleApiClient with the Games and Plus APIs decides isLogin(). The caller runs checkLogin to
 * start the PlusClient and restore the resolving flag, then sendLogin to start the
 * GoogleApiClient, and forwards onActivityResult and onSaveInstanceState from the Activity. A
 * successful connect on either client starts the other if it is idle. Loaded friends build up in
 * one shared map keyed by person ID, and OnFriendFinishListener reports it.
 */
package galvedor.platform.GooglePlus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.HashMap;

/**
 * Also acts as a ResultCallback for People.LoadPeopleResult; onResult fills the same friend map as
 * mPeopleListener, so both loading paths feed one listener.
 */
public class GooglePlusLink implements ResultCallback<People.LoadPeopleResult> {
	protected final static String DEBUG_TAG = "*** GooglePlusLink ***";

	public interface OnLoginSuccessListener {
		public void onLoginSuccess( Person user );
	}
	
	public interface OnLogoutSuccessListener {
		public void onLogoutSuccess();
	}

	public interface OnRevokeSuccessListener {
		public void onRevokeSuccess();
	}
	
	public interface OnFriendFinishListener {
		public void OnFriendFinish( HashMap<String, GoogleFriend> friendlist );
	}
	
	/**
	 * Request codes matched in onActivityResult; SIGN_IN is the code passed to
	 * startResolutionForResult in mConnectionFailed.
	 */
	private final static int REQUEST_CODE_SIGN_IN			= 1;
	private final static int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES 	= 2;

	/**
	 * Passed to Activity.showDialog when Play services are unavailable, so the Activity's
	 * onCreateDialog must build a dialog for this id.
	 */
	private final static int DIALOG_GET_GOOGLE_PLAY_SERVICES 		= 1;
	/**
	 * Bundle key written by onSaveInstanceState and read back by checkLogin.
	 */
	private final static String STATE_RESOLVING_ERROR 				= "resolving_error";

	/**
	 * Static, so setDebug on any instance turns logging on or off for all instances.
	 */
	private static boolean 						m_bFlagLog					= false;
	/**
	 * True while a sign-in resolution launched by mConnectionFailed is pending; it blocks further
	 * resolutions until onActivityResult sees REQUEST_CODE_SIGN_IN.
	 */
	private boolean 							m_bResolvingError;
	/**
	 * Set by the PlusClient connect callback and cleared by failures and revoke; it decides
	 * whether mPlusClientFailed fires the logout listener, while isLogin() does not read it.
	 */
	private boolean 							m_bIsLogin;
	
	private Activity 							mMainActivity;
	private ConnectionResult					mPlusClientResult;
	private PlusClient 							mPlusClient;
	private GoogleApiClient 					mGoogleApiClient;
	/**
	 * Taken from the PlusClient when it connects; getMyInfo hides it while the GoogleApiClient is
	 * not connected.
	 */
	private Person 								mUser;
	/**
	 * Keyed by Person.getId(); entries are only added or overwritten, and the map is emptied only
	 * by release and by a successful revoke.
	 */
	private HashMap<String, GoogleFriend>		mFriendList;
	
	public OnLoginSuccessListener 								onLoginSuccessListener		= null;
	public OnLogoutSuccessListener 								onLogoutSuccessListener		= null;
	public OnRevokeSuccessListener 								onRevokeSuccessListener		= null;
	public OnFriendFinishListener 								onFriendFinishListener		= null;

	/**
	 * Builds both clients without connecting them. The callback fields used here are declared
	 * further down, but Java runs field initializers before the constructor body, so they are
	 * already non-null.
	 */
	public GooglePlusLink( Activity activity ) {
		mMainActivity				= activity;
		mPlusClient 				= new PlusClient.Builder(activity, mPlusClientSuccess, mPlusClientFailed).build();
		mPlusClientResult			= null;
		mGoogleApiClient 			= new GoogleApiClient.Builder(activity)
											.addConnectionCallbacks(mConnectionSuccess)
											.addOnConnectionFailedListener(mConnectionFailed)
											.addApi(Games.API).addApi(Plus.API)
											.addScope(Games.SCOPE_GAMES)
											.addScope(Plus.SCOPE_PLUS_LOGIN)
											.build();
		
		m_bResolvingError			= false;
		mUser						= null;
		mFriendList					= new HashMap<String, GoogleFriend>();
		m_bIsLogin					= false;
	}
	
	/**
	 * Disconnects when either client is connected. The friend map is emptied in place, not
	 * replaced.
	 */
	public void release() {
		if(isLogin() || mPlusClient.isConnected()) {
			if(mPlusClient != null) mPlusClient.disconnect();
			if(mGoogleApiClient != null) mGoogleApiClient.disconnect();
		}
		
		mUser						= null;
		if(mFriendList != null) mFriendList.clear();

		onLoginSuccessListener		= null;
		onLogoutSuccessListener		= null;
		onFriendFinishListener		= null;
	}

	public void setDebug( boolean flag ) {
		m_bFlagLog = flag;
	}

	/**
	 * Call from the Activity's onSaveInstanceState so that, after recreation, checkLogin restores
	 * the flag and a second resolution dialog is not launched over the one still showing.
	 */
	public void onSaveInstanceState( Bundle outState ) {
		outState.putBoolean(STATE_RESOLVING_ERROR, m_bResolvingError);
	}

	public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent intent ) {
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "onActivityResult .. requestCode : " + requestCode + ", resultCode : " + resultCode);
		}
		
		// Other request codes are ignored, so the Activity can forward every result here.
		if(requestCode == REQUEST_CODE_SIGN_IN ||
		   requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			switch(requestCode) {
			case REQUEST_CODE_SIGN_IN:
				// The sign-in resolution is over whatever its outcome, so a later failure may
				// launch a new one.
				m_bResolvingError = false;
				break;
				
			case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
				break;
			}

			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "onActivityResult .. isLogin : " + isLogin());
			}

			// Reconnects only on RESULT_OK and only when the client is idle; a cancelled sign-in
			// returns RESULT_CANCELED and leaves the client disconnected.
			if(resultCode == Activity.RESULT_OK &&
				!mGoogleApiClient.isConnecting() &&
				!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}
	
	public String getAccountName() {
		return (mPlusClient != null) ? mPlusClient.getAccountName() : "";
	}

	/**
	 * Login state here means only that the GoogleApiClient is connected; a connected PlusClient
	 * alone does not count.
	 */
	public boolean isLogin() {
		return mGoogleApiClient.isConnected();
	}

	/**
	 * Starts only the PlusClient; on a first launch savedInstanceState is null and the flag
	 * becomes false.
	 */
	public void checkLogin( Activity activity, Bundle savedInstanceState ) {
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "checkLogin .. ");
		}

		if(mPlusClient != null) mPlusClient.connect();
		if(mGoogleApiClient != null) {
			m_bResolvingError = (savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false));
			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "checkLogin .. m_bResolvingError : " + m_bResolvingError);
			}
		}
	}
	
	public void sendLogin( Activity activity ) {
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "sendLogin.. m_bResolvingError : " + m_bResolvingError);
		}
		
		// Any result other than SUCCESS, such as a missing or outdated install, shows the dialog
		// instead of connecting.
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "sendLogin .. available : " + available);
		}
		
		if(available != ConnectionResult.SUCCESS) {
			activity.showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
		}
		else {
			if(mGoogleApiClient != null) {
	    		// 비동기... 시작만...
	    		mGoogleApiClient.connect();
			}
		}
	}
	
	/**
	 * Logout is carried out as a revoke, so it removes the granted access, and completion arrives
	 * through onRevokeSuccess rather than onLogoutSuccess.
	 */
	public void sendLogout() {
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "sendLogout .. ");
		}

		// RevokeAccess 수행..
		sendRevokeAccess();
	}

	/**
	 * Does nothing unless GoogleApiClient and PlusClient, which runs the revoke, are both
	 * connected.
	 */
	public void sendRevokeAccess() {
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "sendRevokeAccess .. ");
		}

		// 로그아웃: 저장된 USER 계정 삭제
		if(isLogin() && mPlusClient.isConnected()) mPlusClient.revokeAccessAndDisconnect(mAccessRevoked);
	}
	
	/**
	 * Returns null until the GoogleApiClient connects, even if the PlusClient has already set
	 * mUser.
	 */
	public Person getMyInfo() {
		return (isLogin()) ? mUser : null;
	}

	@Override
	public void onResult( People.LoadPeopleResult peopleData ) {
		switch (peopleData.getStatus().getStatusCode()) {
			case CommonStatusCodes.SUCCESS:
				// The buffer is closed in the finally block, so it is released even if a Person
				// call or the listener throws.
				PersonBuffer mPersonList = peopleData.getPersonBuffer();
				if(m_bFlagLog) {
					Log.i(DEBUG_TAG, "onResult .. Person count : " + mPersonList.getCount());
				}

				try {
					Person mPerson;
					int nPersonCount = mPersonList.getCount();
					for(int i = 0; i < nPersonCount; i++) {
						mPerson = mPersonList.get(i);
						if(mPerson == null) continue;

						if(m_bFlagLog) {
							Log.i(DEBUG_TAG, "ID : " + mPerson.getId());
							Log.i(DEBUG_TAG, "DisplayName : " + mPerson.getDisplayName());
							Log.i(DEBUG_TAG, "isPlusUser : " + mPerson.isPlusUser());
							Log.i(DEBUG_TAG, "Profile Image Url : " + mPerson.getImage());
							Log.i(DEBUG_TAG, "CircledByCount : " + mPerson.getCircledByCount());
						}

						// A repeated ID overwrites its entry, so reloading does not duplicate
						// friends, but people missing from a later load stay in the map.
						mFriendList.put(mPerson.getId(), new GoogleFriend(mPerson));
					}
					
					// The listener receives the live map rather than a copy, so later loads change
					// what it holds.
					if(onFriendFinishListener != null) onFriendFinishListener.OnFriendFinish(mFriendList);
				} finally {
					mPersonList.close();
				}
				break;

			case CommonStatusCodes.SIGN_IN_REQUIRED:
				// Sign-in required: reconnect the client.
				mGoogleApiClient.disconnect();
				mGoogleApiClient.connect();
				break;

			default:
				// Could not connect to Google Play Services.The request status has the resolution.
				if(m_bFlagLog) {
					Log.i(DEBUG_TAG, "Error when listing people: " + peopleData.getStatus());
				}
				break;
		}
	}

	/**
	 * Returns true only when the request was sent; results arrive later in mPeopleListener. The
	 * null page token asks for the first page, and nextPageToken is not followed.
	 */
	public boolean getFriendList() {
		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "getFriendList .. ");
		}

		boolean bResult = false;

		if(isLogin() && mPlusClient.isConnected()) {
			mPlusClient.loadVisiblePeople(mPeopleListener, null);
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Returns null for an ID that no load has stored.
	 */
	public GoogleFriend getFriendInfo( String googleID ) {
		return (mFriendList != null) ? mFriendList.get(googleID) : null;
	}

	// *************************************************************************************************************
	// 콜백 처리
	// *************************************************************************************************************

	PlusClient.OnPeopleLoadedListener	mPeopleListener = new PlusClient.OnPeopleLoadedListener() {
		// Follows the same steps as onResult, but checks ConnectionResult error codes and
		// reconnects the PlusClient instead of the GoogleApiClient.
		public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) {
			switch (status.getErrorCode()) {
				case ConnectionResult.SUCCESS:
					Person mPerson;
					if(m_bFlagLog) {
						Log.i(DEBUG_TAG, "onPeopleLoaded .. Person count : " + personBuffer.getCount());
					}

					try {
						int nPersonCount = personBuffer.getCount();
						for(int i = 0; i < nPersonCount; i++) {
							mPerson = personBuffer.get(i);
							if(mPerson == null) continue;

							if(m_bFlagLog) {
								Log.i(DEBUG_TAG, "ID : " + mPerson.getId());
								Log.i(DEBUG_TAG, "DisplayName : " + mPerson.getDisplayName());
								Log.i(DEBUG_TAG, "isPlusUser : " + mPerson.isPlusUser());
								Log.i(DEBUG_TAG, "Profile Image Url : " + mPerson.getImage());
								Log.i(DEBUG_TAG, "CircledByCount : " + mPerson.getCircledByCount());
							}

							mFriendList.put(mPerson.getId(), new GoogleFriend(mPerson));
						}
						
						if(onFriendFinishListener != null) onFriendFinishListener.OnFriendFinish(mFriendList);
					} finally {
						personBuffer.close();
					}
					break;
					
				case ConnectionResult.SIGN_IN_REQUIRED:
					// Sign-in required: reconnect the client.
					mPlusClient.disconnect();
					mPlusClient.connect();
					break;
					
				default:
					if(m_bFlagLog) {
						Log.i(DEBUG_TAG, "Error when listing people: " + status);
					}
					break;
			}
		}
	};

	/* Called whenever the PlusClient is ready to be used.*/
	private GooglePlayServicesClient.ConnectionCallbacks	mPlusClientSuccess = new GooglePlayServicesClient.ConnectionCallbacks() {
		@Override
		public void onConnected( Bundle connectionHint ) {
			// User has already connected, show him/her content.
			m_bIsLogin 	= true;
			// The login listener runs before the GoogleApiClient connect starts, so inside
			// onLoginSuccess isLogin() may still be false and getMyInfo may return null; use the
			// Person argument instead.
			mUser 		= mPlusClient.getCurrentPerson();

			if(onLoginSuccessListener != null) onLoginSuccessListener.onLoginSuccess(mUser);
			if(mGoogleApiClient != null &&
			   !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
			
			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "PlusClient onConnected .. connectionHint : " + connectionHint);
			}
		}

		@Override
		public void onDisconnected() {
			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "onDisconnected .. ");
			}
		}
	};

	/* Called when there is an error connecting the client to the service. */
	private GooglePlayServicesClient.OnConnectionFailedListener	mPlusClientFailed = new GooglePlayServicesClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed( ConnectionResult result ) {
			mPlusClientResult = result;
			
			// Fires the logout listener only on a change from logged in, so repeated failures
			// report one logout.
			if(m_bIsLogin) {
				m_bIsLogin = false;

				if(onLogoutSuccessListener != null) onLogoutSuccessListener.onLogoutSuccess();
			}

			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "PlusClient onConnectionFailed .. result : " + result);
			}
		}
	};

	/* Called when the user has revoked access from your application. */
	private  PlusClient.OnAccessRevokedListener		mAccessRevoked = new PlusClient.OnAccessRevokedListener() {
		@Override
		public void onAccessRevoked( ConnectionResult status ) {
			// Mark as disconnected.
			if(status.isSuccess()) {
				// Runs only on success. The revoke listener is called before the map is cleared,
				// so it can still read the friends.
				m_bIsLogin = false;

				if(onRevokeSuccessListener != null) onRevokeSuccessListener.onRevokeSuccess();
				mFriendList.clear();

				// Disconnects the GoogleApiClient if it is connected; otherwise it falls back to
				// the PlusClient.
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					mGoogleApiClient.disconnect();
				} 
				else if (mPlusClient != null && mPlusClient.isConnected()) {
					mPlusClient.disconnect();
				}
			}
			
			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "PlusClient onAccessRevoked .. status : " + status);
			}
		}
	};

	/* Called whenever the GoogleApiClient is ready to be used.*/
	private GoogleApiClient.ConnectionCallbacks	mConnectionSuccess = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected( Bundle connectionHint ) {
			// Starts the PlusClient only when it is neither connecting nor connected. This
			// completes the cross-connect from the PlusClient callback without a duplicate
			// connect.
			if(mPlusClient != null &&
			   !mPlusClient.isConnecting() &&
			   !mPlusClient.isConnected()) {
				mPlusClient.connect();
			}
			
			// Every successful GoogleApiClient connection passes the client to
			// AchievementManager.sync.
			AchievementManager.sync(mGoogleApiClient);
			
			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "GoogleApiClient onConnected .. connectionHint : " + connectionHint);
			}
		}

		@Override
		public void onConnectionSuspended( int cause ) {
		}
	};
	
	/* Called when there is an error connecting the client to the service. */
	private GoogleApiClient.OnConnectionFailedListener	mConnectionFailed = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed( ConnectionResult result ) {
			mPlusClientResult = result;
			
	        // While a resolution is pending, later failures are ignored entirely, with no logging
	        // and no state change.
	        if(!m_bResolvingError) {
	            try {
	            	// The flag is set only after a resolution is launched. If the result has none, or
	            	// sending the intent throws, it stays false; on a throw the client reconnects at once.
	            	if(result.getResolution() != null) {
	            		result.startResolutionForResult(mMainActivity, REQUEST_CODE_SIGN_IN);
	            		m_bResolvingError = true;
	            	}
	            } catch (IntentSender.SendIntentException e) {
	                // There was an error with the resolution intent. Try again.
	                mGoogleApiClient.connect();
	            }
	            
	            // Log out
	            if(m_bIsLogin) {
	            	m_bIsLogin = false;
	            }
				
				if(m_bFlagLog) {
					Log.i(DEBUG_TAG, "GoogleApiClient onConnectionFailed .. m_bResolvingError : " + m_bResolvingError);
					Log.i(DEBUG_TAG, "GoogleApiClient onConnectionFailed .. result : " + result);
					Log.i(DEBUG_TAG, "GoogleApiClient onConnectionFailed .. ErrorCode : " + result.getErrorCode());
					Log.i(DEBUG_TAG, "GoogleApiClient onConnectionFailed .. Resolution : " + result.getResolution());
				}
	        }
		}
	};
    
	// *************************************************************************************************************
	// Listener
	// *************************************************************************************************************

	public void setOnLoginSuccessListener( OnLoginSuccessListener listener ) {
		// The setters do the same as assigning the public listener fields; passing null stops that
		// callback.
		onLoginSuccessListener = listener;
	}
	
	public void setOnLogoutSuccessListener( OnLogoutSuccessListener listener ) {
		onLogoutSuccessListener = listener;
	}
	
	public void setOnRevokeSuccessListener( OnRevokeSuccessListener listener ) {
		onRevokeSuccessListener = listener;
	}
	
	public void setOnFriendFinishListener( OnFriendFinishListener listener ) {
		onFriendFinishListener = listener;
	}
}

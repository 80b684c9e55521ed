/*
 * Manages one interstitial ad and hands a pending action back to the caller's Handler once the ad
 * is closed. The static m_nNextAction and mNextObject are read when the ad closes. They are posted
 * as arg1 and obj of message 303, after which the action code is reset to 0 and the ad is marked
 * unloaded. loadAd only sends a request while the SDK reports no loaded ad. showAd returns false
 * until one is loaded, so loading has to come before showing.
 */
package galvedor.ads.AdMob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galvedor.ads.AdView;
import galvedor.common.Info.AdInfo;

public class AdFront extends AdInfo {
	protected static final String DEBUG_TAG = "*** AdFront ***";
	public static final String UNIT_ID_FRONT = "ca-app-pub-0000000000000000/0000000000";
	
	private Context mContext;
	private Handler mHandler;

	private InterstitialAd mInterstitialAd;

	private boolean m_bIsTest = false;
	/**
	 * Set by onAdLoaded and cleared on close and on release. isAvailable reports it, while loadAd
	 * and showAd ask the SDK's isLoaded instead.
	 */
	private boolean m_bIsLoad = false;
	
	/**
	 * Static, so this value is shared by all instances and read when any of them closes.
	 */
	public static int m_nNextAction = 0;
	public static Object mNextObject = null;

	public AdFront(Activity activity, Handler handler) {
		super(AdType.AD_ADMOB_FRONT);

		mContext = activity.getApplicationContext();
		mHandler = handler;

		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(UNIT_ID_FRONT);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				m_bIsLoad = true;
			}

			@Override
			public void onAdClosed() {
				// 303: continue with the pending next action after the ad is closed
				mHandler.sendMessage(Message.obtain(mHandler, 303, m_nNextAction, 0, mNextObject));
				// Reset so that a later close with no new action posts arg1 as 0. mNextObject is
				// not reset.
				m_nNextAction = 0;
				// The shown interstitial is spent, so loadAd must request a new one before the
				// next show.
				m_bIsLoad = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failure is only logged: m_bIsLoad keeps its value and no retry is made here.
				super.onAdFailedToLoad(errorCode);

				Log.i(DEBUG_TAG, "errorCode : " + errorCode);
			}
		});
		
		m_bIsLoad = false;
	}
	
	@Override
	public void release() {
		if (mInterstitialAd != null) {
			// This only drops the reference. Afterwards loadAd requests nothing and showAd returns
			// false.
			mInterstitialAd = null;
		}
		
		m_bIsLoad = false;
	}
	
	@Override
	public boolean isAvailable() {
		return m_bIsLoad;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean loadAd() {
		if (mInterstitialAd != null) {
			if (!mInterstitialAd.isLoaded()) {
				AdRequest mRequest;
				if (m_bIsTest) { // Test Mode
					String strAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					String strDeviceId = AdView.makeMD5(strAndroidId).toUpperCase();
					mRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(strDeviceId).build();
				}
				else { // Service Mode
					mRequest = new AdRequest.Builder().build();
				}
				mInterstitialAd.loadAd(mRequest);
			}
		}
		// Returns true even when no request was sent.
		return true;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean showAd() {
		boolean bIsReturn = false;

		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				bIsReturn = true;
			}
		}

		return bIsReturn;
	}

	@Override
	public boolean stopAd() {
		// Nothing is paused or hidden here, and the result is always true.
		return true;
	}
}

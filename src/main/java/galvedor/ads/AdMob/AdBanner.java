/*
 * Wraps one banner AdView placed into a caller-supplied LinearLayout and drives it through the
 * AdInfo load, show, stop and release calls. The constructor attaches a ToastAdListener, which
 * sets m_bIsLoad once a request succeeds. loadAd uses that flag to choose between sending a new
 * request and resuming the existing view. showAd always goes through loadAd before making the view
 * visible, and stopAd pauses and hides it, so the two pair up. After release the view reference is
 * null, so showAd and stopAd return false.
 */
package galvedor.ads.AdMob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galvedor.common.Info.AdInfo;

public class AdBanner extends AdInfo {
	protected static final String DEBUG_TAG = "*** AdAdmob ***";
	public static final String UNIT_ID_BANNER = "";
	
	private Context mContext;
	private LinearLayout mLayoutBanner;

	private AdView mAdBanner;

	/**
	 * Fixed at false here, so loadAd builds a plain request unless this is changed.
	 */
	private boolean m_bIsTest = false;
	/**
	 * Public so that ToastAdListener can set it from onAdLoaded. While it is true, loadAd resumes
	 * the view instead of sending another request.
	 */
	public boolean m_bIsLoad = false;
	
	public AdBanner(Activity activity, LinearLayout layout) {
		super(AdType.AD_ADMOB);

		// Only the test-mode branch of loadAd uses this, to read the device id.
		mContext = activity.getApplicationContext();

		mAdBanner = new AdView(activity);
		mAdBanner.setAdUnitId(UNIT_ID_BANNER);
		mAdBanner.setAdSize(AdSize.BANNER);
		mAdBanner.setAdListener(new ToastAdListener(activity.getApplicationContext(), this));

		// A null layout leaves the view unattached and mLayoutBanner null, so release then skips
		// clearing a layout.
		if (layout != null) {
			layout.addView(mAdBanner);
			mLayoutBanner = layout;
		}

		m_bIsLoad = false;
	}

	@Override
	public void release() {
		if (mAdBanner != null) {
			mAdBanner.destroy();
			mAdBanner = null;
		}

		// This removes every child of the layout, not just the banner view.
		if (mLayoutBanner != null)
			mLayoutBanner.removeAllViews();

		m_bIsLoad = false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean loadAd() {
		if (!m_bIsLoad) {
			AdRequest mRequest;
			if (m_bIsTest) { // Test Mode
				// Test devices are identified by the upper-case MD5 hex of ANDROID_ID, which
				// AdView.makeMD5 computes.
				String strAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				String strDeviceId = galvedor.ads.AdView.makeMD5(strAndroidId).toUpperCase();
				mRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(strDeviceId).build();
			}
			else { // Service Mode
				mRequest = new AdRequest.Builder().build();
			}
			mAdBanner.loadAd(mRequest);
		} else {
			// The ad has already loaded, so this only resumes the view, undoing the pause done in
			// stopAd.
			mAdBanner.resume();
		}
		
		return true;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean showAd() {
		boolean bIsReturn = false;

		if (mAdBanner != null) {
			loadAd();

			if (mAdBanner.getVisibility() == View.GONE)
				mAdBanner.setVisibility(View.VISIBLE);

			bIsReturn = true;
		}

		return bIsReturn;
	}

	@Override
	public boolean stopAd() {
		boolean bIsReturn = false;

		if (mAdBanner != null) {
			mAdBanner.pause();
			mAdBanner.setVisibility(View.GONE);
			bIsReturn = true;
		}
		
		return bIsReturn;
	}
}

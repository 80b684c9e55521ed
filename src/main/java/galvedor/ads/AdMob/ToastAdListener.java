/*
 * Receives the banner's ad events. A successful load is recorded on the owning AdBanner; every
 * other event is only reported by toast or log when m_bFlagLog is true. m_bFlagLog starts false
 * and this class never changes it, so normally only the load flag has any effect.
 */
package galvedor.ads.AdMob;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
	protected static final String DEBUG_TAG = "*** ToastAdListener ***";
	
	private Context mContext;
	/**
	 * The banner whose load flag this listener sets. It may be null.
	 */
	private AdBanner mAdAdMob;

	private boolean m_bFlagLog = false;
	
	public ToastAdListener(Context context, AdBanner admob) {
		this.mContext = context;
		this.mAdAdMob = admob;
	}

	@Override
	public void onAdLoaded() {
		if (m_bFlagLog) Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
		// This is the only assignment of true to AdBanner.m_bIsLoad, and it lets later loadAd
		// calls resume instead of requesting again.
		if (mAdAdMob != null) mAdAdMob.m_bIsLoad = true;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Any code other than the four listed keeps this initial message.
		String message = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			message = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			message = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			message = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			message = "No fill";
			break;
		}
		
		// A failed load never clears m_bIsLoad on the banner.
		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, "onAdFailedToLoad.. " + message);
			Toast.makeText(mContext, String.format("onAdFailedToLoad(%s)", message), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdOpened() {
		if (m_bFlagLog) Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdClosed() {
		if (m_bFlagLog) Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdLeftApplication() {
		if (m_bFlagLog) Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
	}
}

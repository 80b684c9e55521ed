// Stand-in for the Mobile Ads InterstitialAd: loads no ad; every load reports "no fill" to the listener
// on the main looper, so it is never loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private String m_strAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String strAdUnitId) {
		m_strAdUnitId = strAdUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public boolean isLoaded() {
		return false;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		});
	}

	/** Like the SDK, showing an ad that is not loaded does nothing. */
	public void show() {}
}

// Stand-in for the Mobile Ads banner AdView: an empty view that loads no ad; every load reports "no fill"
// to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
	private String m_strAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String strAdUnitId) {
		m_strAdUnitId = strAdUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		});
	}

	/** No ad is shown, so there is no refresh to pause or resume. */
	public void pause() {}

	public void resume() {}

	/** After destroy no more events are reported. */
	public void destroy() {
		mAdListener = null;
	}
}

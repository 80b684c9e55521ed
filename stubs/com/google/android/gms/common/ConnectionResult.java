// Stand-in for Play services' ConnectionResult: an error code; the stand-in has no resolution screen to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS				= 0;
	public static final int SIGN_IN_REQUIRED	= 4;

	private final int m_nErrorCode;

	public ConnectionResult(int nErrorCode) {
		m_nErrorCode = nErrorCode;
	}

	public int getErrorCode() {
		return m_nErrorCode;
	}

	public boolean isSuccess() {
		return m_nErrorCode == SUCCESS;
	}

	public PendingIntent getResolution() {
		return null;
	}

	/** Without a resolution there is nothing to start, as in the SDK. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + m_nErrorCode + "}";
	}
}

// Stand-in for the Mobile Ads AdRequest: an ad request and its test devices, plus the load error codes.
package com.google.android.gms.ads;

import java.util.HashSet;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR		= "B3EEABB8EE11C2BE770B684D95219ECB";

	public static final int ERROR_CODE_INTERNAL_ERROR	= 0;
	public static final int ERROR_CODE_INVALID_REQUEST	= 1;
	public static final int ERROR_CODE_NETWORK_ERROR	= 2;
	public static final int ERROR_CODE_NO_FILL			= 3;

	public static final class Builder {
		private final HashSet<String> mTestDevices = new HashSet<String>();

		public Builder addTestDevice(String strDeviceId) {
			mTestDevices.add(strDeviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(mTestDevices);
		}
	}

	private final HashSet<String> mTestDevices;

	private AdRequest(HashSet<String> testDevices) {
		mTestDevices = new HashSet<String>(testDevices);
	}
}

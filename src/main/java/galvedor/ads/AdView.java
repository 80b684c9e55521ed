/*
 * Static entry point that builds the ad objects, forwards calls to them and supplies the MD5
 * helper used for test-device ids. initAdView first calls AdInfo.init with three AD_NONE values.
 * It then creates an AdBanner or an AdFront for each enabled slot and installs a no-ad listener.
 * requestRewardAll and destroy walk every slot index below AD_MAX and skip empty ones. destroy
 * releases each ad before calling AdInfo.clear.
 */
package galvedor.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import galvedor.ads.AdMob.AdBanner;
import galvedor.ads.AdMob.AdFront;
import galvedor.common.Info.AdInfo;
import galvedor.common.Info.AdInfo.AdType;

public class AdView {
	protected static final String DEBUG_TAG = "*** AdView ***";

	/**
	 * Indexed by AdType ordinal. Only the AD_ADMOB and AD_ADMOB_FRONT slots create an ad when set;
	 * other ordinals create nothing even when true.
	 */
	private static boolean[] m_bIsUses = new boolean[AdType.AD_MAX.ordinal()];
	public boolean m_bFlagLog = false;
	
	public static void initAdView(Activity activity, Handler handler, LinearLayout layout) {
		AdInfo.init(AdType.AD_NONE, AdType.AD_NONE, AdType.AD_NONE);
		for (int i=0; i<AdType.AD_MAX.ordinal(); i++) {
			if (m_bIsUses[i]) {
				if (i == AdType.AD_ADMOB.ordinal()) {
					AdInfo.add(AdType.AD_ADMOB, new AdBanner(activity, layout));
				} else if (i == AdType.AD_ADMOB_FRONT.ordinal()) {
					AdInfo.add(AdType.AD_ADMOB_FRONT, new AdFront(activity, handler));
				}
			}
		}
		
		AdInfo.setOnNoAdListener(new AdInfo.OnNoAdListener() {
			@Override
			public void OnNoAd(AdType adType) {
				switch (adType) {
				// When reported as having no ad, only AD_TAD is removed; every other type stays
				// registered.
				case AD_TAD:
					AdInfo.remove(AdType.AD_TAD);
					break;
				default:
					break;
				}
			}
		});
	}
	
	public static void requestRewardAll() {
		for (int i=0; i<AdType.AD_MAX.ordinal(); i++) {
			if (AdInfo.get(i) != null)
				AdInfo.get(i).requestReward();
		}
	}
	
	public static void destroy() {
		for (int i=0; i<AdType.AD_MAX.ordinal(); i++) {
			if (AdInfo.get(i) != null)
				AdInfo.get(i).release();
		}
		AdInfo.clear();
	}

	public static AdInfo getAd(AdType adType) {
		return AdInfo.get(adType);
	}

	public static String makeMD5(String message) {
	try {
		MessageDigest mDigest = MessageDigest.getInstance("MD5");
		mDigest.update(message.getBytes());
		byte messageDigest[] = mDigest.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < messageDigest.length; i++) {
			// Masking with 0xFF undoes sign extension, so byte -1 becomes "ff" rather than
			// "ffffffff". The loop then pads a single digit, so 0x0a gives "0a". This yields 32
			// hex digits for the 16-byte digest.
			String h = Integer.toHexString(0xFF & messageDigest[i]);
			while (h.length() < 2)
				h = "0" + h;
			hexString.append(h);
		}
		return hexString.toString();
	}
	catch(NoSuchAlgorithmException e) {
		e.printStackTrace();
	}
	// Reached only when no MD5 implementation is available.
	return "";
  }
}

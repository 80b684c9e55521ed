/*
 * Holds a static table of ad objects keyed by AdType ordinal, plus three reward roles (free offer,
 * watch video, free carrot) that each point at one AdType. init creates the table and sets the
 * roles; add, get and remove do nothing or return null or false until then. The base class has no
 * ad network: loadAd, showAd and stopAd report false and isAvailable reports true. The no-ad and
 * success listeners are static, so one of each is shared by every instance.
 */
package galvedor.common.Info;

import java.util.HashMap;

/**
 * Advertisement Info class
 */
public class AdInfo {
    /**
     * get value - AdType
     */
    public enum AdType {
        AD_NONE,            //: No AD
        AD_ADMOB,           //: AdMob
        AD_ADMOB_FRONT,     //: AdMob(Front ad - full screen)
        AD_TAD,
        AD_TABJOY,          //: Tabjoy
        AD_ADCOLONY,        //: AdColony
        AD_TNK,             //: TnK
        AD_NAS,
        AD_MAX,
    };

    /**
     * get value - ActionAD
     */
    public class ActionAD {
    	public static final int INTRO_TO_MAIN	= 1;
    	public static final int MAIN_TO_QUIT	= 2;
    	public static final int GAME_TO_RESTART_BY_PAUSE= 3;
    	public static final int GAME_TO_NEXT	= 4;
    	public static final int GAME_TO_RETRY	= 5;
        public static final int GAME_TO_MAIN    = 6;
    }

    // static value
    protected static final String DEBUG_TAG = "*** AdInfo ***";

    // AD - data declare
    private static HashMap<Integer, AdInfo> mAdList = null;

	// AD - for reward type 
	private static AdType REWARD_FREE_OFFER = AdType.AD_NONE;
	private static AdType REWARD_WATCH_VIDEO = AdType.AD_NONE;
	private static AdType REWARD_FREE_CARROT = AdType.AD_NONE;

    // AD - data initialize
	public static void init(AdType AdFreeOffer, AdType AdWatchVideo, AdType AdFreeCarrot) {
		// A second init starts a new empty table, so entries added before it are no longer
		// reachable.
		mAdList = new HashMap<Integer, AdInfo>();

		REWARD_FREE_OFFER = AdFreeOffer;
		REWARD_WATCH_VIDEO = AdWatchVideo;
		REWARD_FREE_CARROT = AdFreeCarrot;
	}

	public static int add(AdType Type, AdInfo Ad) {
		int count = 0;
		// A null ad is ignored, and the key is the given Type, not the ad's own getType.
		if (mAdList != null && Ad != null) {
			mAdList.put(Type.ordinal(), Ad);
			count = mAdList.size();
		}
		return count;
	}

	public static AdInfo get(AdType Type) {
		return get(Type.ordinal());
	}

	public static AdInfo get(int index) {
		return (mAdList != null) ? mAdList.get(index) : null;
	}

	public static AdInfo getFreeOffer() {
		// A role mapped to AD_NONE, or a type with no registered ad, gives null.
		return (mAdList != null && REWARD_FREE_OFFER != AdType.AD_NONE) ? get(REWARD_FREE_OFFER) : null;
	}

	public static AdInfo getWatchVideo() {
		return (mAdList != null && REWARD_WATCH_VIDEO != AdType.AD_NONE) ? get(REWARD_WATCH_VIDEO) : null;
	}

	public static AdInfo getFreeCarrot() {
		return (mAdList != null && REWARD_FREE_CARROT != AdType.AD_NONE) ? get(REWARD_FREE_CARROT) : null;
	}

	public static boolean remove(AdType Type) {
		if (mAdList != null) {
			AdInfo mAd = mAdList.get(Type.ordinal());
			// Removal needs the stored ad's own type to equal the key, so an ad added under
			// another type stays; on success release runs before the entry is dropped.
			if (mAd != null && mAd.getType() == Type) {
				mAd.release();
				mAdList.remove(Type.ordinal());
				return true;
			}
		}
		return false;
	}

    public static int size() {
        return (mAdList != null)? mAdList.size() : 0;
    }

    public static void clear() {
        if (mAdList != null) {
            // Unlike remove, this drops entries without calling release on them.
            mAdList.clear();
        }
    }

    public static void setOnNoAdListener(OnNoAdListener listener) {
		AdInfo.onNoAdListener = listener;
	}

	public static void setOnSuccessAdListener(OnSuccessAdListener listener) {
		AdInfo.onSuccessAdListener = listener;
	}

    // self class - data declare
    public boolean	m_bFlagLog = false;
    /**
     * Set only through the AdType constructor; the no-argument one leaves it null, so remove never
     * matches such an ad.
     */
    public AdType		mType;

    public AdInfo() {
	}

    public AdInfo(AdType Type) {
        mType = Type;
	}

	public void release() {
	}

    public AdType getType() {
        return mType;
    }

	public void setDebug(boolean flag) {
	    m_bFlagLog = flag;
	}

    public boolean isAvailable() {
	    return true;
    }

    public boolean loadAd() {
		return false;
	}

	public boolean showAd() {
		return false;
	}

    public boolean stopAd() {
        return false;
    }

    public void requestReward() {
    }

	// ***** listener *****
    public interface OnNoAdListener {
        void OnNoAd(AdType Type);
    };

	public interface OnSuccessAdListener {
		public abstract void OnSuccessAd(AdType Type, int reward);
	};

    public static OnNoAdListener         onNoAdListener          = null;
	public static OnSuccessAdListener	onSuccessAdListener		= null;
}

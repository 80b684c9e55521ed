/*
 * Registers login platforms in a static table keyed by PlatformType ordinal and remembers which
 * platforms were added first and second, moving a shared login stage to the matching check step.
 * getFirst and getSecond look those two up again. Each instance reports its type, and the base
 * login, messaging, achievement and lifecycle methods do nothing or report false. The four login
 * listeners and the log flag are static and shared by every instance.
 */
package galvedor.common.Info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Platform Info class
 */
public class PlatformInfo {
    /**
     * get value - Platform type
     */
    public enum PlatformType {
        PLATFORM_NONE,      //: None
        PLATFORM_DUMMY,     //: Dummy
        PLATFORM_DEVICE,    //: Device
        PLATFORM_FACEBOOK,  //: Facebook
        PLATFORM_GOOGLE,    //: Google
        PLATFORM_KAKAO,     //: KaKao
        PLATFORM_TWITTER,   //: Twitter
        PLATFORM_TSTORE,    //: T-Store
        PLATFORM_AMAZON,    //: Amazon
        PLATFORM_WEIBO,     //: Weibo
        PLATFORM_NAVER,     //: Naver
        PLATFORM_MAX,
    };

    /**
     * get value - Platform login
     */
    public enum PlatformLogin {
    	CHECK_FIRST,		// First - CheckLogin
    	LOGIN_FIRST,		// First - on/off/(ning)
    	CHECK_SECOND,		// Second- CheckLogin
    	LOGIN_SECOND,		// Second- on/off/(ning)
    };

    /**
     * get value - Message Type
     */
    public enum MessageType {
        MESSAGE_INVITE,    	// invite
        MESSAGE_BOAST,		// boast
        MESSAGE_STAMINA,	// stamina
        MESSAGE_COIN,       // coin
    };

    // static value
    protected static final String DEBUG_TAG = "*** PlatformInfo ***";
    private static HashMap<Integer, PlatformInfo> mPlatformList = null;														 // Platform list
    public static boolean m_bFlagLog = false;
	/**
	 * add sets this to CHECK_FIRST or CHECK_SECOND as platforms are registered.
	 */
	public static PlatformLogin PLATFORM_LOGIN = PlatformLogin.CHECK_FIRST;
	public static PlatformType PLATFORM_FIRST = PlatformType.PLATFORM_NONE;
	public static PlatformType PLATFORM_SECOND = PlatformType.PLATFORM_NONE;

    // Platform - data declare
    @SuppressLint("UseSparseArrays")
	public static int add(PlatformType Type, PlatformInfo Platform) {
    	// Unlike the other lookups, add creates the table itself when needed, even when Platform
    	// is null and nothing is stored.
    	if (mPlatformList == null) {
        	mPlatformList = new HashMap<Integer, PlatformInfo>();
    	}

		if (Platform != null) {
			mPlatformList.put(Type.ordinal(), Platform);
			// Roles follow the size after the put: the first distinct type sets PLATFORM_FIRST and
			// CHECK_FIRST. Any add that leaves two entries, including one that replaces either of
			// them, sets PLATFORM_SECOND to that type and CHECK_SECOND. A third distinct type
			// changes neither.
			if (mPlatformList.size() == 1) {
				PLATFORM_FIRST = Type;
				PLATFORM_LOGIN = PlatformLogin.CHECK_FIRST;
			} else if (mPlatformList.size() == 2) {
				PLATFORM_SECOND = Type;
				PLATFORM_LOGIN = PlatformLogin.CHECK_SECOND;
	 		}
		}
		return mPlatformList.size();
	}

	public static PlatformInfo get(PlatformType Type) {
		return get(Type.ordinal());
	}

	public static PlatformInfo get(int index) {
		return (mPlatformList != null)? mPlatformList.get(index) : null;
	}

	public static PlatformInfo getFirst() {
		// After clear the roles stay set, but the lookup finds no entry and gives null.
		return (mPlatformList != null && PLATFORM_FIRST != PlatformType.PLATFORM_NONE)? get(PLATFORM_FIRST) : null;
	}

	public static PlatformInfo getSecond() {
		return (mPlatformList != null && PLATFORM_SECOND != PlatformType.PLATFORM_NONE)? get(PLATFORM_SECOND) : null;
	}

    public static int size() {
        return (mPlatformList != null)? mPlatformList.size() : 0;
    }

    public static void clear() {
        if (mPlatformList != null) {
            // PLATFORM_FIRST, PLATFORM_SECOND and PLATFORM_LOGIN are left as they are; the next
            // add, which makes the size 1, sets the first role again.
            mPlatformList.clear();
        }
    }

	// self class - data declare
	public PlatformType	mType;

	public PlatformInfo(PlatformType Type) {
		mType = Type;
	}

	public void release() {
	}

	public void setDebug(boolean flag) {
	    // m_bFlagLog is static, so this sets the shared flag for all platforms, not only this one.
	    m_bFlagLog = flag;
	}

	public String getMarketUrl(Context context) {
		String marketUrl = "https://play.google.com/store/apps/details?id=";
		// Builds the Play Store details address by appending the app's package name as the id
		// value.
		return marketUrl+context.getPackageName();
	}

    public PlatformType getType() {
    	return mType;
    }

    public String getAccessToken() {
    	return "";
    }

	public boolean isLogin() {
		return false;
	}

    public void checkLogin(Activity activity) {
    }

    public void sendLogin(Activity activity) {
    }

	public void sendLogout() {
	}

	public void sendUnRegister() {
	}

	public void getFriendList() {
	}

	public void sendMessage(MessageType msgType, String title, String msg) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	// ***** achievement *****
	public boolean updateAchievement(int id) {
		// Counts as a single step; the base two-argument version does nothing and returns false.
		return updateAchievement(id, 1);
	}

	public void openAchievement() {
	}

	public boolean updateAchievement(int id, int step) {
		return false;
	}

	// ***** listener *****
	public interface OnLoginSuccessListener {
	    public abstract void onLoginSuccess(PlatformType pType, boolean isConnected);
	};

	public interface OnLoginFailedListener {
	    public abstract void onLoginFailed(PlatformType pType, boolean isConnected);
	};

	public interface OnLogoutSuccessListener {
	    public abstract void onLogoutSuccess(PlatformType pType, boolean isConnected);
	};

	public interface OnUnRegisterSuccessListener {
	    public abstract void onUnRegisterSuccess(PlatformType pType, boolean isConnected);
	};

	public static void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
		// Each setter replaces the single shared listener for its event, and passing null clears
		// it.
		PlatformInfo.onLoginSuccessListener = listener;
	}

	public static void setOnLoginFailedListener(OnLoginFailedListener listener) {
		PlatformInfo.onLoginFailedListener = listener;
	}

	public static void setOnLogoutSuccessListener(OnLogoutSuccessListener listener) {
		PlatformInfo.onLogoutSuccessListener = listener;
	}

	public static void setOnUnRegisterSuccessListener(OnUnRegisterSuccessListener listener) {
		PlatformInfo.onUnRegisterSuccessListener = listener;
	}

	public static OnLoginSuccessListener onLoginSuccessListener = null;
	public static OnLoginFailedListener onLoginFailedListener = null;
	public static OnLogoutSuccessListener onLogoutSuccessListener = null;
	public static OnUnRegisterSuccessListener onUnRegisterSuccessListener = null;
}

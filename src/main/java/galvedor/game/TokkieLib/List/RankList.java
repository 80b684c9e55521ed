/*
 * Keeps a sliding list of friends who have installed, sorted by this week's ranking. Each drawList
 * call moves the background's y toward the screen centre when shown, or down past the screen when
 * hidden. It then counts the visible friend rows and grows a pool of send buttons to match. The
 * buttons are neither placed nor drawn there. checkClickItem tests that pool once the slide has
 * settled and reports the hit row to the send listener.
 */
package galvedor.game.TokkieLib.List;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.ScrollList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;

public class RankList extends ScrollList {
	protected static final String DEBUG_TAG = "*** RankList ***";
	/**
	 * Static, so setDebug on any RankList affects every instance.
	 */
	protected static boolean m_bFlagLog = false;
	
	private GameMain mMain;
	
	public interface OnSendCarrotListener {
		void onSendCarrot(int position, FriendInfo friend);
	};
	
	private List<FriendInfo> mFriendList;
	
	private Sprite mPtn;
	
	/**
	 * Holds the background's own y centre, not an offset: it rests at the centre Y when shown and
	 * at 1.5 × ScreenY when hidden.
	 */
	private float m_fMoveY;
	
	private List<ButtonObject> mBtnList;
	
	public OnSendCarrotListener onSendCarrotListener = null;
	
	public void setDebug(boolean flag) {
		m_bFlagLog = flag;
	}
	
	public RankList(GameMain main, List<FriendInfo> list, boolean isShow) {
		mMain = main;
		
		mFriendList = new ArrayList<FriendInfo>();
		
		// Only non-null friends who have installed are kept.
		for (int i = 0; i < list.size(); i++) {
			FriendInfo mFriend = list.get(i);
			
			if (mFriend != null && mFriend.isInstall()) {
				mFriendList.add(mFriend);
			}
		}
		
		sort();
		
		super.Init(2, mFriendList, 0, true);
		
		setArea(0, 
				167,
				480, 692,
				240, 167, 400, 130, 1);
		
		resetClickIndex();
		
		// Starts at 1.5 × ScreenY, fully below the screen, so showing slides the list up into
		// place.
		m_fMoveY = mMain.getInfo().ScreenY * 1.5f;
		
		setShow(isShow);
	}
	
	class Motion {
		public static final int BACKGROUND = 0;
		public static final int BTN_ON = 7;
		public static final int BTN_OFF = 8;
		public static final int BTN_SEND = 9;
		public static final int BTN_SEND_LOCK = 10;
		public static final int ITEM_BOX = 2;
		public static final int ITEM_PHOTO = 5;
		public static final int ITEM_STAR = 6;
		public static final int NUMBER_TOP = 3;
		public static final int NUMBER_RANK = 4;
	}
	
	public void sort() {
		// Sets the shared FriendInfo sort mode to THIS_WEEK before sorting, since InviteList sets
		// its own mode.
		FriendInfo.setSortMode(FriendInfo.SortMode.THIS_WEEK);
		Collections.sort(mFriendList);
	}
	
	public boolean isShowComplete() {
		// Exact equality works because drawList snaps the value to the centre Y.
		return (isShow() && (m_fMoveY == mMain.getCenterY())) ? true : false;
	}
	
	public boolean isHideComplete() {
		return (!isShow() && (m_fMoveY >= (mMain.getInfo().ScreenY) * 1.5f)) ? true : false;
	}	
	
	public int checkClickItem(boolean isDown, float fTouchX, float fTouchY) {
		// Unlike InviteList there is no loaded check: only the settled slide and an existing pool
		// are required.
		int nResult = -1;

		if (isShowComplete() && mBtnList != null) {
			// Check Item Button Click
			for (int i = 0; i < mBtnList.size(); i++) {
				ButtonObject mBtn = mBtnList.get(i);
				if (mBtn != null && !mBtn.dead &&
						mBtn.current >= 0 && mBtn.checkClick(mMain.getInfo(), isDown, fTouchX, fTouchY)) {
					setClickIndex(mBtn.current);
					FriendInfo mFriend = (FriendInfo) getItem(mBtn.current);
					
					if (onSendCarrotListener != null) {
						onSendCarrotListener.onSendCarrot(mBtn.current, mFriend);
					}
					
					nResult = getClickIndex();
					break;
				}
			}
		}
		
		return nResult;
	}
	
	public boolean drawList() {
		
		try {
			if (isShow()) {
				// When showing, it steps down until one more step would pass the centre, then
				// snaps there. When hiding, it steps up without clamping until it reaches at least
				// 1.5 × ScreenY.
				if (m_fMoveY - Config.SLIDE_STEP > mMain.getCenterY())
					m_fMoveY -= Config.SLIDE_STEP;
				else
					m_fMoveY = mMain.getCenterY();
			} else {
				if (m_fMoveY < mMain.getInfo().ScreenY * 1.5f)
					m_fMoveY += Config.SLIDE_STEP;
			}
			
			if (isHideComplete())
				return false;
			
			// Draw Background
			mPtn.PutAni(mMain.getInfo(), mMain.getInfo().ScreenX / 2.0f, m_fMoveY, Motion.BACKGROUND, 0,
					1.0f, 1.0f, 0.0f, 1.0f, 0, true, false, false);
						
			// Draw List
			int nItemCenterY = (getItemHeight() + getSpace()) / 2;
			int nStartY = getStartY();
			int nBtnCount = 0;
			
			for (int i = 0; i < getCount(); i++) {
				// The centre, 5 pixels higher, is used here only in the log line.
				int nCenterY = getItemCenter(nStartY, i, nItemCenterY) - 5;
				
				if (m_bFlagLog)	Log.i(DEBUG_TAG, "nIndex is " + i + ", nCenterY : " + nCenterY + ", isDrawArea(nIndex) : " + isDrawArea(i));
				
				if (isDrawArea(i)) {
					FriendInfo mFriend = (FriendInfo) getItem(i);
					
					if (mFriend != null) {
						nBtnCount++;
					}
				}
			}

			setScrollStep();
			
			// Grows the pool to the visible count plus one: three visible friends and an empty
			// pool give four buttons.
			if (nBtnCount > 0) {
				//--- Set Button List
				if (mBtnList == null) mBtnList = new ArrayList<ButtonObject>();
				for (int i = mBtnList.size(); i < (nBtnCount + 1); i++) {
					ButtonObject mBtn = new ButtonObject(mPtn, Motion.BTN_SEND);
					mBtn.setFrameCount(2);
					mBtnList.add(mBtn);
				}
			}
			
		} catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range index ends the frame early, and the method still returns true.
			if (m_bFlagLog) e.printStackTrace();
		}
		
		return true;
	}
	
	public void setOnSendCarrotListener(OnSendCarrotListener listener) {
		onSendCarrotListener = listener;
	}
}

/*
 * Shows a sliding panel of friends who can still be invited, with a close button, an optional
 * login prompt and a send button per visible row. The constructor keeps only friends who have not
 * installed and are under FriendInfo.INVITE_MAX, sorts them and hands them to ScrollList.
 * loadSprite must run before anything is drawn or tapped, since drawing and touch handling check
 * isLoaded. Each drawList call moves the slide offset, draws the visible rows, drops deleted or
 * capped friends and places a reused pool of send buttons. checkClickItem later tests that pool,
 * and taps count only once the slide has settled.
 */
package galvedor.game.TokkieLib.List;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.ScrollList;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class InviteList extends ScrollList {
	protected static final String DEBUG_TAG = "*** InviteList ***";
	/**
	 * Static, so setDebug on any InviteList turns logging on or off for every instance.
	 */
	protected static boolean m_bFlagLog = false;
	
	public interface OnCloseListener {
		void onClose();
	};
	
	public interface OnSendInviteListener {
		void onSendInvite(int position, FriendInfo friend);
	};
	
	private GameMain mMain;
	private Sprite mPtn;
	private boolean m_bIsLoaded;
	private List<FriendInfo> mFriendList;
	/**
	 * Vertical slide offset added to every drawn y: 0 means fully in place and ScreenY means fully
	 * below the screen.
	 */
	private float m_fMoveY;
	
	private ButtonObject mBtnClose;
	private ButtonObject mBtnLogin;
	/**
	 * Pool of send buttons reused every frame, filled in draw order; each button's current field
	 * holds the list index of the row it sits on.
	 */
	private List<ButtonObject> mBtnList;
	
	public OnCloseListener onCloseListener = null;
	public OnSendInviteListener onSendInviteListener = null;
	
	private SpriteData[] mSpriteData = {
			new SpriteData(R.drawable.invite, "sprite/invite.spr"),
	};
	
	public void setDebug(boolean flag) {
		m_bFlagLog = flag;
	}
	
	public InviteList(GameMain main, HashMap<String, FriendInfo> list, boolean isShow) {
		mMain = main;
		mPtn = null;
		m_bIsLoaded = false;
		
		mFriendList = new ArrayList<FriendInfo>();
		
		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, "list.size : " + list.size());
		}
		// Keys are copied into an array first; map order is not relied on because sort() fixes the
		// order afterwards.
		String[] strKeys = list.keySet().toArray(new String[list.size()]);
		for (int i = 0; i < strKeys.length; i++) {
			FriendInfo mFriend = list.get(strKeys[i]);
			
			if (mFriend != null && !mFriend.isInstall() && mFriend.getInviteCount() < FriendInfo.INVITE_MAX) {
				mFriendList.add(mFriend);
			}
			if (m_bFlagLog && mFriend != null) {
				Log.i(DEBUG_TAG, i + " mFriend name : " + mFriend.getName());
			}
		}
		
		sort();
		
		// Init runs after sort() so the scroll list starts in sorted order.
		super.Init(2, mFriendList, 0, true);
		
		setArea(10,
				83,
				400, 422, 221, 83, 388, 86, 0);
		
		resetClickIndex();
		setAnimation(false);
		// Starting at ScreenY keeps the panel fully below the screen, so the first frames slide it
		// in.
		m_fMoveY = mMain.getInfo().ScreenY;
		setShow(isShow);
	}
	
	public void release() {
		// Only the pool's contents are cleared, since those buttons draw from the sprite released
		// next; drawList refills the pool after loadSprite.
		if (mBtnList != null)
			mBtnList.clear();
		
		if(mPtn != null) {
			mPtn.Release();
			mPtn = null;
		}
		// Clearing the flag stops drawing and touch handling until loadSprite runs again.
		m_bIsLoaded = false;
	}
	
	public boolean isLoaded() {
		return m_bIsLoaded;
	}
	
	/**
	 * Any previous sprite is released before reloading, with the send buttons drawn from it. The
	 * close button and scroll bar draw from the new sprite. The login button exists only if the
	 * main pattern 1 is loaded.
	 */
	public void loadSprite() {
		// Release comes first so the old sprite is freed and pooled buttons bound to it are
		// dropped.
		release();
		
		// loadPattern
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(),
				mSpriteData[0].getResId(), mSpriteData[0].getSprite());
		
		mBtnClose = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_CLOSE);
		if (mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGIN) != null)
			mBtnLogin = new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGIN),
					mMain.getCenterX(), mMain.getCenterY(), 0);
		
		setScrollBar(mPtn, Motion.SCROLL_BAR, 0, 0, -20, true);
		
		m_bIsLoaded = true;
	}
	
	public void sort() {
		// The sort mode is a static on FriendInfo shared with RankList, so it is set right before
		// every sort.
		FriendInfo.setSortMode(FriendInfo.SortMode.NONE);
		Collections.sort(mFriendList);
	}
	
	public int addItem(final Object item) {
		// Returns -1 for an installed friend, a capped friend or a platform ID already held by a
		// non-deleted entry. Otherwise it adds and re-sorts and returns the list size. A null item
		// is skipped but still returns the size.
		int nResult = -1;
		
		if (item != null) {
			FriendInfo mFriend = (FriendInfo) item;
			if (mFriend.isInstall() || mFriend.getInviteCount() >= FriendInfo.INVITE_MAX) {
				return nResult;
			}
			for (int i = 0; i < mFriendList.size(); i++) {
				FriendInfo mFriendOld = mFriendList.get(i);
				// Deleted entries are ignored here, so a friend whose old entry is marked deleted
				// can be added again.
				if (!mFriendOld.isDelete() && mFriendOld.getPlatformID().equals(mFriend.getPlatformID())) {
					return nResult;
				}
			}
			super.addItem(mFriend);
			sort();
		}
		
		nResult = mFriendList.size();
		return nResult;
	}
	
	class Motion {
		public static final int BACKGROUND = 0;
		public static final int ITEM_BOX = 1;
		public static final int ITEM_PHOTO = 2;
		public static final int BTN_SEND = 3;
		public static final int BTN_CLOSE = 4;
		public static final int RABBIT = 5;
		public static final int SCROLL_BAR = 6;
		public static final int INVITE_MSG = 7;
	}
	
	public boolean isShowComplete() {
		// True only at exactly 0, which drawList snaps to rather than passing.
		return (isShow() && (m_fMoveY == 0)) ? true : false;
	}
	
	public boolean isHideComplete() {
		return (!isShow() && (m_fMoveY >= mMain.getInfo().ScreenY)) ? true : false;
	}
	
	public boolean checkTouch(boolean isDown, float fTouchX, float fTouchY) {
		// Returns true when the close or login button took the tap. It returns false if neither
		// did, or while the panel is unloaded or still sliding.
		boolean bResult = false;
		
		if (isLoaded() && isShowComplete()) {
			if(mBtnClose != null && mBtnClose.checkClick(mMain.getInfo(), isDown, fTouchX, fTouchY)) {
				if (onCloseListener != null) {
					onCloseListener.onClose();
				} else {
					// With no close listener the panel hides itself.
					setShow(false);					
				}
			} else if (PlatformInfo.getFirst() != null && !PlatformInfo.getFirst().isLogin() &&
					mBtnLogin != null && mBtnLogin.checkClick(mMain.getInfo(), isDown, fTouchX, fTouchY)) {
				// The login button is live only while the first platform account exists and is not
				// logged in.
				GameMain.sendEmptyMessage(41);
			} else {
				return false;
			}
			
			return true;
		}
		
		return bResult;
	}
	
	public int checkClickItem(boolean isDown, float fTouchX, float fTouchY) {
		// Returns the list index of the first live send button hit, after notifying the listener,
		// or -1. Dead buttons and buttons with a negative current are skipped.
		int nResult = -1;

		if (isLoaded() && isShowComplete() && mBtnList != null) {
			// Check Item Button Click
			for (int i = 0; i < mBtnList.size(); i++) {
				ButtonObject mBtn = mBtnList.get(i);
				if (mBtn != null && !mBtn.dead &&
						mBtn.current >= 0 && mBtn.checkClick(mMain.getInfo(), isDown, fTouchX, fTouchY)) {
					
					setClickIndex(mBtn.current);
					FriendInfo mFriend = (FriendInfo) getItem(mBtn.current);
					
					if (onSendInviteListener != null) {
						onSendInviteListener.onSendInvite(mBtn.current, mFriend);
					}

					nResult = getClickIndex();
					
					break;
				}
			}
		}
		
		return nResult;
	}
	
	public boolean drawList() {
		// Returns false when not loaded or fully hidden, and true otherwise.
		boolean bResult = false;
		
		if (isLoaded()) {
			try {
				if (isShow()) {
					// When showing, the offset drops by SLIDE_STEP until one more step would reach
					// 0, then snaps to 0. When hiding, it rises by SLIDE_STEP and may overshoot
					// ScreenY by up to one step, which still satisfies isHideComplete.
					if (m_fMoveY - Config.SLIDE_STEP > 0)
						m_fMoveY -= Config.SLIDE_STEP;
					else
						m_fMoveY = 0;
				} else {
					if (m_fMoveY < mMain.getInfo().ScreenY)
						m_fMoveY += Config.SLIDE_STEP;
					else
						m_fMoveY = mMain.getInfo().ScreenY;
				}
				
				if (isHideComplete())
					return bResult;
				
				// Draw Background
				mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY, Motion.BACKGROUND, 0,
						1.0f, 1.0f, 0.0f, 1.0f, 0, true, false, false);
				
				if (mBtnClose != null) {
					mBtnClose.y = mMain.getCenterY() + m_fMoveY;
					mBtnClose.DrawSprite(mMain.getInfo());
				}
				
				if (mBtnLogin != null &&
						PlatformInfo.getFirst() != null &&
						!PlatformInfo.getFirst().isLogin()) {
					mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY,
							Motion.INVITE_MSG, 0,
							1.0f, 1.0f, 0.0f, 1.0f, 0, true, false, false);
					
					mBtnLogin.y = mMain.getCenterY() + m_fMoveY;
					mBtnLogin.DrawSprite(mMain.getInfo());
				}
				
				// Draw List
				int nItemCenterY = (getItemHeight() + getSpace()) / 2;
				int nStartY = getStartY() + (int)m_fMoveY;
				int nBtnCount = 0;
				int nHeight = getItemHeight();
				
				// The clip window slides with the panel; 83 and 422 are the same top and bottom
				// given to setArea in the constructor.
				setArea(getClipX1(),
						83 + (int)m_fMoveY,
						getClipX2(),
						422 + (int)m_fMoveY);
				
				int nIndex = 0;
				int nCenterY = 0;
				// Rows wholly above the top are skipped: with a row plus spacing of 100 and
				// nStartY at -250, drawing starts at index 2.
				if (nStartY < 0) {
					nIndex = -nStartY / (getItemHeight() + getSpace());
				}

				for ( ; nIndex < getCount(); nIndex++) {
					nCenterY = getItemCenter(nStartY, nIndex, nItemCenterY);
					
					if (m_bFlagLog)	Log.i(DEBUG_TAG, "nIndex is " + nIndex + ", nCenterY : " + nCenterY + ", isDrawArea(nIndex) : " + isDrawArea(nIndex));
					
					// Stops once a row's centre lies more than one row below the clip bottom.
					if (nCenterY > getClipY2() + getItemHeight() + getSpace()) {
						break;
					}
					
					if (isDrawArea(nIndex, (int)m_fMoveY)) {
						FriendInfo mFriend = (FriendInfo) getItem(nIndex);
						
						if (mFriend != null) {
							// Deleted or already invited friends are dropped from the list
							if (mFriend.isDelete() || mFriend.getInviteCount() >= FriendInfo.INVITE_MAX) {
								mFriend.releaseProfilePattern();
								removeItem(nIndex);
								// Removal shifts later rows down by one, so stepping back keeps
								// the next friend from being skipped; removed rows do not count
								// toward nBtnCount.
								nIndex -= 1;
								
								continue;								
							}
							
							// Draw Item
							nHeight = getItemHeight();
							mPtn.PutAniRealClip(mMain.getInfo(), getStartX(), nCenterY, Motion.ITEM_BOX, 0,
									1.0f, 1.0f, 0.0f, 1.0f, 0, true, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight));
							
							// Draw Photo
							if (mFriend.getProfilePattern() != null) {
								// The clip height comes from the photo's current frame, because it
								// can differ from the item box.
								nHeight = mFriend.getProfilePattern().Ysize[mFriend.getProfilePattern().GetFrame(0, 0)];
								
								mFriend.getProfilePattern().PutAniRealClip(mMain.getInfo(), getStartX() - 147, nCenterY, 0, 0,
										1.0f, 1.0f, 0.0f, 1.0f, 0, false, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight));
							} else {
								nHeight = getItemHeight(mPtn, Motion.ITEM_PHOTO, 0);
								
								mPtn.PutAniRealClip(mMain.getInfo(), getStartX(), nCenterY, Motion.ITEM_PHOTO, 0,
										1.0f, 1.0f, 0.0f, 1.0f, 0, false, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight));
							}
							
							// Draw Text
							// Item Name
							nHeight = 30;
							try {
								mMain.getFont().DrawFont(getStartX() - 100, nCenterY - 20, 0, 0,
										1.0f, false, 0.0f, 0.0f, 0.0f, 20.0f,
												mFriend.getName(), 200, nHeight, 0, getClipY1(nCenterY - 20, nHeight, 0), 0, getClipY2(nCenterY - 20, nHeight, nHeight));
							}
							catch (StringIndexOutOfBoundsException  e) {
								// If drawing the name throws StringIndexOutOfBoundsException, the
								// fixed label "Friend" is drawn instead.
								mMain.getFont().DrawFont(getStartX() - 100, nCenterY - 20, 0, 0,
										1.0f, false, 0.0f, 0.0f, 0.0f, 20.0f,
												"Friend", 200, nHeight, 0, getClipY1(nCenterY - 20, nHeight, 0), 0, getClipY2(nCenterY - 20, nHeight, nHeight));
							}
							// On the first frame the pool is empty, so send buttons appear only
							// from the next frame.
							if (mBtnList != null && mBtnList.size() > nBtnCount) {

								ButtonObject mBtn = mBtnList.get(nBtnCount);
								
								if (mBtn != null) {
									if (mFriend.getTimeSendMsgLeft() > 0) {
										// A friend with send time left gets a dead button, which
										// is neither drawn nor clickable.
										mBtn.dead = true;
									} else {
										mBtn.dead = false;
										
										// Draw Invite Button
										nHeight = getItemHeight(mPtn, mBtn.motion, (int)mBtn.frame);
										
										// Records which list row this pooled button now stands
										// for, for checkClickItem.
										mBtn.current = nIndex;
										mBtn.x = getStartX();
										mBtn.y = nCenterY;
										
										mBtn.PutSprite(mMain.getInfo());
										mBtn.DrawSprite(mMain.getInfo(),
												mBtn.x1, mBtn.y1 + getClipY1(nCenterY, nHeight),
												mBtn.x2, mBtn.y2 - getClipY2(nCenterY, nHeight));
										
										if (m_bFlagLog) Log.i(DEBUG_TAG, "getClipY1(nCenterY, nHeight) : " + getClipY1(nCenterY, nHeight) + ", getClipY2(nCenterY, nHeight) : " + getClipY2(nCenterY, nHeight));
														
										// A press is cancelled while the list scrolls, so a drag
										// does not trigger a send.
										if (isScrolling() && mBtn.isTouch()) {
											mBtn.setTouch( mMain.getInfo(), false );
										}
									}
								}
							}
							
							// Counts every drawn row even when no button was free, so the pool can
							// grow to match.
							nBtnCount++;
						}
					}
				}
				// Pool buttons past the drawn rows still hold an earlier row, so they take no tap.
				for (int i = nBtnCount; mBtnList != null && i < mBtnList.size(); i++)
					mBtnList.get(i).dead = true;
				
				setScrollStep();
				drawScrollBar(mMain.getInfo());
				
				if (nBtnCount > 0) {
					//--- Set Button List
					if (mBtnList == null) mBtnList = new ArrayList<ButtonObject>();
					// Grows the pool to nBtnCount + 1: four drawn rows with an empty pool create
					// five buttons.
					for (int i = mBtnList.size(); i < (nBtnCount + 1); i++) {
						ButtonObject mBtn = new ButtonObject(mPtn, Motion.BTN_SEND);
						mBtn.setFrameCount(2);
						mBtnList.add(mBtn);
					}
				}
				
			} catch (ArrayIndexOutOfBoundsException e) {
				// An out-of-range index ends the frame's drawing early, and the method still
				// returns true.
				if (m_bFlagLog) e.printStackTrace();
			}
			
			bResult = true;
		}
		
		return bResult;
	}
	
	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}
	
	public void setOnSendInviteListener(OnSendInviteListener listener) {
		onSendInviteListener = listener;
	}
}

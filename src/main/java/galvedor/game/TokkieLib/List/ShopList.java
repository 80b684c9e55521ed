/*
 * Shows a sliding shop panel that keeps only the carrot items from a given list, sorts them and
 * draws each row with its gain and price. The caller must call loadSprite before drawList draws
 * anything. Each drawList call moves the shared offset m_fMoveY toward shown or hidden, moves the
 * close and ad buttons with the panel, and binds a pool of send buttons to the visible rows.
 * checkTouch and checkClickItem only react once the sprite is loaded and the panel is fully shown,
 * and they pass results to the close and send-buy listeners.
 */
package galvedor.game.TokkieLib.List;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.ScrollList;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galvedor.common.Info.AdInfo;
import galvedor.common.Tools.Tools;
import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class ShopList extends ScrollList {
	protected static final String DEBUG_TAG = "*** ShopList ***";
	protected static boolean m_bFlagLog = false;

	private GameMain mMain;
	private Sprite mPtn;
	private List<ItemInfo> mItemList;
	private List<ButtonObject> mBtnList;
	private boolean m_bIsLoaded;
	private ButtonObject mBtnClose = null;
	private ButtonObject mBtnFreeOffer = null;
	private ButtonObject mBtnWatchVideo = null;
	/**
	 * Vertical offset added to every drawn y: 0 means fully shown and ScreenY means fully hidden.
	 */
	private float m_fMoveY;

	/**
	 * Motion indices into the shop sprite, used by PutAni, drawValue and the ButtonObject
	 * instances.
	 */
	class Motion {
		public final static int BACKGROUND = 0;
		public final static int ITEM_BOX = 1;
		public final static int BTN_CLOSE = 2;
		public final static int BTN_SEND = 3;
		public final static int NUMBER = 4;
		public final static int RABBIT = 5;
		public final static int BTN_WATCH_VIDEO = 6;
		public final static int BTN_FREE_OFFER = 7;
	}

	public ShopList(GameMain main, List<ItemInfo> list, boolean bIsShow) {
		mMain = main;
		mPtn = null;
		m_bIsLoaded = false;

		mItemList = new ArrayList<ItemInfo>();
		// Null entries and non-carrot items are dropped, so an input with no carrots gives an
		// empty list; the caller's list is left unchanged.
		for (int i = 0; i < list.size(); i++) {
			final ItemInfo ii = list.get(i);
			if (ii != null && ii.getType() == ItemInfo.Type.CARROT) {
				mItemList.add(ii);
			}
		}

		// Sorting runs before Init, so the list handed to the scroll base is already in order.
		sort();

		super.Init(2, mItemList, 0, true);
		setArea(10, 83, 400, 422, 221, 83, 388, 85, 0);
		resetClickIndex();
		setAnimation(false);
		// Starting at ScreenY puts the panel off screen, so the first shown frames slide it up
		// from below.
		m_fMoveY = mMain.getInfo().ScreenY;
		setShow(bIsShow);
	}

	@Override
	public void setDebug(boolean flag) {
		m_bFlagLog = flag;
	}

	public void release() {
		// The pool list object is kept and only emptied; drawList refills it on later frames.
		if (mBtnList != null) {
			mBtnList.clear();
		}
		if (mPtn != null) {
			mPtn.Release();
			mPtn = null;
		}
		m_bIsLoaded = false;
	}

	public boolean isLoaded() {
		return m_bIsLoaded;
	}

	/**
	 * Releases any earlier sprite and the send buttons drawn from it first. Ad buttons exist only if
	 * their ad object is present now, and they sit at screen center, with drawList adding the slide
	 * offset to oy.
	 */
	public void loadSprite() {
		release();
		mPtn = new Sprite(mMain.getGL(),
				mMain.getContext(),
				mSpriteData[0].getResId(),
				mSpriteData[0].getSprite());

		mBtnClose = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_CLOSE);
		if (AdInfo.getFreeOffer() != null) {
			mBtnFreeOffer = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_FREE_OFFER);
		} else {
			mBtnFreeOffer = null;
		}
		if (AdInfo.getWatchVideo() != null) {
			mBtnWatchVideo = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_WATCH_VIDEO);
		} else {
			mBtnWatchVideo = null;
		}

		m_bIsLoaded = true;
	}

	public void sort() {
		// Collections.sort uses ItemInfo's own ordering; the shared FriendInfo sort mode is set to
		// NONE first.
		FriendInfo.setSortMode(FriendInfo.SortMode.NONE);
		Collections.sort(mItemList);
	}

	public boolean isShowComplete() {
		// Requires exactly 0, which drawList sets once the remaining distance is one step or less.
		if (isShow() && m_fMoveY == 0) {
			return true;
		}
		return false;
	}

	public boolean isHideComplete() {
		if (!isShow() && m_fMoveY >= mMain.getInfo().ScreenY) {
			return true;
		}
		return false;
	}

	/**
	 * Close is checked first, then the free offer, then the video button, and a hit on one stops
	 * the rest. With no close listener the panel hides itself.
	 */
	public boolean checkTouch(boolean bTouch, float x, float y) {
		boolean ret = false;
		if (isLoaded() && isShowComplete()) {
			if (mBtnClose != null) {
				if (mBtnClose.checkClick(mMain.getInfo(), bTouch, x, y)) {
					if (onCloseListener != null) {
						onCloseListener.onClose();
					} else {
						setShow(false);
					}
					ret = true;
				}
			}
			if (!ret && AdInfo.getFreeOffer() != null) {
				// trans reaches 1 only when drawList last found the ad available; a
				// half-transparent button ignores taps.
				if (mBtnFreeOffer != null && mBtnFreeOffer.trans >= 1) {
					if (mBtnFreeOffer.checkClick(mMain.getInfo(), bTouch, x, y)) {
						AdInfo.getFreeOffer().loadAd();
						ret = true;
					}
				}
			}
			if (!ret && AdInfo.getWatchVideo() != null) {
				if (mBtnWatchVideo != null && mBtnWatchVideo.trans >= 1) {
					if (mBtnWatchVideo.checkClick(mMain.getInfo(), bTouch, x, y)) {
						AdInfo.getWatchVideo().loadAd();
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int checkClickItem(boolean bTouch, float x, float y) {
		int ret = -1;
		if (isLoaded() && isShowComplete() && mBtnList != null) {
			for (int i = 0; i < mBtnList.size(); i++) {
				ButtonObject b = mBtnList.get(i);
				if (b != null && !b.dead) {
					// drawList sets current to the row index a pool button covers, so a negative
					// value means the button has no row yet.
					if (b.current < 0) continue;
					if (b.checkClick(mMain.getInfo(), bTouch, x, y)) {
						setClickIndex(b.current);
						ItemInfo ii = (ItemInfo) getItem(b.current);
						if (onSendBuyListener != null) {
							onSendBuyListener.onSendBuy(b.current, ii);
						}
						// Equals the tapped row index after setClickIndex; -1 is returned when no
						// send button was hit.
						ret = getClickIndex();
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean drawList() {
		boolean ret = false;

		if (isLoaded()) {
			ret = true;
		} else {
			return ret;
		}

		final float SPEED = Config.SLIDE_STEP; // px/frame

		try {
			if (isShow()) {
				// Example with ScreenY 800 and a step of 40: 800, 760, and so on down to 40, then
				// 40 - 40 is not above 0, so the offset is set to 0. Hiding may overshoot (780 +
				// 30 = 810), which still counts as hidden, and the next frame clamps it to
				// ScreenY.
				if (m_fMoveY - SPEED > 0) {
					m_fMoveY -= SPEED;
				} else {
					m_fMoveY = 0;
				}
			} else {
				if (m_fMoveY < mMain.getInfo().ScreenY) {
					m_fMoveY += SPEED;
				} else {
					m_fMoveY = mMain.getInfo().ScreenY;
				}
			}

			// Returns false once fully hidden so the caller knows nothing was drawn.
			if (isHideComplete()) {
				return false;
			}

			mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY, Motion.BACKGROUND, 0, 1, 1, 0, 1, 0, true, false, false);

			// oy is the button's resting position, so adding the offset makes it slide with the
			// background.
			mBtnClose.y = mBtnClose.oy + m_fMoveY;
			mBtnClose.DrawSprite(mMain.getInfo());

			mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY, Motion.RABBIT, 0, 1, 1, 0, 1, 0, true, false, false);

			if (mBtnFreeOffer != null && AdInfo.getFreeOffer() != null) {
				// An unavailable ad is drawn at half opacity, which also turns off its tap in
				// checkTouch.
				if (AdInfo.getFreeOffer().isAvailable()) {
					mBtnFreeOffer.trans = 1;
				} else {
					mBtnFreeOffer.trans = 0.5f;
				}
				mBtnFreeOffer.y = mBtnFreeOffer.oy + m_fMoveY;
				mBtnFreeOffer.DrawSprite(mMain.getInfo());
			}

			if (mBtnWatchVideo != null && AdInfo.getWatchVideo() != null) {
				if (AdInfo.getWatchVideo().isAvailable()) {
					mBtnWatchVideo.trans = 1;
				} else {
					mBtnWatchVideo.trans = 0.5f;
				}
				mBtnWatchVideo.y = mBtnWatchVideo.oy + m_fMoveY;
				mBtnWatchVideo.DrawSprite(mMain.getInfo());
			}

			// Half the row pitch (item height plus spacing), passed to getItemCenter to place each
			// row's center.
			int nAddValue = (getItemHeight() + getSpace()) / 2;
			int nY = getStartY() + (int) m_fMoveY;

			// Moves the clip band by the slide offset; 83 and 422 are the same y bounds given to
			// setArea in the constructor.
			setArea(getClipX1(), 83 + (int) m_fMoveY, getClipX2(), 422 + (int) m_fMoveY);

			int nCount = 0;	// 画面に表示する数
			int nHeight = getItemHeight();
			for (int i = 0; i < getCount(); i++) {
				int nCenterY = getItemCenter(nY, i, nAddValue);
				if (m_bFlagLog) {
					Log.i(DEBUG_TAG, "nIndex is " + i + ", nCenterY : " + nCenterY + ", isDrawArea(nIndex) : " + isDrawArea(i));
				}
				// nCount counts only the rows drawn in this frame and picks the pool button for
				// the row.
				if (isDrawArea(i, (int) m_fMoveY)) {
					ItemInfo ii = (ItemInfo) getItem(i);
					if (ii != null) {
						nHeight = getItemHeight();
						mPtn.PutAniRealClip(mMain.getInfo(), getStartX(), nCenterY, Motion.ITEM_BOX, 0, 1, 1, 0, 1, 0, true, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight));
						nHeight = getItemHeight(mPtn, Motion.NUMBER, 0);

						// Gain is drawn 70 px left of the box center, and the price is drawn 60 px
						// right of it.
						mPtn.drawValue(mMain.getInfo(), Motion.NUMBER, getStartX() - 70, nCenterY, 1, 1, 18, 1, String.valueOf(ii.getGain()), 1, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight), 0);

						// 韓国語であるか否かで表示する通貨を変える
						if (Tools.getLocale(mMain.getContext()).equals("KO")) {
							mPtn.drawValue(mMain.getInfo(), Motion.NUMBER, getStartX() + 60, nCenterY, 1, 1, 16, 1, String.format("%,d", ii.getPriceKRW()), 1, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight), 0);
						} else {
							// The dollar price is stored in cents, so 199 prints as "1.99"; the
							// KRW price is printed as a whole number with grouping separators.
							mPtn.drawValue(mMain.getInfo(), Motion.NUMBER, getStartX() + 60, nCenterY, 1, 1, 16, 1, String.format("%.02f", (float) ii.getPriceDollar() / 100), 1, 0, getClipY1(nCenterY, nHeight), 0, getClipY2(nCenterY, nHeight), 0);
						}

						if (mBtnList != null && mBtnList.size() > nCount) {
							ButtonObject b = mBtnList.get(nCount);
							if (b != null) {
								b.dead = false;

								nHeight = getItemHeight(mPtn, b.motion, (int)b.frame);

								b.current = i;
								b.x = getStartX();
								b.y = nCenterY;
								b.PutSprite(mMain.getInfo());
								// The clip insets trim the button where its row crosses the top or
								// bottom of the list area.
								b.DrawSprite(mMain.getInfo(), b.x1, b.y1 + getClipY1(nCenterY, nHeight), b.x2, b.y2 - getClipY2(nCenterY, nHeight));
								if (m_bFlagLog) {
									Log.i(DEBUG_TAG, "getClipY1(nCenterY, nHeight) : " + getClipY1(nCenterY, nHeight)
											+ ", getClipY2(nCenterY, nHeight) : " + getClipY2(nCenterY, nHeight)
											);
								}
								// While the list scrolls, any pressed state is cleared so a drag
								// does not end as a buy tap.
								if (isScrolling()) {
									if (b.isTouch()) {
										b.setTouch(mMain.getInfo(), false);
									}
								}
							}
						}

						nCount++;
					}
				}
			}
			// Pool buttons past the drawn rows still hold an earlier row, so they take no tap.
			for (int i = nCount; mBtnList != null && i < mBtnList.size(); i++) {
				// Marking these dead makes checkClickItem skip them.
				mBtnList.get(i).dead = true;
			}

			setScrollStep();

			// The pool grows after drawing, so a newly visible row gets its button on the next
			// frame. Example: 4 rows drawn with an empty pool creates 5 buttons, one more than
			// nCount.
			if (nCount > 0) {
				if (mBtnList == null) {
					mBtnList = new ArrayList<ButtonObject>();
				}

				for (int i = mBtnList.size(); i < nCount + 1; i++) {
					ButtonObject b = new ButtonObject(mPtn, Motion.BTN_SEND);
					b.setFrameCount(2);
					mBtnList.add(b);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			if (m_bFlagLog) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public interface OnCloseListener {
		public void onClose();
	}

	/**
	 * Public, so it can be set directly as well as through the setter.
	 */
	public OnCloseListener onCloseListener = null;

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public interface OnSendBuyListener {
		public void onSendBuy(int n, ItemInfo ii);
	}

	/**
	 * Receives the tapped row index and the item shown in that row.
	 */
	public OnSendBuyListener onSendBuyListener = null;

	public void setOnSendBuyListener(OnSendBuyListener listener) {
		onSendBuyListener = listener;
	}

	/**
	 * Only entry 0 is read, by loadSprite.
	 */
	private SpriteData[] mSpriteData = {
			new SpriteData(R.drawable.shop_carrot, "sprite/shop_carrot.spr"),
	};
}

/*
 * Shows a two-page manual in a popup that slides up from below while shown and down while hidden,
 * with one next button. Each page is its own sprite, and only the current page is kept loaded. A
 * next click raises the page index. The following draw frees the page sprite and clears isLoaded,
 * so loadSprite must run again to load the new page before touches are taken. On the last page,
 * next calls the close listener with the first-show flag. A full hide frees the page sprite and
 * rewinds to page 1.
 */
package galvedor.game.TokkieLib.Part;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class Tutorial {
	protected static final String DEBUG_TAG = "*** Tutorial ***";
	protected static boolean m_bFlagLog = false;
	
	/**
	 * Number of manual pages; page indexes run 1..MAX into mSpriteData, where index 0 is the
	 * popup.
	 */
	public static final int MAX = 2;
	
	private boolean m_bIsLoaded, m_bIsShow, m_bIsFirstShow;
	private float m_fSlideY;
	private int m_nTutorialIndex;
	
	private GameMain mMain;
	private Sprite mPtnPopup, mPtnTutorial;
	private ButtonObject mBtnNext;
	
	private SpriteData[] mSpriteData = {
			new SpriteData(R.drawable.manual_popup,	"sprite/manual_popup.spr"),		// 0 スプライト
			new SpriteData(R.drawable.manual_1,		"sprite/manual_0.spr"),			// 1 スプライト
			new SpriteData(R.drawable.manual_2,		"sprite/manual_0.spr")			// 2 スプライト
	};
	
	public OnCloseListener onCloseListener = null;
	
	//==================================================
	// コンストラクタ
	//==================================================
	public Tutorial(GameMain main, boolean show) {
		mMain = main;
		m_bIsShow = show;
		m_bIsFirstShow = false;
		m_fSlideY = mMain.getInfo().ScreenY;
		// Page indexes start at 1 because slot 0 of mSpriteData is the popup frame.
		m_nTutorialIndex = 1;
	}
	
	//==================================================
	// 各種設定
	//==================================================
	public void setDebug(boolean flag) { m_bFlagLog = flag; }
	
	public void release() {
		if(mPtnPopup != null) { mPtnPopup.Release(); }
		if(mPtnTutorial != null) { mPtnTutorial.Release(); }
	}
	
	//==================================================
	// 状況の判別
	//==================================================
	public boolean isLoaded() { return m_bIsLoaded; }
	
	/**
	 * The popup and its button are created once. Only the page sprite is reloaded, for whatever
	 * m_nTutorialIndex currently is.
	 */
	public void loadSprite() {
		if(mPtnPopup != null) {}
		else {
			mPtnPopup = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[0].getResId(), mSpriteData[0].getSprite());
			mBtnNext = new ButtonObject(mPtnPopup, mMain.getCenterX(), mMain.getCenterY() - 15, Motion.BTN_NEXT);
		}
		
		if(mPtnTutorial != null) {}
		else {
			mPtnTutorial = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[m_nTutorialIndex].getResId(), mSpriteData[m_nTutorialIndex].getSprite());
		}
		
		m_bIsLoaded = true;
	}
	
	public void setFirst(boolean flag) { m_bIsFirstShow = flag; }
	
	/**
	 * Sends the close callback without a button press.
	 */
	public void setFinish() { if(onCloseListener != null) { onCloseListener.onClose(m_bIsFirstShow); } }
	
	public boolean isShow() { return m_bIsShow; }

	public void setShow(boolean flag) {
		m_bIsShow = flag;
		// Showing again always restarts from the first page.
		if(m_bIsShow == true) { m_nTutorialIndex = 1; }
	}
	
	public boolean isShowComplete() { return ((isShow() == true) && (m_fSlideY == 0)); }
	
	public boolean isHideComplete() { return ((isShow() == false) && (m_fSlideY >= mMain.getInfo().ScreenY)); }
	
	/**
	 * Returns true for any press on the next button and false for every other touch.
	 */
	public boolean checkTouch(boolean down, float x, float y) {
		if((isLoaded() == false) || (isShowComplete() == false)) { return false; }
		
		if(	(mBtnNext != null)
			&& (mBtnNext.checkClick(mMain.getInfo(), down, x, y) == true) ) {
			// Setting crash to 1 makes the next draw call free the old page sprite.
			if(m_nTutorialIndex < MAX) { m_nTutorialIndex += 1; mBtnNext.crash = 1; }
			else if(onCloseListener != null) { onCloseListener.onClose(m_bIsFirstShow); }
		} else { return false; }
		
		return true;
	}
	
	public boolean draw() {
		// Tests mPtnPopup rather than isLoaded, so the popup keeps drawing while a page sprite is
		// being swapped.
		if(mPtnPopup == null)return false;
		
		if(isShow() == true) {
			if((m_fSlideY - Config.SLIDE_STEP) > 0) { m_fSlideY -= Config.SLIDE_STEP; }
			else { m_fSlideY = 0; }
		} else {
			if(m_fSlideY < mMain.getInfo().ScreenY) { m_fSlideY += Config.SLIDE_STEP; }
			else { m_fSlideY = mMain.getInfo().ScreenY; }
		}
		
		if(isHideComplete() == true) {
			if(mPtnTutorial != null) {
				mPtnTutorial.Release();
				mPtnTutorial = null;
				// A full hide leaves the tutorial ready to start again from page 1 on the next
				// loadSprite.
				m_nTutorialIndex = 1;
				m_bIsLoaded = false;
			}
		} else {
			mPtnPopup.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() - 15 + m_fSlideY, Motion.BACKGROUND, 0, 1.0f, 1.0f, 0, 1.0f, 0, true, false, false);
			
			if(mPtnTutorial != null) {
				mPtnTutorial.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() - 15 + m_fSlideY, 0, 0, 1.0f, 1.0f, 0, 1.0f, 0, true, false, false);
			}
			
			if(mBtnNext != null) {
				// The button follows the popup's slide offset.
				mBtnNext.y = mBtnNext.oy + m_fSlideY;
				mBtnNext.DrawSprite(mMain.getInfo());
				
				// page advanced: drop the current page sprite so it gets reloaded
				if(mBtnNext.crash == 1) {
					mBtnNext.crash = 0;
					// Clearing isLoaded blocks touches until loadSprite brings in the sprite for
					// the new index.
					mPtnTutorial.Release(); mPtnTutorial = null;
					m_bIsLoaded = false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	//==================================================
	// イベント設定
	//==================================================
	class Motion {
		public static final int BACKGROUND = 0;
		public static final int BTN_NEXT = BACKGROUND + 1;
	}
	
	public void setOnCloseListener(OnCloseListener listener) { onCloseListener = listener; }
	
	//==================================================
	// コールバック
	//==================================================
	public interface OnCloseListener {
		/**
		 * first carries whatever setFirst last stored.
		 */
		public abstract void onClose(boolean first);
	}
	
}

/*
 * Shows a chapter's stages as pages of door buttons, ten per page in a five-by-two grid, on a
 * panel that slides up from below the screen while shown and back down while hidden. loadSprite
 * must run before draw or checkTouch do anything. Each draw call moves the vertical panel slide
 * and any horizontal page slide by one step. checkTouch turns pages by swipe or by the prev/next
 * buttons, and reports a back press or a stage choice through the two listeners. A stage whose
 * number is at or above the chapter's stage lock counts as locked.
 */
package galvedor.game.TokkieLib.Part;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class StageSelect {
	protected static final String DEBUG_TAG = "*** StageSelect ***";
	protected static boolean m_bFlagLog = false;
	
	/**
	 * Stage buttons per page; it sets both the page count and the stage number a grid slot maps
	 * to.
	 */
	public static final int MAX_PER_PAGE = 10;

	private boolean m_bIsLoaded, m_bIsShow;
	
	private SortedMap<Integer, StageInfo> mStageList;
	private ChapterInfo mChapter;
	private int m_nPage, m_nPageMax;
	private float m_fSlideSX, m_fSlideSY;
	
	private GameMain mMain;
	private Sprite mPtn;
	private List<ButtonObject> mBtnList, mBtnStageList;
	/**
	 * Vertical offset of the whole panel: 0 is fully shown, ScreenY is fully off the bottom.
	 */
	private float m_fSlideY;
	/**
	 * m_nSlideX is the horizontal scroll of the page strip. m_nMoveX is the distance still to
	 * animate, and its sign gives the direction.
	 */
	private int m_nSlideX, m_nMoveX;
	
	private SpriteData[] mSpriteData = {
			new SpriteData(R.drawable.stage_select,		"sprite/stage_select.spr")			// 0 スプライト
	};
	
	public OnCloseListener onCloseListener = null;
	public OnStageSelectListener onStageSelectListener = null;
	
	//==================================================
	// コンストラクタ
	//==================================================
	public StageSelect(GameMain main, ChapterInfo chapter, boolean show) {
		mMain = main;
		m_bIsShow = show;
		setStageList(chapter);
		// The panel starts off-screen, so a shown panel slides in on the first draw calls.
		m_fSlideY = mMain.getInfo().ScreenY;
		resetSlideTouch();
	}
	
	//==================================================
	// 各種設定
	//==================================================
	public void setDebug(boolean flag) { m_bFlagLog = flag; }
	
	public void release() {
		if(mBtnList != null) { mBtnList.clear(); }
		if(mPtn != null) { mPtn.Release(); mPtn = null; }
		m_bIsLoaded = false;
	}
	
	/**
	 * A null chapter is ignored and the previous list and page are kept.
	 */
	public void setStageList(ChapterInfo chapter) {
		if(chapter != null) {
			mChapter = chapter;
			mStageList = chapter.getStageList();
			m_nPage = 0;
			m_nSlideX = 0;
			m_nMoveX = 0;
			if(mStageList.size() > 0) {
				// Ceiling division: 10 stages give 1 page and 11 give 2. An empty chapter still
				// gets one page, so page 0 is always valid.
				m_nPageMax = ((mStageList.size() - 1) / MAX_PER_PAGE) + 1;
			} else { m_nPageMax = 1; }
		}
	}
	
	/**
	 * Out-of-range pages are ignored. The page jumps at once with no slide; for example, page 2
	 * with ScreenX 720 sets m_nSlideX to -1440.
	 */
	public void setPage(int page) {
		if(page >= 0 && page < m_nPageMax) {
			m_nPage = page;
			m_nSlideX = -(m_nPage * (int)mMain.getInfo().ScreenX);
		}
	}
	
	//==================================================
	// 状況の判別
	//==================================================
	public boolean isLoaded() { return m_bIsLoaded; }

	public void loadSprite() {
		if(mPtn != null) { mPtn.Release(); }
		
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[0].getResId(), mSpriteData[0].getSprite());
		mBtnList = new ArrayList<>();
		// Relies on BTN_BACK, BTN_PREV and BTN_NEXT being consecutive Motion ids.
		for(int i = Motion.BTN_BACK; i <= Motion.BTN_NEXT; i++) {
			mBtnList.add(new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), i));
		}
		
		mBtnStageList = new ArrayList<>();
		for(int i = 0; i < MAX_PER_PAGE; i++) {
			// Slot i sits in column i % 5 and row i / 5; for example, slot 7 starts at (400, 350).
			// draw moves these buttons to the current page each frame.
			mBtnStageList.add(new ButtonObject(mPtn, ((i % 5) * 138) + 124, ((i / 5) * 180) + 170, Motion.BTN_DOOR));
		}
		
		m_bIsLoaded = true;
	}
	
	public boolean isShow() { return m_bIsShow; }

	public void setShow(boolean flag) { m_bIsShow = flag; }
	
	/**
	 * Exact comparison works because draw clamps m_fSlideY to 0.
	 */
	public boolean isShowComplete() { return ((isShow() == true) && (m_fSlideY == 0)); }
	
	public boolean isHideComplete() { return ((isShow() == false) && (m_fSlideY >= mMain.getInfo().ScreenY)); }
	
	private void resetSlideTouch() {
		m_fSlideSX = -1;
		m_fSlideSY = -1;
	}
	
	private void setSlideTouch(float x, float y) {
		// A negative value marks no gesture in progress, so only the first down point since the
		// last release is kept.
		if(m_fSlideSX < 0) {
			m_fSlideSX = x;
			m_fSlideSY = y;
		}
	}
	
	private boolean prevPage() {
		// m_nPage changes at once, while m_nMoveX makes draw scroll the strip one screen width to
		// the right over the following frames.
		if(m_nPage > 0) { m_nPage--; m_nMoveX = -(int)mMain.getInfo().ScreenX; } else { return false; }
		return true;
	}
	
	private boolean nextPage() {
		if(m_nPage < (m_nPageMax - 1)) { m_nPage++; m_nMoveX = (int)mMain.getInfo().ScreenX; }
		else { return false; }
		
		return true;
	}
	
	/**
	 * Touches are ignored until the sprites are loaded and the panel has fully slid in.
	 */
	public boolean checkTouch(boolean down, float x, float y) {
		if((isLoaded() == false) || (isShowComplete() == false)) { return false; }
		
		if(down == true) {
			setSlideTouch(x, y);
		} else {
			// horizontal swipe turns the page
			boolean check = false;
			// A release counts as a swipe only if it drifted under 50 vertically and over 200
			// horizontally; a leftward swipe goes to the next page.
			if(java.lang.Math.abs(y - m_fSlideSY) < 50) {
				if(m_fSlideSX - x > 200) { nextPage(); check = true; }
				else if(x - m_fSlideSX > 200) { prevPage(); check = true; }
			}
			
			resetSlideTouch();
			// A swipe ends handling of that release even on the first or last page, so the buttons
			// never see it.
			if(check == true) { return false; }
		}
		
		for(int i = 0; i < mBtnList.size(); i++) {
			ButtonObject btn = mBtnList.get(i);
			if(btn != null) {
				if(btn.checkClick(mMain.getInfo(), down, x, y) == true) {
					switch(btn.motion) {
					case Motion.BTN_BACK:
						if(onCloseListener != null) { onCloseListener.onClose(); }
						else { setShow(false); }
						break;
						
					case Motion.BTN_PREV:
						// Page buttons return false, unlike other matched buttons, which return
						// true.
						prevPage(); return false;
						
					case Motion.BTN_NEXT:
						nextPage(); return false;
						
					default: break;
					}
					return true;
				}
			}
		}
		
		for(int i = 0; i < mBtnStageList.size(); i++) {
			ButtonObject btn = mBtnStageList.get(i);
			if(btn != null) {
				// Maps grid slot to a 1-based stage number: page 1, slot 3 gives stage 14.
				int stage = ((m_nPage * MAX_PER_PAGE) + 1) + i;
				// Later slots map to even higher numbers, so the scan stops at the first slot past
				// the last stage.
				if(stage > mStageList.size()) { return false; }
				if(btn.checkClick(mMain.getInfo(), down, x, y) == true) {
					if(onStageSelectListener != null) { onStageSelectListener.onStageSelect(mStageList.get(stage), (stage >= mChapter.getStageLock()) ? true : false); }
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean draw() {
		if(isLoaded() == false) { return false; }
		
		if(isShow() == true) {
			// Clamped so that the panel lands exactly on 0.
			if((m_fSlideY - Config.SLIDE_STEP) > 0) { m_fSlideY -= Config.SLIDE_STEP; }
			else { m_fSlideY = 0; }
		} else {
			if(m_fSlideY < mMain.getInfo().ScreenY) { m_fSlideY += Config.SLIDE_STEP; }
			else { m_fSlideY = mMain.getInfo().ScreenY; }
		}
		
		// Once fully hidden, nothing is drawn and false tells the caller the panel is gone.
		if(isHideComplete() == true) { return false; }
		
		mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fSlideY, Motion.TITLE, 0, 1.0f, 1.0f, 0, 1.0f, 0, true, false, false);
		
		for(int i = 0; i < mBtnList.size(); i++) {
			ButtonObject btn = mBtnList.get(i);
			if(btn != null) {
				switch(btn.motion) {
				// Page arrows are hidden while a page slide runs and at the first or last page.
				case Motion.BTN_PREV: if((m_nMoveX != 0) || (m_nPage <= 0)) { continue; } break;
				case Motion.BTN_NEXT: if((m_nMoveX != 0) || (m_nPage >= (m_nPageMax - 1))) { continue; } break;
				default: break;
				}
				
				btn.y = mMain.getCenterY() + m_fSlideY;
				btn.DrawSprite(mMain.getInfo());
			}
		}
		
		// Each frame moves m_nSlideX one step toward the target. The last partial step snaps to
		// -(m_nPage * ScreenX), so going from page 0 to page 1 ends at exactly -ScreenX.
		if(m_nMoveX < 0) {
			if((m_nMoveX + Config.SLIDE_STEP) < 0) {
				m_nSlideX += Config.SLIDE_STEP;
				m_nMoveX += Config.SLIDE_STEP;
			} else {
				m_nSlideX = -(m_nPage * (int)mMain.getInfo().ScreenX);
				m_nMoveX = 0;
			}
		} else if(m_nMoveX > 0) {
			if((m_nMoveX - Config.SLIDE_STEP) > 0) {
				m_nSlideX -= Config.SLIDE_STEP;
				m_nMoveX -= Config.SLIDE_STEP;
			} else {
				m_nSlideX = -(m_nPage * (int)mMain.getInfo().ScreenX);
				m_nMoveX = 0;
			}
		}
		
		// Every stage is drawn at its page's offset, so neighbouring pages scroll into view during
		// a slide. Only current-page stages get their button moved. Stage 13 (i = 12) lands at x =
		// m_nSlideX + ScreenX + 400 and y = 170 + m_fSlideY.
		for(int i = 0; i < mStageList.size(); i++) {
			int page = i / MAX_PER_PAGE;
			int stage = i + 1;
			float x = m_nSlideX + (page * mMain.getInfo().ScreenX) + (((i % 5) * 134) + 132);
			float y = ((((i % MAX_PER_PAGE) / 5) * 180) + 170) + m_fSlideY;
			
			if(page == m_nPage) {
				ButtonObject btn = mBtnStageList.get(i % MAX_PER_PAGE);
				if(btn != null) {
					btn.x = x;
					btn.y = y;
					btn.PutSprite(mMain.getInfo());
				}
			}
			
			// Locked stages show a lock. The newest unlocked stage shows door frame 1 only once
			// cleared, and earlier stages always show frame 1.
			if(stage >= mChapter.getStageLock()) {
				mPtn.PutAni(mMain.getInfo(), x, y, Motion.LOCK, 0, 1.0f, 1.0f, 0, 1.0f, 0, true, false, false);
			} else if(stage == (mChapter.getStageLock() - 1)) {
				mPtn.PutAni(mMain.getInfo(), x, y, Motion.BTN_DOOR, mStageList.get(stage).isClear() ? 1 : 0, 1.0f, 1.0f, 0, 1.0f, 0, true, false, false);
			} else {
				mPtn.PutAni(mMain.getInfo(), x, y, Motion.BTN_DOOR, 1, 1.0f, 1.0f, 0, 1.0f, 0, true, false, false);
			}
			
			// Cleared stages get a yellow number and unlocked uncleared stages a white one; locked
			// stages get none.
			if(mChapter.getStage(stage).isClear() == true) {
				mPtn.drawValue(mMain.getInfo(), Motion.NUMBER_Y, x + 15, y - 10, 1.0f, 1.0f, 0, 2, String.valueOf(stage), mMain.getInfo().Fade);
			} else if(stage < mChapter.getStageLock()) {
				mPtn.drawValue(mMain.getInfo(), Motion.NUMBER_W, x + 15, y - 10, 1.0f, 1.0f, 0, 2, String.valueOf(stage), mMain.getInfo().Fade);
			}
			
			if(mStageList.get(stage).isClear() == true) {
				for(int j = 0; j < StageInfo.STAR_MAX; j++) {
					// Frame 1 lights star j only when j is below the recorded star count.
					mPtn.PutAni(mMain.getInfo(), x, y, j + Motion.STAR_1, (j < mStageList.get(stage).getRecordStar()) ? 1 : 0);
				}
			}
			
			if(m_bFlagLog == true) {
				if(stage < mChapter.getStageLock()) {
					mMain.getFont().DrawFont(x, y - 40, 2, 1.0f, 20.0f, String.valueOf(mStageList.get(stage).getRecordPlay()));
				}
				
				if(stage < mChapter.getStageLock()) {
					mMain.getFont().DrawFont(x, y - 20, 2, 1.0f, 20.0f, String.valueOf(mStageList.get(stage).getRecordTime()));
				}
				
				Log.i(DEBUG_TAG, i + " ] m_nSlideX : " + m_nSlideX + ", nPage : " + page + ", fX : " + x);
			}
		}
		
		return true;
	}
	
	//==================================================
	// イベント設定
	//==================================================
	class Motion {
		public static final int TITLE = 0;
		public static final int BTN_BACK = TITLE + 1;
		public static final int BTN_PREV = BTN_BACK + 1;
		public static final int BTN_NEXT = BTN_PREV + 1;
		public static final int BTN_DOOR = BTN_NEXT + 1;
		public static final int LOCK = BTN_DOOR + 1;
		public static final int STAR_1 = LOCK + 1;
		public static final int STAR_2 = STAR_1 + 1;
		public static final int STAR_3 = STAR_2 + 1;
		public static final int NUMBER_W = STAR_3 + 1;
		public static final int NUMBER_Y = NUMBER_W + 1;
	}
	
	public void setOnCloseListener(OnCloseListener listener) { onCloseListener = listener; }
	public void setOnStageSelectListener(OnStageSelectListener listener) { onStageSelectListener = listener; }
	
	//==================================================
	// コールバック
	//==================================================
	public interface OnCloseListener {
		public abstract void onClose();
	}
	
	public interface OnStageSelectListener {
		public abstract void onStageSelect(StageInfo stage, boolean isLock);
	}
}

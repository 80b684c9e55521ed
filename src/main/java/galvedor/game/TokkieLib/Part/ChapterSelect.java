/*
 * A chapter-selection panel that slides vertically over the game screen and draws one card per
 * chapter, showing its lock state, star tally, play time and the stars needed to unlock it.
 * loadSprite must run before draw or checkTouch do anything. draw is meant to be called every
 * frame: it moves m_fMoveY toward 0 while shown or toward ScreenY while hidden. checkTouch
 * responds only once the slide has fully arrived, sending taps on unlocked chapters to the select
 * listener and taps on locked ones to the buy listener. draw also unlocks a locked chapter in the
 * database once the earlier chapters hold enough stars.
 */
package galvedor.game.TokkieLib.Part;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.common.Info.AchievementInfo;
import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.R;

public class ChapterSelect {
	/********************************* define ********************************/
	protected final static String DEBUG_TAG = "*** ChapterSelect ***";
	/**
	 * Chapter numbers run from 1 to MAX_CHAPTER; the button loops in loadSprite create one chapter
	 * button and one open button per number.
	 */
	public static final int MAX_CHAPTER = 4;
	
	/********************************* Manager define *********************************/
	protected static boolean m_bFlagLog = false;
	/**
	 * m_bFlagLog is static, so this switches logging for every ChapterSelect instance at once.
	 */
	public void setDebug(boolean flag) { m_bFlagLog = flag; }
	
	/********************************* Load Sprite ********************************/
	private SpriteData[] mSpriteData = new SpriteData[]{
			new SpriteData(R.drawable.chapter_select, "sprite/chapter_select.spr"),
	};
	
	/********************************* Sprite Pattern ********************************/
	private Sprite mPtn;
	/**
	 * The first MAX_CHAPTER entries are chapter buttons and the rest are open buttons at the same
	 * positions; each button's current field holds its chapter number.
	 */
	private List<ButtonObject> mBtnList;
	
	/********************************* Pattern State define *********************************/
	class Motion {
	    /**
	     * These values are animation indices in the sprite file, and they also serve as
	     * ButtonObject.motion to tell button kinds apart in checkTouch and draw.
	     */
	    public static final int TITLE = 0;
	    public static final int BTN_CHAPTER = 1;
		public static final int TITLE_CHAPTER = 2;
		public static final int ETC_CHAPTER = 3;
		public static final int UNLOCK = 4;
		public static final int NUMBER_B = 5;
		public static final int NUMBER = 6;
		public static final int TOKKIE = 7;
	    public static final int BTN_PREV = 8;
	    public static final int BTN_NEXT = 9;
	    public static final int BTN_BACK = 10;
	    public static final int BTN_OPEN = 11;
    }
	
	/********************************* Manager Class *********************************/
	private GameMain mMain;
	
	/********************************* local var *********************************/
	private boolean m_bIsShow;
	private boolean m_bIsLoaded;
	/**
	 * Vertical offset added to everything drawn: ScreenY means fully below the screen and 0 means
	 * in place. Starting at ScreenY makes a panel created as shown slide in from below.
	 */
	private float m_fMoveY;
	
	public ChapterSelect(GameMain main, boolean isShow) {
		mMain = main;
		m_bIsShow = isShow;
		m_fMoveY = mMain.getInfo().ScreenY;
	}
	
	/**
	 * After this call, draw and checkTouch do nothing until loadSprite runs again.
	 */
	public void release() {
		if(mBtnList != null) {
			mBtnList.clear();
		}
		if(mPtn != null) {
			mPtn.Release();
			mPtn = null;
		}
		m_bIsLoaded = false;
	}
	
	public boolean isLoaded() {
		return m_bIsLoaded;
	}
	
	/**
	 * Replaces any previous sprite and builds a new button list from scratch.
	 */
	public void loadSprite() {
		if(mPtn != null) {
			mPtn.Release();
		}
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[0].getResId(), mSpriteData[0].getSprite());
		mBtnList = new ArrayList<ButtonObject>();
		
		for(int i=0; i<MAX_CHAPTER; i++) {
			// Buttons sit at x = 130 + i*180, so the four chapters are centred at 130, 310, 490
			// and 670, all with a base y of 245.
			ButtonObject mBtn = new ButtonObject(mPtn, 130 + i*180, 245, Motion.BTN_CHAPTER);
			mBtn.current = i+1;
			mBtnList.add(mBtn);
		}
		for(int i=0; i<MAX_CHAPTER; i++) {
			ButtonObject mBtn = new ButtonObject(mPtn, 130 + i*180, 245, Motion.BTN_OPEN);
			mBtn.current = i+1;
			mBtnList.add(mBtn);
		}
		m_bIsLoaded = true;
	}
	
	public boolean isShow() {
		return m_bIsShow;
	}
	
	public void setShow(boolean flag) {
		m_bIsShow = flag;
	}
	
	public boolean isShowComplete() {
		// This needs m_fMoveY to be exactly 0, which the clamp in draw guarantees once the slide
		// ends.
		return isShow() && m_fMoveY == 0;
	}
	
	public boolean isHideComplete() {
		return !isShow() && m_fMoveY >= mMain.getInfo().ScreenY;
	}
	
	/**
	 * Returns true when the tap was consumed, and the first matching button in list order wins.
	 * Chapter and open buttons overlap, so lock state decides which one of a pair can respond.
	 */
	public boolean checkTouch(boolean isDrag, float x, float y) {
		if(!isLoaded() || !isShowComplete()) {
			return false;
		}
		
		for(int i=0; i<mBtnList.size(); i++) {
			ButtonObject mBtn = mBtnList.get(i);
			if(mBtn == null) {
				continue;
			}
			
			switch(mBtn.motion) {
			case Motion.BTN_CHAPTER:
				ChapterInfo mChapter = mMain.getChapter(mBtn.current);
				// Locked chapters are skipped here so that the open button in the same spot
				// handles them.
				if(mChapter == null || mChapter.isLock()) {
					continue;
				}
				if(mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
					if(onChapterSelectListener != null) {
						onChapterSelectListener.onChapterSelect(mBtn.current, mChapter);
					}
					// The tap counts as consumed even when no listener is set.
					return true;
				}
				break;
			case Motion.BTN_OPEN:
				ChapterInfo mChapter2 = mMain.getChapter(mBtn.current);
				if(mChapter2 == null || !mChapter2.isLock()) {
					continue;
				}
				if(mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
					if(onChapterBuyListener != null) {
						onChapterBuyListener.onChapterBuy(mBtn.current, mChapter2);
					}
					return true;
				}
				break;
			case Motion.BTN_BACK:
				setShow(false);
			    return true;
			}
		}

		return false;
	}
	
	public boolean draw() {
		if(!isLoaded()) {
			return false;
		}

		if(isShow()) {
			// Steps toward 0 without overshooting: if m_fMoveY is smaller than SLIDE_STEP, it
			// snaps to 0 instead of going negative.
			if(m_fMoveY-Config.SLIDE_STEP > 0) {
				m_fMoveY -= Config.SLIDE_STEP;
			} else {
				m_fMoveY = 0;
			}
		}else {
			if(m_fMoveY < mMain.getInfo().ScreenY) {
				m_fMoveY += Config.SLIDE_STEP;
			} else {
				m_fMoveY = mMain.getInfo().ScreenY;
			}
		}
		
		// A fully hidden panel draws nothing and returns false.
		if(isHideComplete()) {
			return false;
		}
		
		mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY, Motion.TITLE, 0, 1, 1, 0, 1, 0, true, false, false);
		
		for(int i=0; i<mBtnList.size(); i++) {
			ButtonObject mBtn = mBtnList.get(i);
			if(mBtn == null) {
				continue;
			}
			
			// y is rebuilt every frame from the fixed base 245, so the buttons follow the sliding
			// panel.
			mBtn.y = (245 + m_fMoveY);
			switch(mBtn.motion) {
			case Motion.BTN_CHAPTER:
				mBtn.PutSprite(mMain.getInfo());
				ChapterInfo mChapter = mMain.getChapter(mBtn.current);
				if(mChapter == null) {
					break;
				}
				// A locked chapter always shows frame 0; an unlocked one shows the button's
				// current press frame.
				mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.y, Motion.BTN_CHAPTER, mChapter.isLock() ? 0 : (int)mBtn.frame, 1, 1, 0, 1, 0, true, false, false);
				mPtn.PutAni(mMain.getInfo(), mBtn.x, mBtn.y, Motion.TITLE_CHAPTER, mChapter.getIndex()-1, 1, 1, 0, 1, 0, true, false, false);
				mPtn.PutAni(mMain.getInfo(), mBtn.x, mBtn.y, Motion.TOKKIE, mChapter.getIndex()-1, 1, 1, 0, 1, 0, true, false, false);
				// An unlocked card shows three decorations, its star tally and its play time in
				// minutes and seconds, for example 125 seconds drawn as "02;05".
				if(!mChapter.isLock()) {
					for(int j=0; j<3; j++) {
						mPtn.PutAni(mMain.getInfo(), mBtn.x, mBtn.y, Motion.ETC_CHAPTER, j, 1, 1, 0, 1, 0, true, false, false);
					}
				
					/** 별 갯수 **/
					int nStarCount = mChapter.getStarCount();
					// Formats stars against the maximum, for example 7 of 45 drawn as "007:045".
					mPtn.drawValue(mMain.getInfo(), Motion.NUMBER, mBtn.x+60, mBtn.y+105, 1, 1, 12, 1, String.format("%03d:%03d", nStarCount, mChapter.getStageCount()*StageInfo.STAR_MAX));
					// This check runs on every frame the card is drawn, so the achievement message
					// is sent on each of those frames while the chapter's stars stay full.
					if(nStarCount >= mChapter.getStageCount()*StageInfo.STAR_MAX) {
						/** 챕터의 별을 모두 모으면 트로피 메시지 전송 **/
						switch(mChapter.getIndex()) {
						case 1:	GameMain.sendMessage(46, AchievementInfo.Name.n20_HipHopper, 1); break;
						case 2:	GameMain.sendMessage(46, AchievementInfo.Name.n21_HareMeRoar, 1); break;
						case 3:	GameMain.sendMessage(46, AchievementInfo.Name.n22_TheCarrotIsALie, 1); break;
						case 4:	GameMain.sendMessage(46, AchievementInfo.Name.n23_AndForMyFinalTrick, 1); break;
						}
					}
					
					/** 플레이 시간 **/
					mPtn.drawValue(mMain.getInfo(), Motion.NUMBER, mBtn.x+60, mBtn.y+140, 1, 1, 11, 1, String.format("%02d;%02d", mChapter.getPlayTime()/60, mChapter.getPlayTime()%60));
	                if(m_bFlagLog) Log.i(DEBUG_TAG, "mChapter.getPlayTime() : "+mChapter.getPlayTime());
				}
				else {
					mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.y, Motion.BTN_CHAPTER, 1, 1, 1, 0, 0.7f, 0, true, false, false);
					// Chapter 1 is never unlocked here; a later chapter is considered only once
					// the chapter before it is cleared.
					if(mChapter.getIndex() > 1) {
						ChapterInfo mChapterBefore = mMain.getChapter(mChapter.getIndex()-1);
						if(mChapterBefore != null && mChapterBefore.isClear()) {
							int nStarCount = 0;
							int nStarMax = 0;

							// Sums stars across every chapter up to the previous one. For locked
							// chapter 3, it sums the stars of chapters 1 and 2.
							for(int c=1; c<=mChapterBefore.getIndex(); c++) {
								if(mMain.getChapter(c) != null) {
									nStarCount += mMain.getChapter(c).getStarCount();
									nStarMax += mMain.getChapter(c).getStageCount()*StageInfo.STAR_MAX;
								}
							}

							if(m_bFlagLog) Log.i(DEBUG_TAG, "nStarCount : "+nStarCount+", nStarMax : "+nStarMax);
							
							/** 별 갯수로 오픈처리 **/
							if(nStarMax > 0 && nStarCount >= ChapterInfo.getOpenStarCount(mChapter.getIndex())) {
								// The lock is cleared in memory and the popup shown only if the
								// database update succeeds. Once the chapter is unlocked, later
								// frames take the unlocked branch, so this block does not repeat.
								DBAdapter mDB = new DBAdapter(mMain.getContext());
								if(mDB.open() != null) {
									if(mDB.updateChapter(mChapter.getIndex(), "ClearReward")){
										mChapter.setLock(false);
										Popup.create(mMain, 1, String.format(mMain.getContext().getString(R.string.chapter_openReward), mChapter.getIndex()));
									}
									mDB.close();
								}
								if(m_bFlagLog) Log.i(DEBUG_TAG, "chapter Open success.. db update complete..");
							}
						}
					}
					
					for(int j=0; j<2; j++) {
						mPtn.PutAni(mMain.getInfo(), mBtn.x, mBtn.y, Motion.UNLOCK, j, 1, 1, 0, 1, 0, true, false, false);
					}
					// Shows how many stars this chapter needs before it opens.
					mPtn.drawValue(mMain.getInfo(), Motion.NUMBER_B, mBtn.x+10, mBtn.y-20, 1, 1, 20, 2, ChapterInfo.getOpenStarCount(mBtn.current));
				}
			    break;
			// Open buttons are drawn only for locked chapters, which matches the lock check in
			// checkTouch.
			case Motion.BTN_OPEN:
				ChapterInfo mChapter2 = mMain.getChapter(mBtn.current);
				if(mChapter2 == null || !mChapter2.isLock()) {
					break;
				}
				mBtn.DrawSprite(mMain.getInfo());
				break;
			}
		}
		
		return true;
	}
	
	// ------------------------- Listener -----------------------------
	
	public OnChapterSelectListener onChapterSelectListener = null;
	/**
	 * While this listener is null, taps on unlocked chapters are consumed but do nothing else.
	 */
	public void setOnChapterSelectListener(OnChapterSelectListener onChapterSelectListener) {
		this.onChapterSelectListener = onChapterSelectListener;
	}
	
	public interface OnChapterSelectListener {
		public abstract void onChapterSelect(int nIndex, ChapterInfo Chapter);
	}
	
	/**
	 * While this listener is null, taps on locked chapters' open buttons are consumed but do
	 * nothing else.
	 */
	public OnChapterBuyListener onChapterBuyListener = null;
	public void setOnChapterBuyListener(OnChapterBuyListener onChapterBuyListener) {
		this.onChapterBuyListener = onChapterBuyListener;
	}
	public interface OnChapterBuyListener {
		public abstract void onChapterBuy(int nIndex, ChapterInfo Chapter);
	}
}

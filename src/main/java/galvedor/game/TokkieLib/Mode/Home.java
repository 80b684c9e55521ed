/*
 * Runs the home screen. loadSprite builds the scrolling background and buttons. draw renders one
 * frame and moves mMain.getInfo().Fade toward 1 or 0, and checkTouch routes touches to the buttons
 * and to whichever sub-panel (chapter, stage, invite, shop, option, tutorial) is shown. One
 * sub-mode is current at a time: setSubMode hides the old panel and shows the new one, and draw
 * waits for a panel still hiding before drawing the current one. Panels are built on first use and
 * kept until release; choosing an unlocked stage or finishing makes draw fade out, and for a stage
 * it then calls onPuzzleStartListener.
 */
package galvedor.game.TokkieLib.Mode;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.List.InviteList;
import galvedor.game.TokkieLib.List.ShopList;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Part.ChapterSelect;
import galvedor.game.TokkieLib.Part.Option;
import galvedor.game.TokkieLib.Part.StageSelect;
import galvedor.game.TokkieLib.Part.Tutorial;
import galvedor.game.TokkieLib.R;

//홈
public class Home {
    protected static final String DEBUG_TAG = "*** Home ***";
    /**
     * Static, so setDebug on any instance turns logging on or off for every Home.
     */
    protected static boolean m_bFlagLog = false;
    
	/**
	 * Animation indexes into the main sprite; a main-sprite button's motion is the value
	 * checkTouch switches on.
	 */
	class Motion{
		public static final int BACKGROUND1 = 0;
		public static final int BACKGROUND2 = 1;
		public static final int BOTTOM = 2;		
		public static final int BTN_CARROT = 3;
		public static final int BTN_INVITE = 5;
		public static final int BTN_OPTION = 6;
		public static final int CARROT = 8;
		public static final int NUMBER = 9;
		public static final int BTN_MORE_GAMES = 11;
		public static final int BTN_LARVA_FB = 12;
		public static final int BTN_LARVA_STORE = 13;
	}
	/**
	 * Values held in m_nSubMode and m_nSubModeRestore; NONE is the starting value of both.
	 */
	public class Mode{
		public static final int NONE = 0;
		public static final int CHAPTER = 1;
		public static final int STAGE = 2;
		public static final int SHOP = 3;
		public static final int INVITE = 4;
		public static final int OPTION = 5;
		public static final int TUTORIAL = 6;
	}

	/**
	 * Called from draw once the fade-out after a stage choice ends, with that stage's chapter and
	 * index.
	 */
	public interface OnPuzzleStartListener{
		public void onPuzzleStart(int cNum, int sNum);
	}
	
	private ButtonObject mBtnAchieve;
	private List<ButtonObject> mBtnList;
	private ButtonObject mBtnSignIn;
	private ChapterSelect mChapterPart;
	private InviteList mInviteList;
    private List<GameObject> mObjList;
    private Option mOptionPart;
    private Sprite mPtn;
    private ShopList mShopList;
    private StageSelect mStagePart;
	private Tutorial mTutorialPart;
	private GameMain mMain;
	
    /**
     * loadSprite builds mPtn from the first entry.
     */
    private SpriteData[] mSpriteData = {new SpriteData(R.drawable.main, "sprite/main.spr")}; 
    
	private boolean m_bIsLoaded;
	/**
	 * True from a pointer-down inside a scroll list until the next pointer-up; while set,
	 * checkTouch skips buttons and panels.
	 */
	private boolean m_bIsScrollListTouch = false;
	private boolean m_bIsFinish;
	private int m_nSubMode;
	/**
	 * Saved only when leaving CHAPTER or STAGE, so setSubMode() returns to the last of those:
	 * CHAPTER, then SHOP, then OPTION, then closing the option goes back to CHAPTER.
	 */
	private int m_nSubModeRestore;
	private int m_nTargetMode;

	/**
	 * Non-null means a stage was chosen; draw fades out, fires the puzzle listener and clears it.
	 */
	private StageInfo mSelectedStage;
	
	public OnPuzzleStartListener onPuzzleStartListener = null;
		
    public Home(GameMain main){
    	mMain = main;
		// The current mode is still NONE here, so the restore mode stays NONE and CHAPTER just
		// becomes current; the chapter panel is built later in draw.
		setSubMode(Mode.CHAPTER);
		setTargetMode(-1);
		// Fade 0 makes draw fade the screen in from the first frame.
		mMain.getInfo().Fade = 0;
		m_bIsLoaded = false;
		m_bIsFinish = false;
		mSelectedStage = null;
    }
    
    public void setDebug(boolean flag){
    	m_bFlagLog = flag;
    }
    
    /**
     * Panels are dropped and rebuilt on demand later. The sign-in and achievement buttons only
     * lose their references, since their sprites come from mMain.getPtn, while mPtn is released
     * here. Clearing m_bIsLoaded stops draw and checkTouch until loadSprite runs again.
     */
    public void release(){
    	if(mChapterPart != null){
    		mChapterPart.release();
    		mChapterPart = null;
    	}
    	if(mStagePart != null){
    		mStagePart.release();
    		mStagePart = null;
    	}
    	if(mInviteList != null){
    		mInviteList.release();
    		mInviteList = null;
    	}
		if(mShopList != null){
    		mShopList.release();
    		mShopList = null;
    	}
		if(mOptionPart != null){
			mOptionPart.release();
			mOptionPart = null;
		}
		if(mTutorialPart != null){
			mTutorialPart.release();
			mTutorialPart = null;
		}
    	if(mObjList != null)
    		mObjList.clear();
		if(mBtnSignIn != null){
			mBtnSignIn = null;
		}
		if(mBtnAchieve != null){
			mBtnAchieve = null;
		}
    	if(mBtnList != null)
    		mBtnList.clear();
        if(mPtn != null){
        	mPtn.Release();
        	mPtn = null;
        }
        m_bIsLoaded = false;
    }
    
    /**
     * Only clears the finish flag, so later draw frames fade back in; target mode and sub-mode are
     * left as they are.
     */
    public void reset(){
    	setFinish(false);
    }
    
    public boolean isLoaded(){
    	return m_bIsLoaded;
    }

	public void loadSprite(){
		//스프라이트 로드
		if(mPtn != null)
			mPtn.Release();
		// Any earlier sprite is released before it is replaced.
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[0].getResId(), mSpriteData[0].getSprite());
		if(mObjList == null)
			mObjList = new ArrayList<GameObject>();
		else
			mObjList.clear();
		
		// Two copies of the background, one screen width apart, scaled 1.001 horizontally; draw
		// scrolls them as a loop.
		GameObject mObjLeft = new GameObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BACKGROUND2, 0);
		mObjLeft.SetZoom(mMain.getInfo(), 1.001f, 1.0f);
		mObjList.add(mObjLeft);
		GameObject mObjRight = new GameObject(mPtn, mMain.getCenterX() + mMain.getInfo().ScreenX, mMain.getCenterY(), Motion.BACKGROUND2, 0);
		mObjRight.SetZoom(mMain.getInfo(), 1.001f, 1.0f);
		mObjList.add(mObjRight);
		
		if(mBtnList == null)
			mBtnList = new ArrayList<ButtonObject>();
		else
			mBtnList.clear();
		
			
		// Both use the main sprite, so checkTouch dispatches them by motion.
		mBtnList.add(new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_OPTION));
		mBtnList.add(new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_LARVA_FB));
		// Platform buttons are added only when GameMain has their sprites; trans starts at 0, so
		// draw fades them in and checkTouch ignores them until trans reaches 1.
		if(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN) != null){
			mBtnSignIn = new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN), mMain.getCenterX(), mMain.getCenterY(), 0);
			mBtnSignIn.trans = 0;
			mBtnList.add(mBtnSignIn);
		}
		else
			mBtnSignIn = null;
		
		if(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_ACHIEVE) != null){
			mBtnAchieve = new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_ACHIEVE), mMain.getCenterX(), mMain.getCenterY(), 0);
			mBtnAchieve.trans = 0;
			mBtnList.add(mBtnAchieve);
		}
		else
			mBtnAchieve = null;
		
		m_bIsLoaded = true;
	}
	
	/**
	 * Reloads sprites only for panels already created that report not loaded.
	 */
	public void loadSubSprite(){
		if(mChapterPart != null && !mChapterPart.isLoaded())
			mChapterPart.loadSprite();
		if(mStagePart != null && !mStagePart.isLoaded())
			mStagePart.loadSprite();
		if(mInviteList != null && !mInviteList.isLoaded())
			mInviteList.loadSprite();
		if(mShopList != null && !mShopList.isLoaded())
			mShopList.loadSprite();
		if(mOptionPart != null && !mOptionPart.isLoaded())
			mOptionPart.loadSprite();
		if(mTutorialPart != null && !mTutorialPart.isLoaded())
			mTutorialPart.loadSprite();
	}
    
	/**
	 * Returns true only when a panel handled the touch; button presses and scroll-list touches
	 * return false. Nothing happens until sprites are loaded and Fade has reached 1.
	 */
	public boolean checkTouch(boolean isPointerDown, float pX, float pY){
		if(isLoaded() && mMain.getInfo().Fade >= 1.0f){
			if(!m_bIsScrollListTouch){
				for(int i = 0; i < mBtnList.size(); i++){
					ButtonObject mBtn = mBtnList.get(i);
					if(mBtn != null){
						// Main-sprite buttons are told apart by motion, platform buttons by which
						// GameMain pattern they use.
						if(mBtn.pattern.equals(mPtn)){
							if(mBtn.checkClick(mMain.getInfo(), isPointerDown, pX, pY)){
								mMain.getSound().play(1);
								mMain.vibrator(Config.VibratorTime.MENU_CLICK);
								switch (mBtn.motion) {
									case Motion.BTN_CARROT:
										showShop();
										break;
									case Motion.BTN_INVITE:
							    		// Built on first press and opened at once; later presses
							    		// toggle it below.
							    		if(mInviteList == null){
											mInviteList = new InviteList(mMain, mMain.getFriendList(), true);
											mInviteList.setOnCloseListener(new InviteList.OnCloseListener() {
												
												@Override
												public void onClose() {
													setSubMode();
												}
											});
											mInviteList.setOnSendInviteListener(new InviteList.OnSendInviteListener() {
												
												@Override
												public void onSendInvite(int nCode, FriendInfo friend) {
													if(friend != null){
														mMain.getSound().play(1);
														mMain.vibrator(Config.VibratorTime.MENU_CLICK);
														
														// Under the limit the invite goes out through the
														// PLATFORM_FACEBOOK entry if one is registered; at
														// the limit a popup shows INVITE_MAX.
														if(friend.getInviteCount() < FriendInfo.INVITE_MAX){
															if(PlatformInfo.get(PlatformInfo.PlatformType.PLATFORM_FACEBOOK) != null)
																PlatformInfo.get(PlatformInfo.PlatformType.PLATFORM_FACEBOOK).sendMessage(PlatformInfo.MessageType.MESSAGE_INVITE, friend.getPlatformID(), mMain.getContext().getString(R.string.friend_msgInvite));
														}
														else{
															Popup.create(mMain, 1, String.format(mMain.getContext().getString(R.string.friend_msgInviteLimit), FriendInfo.INVITE_MAX));
														}
													}
												}
											});
											setSubMode(Mode.INVITE);
										}
										else{
											// A fully shown list closes back to the restore mode,
											// a fully hidden one reopens, and a press during the
											// animation is ignored.
											if(mInviteList.isShowComplete())
												setSubMode();
											else if(mInviteList.isHideComplete())
												setSubMode(Mode.INVITE);
										}
										break;
									case Motion.BTN_OPTION:
										showOption();
									break;
								case Motion.BTN_MORE_GAMES:
									// Each of these posts a bare message code to GameMain and
									// changes nothing in Home.
									GameMain.sendEmptyMessage(87); 
									break;
								case Motion.BTN_LARVA_FB:
									GameMain.sendEmptyMessage(88);
									break;
								case Motion.BTN_LARVA_STORE:
									GameMain.sendEmptyMessage(89);
									break;
									default:
										break;
								}
							}
						}
						else{
							// Platform buttons respond only once fully faded in, so one that is
							// fading cannot be pressed.
							if(mBtn.trans >= 1.0f){
								if(mBtn.checkClick(mMain.getInfo(), isPointerDown, pX, pY)){
									mMain.getSound().play(1);
									mMain.vibrator(Config.VibratorTime.MENU_CLICK);
									if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN))){
										GameMain.sendEmptyMessage(43);
									}
									else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_ACHIEVE))){
										GameMain.sendEmptyMessage(45);
									}	
								}
							}
						}
					}
				}
				
				//챕터
				if(mChapterPart != null && mChapterPart.isShowComplete()){
					// Only fully shown panels are asked, in this order, and the first that handles
					// the touch ends the call with true.
					if(mChapterPart.checkTouch(isPointerDown, pX, pY)){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						return true;
					}
				}
				
				//스테이지
				if(mStagePart != null && mStagePart.isShowComplete()){
					if(mStagePart.checkTouch(isPointerDown, pX, pY)){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						return true;
					}
				}
				
				//친구초대
				if(mInviteList != null && mInviteList.isShowComplete()){
					if(mInviteList.checkTouch(isPointerDown, pX, pY)){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						return true;
					}
				}
				
				//상점
				if(mShopList != null && mShopList.isShowComplete()){
					if(mShopList.checkTouch(isPointerDown, pX, pY)){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						return true;
					}
				}
				
				//옵션
				if(mOptionPart != null && mOptionPart.isShowComplete()){
					// Option returns the pressed button's motion, or -1 for none; its tutorial
					// button opens the tutorial as a non-first run.
					int nRet = mOptionPart.checkTouch(isPointerDown, pX, pY);
					if(nRet > -1){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						if(nRet == Option.Motion.BTN_TUTORIAL)
							showTutorial(false);
						return true;
					}
				}
				
				//튜토리얼
				if(mTutorialPart != null && mTutorialPart.isShowComplete()){
					if(mTutorialPart.checkTouch(isPointerDown, pX, pY)){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						return true;
					}
				}
			}
			// A pointer-down inside a shown scroll list starts a drag and takes no further
			// handling.
			if(isPointerDown){
				//스크롤영역 터치시
				if(PlatformInfo.getFirst() != null && PlatformInfo.getFirst().isLogin()){
					// The invite list takes touches only while the first platform is logged in.
					if(mInviteList != null && mInviteList.isShowComplete() && mInviteList.isDrawArea(pX, pY)){
						mInviteList.setTouch(true, pX, pY);
						// Once the list is scrolling the item check gets false, so a drag is not
						// taken as a tap.
						if(mInviteList.isScrolling())
							mInviteList.checkClickItem(false, pX, pY);
						else
							mInviteList.checkClickItem(isPointerDown, pX, pY);
						m_bIsScrollListTouch = true;
						ButtonObject.resetTouchButtonFound();
						return false;
					}
				}
				if(mShopList != null && mShopList.isShowComplete() && mShopList.isDrawArea(pX, pY)){
					mShopList.setTouch(true, pX, pY);
					if(mShopList.isScrolling())
						mShopList.checkClickItem(false, pX, pY);
					else
						mShopList.checkClickItem(isPointerDown, pX, pY);
					m_bIsScrollListTouch = true;
					ButtonObject.resetTouchButtonFound();
					return false;
				}
			}
			else{
				// Release ends any list drag; the list that was touched finishes its item check
				// and drops the touch.
				m_bIsScrollListTouch = false;
				if(mInviteList != null && mInviteList.isShowComplete() && mInviteList.isTouch()){
					if(mInviteList.isScrolling())
						mInviteList.checkClickItem(false, pX, pY);
					else
						mInviteList.checkClickItem(isPointerDown, pX, pY);
					mInviteList.setTouch(false, pX, pY);
					return false;
				}
				if(mShopList != null && mShopList.isShowComplete() && mShopList.isTouch()){
					if(mShopList.isScrolling())
						mShopList.checkClickItem(false, pX, pY);
					else
						mShopList.checkClickItem(isPointerDown, pX, pY);
					mShopList.setTouch(false, pX, pY);
					return false;
				}
			}
		}
		return false;
	}
	
	//상점정보보이기
	public void showShop(){	
		if(mShopList == null){
			mShopList = new ShopList(mMain, mMain.getItemList(), true);
			mShopList.setOnCloseListener(new ShopList.OnCloseListener() {
				
				@Override
				public void onClose() {
					setSubMode();
				}
			});
			mShopList.setOnSendBuyListener(new ShopList.OnSendBuyListener() {
				
				@Override
				public void onSendBuy(int nCode, ItemInfo item) {
					if(item != null){
						mMain.getSound().play(1);
						mMain.vibrator(Config.VibratorTime.MENU_CLICK);
						// Posts message 32 with the item's code as the first argument.
						GameMain.sendMessage(32, item.getCode(), 0);
					}
				}
			});
			setSubMode(Mode.SHOP);			
		}
		else{
			if(mShopList.isShowComplete())
				setSubMode();
			else if(mShopList.isHideComplete())
				setSubMode(Mode.SHOP);
		}
	}
	
	//옵션보이기
	public void showOption(){
		// Same build-then-toggle pattern as showShop; closing returns to the restore mode.
		if(mOptionPart == null){
			mOptionPart = new Option(mMain, true);
			mOptionPart.setOnCloseListener(new Option.OnCloseListener() {
				
				@Override
				public void onClose() {
					setSubMode();
				}
			});
			setSubMode(Mode.OPTION);			
		}
		else{
			if(mOptionPart.isShowComplete())
				setSubMode();
			else if(mOptionPart.isHideComplete())
				setSubMode(Mode.OPTION);
		}
	}
	
	//튜토리얼보이기
	public void showTutorial(boolean isFirst){
		// isFirst matters only when the tutorial is built: a first-run tutorial closes to CHAPTER,
		// any other to the option panel, built if missing. Later calls reset isFirst to false and
		// toggle, a fully shown tutorial going back to the option panel.
		if(mTutorialPart == null){
			mTutorialPart = new Tutorial(mMain, true);
			mTutorialPart.setFirst(isFirst);
			mTutorialPart.setOnCloseListener(new Tutorial.OnCloseListener() {
				
				@Override
				public void onClose(boolean isFirst) {
					if(isFirst)
						setSubMode(Mode.CHAPTER);
					else{
						if(mOptionPart != null)
							setSubMode(Mode.OPTION);
						else
							showOption();
					}
				}
			});
			setSubMode(Mode.TUTORIAL);			
		}
		else{
			mTutorialPart.setFirst(false);
			if(mTutorialPart.isShowComplete()){
				if(mOptionPart != null)
					setSubMode(Mode.OPTION);
				else
					showOption();
			}
			else if(mTutorialPart.isHideComplete())
				setSubMode(Mode.TUTORIAL);
		}
	}
	
	/**
	 * Draws each non-current panel that has not finished hiding and reports whether any did; draw
	 * skips the current panel while this is true.
	 */
	public boolean drawOther(){
		boolean bIsDraw = false;
		
		if(getSubMode() != Mode.CHAPTER && mChapterPart != null && !mChapterPart.isHideComplete()){
			mChapterPart.draw();
			bIsDraw = true;
		}
		if(getSubMode() != Mode.STAGE && mStagePart != null && !mStagePart.isHideComplete()){
			mStagePart.draw();
			bIsDraw = true;
		}
		if(getSubMode() != Mode.INVITE && mInviteList != null && !mInviteList.isHideComplete()){
			mInviteList.drawList();
			bIsDraw = true;
		}
		if(getSubMode() != Mode.SHOP && mShopList != null && !mShopList.isHideComplete()){
			mShopList.drawList();
			bIsDraw = true;
		}
		if(getSubMode() != Mode.OPTION && mOptionPart != null && !mOptionPart.isHideComplete()){
			mOptionPart.draw();
			bIsDraw = true;
		}
		if(getSubMode() != Mode.TUTORIAL && mTutorialPart != null && !mTutorialPart.isHideComplete()){
			mTutorialPart.draw();
			bIsDraw = true;
		}
		
		return bIsDraw;
	}
	
	/**
	 * Returns true when a frame was drawn, false when not loaded or fully faded out.
	 */
	public boolean draw(){
		if(isLoaded()){
			// Fade moves 0.05 per frame, about 20 frames between 0 and 1. Finishing or a chosen
			// stage fades out; once Fade is no longer above 0 the listener fires and the stage is
			// cleared, so it fires once.
			if(m_bIsFinish || mSelectedStage != null){
	    		if(mMain.getInfo().Fade > 0.0f)
	    			mMain.getInfo().Fade -= 0.05f;
	    		else if(mSelectedStage != null){
	    			if(onPuzzleStartListener != null)
	    				onPuzzleStartListener.onPuzzleStart(mSelectedStage.getChapter(), mSelectedStage.getIndex());
	    			mSelectedStage = null;
	    		}
	    	}
	    	else{
	    		if(mMain.getInfo().Fade < 1.0f)
	    			mMain.getInfo().Fade += 0.05f;
	    	}
			
			if(mMain.getInfo().Fade > 0.0f){
				int i;
								
				// The first two objects are the scrolling backgrounds. Each moves 2 units left per
				// frame and jumps 2×ScreenX right once x reaches -ScreenX/2: with ScreenX 800 and
				// centre 400, the left copy goes from 400 to -400 in 400 frames and jumps to 1200
				// as the other copy reaches 400.
				for(i = 0; i < 2; i++){
	    			GameObject mObj = mObjList.get(i);
	    			if(mObj != null && mObj.motion == Motion.BACKGROUND2){
	    				mObj.x -= 2.0f;
	        			if(mObj.x <= (-mMain.getInfo().ScreenX / 2.0f))
	        				mObj.x += (mMain.getInfo().ScreenX * 2.0f);
	        			mObj.DrawSprite(mMain.getInfo());
	    			}
	    		}
				
				mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY(), Motion.BACKGROUND1, 0, 1.0f, 1.0f, 0.0f, 1.0f, 0, true, false, false);
				// The current panel is drawn only when no other panel is still hiding.
				if(!drawOther()){
					
					switch (getSubMode()) {
						case Mode.CHAPTER:
							// Built on the first CHAPTER frame and drawn from the next frame on.
							if(mChapterPart == null){
								mChapterPart = new ChapterSelect(mMain, true);
								mChapterPart.setOnChapterSelectListener(new ChapterSelect.OnChapterSelectListener() {
									
									@Override
									public void onChapterSelect(int nCode, ChapterInfo chapter) {
										if(chapter != null){
											if(!chapter.isLock()){
												// One stage panel serves all chapters; later choices
												// only load the new chapter's stages.
												if(mStagePart == null){
													mStagePart = new StageSelect(mMain, chapter, true);	
													mStagePart.setOnCloseListener(new StageSelect.OnCloseListener() {
														
														@Override
														public void onClose() {
															setSubMode(Mode.CHAPTER);
														}
													});
													mStagePart.setOnStageSelectListener(new StageSelect.OnStageSelectListener() {
														
														@Override
														public void onStageSelect(StageInfo stage, boolean isLock) {
															if(isLock){
																// Posts the string resource id itself as the message
																// code.
																GameMain.sendEmptyMessage(R.string.stage_isLock);
															}
															else{
																// Starts the fade-out in draw, which then starts the
																// puzzle.
																mSelectedStage = stage;
															}
														}
													});
												}
												else
													mStagePart.setStageList(chapter);
												setSubMode(Mode.STAGE);
											}
										}
										else{
											Popup.create(mMain, 1, mMain.getContext().getString(R.string.chapter_notFound));
										}
									}
								});
								mChapterPart.setOnChapterBuyListener(new ChapterSelect.OnChapterBuyListener() {
									
									@Override
									public void onChapterBuy(int nCode, ChapterInfo chapter) {
										if(chapter != null){
											if(chapter.isLock()){
												// nCode is taken as a chapter number: for nCode 3,
												// if chapter 2 exists and is not cleared the
												// clear-all message is sent, otherwise (nCode 1
												// included) the lock message. Unlocked chapters do
												// nothing here.
												if(nCode > 1 && mMain.getChapter(nCode - 1) != null && !mMain.getChapter(nCode - 1).isClear()){
													GameMain.sendEmptyMessage(R.string.chapter_clearAllStage);
												}
												else{
													GameMain.sendEmptyMessage(R.string.chapter_isLock);
												}
											}
										}
										else{
											Popup.create(mMain, 1, mMain.getContext().getString(R.string.chapter_notFound));
										}
									}
								});
							}
							else
								mChapterPart.draw();
							break;
							
						case Mode.STAGE:
							if(mStagePart != null)
								mStagePart.draw();
							break;
							
						case Mode.INVITE:
							if(mInviteList != null)
								mInviteList.drawList();
							break;
							
						case Mode.SHOP:
							if(mShopList != null)
								mShopList.drawList();
							break;
							
						case Mode.OPTION:
							if(mOptionPart != null)
								mOptionPart.draw();
							break;
							
						case Mode.TUTORIAL:
							if(mTutorialPart != null)
								mTutorialPart.draw();
							break;
							
						default:
							break;
					}					
				}
				
				// Bottom bar, extra objects and buttons come after the panels so they are drawn
				// over them.
				mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY(), Motion.BOTTOM, 0, 1.0f, 1.0f, 0.0f, 1.0f, 0, true, false, false);
								
				for(i = 2; i < mObjList.size(); i++){
	    			GameObject mObj = mObjList.get(i);
	    			if(mObj != null){
	    				mObj.DrawSprite(mMain.getInfo());
	    			}
	    		}
				
				//버튼
    			for(i = 0; i < mBtnList.size(); i++){
					ButtonObject mBtn = mBtnList.get(i);
					if(mBtn != null){
						
						if(mBtn.pattern.equals(mPtn)){
							mBtn.DrawSprite(mMain.getInfo());
							continue;
						}
						else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN))){
							if(PlatformInfo.getSecond() != null){
								if(!PlatformInfo.getSecond().isLogin()){
									if(getSubMode() == Mode.OPTION){
										if(mBtn.trans > 0){
											mBtn.trans -= 0.05f;
										}
									}
									else{
										if(mBtn.trans < 1.0f)
											mBtn.trans += 0.05f;
									}
									if(mBtnAchieve != null && mBtnAchieve.trans > 0){
										mBtnAchieve.trans -= 0.05f;
										mBtnAchieve.DrawSprite(mMain.getInfo());
									}
									mBtn.DrawSprite(mMain.getInfo());
								}
							}
						}
						else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_ACHIEVE))){
							if(PlatformInfo.getSecond() != null){
								if(PlatformInfo.getSecond().isLogin()){
									if(mBtn.trans < 1.0f)
										mBtn.trans += 0.05f;
									if(mBtnSignIn != null && mBtnSignIn.trans > 0){
										mBtnSignIn.trans -= 0.05f;
										mBtnSignIn.DrawSprite(mMain.getInfo());
									}
									mBtn.DrawSprite(mMain.getInfo());
								}
							}
						}		
					}
				}
	        		    		
				return true;
			}
		}
		return false;
	}
    
    public void setFinish(boolean flag){
    	m_bIsFinish = flag;
    }
    
    public boolean isFinish(){
    	return m_bIsFinish;
    }
    
    /**
     * True only once finished and the fade-out has reached 0, unlike isFinish, which reports the
     * flag at once.
     */
    public boolean isFinished(){
    	return (m_bIsFinish && mMain.getInfo().Fade <= 0.0f);
    }
    
    public int getSubMode(){
    	return m_nSubMode;
    }
    
    /**
     * Returns to the mode saved when CHAPTER or STAGE was last left.
     */
    public void setSubMode(){
    	setSubMode(m_nSubModeRestore);
    }
    
    /**
     * nMode is a Mode value. The current part is hidden before the new one is shown. If the shop
     * does not exist, showShop builds it and re-enters here. A missing invite, option or tutorial
     * part is not created here, so its mode shows nothing until that part exists.
     */
    public void setSubMode(int nMode){
    	// Only leaving CHAPTER or STAGE saves the mode for setSubMode().
    	switch (getSubMode()) {
			case Mode.CHAPTER:
				m_nSubModeRestore = getSubMode();
				if(mChapterPart != null && mChapterPart.isShow())
					mChapterPart.setShow(false);
				break;
			case Mode.STAGE:
				m_nSubModeRestore = getSubMode();
				if(mStagePart != null && mStagePart.isShow())
					mStagePart.setShow(false);
				break;
			case Mode.SHOP:
				if(mShopList != null && mShopList.isShow())
					mShopList.setShow(false);
				break;
			case Mode.INVITE:
				if(mInviteList != null && mInviteList.isShow())
					mInviteList.setShow(false);
				break;
			case Mode.OPTION:
				if(mOptionPart != null && mOptionPart.isShow())
					mOptionPart.setShow(false);
				break;
			case Mode.TUTORIAL:
				if(mTutorialPart != null && mTutorialPart.isShow())
					mTutorialPart.setShow(false);
				break;
			default:
				break;
		}
    	m_nSubMode = nMode;
    	switch (getSubMode()) {
			case Mode.CHAPTER:
				if(mChapterPart != null && !mChapterPart.isShow())
					mChapterPart.setShow(true);
				break;
			case Mode.STAGE:
				if(mStagePart != null && !mStagePart.isShow())
					mStagePart.setShow(true);
				break;
			case Mode.SHOP:
				if(mShopList == null)
					showShop();
				else
					mShopList.setShow(true);
				break;
			case Mode.INVITE:
				if(mInviteList != null)
					mInviteList.setShow(true);
				break;
			case Mode.OPTION:
				if(mOptionPart != null)
					mOptionPart.setShow(true);
				break;
			case Mode.TUTORIAL:
				if(mTutorialPart != null)
					mTutorialPart.setShow(true);
				break;
			default:
				break;
		}
    }
    
    public int getTargetMode(){
    	return m_nTargetMode;
    }
    
    /**
     * Any value but -1 also sets finish, so draw fades out; getTargetMode returns the value
     * afterwards.
     */
    public void setTargetMode(int nMode){
    	m_nTargetMode = nMode;
    	if(m_nTargetMode != -1)
    		setFinish(true);
    }
    
    public StageSelect getStagePart(){
    	return mStagePart;
    }
    
    public Tutorial getTutorialPart(){
    	return mTutorialPart;
    }
    
    /**
     * Adds only when the list exists and friend is non-null; nSize stays 0 otherwise and is used
     * only in the debug log.
     */
    public void addInviteList(FriendInfo friend){
    	int nSize = 0;
    	if(mInviteList != null){
    		if(friend != null)
    			nSize = mInviteList.addItem(friend);
    	}
    	if(m_bFlagLog && friend != null) Log.i(DEBUG_TAG, "fName : "+friend.getName()+", i : " + friend.getInviteCount() + ", InviteList size "+nSize+", mInviteList : "+mInviteList);
    }
    
    public void setOnPuzzleStartListener(OnPuzzleStartListener l){
    	this.onPuzzleStartListener = l;
    }
}

/*
 * Shows the stage result panel: it slides up from below the screen, draws a clear or failed title,
 * the play time, one star per clear star popping in one by one, and the buttons that fit the
 * outcome, then slides back down when hidden. loadSprite must run first, since draw and checkTouch
 * do nothing until isLoaded, and setStage supplies the outcome and stage. setShow both starts the
 * slide and posts a banner ad load or stop to the main handler. checkTouch accepts touches only
 * once the panel is fully in and reports the chosen button through OnResultListener.
 */
package galvedor.game.TokkieLib.Puzzle;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.common.Info.AdInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class Result {

    protected static final String DEBUG_TAG = "*** Result ***";
    protected static boolean m_bFlagLog = false;

    class Motion {
    	public static final int BACKGROUND = 0;
    	public static final int TITLE_CLEAR  = 1;
    	public static final int TITLE_FAILED = 2;
    	public static final int STAR = 3;
    	public static final int BTN_QUIT = 4;
    	public static final int BTN_RETRY = 5;
    	public static final int BTN_NEXT = 6;
    	public static final int NUMBER = 7;
    	public static final int BTN_FREECARROT = 8;
    	public static final int BTN_END  = 9;
    };
    
    // 結果ボタン
    class ResultButton {
    	/**
    	 * Result codes sent to onResult; each equals the button's motion minus BTN_QUIT, e.g. END
    	 * is 9 - 4 = 5.
    	 */
    	public static final int QUIT	= 0;
    	public static final int RETRY	= 1;
    	public static final int NEXT	= 2;
    	public static final int END		= 5;
    };
    
    private GameMain mMain;
    private Sprite   mPtn;
    private boolean m_bIsLoaded;
    /**
     * Vertical offset added to every drawn part: ScreenY when fully hidden below the screen, 0
     * when fully shown.
     */
    private float   m_fMoveY;
    private boolean m_bIsShow;
    
	private SpriteData mSpriteData[] = {
			new SpriteData(R.drawable.result,  "sprite/result.spr"),
	};
    
    private boolean m_bIsClear;
    /**
     * Play time in seconds, shown by draw as mm:ss.
     */
    private int m_nClearTime;
    private int m_nClearStar;
    private List<ButtonObject> mBtnList;
    /**
     * Null until the panel finishes sliding in after construction or setStage; draw then builds
     * one star per clear star.
     */
    private List<GameObject> mObjStarList;
    
    private StageInfo mStage;
    
    public OnResultListener onResultListener = null;
    
    public Result(GameMain main, boolean isShow) {
    	mMain = main;
    	
        m_bIsClear = false;
        m_nClearTime = 60;
        m_nClearStar = 0;

        // Starting at ScreenY keeps the panel off-screen, so a first setShow(true) slides it in
        // from below.
        m_fMoveY = mMain.getInfo().ScreenY;

        mStage = null;

        setShow(isShow);
    }
    
    public void setDebug(boolean flag) {
        m_bFlagLog = flag;
    }
    
    /**
     * Drops buttons and stars and frees the sprite; loadSprite can build them again.
     */
    public void release() {
    	if (mBtnList != null)
    		mBtnList.clear();
    	if (mObjStarList != null)
    		mObjStarList.clear();

    	if (mPtn != null) {
    		mPtn.Release();
    		mPtn = null;
    	}
    }
    
	public boolean isLoaded() {
		return m_bIsLoaded;
	}
	
	/**
	 * Replaces any earlier sprite, then builds buttons in the order QUIT, RETRY, NEXT, END, and
	 * FREECARROT only if the free-carrot ad exists at load time.
	 */
	public void loadSprite() {
    	// 事前確保済みか
    	if (mPtn != null) {
			mPtn.Release();
			mPtn = null;
    	}
    	
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(),
				mSpriteData[0].getResId(), mSpriteData[0].getSprite());

    	// ボタン
    	mBtnList = new ArrayList<ButtonObject>();
        for (int i=Motion.BTN_QUIT; i<=Motion.BTN_NEXT; i++) {

	        ButtonObject mBtn = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(),
	        		i);
	        mBtn.fade = false;
	        mBtnList.add(mBtn);
        }
        {
	        ButtonObject mBtn = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(),
	        		Motion.BTN_END);
	        mBtn.fade = false;
	        mBtnList.add(mBtn);
        }
		if (AdInfo.getFreeCarrot() != null) {
	        ButtonObject mBtn = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(),
	        		Motion.BTN_FREECARROT);
	        mBtn.fade = false;
	        mBtnList.add(mBtn);
		}

		m_bIsLoaded = true;
	}
    
	/**
	 * Star count comes from the play time through StageInfo.getClearStar, and clearing
	 * mObjStarList makes draw rebuild the stars when the panel next reaches the top. A null stage
	 * keeps the previous one; draw calls isLast on it for every button, so a stage must be set
	 * before drawing.
	 */
	public void setStage(StageInfo stage, boolean isClear, int playTime) {
		if (mObjStarList != null)
			mObjStarList = null;
		
		m_bIsClear = isClear;
		m_nClearTime = playTime;
		m_nClearStar = StageInfo.getClearStar(playTime);
		mObjStarList = null;

		if (stage != null)
			mStage = stage;
	}

    // 広告表示
    public boolean isShow() {
    	return m_bIsShow;
    }
    
    /**
     * Each posted task reads m_bIsShow when it runs, not when posted, so quick toggles end on the
     * last value; the TAD banner is used when present, otherwise the AdMob one.
     */
    public void setShow(boolean flag) {
    	m_bIsShow = flag;
    	
		if (AdInfo.get(AdInfo.AdType.AD_TAD) != null) {
	    	// バナー表示
	    	GameMain.getHandler().post(new Runnable() {
				@Override
				public void run() {
			    	if (m_bIsShow)
						AdInfo.get(AdInfo.AdType.AD_TAD).loadAd();
					else
						AdInfo.get(AdInfo.AdType.AD_TAD).stopAd();
				}
			});
    	} else if (AdInfo.get(AdInfo.AdType.AD_ADMOB) != null) {
        	// バナー表示
    		GameMain.getHandler().post(new Runnable() {
				@Override
				public void run() {
			    	if (m_bIsShow)
						AdInfo.get(AdInfo.AdType.AD_ADMOB).loadAd();
					else
						AdInfo.get(AdInfo.AdType.AD_ADMOB).stopAd();
				}
			});
    	}
    }
    
    public boolean isShowComplete() {
    	return isShow() && (m_fMoveY == 0);
    }
    
    public boolean isHideComplete() {
    	return !isShow() && (m_fMoveY >= mMain.getInfo().ScreenY);
    }

    /**
     * Returns true when a visible button takes the touch. The listener receives motion minus
     * BTN_QUIT, e.g. RETRY gives 5 - 4 = 1; with no listener the panel just hides.
     */
    public boolean checkTouch(boolean isTouch, float x, float y) {
    	if (isLoaded() && isShowComplete()) {
            for (int i=0; i<mBtnList.size(); i++) {
            	ButtonObject mBtn = mBtnList.get(i);
            	// A button that draw hides (show false) takes no touch.
            	if (mBtn != null && mBtn.show) {
                	if (mBtn.checkClick(mMain.getInfo(), isTouch, x, y)) {
                    	switch (mBtn.motion) {
                    	// END counts only when this result is a clear of the last stage. In that
                    	// case it falls through and reports like the other result buttons;
                    	// otherwise continue moves to the next button.
                    	case Motion.BTN_END:
                    		if (!mStage.isLast() || !m_bIsClear)
                    			continue;
                    	case Motion.BTN_QUIT:
                    	case Motion.BTN_RETRY:
                    	case Motion.BTN_NEXT:
	    		    		// 結果ボタン通知
    			            if (onResultListener != null) {
    			            	onResultListener.onResult(mBtn.motion - Motion.BTN_QUIT);
    			            } else {
    			            	setShow(false);
    			            }
    				        break;
    				        
                    	// Free carrot acts only on failure, starting the ad load and taking the
                    	// touch; on a clear it moves on to the next button.
                    	case Motion.BTN_FREECARROT:
	    		    		if (!m_bIsClear) {
	    				        // 無料ニンジン
	    	    		    	if (AdInfo.getFreeCarrot() != null)
	    	    		    		AdInfo.getFreeCarrot().loadAd();
	    				        return true;
	    		    		}
    				        continue;

                    	default:
                    		continue;
                    	}
                    	// Reached only by the break after a reported result button.
                    	return true;
                	} 
            	}
            }
        }
        return false;
    }
    
    public boolean draw() {
        if (isLoaded()) {
	        if (isShow()) {
	            // Slides up by Config.SLIDE_STEP per draw; the last step clamps to exactly 0,
	            // which isShowComplete tests with ==, and only then are the stars built.
	            if (m_fMoveY - Config.SLIDE_STEP > 0) {
	                m_fMoveY -= Config.SLIDE_STEP;
	            } else {
	                m_fMoveY = 0;
	                
	                if (mObjStarList == null) {
		                mObjStarList = new ArrayList<GameObject>();
		                
		                // Stars sit 125 units apart from x = 270, with the third pulled 2 left:
		                // 270, 395, 518. Their timers stagger them by 300 ms each, and they start
		                // hidden at double size.
		                for (int i=0; i<m_nClearStar; i++) {
		                	GameObject mStar = new GameObject(mPtn,
		                			270 + 125 * i - (i >= 2 ? 2 : 0), 170,
		                			Motion.STAR, 0);

		                	mStar.SetZoom(mMain.getInfo(), 2.0f, 2.0f);
		                	mStar.fade = false;
		                	mStar.show = false;
		                	mStar.timer = System.currentTimeMillis() + (i * 300);
			                mObjStarList.add(mStar);
		                }
	                }
	            }
	        } else {
	            // Slides down by the same step; clamping at ScreenY makes isHideComplete true,
	            // after which draw draws nothing and returns false.
	            if (m_fMoveY < mMain.getInfo().ScreenY) {
	                m_fMoveY += Config.SLIDE_STEP;
	            } else {
	                m_fMoveY = mMain.getInfo().ScreenY;
	            }
	        }

	        // 結果処理
	        if (!isHideComplete()) {
		        // 背景
	            mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY,
	            		Motion.BACKGROUND, 0,
					    1.0f, 1.0f,
					    0.0f, 1.0f,
	    				0, false, false, false);
	            
	            if (m_bIsClear) {
	    			mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY,
	    					Motion.TITLE_CLEAR, 0,
						    1.0f, 1.0f,
						    0.0f, 1.0f,
		    				0, false, false, false);
	    	        
	    			if (mObjStarList != null) {
	    	            for (int i=0; i<mObjStarList.size(); i++) {
	    	            	GameObject mStar = mObjStarList.get(i);

	    	            	if (mStar != null) {
			                	// A star appears once its timer passes, playing sound 8 only on
			                	// its first such draw through the show flag; it shrinks by 0.05
			                	// and turns 10 degrees per draw, and when zoom reaches zero it is
			                	// set to scale 1 and angle 0.
			                	if (mStar.timer > 0 && mStar.timer <= System.currentTimeMillis()) {
			                		if (!mStar.show) {
					    		        // 効果音
					    		        mMain.getSound().play(8);
					                	mStar.show = true;
			                		}
			                		if (mStar.zx > 0 && mStar.zy > 0) {
			                			mStar.Zoom(mMain.getInfo(), -0.05f, -0.05f);
			                			mStar.angle += 10;
			                		} else {
			                			mStar.SetZoom(mMain.getInfo(), 1.0f, 1.0f);
			                			mStar.angle = 0.0f;
			                			mStar.direct = 1;
			                		}
			                		// The star's y is its oy plus the slide offset, like the other
			                		// parts.
			                		mStar.y = mStar.oy + m_fMoveY;
			                		mStar.DrawSprite(mMain.getInfo());
			                	}
	    	            	}
	    	            }
	    			}
	            } else {
	    			mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY,
	    					Motion.TITLE_FAILED, 0,
						    1.0f, 1.0f,
						    0.0f, 1.0f,
		    				0, false, false, false);
	            }
	            
	            // タイム
				mPtn.drawValue(mMain.getInfo(), Motion.NUMBER,
						520, 265 + m_fMoveY,
						1.0f, 1.0f,
						16.0f, 1,
						String.format("%02d:%02d",
								m_nClearTime / 60, m_nClearTime % 60));
	            

	            // 各種ボタン
	            for (int i=0; i<mBtnList.size(); i++) {
	            	ButtonObject mBtn = mBtnList.get(i);
	            	if (mBtn != null) {
		            	// RETRY has no case, so it is always shown. QUIT gives way to END on a
		            	// clear of the last stage. NEXT shows only on a clear of a stage that is
		            	// not the last. Free carrot shows only on failure, dimmed to half when the
		            	// ad is unavailable. show tells checkTouch which of them are drawn.
		            	mBtn.show = false;
		            	switch (mBtn.motion) {
		            	case Motion.BTN_QUIT:
		            		if (mStage.isLast() && m_bIsClear) {
		            			continue;
		            		}
		            		break;
		            	case Motion.BTN_NEXT:
		            		if (!m_bIsClear || mStage.isLast()) {
		            			continue;
		            		}
		            		break;
		            	case Motion.BTN_END:
		            		if (!mStage.isLast() || !m_bIsClear) {
		            			continue;
		            		}
		            		break;
		            	case Motion.BTN_FREECARROT:
		            		if (!m_bIsClear) {
		            			if (AdInfo.getFreeCarrot() != null
		            					&& AdInfo.getFreeCarrot().isAvailable()) {
		            				mBtn.trans = 1.0f;
		            			} else {
		            				mBtn.trans = 0.5f;
		            			}
			    			} else {
			    				continue;
			    			}
		            		break;
		            	}
		            	
		            	// 最終ステージの場合はもう複数ボタン表示不可なため、その処理をする
		                if (mStage.isLast() && m_bIsClear) {
		                    // On a clear of the last stage only RETRY and END remain, so both
		                    // shift 70 units right of their ox.
		                    mBtn.x = mBtn.ox + 70;
		                } else {
		                    mBtn.x = mBtn.ox;
		                }
		                // y is set again on every draw from the center plus the slide offset, so
		                // buttons move with the panel.
		                mBtn.y = mMain.getCenterY() + m_fMoveY;
		                mBtn.show = true;
		                mBtn.DrawSprite(mMain.getInfo());
	            	}
	            }
	        	// True while any part of the panel is on screen, including during slides.
	        	return true;
	        }
        }
        return false;
    }
    
    public void setOnResultListener(OnResultListener listener) {
    	onResultListener = listener;
    }
    
    /**
     * Receives one of the ResultButton codes.
     */
    public interface OnResultListener {
    	public void onResult(int result);
    }
}

/*
 * An options panel that slides vertically like the chapter panel, with on/off toggles for sound,
 * music and vibration, a close button, a tutorial button, and login/logout buttons for up to two
 * external platforms. loadSprite builds the buttons, draw is called each frame to slide and
 * render, and checkTouch returns the motion of the button it consumed or -1. Which setting a
 * toggle controls depends only on its position in mBtnList, so the build order in loadSprite must
 * stay in step with the index switches in checkTouch and draw. Platform buttons use patterns owned
 * by GameMain and are told apart by comparing patterns.
 */
package galvedor.game.TokkieLib.Part;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class Option {
	
	/********************************* define ********************************/
	protected static final String DEBUG_TAG = "*** Option ***";
	
	/********************************* Manager define *********************************/
	protected static boolean m_bFlagLog = false;
	/**
	 * m_bFlagLog is static, so this switches logging for every Option instance.
	 */
	public void setDebug(boolean flag) { m_bFlagLog = flag; }
	
	/********************************* Load Sprite ********************************/
	private SpriteData[] mSpriteData = new SpriteData[]{
			new SpriteData(R.drawable.option, "sprite/option.spr"),
	};
	
	/********************************* Sprite Pattern ********************************/
	private Sprite mPtn;
	/**
	 * Entries 0 to 5 are ON/OFF pairs in order: sound (0, 1), music (2, 3) and vibration (4, 5).
	 * Close is entry 6 and tutorial is entry 7, followed by whichever platform buttons GameMain
	 * provides.
	 */
	private List<ButtonObject> mBtnList;
	
	/********************************* Pattern State define *********************************/
	public class Motion {
	    public static final int BACKGROUND = 0;
	    public static final int BTN_CLOSE = 1;
		public static final int BTN_ON = 2;
		public static final int BTN_OFF = 3;
		public static final int RABBIT = 4;
		public static final int BTN_TUTORIAL = 5;
    }
	
	/**
	 * Index into mSpriteData for this panel's only sprite.
	 */
	class PtnType {
		public static final int OPTION = 0;
	}
	
	/********************************* Manager Class *********************************/
	private GameMain mMain;
	
	/********************************* local var *********************************/
	private boolean m_bIsShow;
	private boolean m_bIsLoaded;
	/**
	 * Slide offset with the same meaning as in the chapter panel: ScreenY is off screen below and
	 * 0 is in place.
	 */
	private float m_fMoveY;
	
	public Option(GameMain main, boolean isShow) {
		mMain = main;
		m_bIsShow = isShow;
		m_fMoveY = mMain.getInfo().ScreenY;
	}
	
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
	
	public void loadSprite() {
	    // Releasing first frees the old sprite and empties the old list, so calling loadSprite
	    // again does not pile up buttons.
	    release();
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[PtnType.OPTION].getResId(), mSpriteData[PtnType.OPTION].getSprite());
		mBtnList = new ArrayList<ButtonObject>();

		/** ON/OFF **/
		for(int i=0; i<3; i++) {
			// Rows sit at y = 140, 205 and 270 for i = 0, 1 and 2, with ON and OFF built at the
			// same coordinates.
			mBtnList.add(new ButtonObject(mPtn, 280, 140 + i * 65, Motion.BTN_ON));
			mBtnList.add(new ButtonObject(mPtn, 280, 140 + i * 65, Motion.BTN_OFF));
		}

		/** BTN_CLOSE . TUTORIAL **/
		mBtnList.add(new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_CLOSE));
		mBtnList.add(new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY()+15, Motion.BTN_TUTORIAL));

        // Each platform button is added only if GameMain supplies its pattern, so the list can end
        // anywhere from entry 7 to entry 11. Every platform button has motion 1.
        if(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGIN) != null)
            mBtnList.add(new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGIN), mMain.getCenterX(), mMain.getCenterY(), 1));

        if(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGOUT) != null)
            mBtnList.add(new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGOUT), mMain.getCenterX(), mMain.getCenterY(), 1));

        if(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN) != null)
            mBtnList.add(new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN), mMain.getCenterX(), mMain.getCenterY(), 1));

        if(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNOUT) != null)
            mBtnList.add(new ButtonObject(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNOUT), mMain.getCenterX(), mMain.getCenterY(), 1));
		
		m_bIsLoaded = true;
	}
	
	public boolean isShow() {
		return m_bIsShow;
	}
	
	public void setShow(boolean flag) {
		m_bIsShow = flag;
	}
	
	public boolean isShowComplete() {
		return isShow() && m_fMoveY == 0;
	}
	
	public boolean isHideComplete() {
		return !isShow() && m_fMoveY >= mMain.getInfo().ScreenY;
	}
	
	/**
	 * Returns -1 when the panel is not loaded, not fully shown, or no button was hit; otherwise it
	 * returns the motion of the first button hit in list order.
	 */
	public int checkTouch(boolean isDrag, float x, float y) {
		if(!isLoaded() || !isShowComplete()) {
			return -1;
		}
		
		for(int i=0; i<mBtnList.size(); i++) {
			ButtonObject mBtn = mBtnList.get(i);
			if(mBtn == null) {
				continue;
			}
			
			// Pattern equality separates this panel's own buttons from the platform buttons, which
			// use GameMain's patterns.
			if(mBtn.pattern.equals(mPtn)) {
				if(mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
					switch(mBtn.motion) {
					case Motion.BTN_CLOSE:
					    // A close listener replaces the default behaviour, so when one is set the
					    // panel does not hide itself.
					    if(onCloseListener != null) {
					        onCloseListener.onClose();
					    } else {
					        setShow(false);
                        }
					    return mBtn.motion;
				    case Motion.BTN_ON:
						// The list index picks the setting. For example, ON at index 2 enables
						// music and starts playback only if nothing is already playing, so current
						// music is not restarted.
						switch(i) {
						case 0: mMain.getConfig().setOptionSound(true); break;
						case 2: mMain.getConfig().setOptionMusic(true); 
							if(!mMain.getMusic().isPlaying()) {
								mMain.getMusic().setEnabled(true);
								mMain.getMusic().play(1, 0.5f);
							} 
							break;
						case 4: mMain.getConfig().setOptionVibrator(true); break;
						} 
						return mBtn.motion;
					case Motion.BTN_OFF:
						switch(i) {
						case 1: mMain.getConfig().setOptionSound(false); break;
						case 3: mMain.getConfig().setOptionMusic(false);
							if(mMain.getMusic().isPlaying()) {
								mMain.getMusic().stop();
							} 
							break;
						case 5: mMain.getConfig().setOptionVibrator(false); break;
						} 
						return mBtn.motion;
					// Nothing happens here; the caller acts on the returned motion.
					case Motion.BTN_TUTORIAL:
						return mBtn.motion;
					}
				}
			}else {
			    /** 플랫폼 로그인/로그아웃 버튼 **/
			    // The first platform's login and logout share one spot: login, checked first,
			    // takes the tap only while draw shows it, so logout gets it after a login.
			    if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGIN))) {
    			    if(PlatformInfo.getFirst() != null && !PlatformInfo.getFirst().isLogin() && mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
    			        // Codes 41 to 44 are posted to GameMain for the four platform buttons, in
    			        // their list order.
    			        GameMain.sendEmptyMessage(41);
    			        return mBtn.motion;
    			    }
			    } else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGOUT))) {
    			    if(mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
    			        GameMain.sendEmptyMessage(42);
    			        return mBtn.motion;
    			    }
			    } else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN))) {
    			    if(mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
    			        GameMain.sendEmptyMessage(43);
    			        return mBtn.motion;
    			    }
			    } else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNOUT))) {
    			    if(mBtn.checkClick(mMain.getInfo(), isDrag, x, y)) {
    			        GameMain.sendEmptyMessage(44);
    			        return mBtn.motion;
    			    }
			    }
			}
		}

		return -1;
	}
	
	public boolean draw() {
		if(!isLoaded()) {
			return false;
		}

		if(isShow()) {
			// Steps toward 0 and snaps to exactly 0 so that isShowComplete can become true.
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

		mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY() + m_fMoveY, Motion.BACKGROUND, 0, 1, 1, 0, 1, 0, true, false, false);
		// The version text keeps a fixed x while its y follows the slide.
		mMain.getFont().DrawFont(220, 340 + m_fMoveY, 2, 1, 0, 0, 0, 20, "Ver " + mMain.getConfig().getVersion());

		for(int i=0; i<mBtnList.size(); i++) {
			ButtonObject mBtn = mBtnList.get(i);
			if(mBtn == null) {
				continue;
			}

			if(mBtn.pattern.equals(mPtn)) {
				switch(mBtn.motion) {
				// The frame comes from the current config: ON shows frame 1 when its setting is on
				// and OFF shows frame 1 when it is off, so exactly one button of each pair appears
				// highlighted.
				case Motion.BTN_ON:
					mBtn.PutSprite(mMain.getInfo());
					switch(i) {
					case 0: mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.oy + m_fMoveY, mBtn.motion, mMain.getConfig().isOptionSound() ? 1 : 0); break;
					case 2: mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.oy + m_fMoveY, mBtn.motion, mMain.getConfig().isOptionMusic() ? 1 : 0); break;
					case 4: mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.oy + m_fMoveY, mBtn.motion, mMain.getConfig().isOptionVibrator() ? 1 : 0); break;
					} break;
				case Motion.BTN_OFF:
					mBtn.PutSprite(mMain.getInfo());
					switch(i) {
					case 1: mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.oy + m_fMoveY, mBtn.motion, mMain.getConfig().isOptionSound() ? 0 : 1); break;
					case 3: mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.oy + m_fMoveY, mBtn.motion, mMain.getConfig().isOptionMusic() ? 0 : 1); break;
					case 5: mBtn.pattern.PutAni(mMain.getInfo(), mBtn.x, mBtn.oy + m_fMoveY, mBtn.motion, mMain.getConfig().isOptionVibrator() ? 0 : 1); break;
					} break;
				// Close and tutorial buttons move with the panel by rebuilding y from their base
				// oy.
				default:
				    mBtn.y = mBtn.oy + m_fMoveY;
				    mBtn.DrawSprite(mMain.getInfo());
				    break;
				}
			}else {
			    // Each platform button is drawn only when its platform's login state matches:
			    // login or sign-in while logged out, logout or sign-out while logged in. Nothing
			    // is drawn while that platform's info is null.
			    mBtn.y = mBtn.oy + m_fMoveY;
			    if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGIN))) {
			        if(PlatformInfo.getFirst() != null && !PlatformInfo.getFirst().isLogin())
                        mBtn.DrawSprite(mMain.getInfo());
			    } else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_FIRST_LOGOUT))) {
			        if(PlatformInfo.getFirst() != null && PlatformInfo.getFirst().isLogin())
                        mBtn.DrawSprite(mMain.getInfo());
                } else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNIN))) {
                    if(PlatformInfo.getSecond() != null && !PlatformInfo.getSecond().isLogin())
                        mBtn.DrawSprite(mMain.getInfo());
                } else if(mBtn.pattern.equals(mMain.getPtn(GameMain.PtnType.PLATFORM_SECOND_SIGNOUT))) {
                    if(PlatformInfo.getSecond() != null && PlatformInfo.getSecond().isLogin())
                        mBtn.DrawSprite(mMain.getInfo());
                }
			}
		}

		return true;
	}
	
	// ------------------------- Listener -----------------------------
	
	public OnCloseListener onCloseListener = null;

	/**
	 * Setting this stops the close button from hiding the panel on its own; the listener must then
	 * hide it.
	 */
	public void setOnCloseListener(OnCloseListener onCloseListener) {
	    this.onCloseListener = onCloseListener;
	}
	
	public interface OnCloseListener {
	    public abstract void onClose();
	}

}

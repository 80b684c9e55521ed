/*
 * Shows a one-screen chapter-clear panel with a single OK button, fading it in through the shared
 * GameInfo.Fade and out once OK is pressed. loadSprite builds the sprite and button and plays a
 * sound. checkTouch acts only once the panel has fully faded in. draw returns false when the panel
 * is hidden and fully faded out, which tells the caller it has finished.
 */
package galvedor.game.TokkieLib.Mode;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class ChapterClear
{

	// D_bugging
	protected static final String DEBUG_TAG = "*** ChapterClear ***";
	protected static boolean m_bFlagLog = false;
	
	// Motion
	class Motion
	{
		/**
		 * BACKGROUND doubles as the index into mSpriteData and as the background animation id;
		 * BTN_OK is the button's animation id.
		 */
		public static final int BACKGROUND	=	0;
		public static final int BTN_OK		=	1;
	}
	
	// 한 챕터의 보드 클리어 유무를 저장해 놓는 변수
	public static int m_nChapterFirstClear = -1;

	// SpriteData 
	private SpriteData[] mSpriteData =
	{
		new SpriteData(R.drawable.chapter_clear, "sprite/chapter_clear.spr"),	
	};
	
	// Objects
	private GameMain mMain;				// GameMain Class

	private Sprite mPtn;

	private ButtonObject mBtnOK;
	
	// Variables
	private boolean m_bIsLoaded;
	private boolean m_bIsShow;
	
	// Section : Constructor ################################################################
	public ChapterClear(GameMain _main)
	{
		mMain = _main;
		
		m_bIsShow = true;
		// Fade is shared through GameInfo; starting it at 0 makes the panel fade in from nothing.
		mMain.getInfo().Fade = 0;
	}
	
	// Section : Debug Mode Set ################################################################
	public void setDebug(boolean _b)
	{
		m_bFlagLog = _b;
	}
	
	// Section : Free Obejcts ################################################################
	public void release()
	{
		if (mPtn != null)
		{
			mPtn.Release();
			mPtn = null;
		}
	}
	
	// Section : Method - isLoaded ################################################################
	public boolean isLoaded()
	{
		return m_bIsLoaded;
	}

	// Section : Method - loadSprite() ################################################################
	public void loadSprite()
	{
		// release frees only the sprite; mBtnOK is replaced below, so calling loadSprite again
		// rebuilds both.
		release();
		
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[Motion.BACKGROUND].getResId(), mSpriteData[Motion.BACKGROUND].getSprite());
		
		mBtnOK = new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_OK);
		
		m_bIsLoaded = true;
		
		// The sound plays on each load, not on show, so loading twice plays it twice.
		mMain.getSound().play(9);
	}
	
	// Section : Method - Wheter Show or not ################################################################
	public boolean isShow()	{ return m_bIsShow; }	
	public void setShow(boolean _b) 
	{ 
		m_bIsShow = _b;
	}

	public boolean isShowComplete()	{ return isShow() && mMain.getInfo().Fade >= 1.0f;	}
	public boolean isHideComplete()	{ return !isShow() && mMain.getInfo().Fade <= 0.0f;	}
	
	// Section : Method - Check Touch ################################################################
	public boolean checkTouch(boolean _dc, float _x, float _y)
	{
		// Taps are ignored until the panel is loaded and fully faded in.
		if (!isLoaded() || !isShowComplete()) return false;
		
		if (mBtnOK != null && mBtnOK.checkClick(mMain.getInfo(), _dc, _x, _y))
		{
			mMain.getSound().play(1);
			mMain.vibrator(Config.VibratorTime.MENU_CLICK);
			// Hiding starts the fade-out in draw; the true return tells the caller the touch was
			// consumed.
			setShow(false);
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	// Section : Method - Draw ################################################################
	public boolean draw()
	{
		if (!isLoaded()) return true;

		if (isShow())
		{
			if (mMain.getInfo().Fade < 1.0f) mMain.getInfo().Fade += 0.05f;
		}
		else
		{
			if (mMain.getInfo().Fade > 0.0f) mMain.getInfo().Fade -= 0.05f;
		}
		
		// Being hidden with Fade at 0 ends the panel; during the fade-out it still draws.
		if (isHideComplete()) return false;
		
		// The background is placed at fixed coordinates, unlike the button, which takes the centre
		// from GameMain.
		mPtn.PutAni(mMain.getInfo(), 400f, 240f, Motion.BACKGROUND, 0);

		// Draw : Button
		if (mBtnOK != null) mBtnOK.DrawSprite(mMain.getInfo());

		return true;
	}

}

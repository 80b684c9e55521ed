/*
 * Plays a series of logo screens in turn: each logo is loaded, its optional sound played, then it
 * fades in, holds for a delay and fades out before the next is loaded. The GameObject fields carry
 * the state: direct is the phase (0 fading in, 1 holding or fading out), timer is the end of the
 * hold in milliseconds, and current is the sound id or -1. draw returns false once no logo is left
 * to load, which is when the caller should move on.
 */
package galvedor.game.TokkieLib.Mode;

import android.util.Log;

import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import galvedor.game.TokkieLib.Main.GameMain;

public class Intro
{

	// D_bugging
	protected static final String DEBUG_TAG = "*** Intro ***";
	protected static boolean m_bFlagLog = false;

	// Objects
	private SpriteData[] mSpriteData = null;
	private int[] m_nLogoSound = null;

	private GameObject mObjLogo;

	private GameMain mMain;				// GameMain Class

	private Sprite mPattern;

	// Variables
	private boolean m_bIsLogo = false;
	private int m_nIndex = 0;
	
	/**
	 * Hold time in milliseconds after a logo has fully faded in; 500 unless setDelay changes it.
	 */
	private int m_nDelayTime;
	
	// Section : Constructor ################################################################
	public Intro(GameMain _main, SpriteData[] _pList, int[] _sList)
	{
		mMain = _main;
		
		mSpriteData = _pList;
		m_nLogoSound = _sList;
		
		m_nDelayTime = 500;
		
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
		if (mPattern != null)
		{
			mPattern.Release();
			mPattern = null;
		}
	}

	// Section : Set Delay Time ################################################################ 
	public void setDelay(int _time)
	{
		// Negative times are ignored, so the previous delay stays.
		if (_time >= 0) m_nDelayTime = _time;
	}
	
	// Section : Method - Load Sprite ################################################################
	private boolean loadSprite()
	{
		if (mPattern != null)
		{
			mPattern.Release();
			mPattern = null;
		}
		
		// A null or used-up logo list returns false, which draw treats as the end of the intro.
		if (mSpriteData == null || mSpriteData.length <= m_nIndex)
		{
			return false;
		}
		
		mPattern = new Sprite();
		mPattern.LoadSprite(mMain.getGL(), mMain.getContext(), mSpriteData[m_nIndex].getResId(), mSpriteData[m_nIndex].getSprite());
		mObjLogo = new GameObject(mPattern, mMain.getInfo().ScreenX/2, mMain.getInfo().ScreenY/2, 0, 0);
		mObjLogo.direct = 0;

		if (m_nLogoSound != null && m_nLogoSound.length > m_nIndex)
		{
			// current holds this logo's sound id; a missing or short sound array gives -1, meaning
			// no sound is played.
			mObjLogo.current = m_nLogoSound[m_nIndex];
		}
		else
		{
			mObjLogo.current = -1;
		}

		// The index advances after loading, so it counts the logos already started.
		m_nIndex++;
		
		return true;
	}
	
	// Section : Method - Draw ################################################################
	public boolean draw()
	{
		if (!m_bIsLogo)
		{
			m_bIsLogo = loadSprite();
			
			if (m_bIsLogo && mObjLogo.current > -1) mMain.getSound().play(mObjLogo.current, 0.5f);
		}
		
		if (m_bIsLogo)
		{ 
			if (mObjLogo.direct == 0)
			{
				if (mMain.getInfo().Fade < 1)
				{
					// Fade moves 0.02 a frame, so fading in or out takes about 50 frames.
					mMain.getInfo().Fade += 0.02f;
				}
				else
				{
					// The hold deadline is set once, at full fade; the else branch waits until it
					// passes before fading out.
					mObjLogo.timer = System.currentTimeMillis() + m_nDelayTime;
					mObjLogo.direct = 1;
				}
			}
			else
			{
				if (mObjLogo.timer < System.currentTimeMillis())
				{
					if(mMain.getInfo().Fade > 0)
					{
						mMain.getInfo().Fade -= 0.02f;
					}
					else
					{
						m_bIsLogo = false;
						mObjLogo.direct = 0;
						
						if (m_bFlagLog) Log.i(DEBUG_TAG, "m_nIndex : " + m_nIndex + ", mSpriteData.length : " + mSpriteData.length);

						// After the last logo the sprite is freed and the object marked dead, so
						// nothing is drawn; on the next call loadSprite finds no data left and
						// draw returns false. Otherwise m_bIsLogo being false makes the next call
						// load the following logo.
						if (m_nIndex >= mSpriteData.length)
						{
							mObjLogo.dead=true;
							
							if (mPattern != null)
							{
								mPattern.Release();
								mPattern = null;
							}
						}
					}
				}
			}
			
			if (!mObjLogo.dead) mObjLogo.DrawSprite(mMain.getInfo());
		}
		else
		{
			return false;
		}
		
		return true;
	}

}

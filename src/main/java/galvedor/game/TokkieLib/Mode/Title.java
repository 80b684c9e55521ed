/*
 * Shows the title screen: a background, four coloured blocks bobbing up and down, and a go button.
 * loadSprite builds the sprite and lists and must run before draw shows anything. checkTouch marks
 * the screen finished when the go button is hit. draw then fades the shared GameInfo.Fade down and
 * returns false once it reaches 0, which is how the caller learns the title is over.
 */
package galvedor.game.TokkieLib.Mode;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class Title
{

	// D_bugging
	protected static final String DEBUG_TAG = "*** Title ***";
	protected static boolean m_bFlagLog = false;
	
	// Motion
	class Motion
	{
		/**
		 * BACKGROUND doubles as the index into mSpriteData and the background animation id; the
		 * block ids run 2 to 5 in a row, so loadSprite can add the loop index to BLOCK_PINK.
		 */
		public static final int BACKGROUND	=	0;
		public static final int BTN_GO		=	1;
		public static final int BLOCK_PINK	=	2;
		public static final int BLOCK_BLUE	=	3;
		public static final int BLOCK_PURPLE=	4;
		public static final int BLOCK_BROWN	=	5;
		public static final int GRADE_ALL	=	6;
		public static final int ALERT		=	7;
	}
	
	// SpriteData 
	private SpriteData[] mSpriteData =
	{
		new SpriteData(R.drawable.title, "sprite/title.spr"),
	};
	
	// Objects
	private GameMain mMain;				// GameMain Class

	private Sprite mPtn;

	private List<GameObject> mObjList;
	private List<ButtonObject> mBtnList;
	
	// Variables
	private boolean m_bIsLoaded;
	/**
	 * Set by the go button; it switches draw from fading in to fading out.
	 */
	private boolean m_bIsFinish;
	
	// Section : Constructor ################################################################
	public Title(GameMain _main)
	{
		mMain = _main;
		
		mMain.getInfo().Fade = 0;
		
		m_bIsLoaded = false;
		m_bIsFinish = false;
	}
	
	// Section : Debug Mode Set ################################################################
	public void setDebug(boolean _b)
	{
		m_bFlagLog = _b;
	}
	
	// Section : Free Obejcts ################################################################
	public void release()
	{
		if (mObjList != null)
		{
			mObjList.clear();
		}
		
		if (mBtnList != null)
		{
			mBtnList.clear();
		}
		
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
		// The old sprite is released, but the lists are cleared and reused rather than replaced,
		// so repeated loads do not stack up blocks or buttons.
		if (mPtn != null)
		{
			mPtn.Release();
		}
		
		mPtn = new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[Motion.BACKGROUND].getResId(), mSpriteData[Motion.BACKGROUND].getSprite());

		// 떨어져 내리던 색상 블럭 아이템 등록
		if (mObjList == null)
		{
			mObjList = new ArrayList<GameObject>();
		}
		else
		{
			mObjList.clear();
		}

		for (int i=0;i<4;i++)
		{
			GameObject mObj = new GameObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), (Motion.BLOCK_PINK + i), 0);
			// A random start from 0 to 359 puts each block at its own point in the bobbing cycle.
			mObj.current = mMain.getRand().nextInt(360);
			mObjList.add(mObj);
		}

		// Button
		if (mBtnList == null)
		{
			mBtnList = new ArrayList<ButtonObject>();
		}
		else
		{
			mBtnList.clear();
		}

		mBtnList.add(new ButtonObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), Motion.BTN_GO));
		
		m_bIsLoaded = true;
	}
	
	// Section : Method - Check Touch ################################################################
	public boolean checkTouch(boolean _dc, float _x, float _y)
	{
		// Taps are ignored until the screen is loaded and fully faded in.
		if (!isLoaded() || mMain.getInfo().Fade < 1.0f) return false;

		for (int i=0;i<mBtnList.size();i++)
		{
			ButtonObject mBtn = mBtnList.get(i);
			
			if (mBtn != null)
			{
				if (mBtn.checkClick(mMain.getInfo(), _dc, _x, _y))
				{
					mMain.getSound().play(1);
					mMain.vibrator(Config.VibratorTime.MENU_CLICK);

					switch (mBtn.motion)
					{
						// Finishing starts the fade-out in draw; checkTouch still returns false,
						// so the caller sees the result through draw.
						case Motion.BTN_GO:	m_bIsFinish = true; break;
					}
				}
			}
		}
		
		return false;
	}
	
	// Section : Method - Draw ################################################################
	public boolean draw()
	{
		// Before loadSprite runs, draw returns false, the same value it gives when the title has
		// finished.
		if (!isLoaded()) return false;

		if (m_bIsFinish)
		{
			if (mMain.getInfo().Fade > 0.0f) mMain.getInfo().Fade -= 0.05f;		
		}
		else
		{
			if (mMain.getInfo().Fade < 1.0f) mMain.getInfo().Fade += 0.05f;
		}

		// Fade is stepped before this test, so on the first frame 0 becomes 0.05 and the screen is
		// not taken as finished.
		if (mMain.getInfo().Fade <= 0.0f) return false;
		
		mPtn.PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY(), Motion.BACKGROUND, 0, 1, 1, 0, 1, 0, true, false, false);

		// Draw : Items 
		for (int i=0;i<mObjList.size();i++)
		{
			GameObject mObj = mObjList.get(i);
			
			if (mObj != null)
			{
				// Each frame y moves by the table entry at current times 0.5; since current rises
				// 4 a frame and wraps to 0, the steps repeat every 90 frames after the first wrap.
				mObj.y += mMain.getInfo().SinTBL[mObj.current] * 0.5f;
				mObj.current += 4;
				
				// Example: current 358 becomes 362 and is reset to 0, keeping the table index
				// within 0 to 359.
				if (mObj.current >= 360) mObj.current = 0;
				
				mObj.DrawSprite(mMain.getInfo());
			}
		}
		
		// Draw : Button
		for (int i=0;i<mBtnList.size();i++)
		{
			ButtonObject mBtn = mBtnList.get(i);
			if (mBtn != null) mBtn.DrawSprite(mMain.getInfo());
		}
	
		return true;
	}

}

/*
 * Runs a four-page cartoon split over two sprite sheets, with previous and next buttons.
 * loadSprite must run first, since checkTouch and draw both test isLoaded. checkTouch moves the
 * page in m_nCartoonIndex, and pressing next on the last page hides the cartoon. draw steps the
 * shared GameInfo.Fade toward 1 while shown and toward 0 while hidden, and returns false once
 * hidden and fully faded, which tells the caller the cartoon is done.
 */
package galvedor.game.TokkieLib.Mode;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.R;

public class Cartoon
{

	// D_bugging
	protected static final String DEBUG_TAG = "*** Cartoon ***";
	protected static boolean m_bFlagLog = false;
	
	// Motion
	class Motion
	{
		public static final int BTN_PREV	=	0;
		public static final int BTN_NEXT	=	1;
		
		/**
		 * CARTOON_3 and CARTOON_4 (0 and 1) serve draw both as case labels for the page pair and,
		 * with CARTOON_1, as the base animation index that the page parity is added to.
		 */
		public static final int CARTOON_3	=	0;
		public static final int CARTOON_4	=	1;
		public static final int CARTOON_1	=	2;
		public static final int CARTOON_2	=	3;
	}

	// Define Constant Value
	public static final int MAX = 4;
	
	// SpriteData 
	private SpriteData[] mSpriteData =
	{
		new SpriteData(R.drawable.cartoon1, "sprite/cartoon1.spr"),	
		new SpriteData(R.drawable.cartoon2, "sprite/cartoon2.spr"),
	};
	
	// Objects
	private GameMain mMain;				// GameMain Class

	private List<ButtonObject> mBtnList;
	private List<Sprite> mPtnList;

	// Variables
	private boolean m_bIsLoaded;
	private boolean m_bIsShow;
	
	/**
	 * Current page, kept in 0 to 3 by checkTouch; draw takes the sheet from index/2 and the frame
	 * from index%2.
	 */
	private int m_nCartoonIndex;
	
	// Section : Constructor ################################################################
	public Cartoon(GameMain _main)
	{
		mMain = _main;
		
		m_bIsShow = true;
		// Fade is a field of the shared GameInfo; zeroing it makes draw start from fully faded
		// out.
		mMain.getInfo().Fade = 0;

		m_nCartoonIndex = Motion.CARTOON_3;
	}
	
	// Section : Debug Mode Set ################################################################
	public void setDebug(boolean _b)
	{
		m_bFlagLog = _b;
	}
	
	// Section : Free Obejcts ################################################################
	public void release()
	{
		if (mBtnList != null)
		{
			mBtnList.clear();
		}
	
		if (mPtnList != null)
		{
			for (int i=0;i<mPtnList.size();i++)
			{
				if (mPtnList.get(i) != null)
				{
					mPtnList.get(i).Release();
				}
			}
			
			mPtnList = null;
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
		release();
		
		mPtnList = new ArrayList<Sprite>();
		
		for (int i=0;i<mSpriteData.length;i++)
		{
			mPtnList.add(new Sprite(mMain.getGL(), mMain.getContext(), mSpriteData[i].getResId(), mSpriteData[i].getSprite()));
		}

		mBtnList = new ArrayList<ButtonObject>();

		// MAX/2 yields two buttons with motions 0 and 1, previous and next, both from the first
		// sheet.
		for (int i=0;i<MAX/2;i++)
		{
			mBtnList.add(new ButtonObject(mPtnList.get(0), mMain.getCenterX(), mMain.getCenterY(), (Motion.BTN_PREV + i)));
		}
		
		m_bIsLoaded = true;
	}
	
	// Section : Method - Wheter Show or not ################################################################
	public boolean isShow()	{ return m_bIsShow; }	
	public void setShow(boolean _b) 
	{ 
		m_bIsShow = _b;
		
		if (m_bIsShow)
		{
			// Showing the cartoon again restarts it from the first page.
			m_nCartoonIndex = Motion.CARTOON_3;						
		}
	}

	public boolean isShowComplete()	{ return isShow() && mMain.getInfo().Fade >= 1.0f;	}
	public boolean isHideComplete()	{ return !isShow() && mMain.getInfo().Fade <= 0.0f;	}
	
	// Section : Method - Check Touch ################################################################
	public boolean checkTouch(boolean _dc, float _x, float _y)
	{
		if (!isLoaded() || !isShowComplete()) return false;

		for (int i=0;i<mBtnList.size();i++)
		{
			ButtonObject mBtn = mBtnList.get(i);
			
			if (mBtn != null)
			{
				if (mBtn.checkClick(mMain.getInfo(), _dc, _x, _y))
				{
					switch (mBtn.motion)
					{
						case Motion.BTN_PREV:

							// On the first page a previous tap breaks out of the switch and the
							// loop goes on to test the next button, so the method returns false
							// unless another button matches.
							if (m_nCartoonIndex > Motion.CARTOON_3)
							{
								m_nCartoonIndex--;
								return true;
							}
							break;
							
						case Motion.BTN_NEXT:
							
							// Example: on page 2, next moves to 3; on page 3 (MAX - 1) it hides
							// the cartoon instead. Both paths report the touch as handled.
							if (m_nCartoonIndex < (MAX - 1))
							{
								m_nCartoonIndex++;								
							}
							else
							{
								setShow(false);
							}
							
							return true;
					}
				}
			}
		}
		
		return false;
	}
	
	// Section : Method - Draw ################################################################
	public boolean draw()
	{
		if (!isLoaded()) return true;

		if (isShow())
		{
			// Fade moves 0.05 a frame, so a full fade in or out takes about 20 frames.
			if (mMain.getInfo().Fade < 1.0f) mMain.getInfo().Fade += 0.05f;
		}
		else
		{
			if (mMain.getInfo().Fade > 0.0f) mMain.getInfo().Fade -= 0.05f;
		}
		
		if (isHideComplete()) return false;
		
		// Example: index 3 gives 3/2 = 1, the CARTOON_4 case, so the second sheet draws animation
		// CARTOON_3 + 3%2 = 1; index 0 gives the first sheet with animation CARTOON_1 + 0 = 2.
		switch (m_nCartoonIndex/2)
		{
			case Motion.CARTOON_3:
			{
				mPtnList.get(0).PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY(), (Motion.CARTOON_1 + (m_nCartoonIndex%2)), 0, 1, 1, 0, 1, 0, true, false, false);
				break;
			}
			
			case Motion.CARTOON_4:
			{
				mPtnList.get(1).PutAni(mMain.getInfo(), mMain.getCenterX(), mMain.getCenterY(), (Motion.CARTOON_3 + (m_nCartoonIndex%2)), 0, 1, 1, 0, 1, 0, true, false, false);
				break;
			}
			
			default:
				break;
		}

		// Draw : Button
		for (int i=0;i<mBtnList.size();i++)
		{
			ButtonObject mBtn = mBtnList.get(i);
			
			if (mBtn != null)
			{
				switch (mBtn.motion)
				{
					case Motion.BTN_PREV:
						
						// continue skips drawing the previous button on the first page; the next
						// button is hidden only at index MAX or above.
						if (m_nCartoonIndex <= Motion.CARTOON_3) continue;
						break;
						
					case Motion.BTN_NEXT:
						
						if (m_nCartoonIndex >= MAX) continue;
						break;
				}
				
				mBtn.DrawSprite(mMain.getInfo());
			}
		}
		
		return true;
	}

}

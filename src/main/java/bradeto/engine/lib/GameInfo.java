package bradeto.engine.lib;

//=============================================================================
// GameInfo
//-----------------------------------------------------------------------------
// 화면 크기/배율, 화면 효과(페이드, 흔들기), 터치 상태, 삼각함수 테이블
//=============================================================================
public class GameInfo
{
	// Design size (the coordinates the game draws in) and the real surface size in pixels
	public float ScreenX, ScreenY;
	public float ScreenXsize, ScreenYsize;

	// ScalePx/ScalePy: surface/design ratio of each axis. ScaleX/ScaleY: the factors in use.
	// AdjustX/AdjustY: pixel offset of the design area, so design x = (pixel x - AdjustX) / ScaleX.
	public float ScalePx = 1.0f, ScalePy = 1.0f;
	public float ScaleX = 1.0f, ScaleY = 1.0f;
	public float AdjustX = 0, AdjustY = 0;

	// Clear colour (0.0 ~ 1.0)
	public float BackR = 0, BackG = 0, BackB = 0;

	// Screen fade: 1.0 fully shown ~ 0.0 black. Draws with fade on multiply their colour by it.
	public float Fade = 1.0f;

	// Camera position subtracted from objects drawn with scroll on
	public float ScrollX = 0, ScrollY = 0;

	// Touch and list state shared by the buttons
	public float FirstX = 0, FirstY = 0;	// where the current touch began
	public float MoveX = 0, MoveY = 0;		// drag distance from FirstX/FirstY
	public boolean ClickButton = false;		// a button holds the current press
	public boolean ListFlag = false;		// a list is being dragged

	// Tile map for GameObject.JumpProc (null when the game has none)
	public TileMap TileData = null;

	// SinTBL/CosTBL[degree 0~359], SinTBL2/CosTBL2[tenth of a degree 0~3599]
	public float[] SinTBL = new float[360];
	public float[] CosTBL = new float[360];
	public float[] SinTBL2 = new float[3600];
	public float[] CosTBL2 = new float[3600];

	// Screen shake offset added to every sprite draw, updated by DoQuake
	public float QuakeX = 0, QuakeY = 0;
	private long m_lQuakeTime = 0;
	private int m_nQuakeX = 0, m_nQuakeY = 0;

	public static class TileMap
	{
		public int TileX, TileY;	// tile size in pixels
		public int MaxX;			// map width in pixels
		public int[][] Attr;		// Attr[row][column]: 0 air, 1 solid, 2/3 slopes

		public int GetAttr(int tx, int ty)
		{
			if(Attr == null || ty < 0 || ty >= Attr.length || tx < 0 || tx >= Attr[ty].length) return 0;
			return Attr[ty][tx];
		}
	}

	public GameInfo(int nWidth, int nHeight)
	{
		ScreenX = ScreenXsize = nWidth;
		ScreenY = ScreenYsize = nHeight;

		for(int i = 0; i < 3600; i++)
		{
			double dRad = Math.toRadians(i / 10.0);
			SinTBL2[i] = (float)Math.sin(dRad);
			CosTBL2[i] = (float)Math.cos(dRad);
		}
		for(int i = 0; i < 360; i++)
		{
			SinTBL[i] = SinTBL2[i * 10];
			CosTBL[i] = CosTBL2[i * 10];
		}
	}

	// Stretches each axis to the surface on its own
	public void SetScale()
	{
		ScalePx = ScreenXsize / ScreenX;
		ScalePy = ScreenYsize / ScreenY;
		ScaleX = ScalePx;
		ScaleY = ScalePy;
		AdjustX = 0;
		AdjustY = 0;
	}

	// Keeps the aspect ratio: both axes take the smaller factor and the design area is centred
	public void SetRealScale()
	{
		ScalePx = ScreenXsize / ScreenX;
		ScalePy = ScreenYsize / ScreenY;
		ScaleX = ScaleY = Math.min(ScalePx, ScalePy);
		AdjustX = (ScreenXsize - ScreenX * ScaleX) / 2.0f;
		AdjustY = (ScreenYsize - ScreenY * ScaleY) / 2.0f;
	}

	// Shakes the screen for nTime ms by up to nX/nY pixels
	public void SetQuake(int nTime, int nX, int nY)
	{
		m_lQuakeTime = System.currentTimeMillis() + nTime;
		m_nQuakeX = nX;
		m_nQuakeY = nY;
	}

	// Called once a frame after drawing: flips the shake offset for the next frame, or clears it
	public void DoQuake()
	{
		if(System.currentTimeMillis() < m_lQuakeTime)
		{
			QuakeX = (QuakeX > 0) ? -m_nQuakeX : m_nQuakeX;
			QuakeY = (QuakeY > 0) ? -m_nQuakeY : m_nQuakeY;
		}
		else
		{
			QuakeX = 0;
			QuakeY = 0;
		}
	}

	// Angle from (x1, y1) to (x2, y2) in degrees 0~360: 0 is up, 90 is right (as GameObject.GetAngle)
	public double GetAngle(float x1, float y1, float x2, float y2)
	{
		double dAngle = Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI + 90;
		if(dAngle < 0) dAngle += 360;
		return dAngle;
	}

	public float GetDistance(float x1, float y1, float x2, float y2)
	{
		return (float)Math.hypot(x2 - x1, y2 - y1);
	}
}

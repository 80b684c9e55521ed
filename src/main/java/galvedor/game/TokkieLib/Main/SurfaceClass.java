package galvedor.game.TokkieLib.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import bradeto.engine.lib.GameInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that fixes the screen size and scale once, sets up GL state, and applies the scale to
 * every frame.
 */
public class SurfaceClass implements GLSurfaceView.Renderer
{

	// D_bugging
	protected static final String DEBUG_TAG = "*** SurfaceClass ***";
	protected static boolean m_bFlagLog = false;

	public static boolean REAL_SCALE = false;

	public static int SCREEN_WIDTH	=	0;
	public static int SCREEN_HEIGHT	=	0;

	public static float SCALE_X	=	0;
	public static float SCALE_Y	=	0;
	
	// Objects
	public GameMain mMain;					// GameMain Class
	public GameInfo mInfo;					// GameInfo Class
		
	// Object save
	private GL10 mGL;

	// Section : Constuctor ################################################################		
	public SurfaceClass(Activity activity, GameMain _main, GameInfo _info, boolean _bScale)
	{
		mMain = _main;
		mInfo = _info;
		
		REAL_SCALE = _bScale;
		setScale(activity);
	}

	// Section : Set Scale ################################################################		
	@SuppressLint("NewApi")
	public void setScale(Activity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			SCREEN_WIDTH = activity.getWindowManager().getDefaultDisplay().getWidth();
			SCREEN_HEIGHT = activity.getWindowManager().getDefaultDisplay().getHeight();
		}
		else
		{
			Point mOutSize = new Point();

			activity.getWindowManager().getDefaultDisplay().getSize(mOutSize);

			SCREEN_WIDTH = mOutSize.x;
			SCREEN_HEIGHT = mOutSize.y;
		}

		// SCALE_X와 SCALE_Y가 0(zero)이면 cached 된 값이 없는 것임
		if (SCALE_X == 0 || SCALE_Y == 0)
		{
			// Scale from design size to screen size. For example, a 1600-wide screen with ScreenX
			// 800 gives sx 2.
			float sx = SCREEN_WIDTH/mInfo.ScreenX;
			float sy = SCREEN_HEIGHT/mInfo.ScreenY;
			
			if (REAL_SCALE)
			{
				if (sx > sy)
				{
					// When sx equals SCREEN_WIDTH/ScreenX, this works out to sy. Both axes take
					// the smaller factor so the aspect ratio is kept. For example, sx 2 and sy 1.5
					// give 1.5 for both.
					SCALE_X = ((SCREEN_WIDTH*sy)/sx)/mInfo.ScreenX;
					SCALE_Y = SCALE_X;
				}
				else if (sx < sy)
				{
					// Mirror case: both axes take sx, the smaller factor.
					SCALE_Y = ((SCREEN_HEIGHT*sx)/sy)/mInfo.ScreenY;
					SCALE_X = SCALE_Y;
				}
				else
				{
					SCALE_X = sx;
					SCALE_Y = sy;
				}
			}
			else
			{
				// Without REAL_SCALE each axis stretches on its own, so the aspect ratio can
				// change.
				SCALE_X = sx;
				SCALE_Y = sy;
			}

			if (m_bFlagLog)
			{
				Log.i(DEBUG_TAG, "SCALE sx : " + sx + ", sy : " + sy);
				Log.i(DEBUG_TAG, "SCALE_X : " + SCALE_X + ", SCALE_Y : " + SCALE_Y + ", SCREEN_WIDTH : " + SCREEN_WIDTH + ", SCREEN_HEIGHT : " + SCREEN_HEIGHT);
			}
		}
	}

	// Section : GLSurfaceView.Renderer ################################################################
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        gl.glClearColor(mInfo.BackR, mInfo.BackG, mInfo.BackB, 1);
        gl.glClearDepthf(1.0f);				// Clear Depth Buffer
        gl.glMatrixMode(GL10.GL_PROJECTION);// Select Projection Matrix
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);// Use Perspective Calc.
        
    	mGL = gl;
    	
		mMain.Init(mGL);
    }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if (m_bFlagLog) Log.i(DEBUG_TAG, "onSurfaceChanged .. width : " + width + ", height : " + height);
		
		// Size을 변경해주는 부분에서는 항상 최대 사이즈로 작업을 한다. (Adjust를 사용하면 0,0 시작이 아니게 되므로..)

		// 아래 과정은 자신이 작업할 PC 해상도와 실제 실행될 Device의 해상도의 ratio가 일치하지 않으면 화면비가 틀어지므로 이에 대해 제작자가 직접 코딩을 해주는 부분임

    	// calculates size
    	if (mInfo.ScreenX < mInfo.ScreenY)
    	{
    		// Portrait design: X takes the shorter side and Y the longer. For example, 1280x720
    		// gives 720 and 1280.
    		mInfo.ScreenXsize = (height < width) ? height : width;
    		mInfo.ScreenYsize = (height <= width) ? width : height;
    	}
    	else
    	{
    		// Landscape design: X takes the longer side and Y the shorter.
    		mInfo.ScreenXsize = (height > width) ? height : width;
    		mInfo.ScreenYsize = (height >= width) ? width : height;
    	}

		// SCALE 설정
		if (REAL_SCALE)
		{
			mInfo.SetRealScale();
		}
		else
		{
			mInfo.SetScale();
		}

		// The projection is selected and reset here, as a later size change finds the modelview
		// selected. Top 0 and bottom ScreenYsize put the origin at the top-left, with y growing
		// downward.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, mInfo.ScreenXsize, mInfo.ScreenYsize, 0.0f, 1.0f, -1.0f);

		// Switch to modelview so the per-frame glLoadIdentity and glScalef leave the projection
		// alone.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glViewport((int)mInfo.AdjustX, (int)mInfo.AdjustY, (int)mInfo.ScreenXsize, (int)mInfo.ScreenYsize);

        // Enable Texture Mapping ( NEW )
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Enables the use of vertex arrays.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Enables the use of texture coordinate arrays.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Enables alpha blending
        gl.glEnable(GL10.GL_BLEND);

		// GL_ONE for the source factor expects textures with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Reset every frame so glScalef does not build up from frame to frame.
        gl.glLoadIdentity();				// Reset ModelView Matrix
            
		gl.glScalef(SCALE_X, SCALE_Y, 1);
		
        // Your code game code
        mMain.DoGame();
    }
	
}

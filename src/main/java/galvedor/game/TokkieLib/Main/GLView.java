/*
 * A GLSurfaceView that turns touch events into button presses for GameMain. onTouchEvent maps each
 * touch from screen pixels into game coordinates, using offsets and scales held in GameInfo. It
 * then calls PushButton with a pressed flag and the mapped point. The main and info objects come
 * only from the three-argument constructor, so touch handling needs that constructor.
 */
package galvedor.game.TokkieLib.Main;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import bradeto.engine.lib.GameInfo;

public class GLView extends GLSurfaceView {
	protected final static String DEBUG_TAG = "*** GLView ***";
	protected static boolean m_bFlagLog = false;

	/**
	 * Receives every mapped touch; set only by the three-argument constructor.
	 */
	private GameMain mMain;
	private GameInfo mInfo;
	
	// Constructor used for XML inflation
	public GLView(Context context, AttributeSet att) {
		// Leaves mMain and mInfo null.
		super(context);
		setFocusable(true);
	}

	public GLView(Context context, GameMain main, GameInfo info) {
		super(context);
		setFocusable(true);

		mMain = main;
		mInfo = info;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Subtracts the screen offset, divides by the scale and truncates toward zero. With
		// AdjustX 60 and ScaleX 1.5, a touch at x 540 maps to (540 - 60) / 1.5 = 320.
		int eventX = (int)((event.getX() - mInfo.AdjustX) / mInfo.ScaleX);
		int eventY = (int)((event.getY() - mInfo.AdjustY) / mInfo.ScaleY);
		
		// Dumps the scaling values and mapped point only while m_bFlagLog is set.
		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, "===============S=T=A=R=T===============");
			Log.i(DEBUG_TAG, "REAL_SCALE   : " + SurfaceClass.REAL_SCALE);
			Log.i(DEBUG_TAG, "ScreenWidth  : " + SurfaceClass.SCREEN_WIDTH);
			Log.i(DEBUG_TAG, "ScreenHeight : " + SurfaceClass.SCREEN_HEIGHT);
			Log.i(DEBUG_TAG, "---------------------------------------");
			Log.i(DEBUG_TAG, "mInfo.ScreenX : " + mInfo.ScreenX);
			Log.i(DEBUG_TAG, "mInfo.ScreenY : " + mInfo.ScreenY);
			Log.i(DEBUG_TAG, "mInfo.ScreenXsize : " + mInfo.ScreenXsize);
			Log.i(DEBUG_TAG, "mInfo.ScreenYsize : " + mInfo.ScreenYsize);
			
			Log.i(DEBUG_TAG, "mInfo.ScalePx : " + mInfo.ScalePx);
			Log.i(DEBUG_TAG, "mInfo.ScalePy : " + mInfo.ScalePy);
			Log.i(DEBUG_TAG, "mInfo.ScaleX  : " + mInfo.ScaleX);
			Log.i(DEBUG_TAG, "mInfo.ScaleY  : " + mInfo.ScaleY);
			Log.i(DEBUG_TAG, "mInfo.AdjustX  : " + mInfo.AdjustX);
			Log.i(DEBUG_TAG, "mInfo.AdjustY  : " + mInfo.AdjustY);

			Log.i(DEBUG_TAG, "eventX : " + eventX);
			Log.i(DEBUG_TAG, "eventY : " + eventY);
			
			Log.i(DEBUG_TAG, "=================E=N=D=================");
		}		
		
	    // Masking drops the pointer-index bits. DOWN and MOVE report the button as pressed, UP
	    // and CANCEL release it, and extra pointers are ignored.
	    switch (action&MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_MOVE:
	    	mMain.PushButton(true, eventX, eventY);
	        break;
	    case MotionEvent.ACTION_UP:
	    	mMain.PushButton(false, eventX, eventY);
	        break;
	    case MotionEvent.ACTION_CANCEL:
	    	// A cancelled gesture is released off the screen, so no button takes it as a click.
	    	mMain.PushButton(false, -1, -1);
	        break;

	    case MotionEvent.ACTION_POINTER_DOWN:
	        break;

	    case MotionEvent.ACTION_POINTER_UP:
	        break;
	    }
	    
	    // Returning true consumes every event, including the ignored pointer ones, so the view
	    // keeps receiving the rest of each gesture.
	    return true;
	}
}

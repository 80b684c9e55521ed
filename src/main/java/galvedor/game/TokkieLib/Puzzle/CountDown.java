/*
 * Runs a countdown on one sprite object at the screen center, advanced only by repeated draw
 * calls: frames 0 to 2 each last m_nStep milliseconds with tick sound 11, then frame 3 plays sound
 * 12 and fades out until the object dies. The object's timer holds the wall-clock deadline of the
 * current frame, with 0 meaning not started, and the pause methods and paused draws shift that
 * deadline so paused time does not count.
 */
package galvedor.game.TokkieLib.Puzzle;

import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;

import galvedor.game.TokkieLib.Main.GameMain;

public class CountDown {

	protected static final String DEBUG_TAG = "*** CountDown ***";
	protected static boolean m_bFlagLog = false;
	
	private GameMain mMain;
	private Sprite mPtn;
	private GameObject mObjCount;
	private int m_nStep = 1000;
	
	/**
	 * Wall-clock time the pause began, or 0 while running.
	 */
	private long m_nPauseTime;
	
	public CountDown(GameMain main, Sprite ptn, int motion) {
		mMain = main;
		mPtn = ptn;
		
        mObjCount = new GameObject(mPtn, mMain.getCenterX(), mMain.getCenterY(), motion, 0);
        // The object is dead here but revived by reset below, so a new countdown runs on its first
        // draw.
        mObjCount.dead = true;
        mObjCount.fade = false;
		
		reset();
	}
	
	public void reset() {
		if (mObjCount != null) {
	        mObjCount.crash = 0;
	        mObjCount.dead  = false;
	        mObjCount.direct = 0;
	        mObjCount.frame = 0;
	        mObjCount.timer  = 0;
	        mObjCount.trans = 1.0f;
		}
		
		m_nPauseTime = 0;
	}
	
	/**
	 * Makes draw return false until reset revives the object.
	 */
	public void setFinish() {
		if (mObjCount != null) {
	        mObjCount.dead  = true;
	        m_nPauseTime = 0;
		}
	}
	
	public boolean isPause() {
		return m_nPauseTime > 0;
	}

	public void setPause() {
		if (m_nPauseTime <= 0)
			m_nPauseTime = System.currentTimeMillis();
	}
	
	public void setResume() {
		if (m_nPauseTime > 0) {
			// Moves the pending deadline back by the paused time, so time spent paused does not
			// count toward the current frame. A timer of 0 (not started) stays 0.
			if (mObjCount.timer > 0)
				mObjCount.timer += (System.currentTimeMillis() - m_nPauseTime);
			m_nPauseTime = 0;
		}
	}

	/**
	 * Returns true while the object is alive, paused or not. Example: frame 0 starts on the first
	 * draw, frames 1, 2 and 3 follow roughly 1000 ms apart, and after a 100 ms hold frame 3 loses
	 * 0.05 opacity per draw, about 20 draws, before the object dies.
	 */
	public boolean draw() {
        // カウントダウン
        if (!mObjCount.dead) {
        	if (m_nPauseTime <= 0) {
	        	if (mObjCount.timer == 0) {
					// ３秒前
		        	mObjCount.timer = System.currentTimeMillis() + m_nStep;
                    mMain.getSound().play(11);
	        	} else if (mObjCount.frame < 2) {
	            	if (mObjCount.timer < System.currentTimeMillis()) {
		                mObjCount.timer = System.currentTimeMillis() + m_nStep;
		                mObjCount.frame += 1;
                        mMain.getSound().play(11);
	            	}
	        	} else if (mObjCount.frame < 3) {
	        		// 開始！
	            	if (mObjCount.timer < System.currentTimeMillis()) {
		                mObjCount.timer = System.currentTimeMillis() + 100;
		                mObjCount.frame += 1;
                        mMain.getSound().play(12);
	            	}
	        	} else if (mObjCount.frame == 3) {
	            	if (mObjCount.timer < System.currentTimeMillis()) {
	                	if (mObjCount.trans > 0) {
		                    mObjCount.trans -= 0.05f;
	                	} else {
	                		mObjCount.dead = true;
	                	}
	            	}
	            }
	        	mObjCount.DrawSprite(mMain.getInfo());
        	} else {
				// While paused, each draw pushes a started deadline back and restarts the pause
				// clock, so setResume only adds the time since the last draw.
				if (mObjCount.timer > 0)
					mObjCount.timer += System.currentTimeMillis() - m_nPauseTime;
				m_nPauseTime = System.currentTimeMillis();
        	}
        	
        	return true;
        } else {
        	return false;
        }
	}
}

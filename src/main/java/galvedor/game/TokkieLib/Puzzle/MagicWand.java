/*
 * Animates a wand from just past the right edge of the screen until it passes x = -50, with a
 * pulsing glow around its ball, and bursts twenty stars once it crosses the horizontal middle.
 * draw is the per-frame entry point: it advances and draws the stars, then the wand, and returns
 * false once the wand is dead. reset puts the wand back and drops the star list, which also rearms
 * the burst.
 */
package galvedor.game.TokkieLib.Puzzle;

import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;

import java.util.ArrayList;
import java.util.List;

import galvedor.game.TokkieLib.Main.GameMain;

public class MagicWand {

    protected static final String DEBUG_TAG = "*** MagicWand ***";
    protected static boolean m_bFlagLog = false;

	class Motion {
		public static final int STICK	= 0;
		public static final int BALL	= 1;
		public static final int EFFECT_1 = 2;
		public static final int EFFECT_2 = 3;
		public static final int STARS	= 4;
	};
	
    private GameMain mMain;
    private Sprite mPtn;
    private GameObject mObjBall;
    private GameObject mObjEffect;
    private List<GameObject> mEffectList;
    /**
     * Opacity passed for the ball's glow frame, ramping between 0 and 2.0 in draw's cycle.
     */
    private float m_fTransEffect;
    
    public MagicWand(GameMain main, Sprite  ptn) {
    	mMain = main;
    	mPtn = ptn;
    	
		mObjBall   = new GameObject(mPtn, 0, 0, Motion.BALL, 0);
		mObjEffect = new GameObject(mPtn, 0, 0, Motion.EFFECT_1, 0);

		reset();
    }
    
    public void reset() {
		mObjBall.dead   = false;
		mObjBall.fade   = false;
		mObjBall.direct = 0;
		// The wand starts 50 units right of the screen width at one third of the screen height;
		// horizon and vertical are what draw passes to GetAngle each frame for the heading.
		mObjBall.x      = mMain.getInfo().ScreenX + 50;
		mObjBall.y 		= mMain.getInfo().ScreenY / 3.0f;
		mObjBall.horizon = -100;
		mObjBall.vertical = mObjBall.y * 2.0f;

        mObjEffect.fade  = false;
        mObjEffect.trans = 0.0f;
        mObjEffect.angle = 0.0f;
        
        mEffectList = null;
        
        m_fTransEffect = 0.0f;
    }

    /*
     * 	星を生成
     */
    public void makeStars(float x, float y) {
        // The null test means the calls draw makes on every frame past the middle build and sound
        // only one burst.
        if (mEffectList == null) {
	        // 効果音
	        mMain.getSound().play(10);

	        mEffectList = new ArrayList<GameObject>();
	        for (int i=0; i<20; i++) {
	            GameObject mEffect = new GameObject(mPtn, 0, 0, Motion.STARS, mMain.getRand().nextInt(8));
	            mEffect.x = x;
	            mEffect.y = y;
	            mEffect.dead   = false;
	            mEffect.fade   = false;
	            mEffect.angle  = mMain.getRand().nextInt(360);
	            // Star i gets a heading from 18 i to 18 i + 17 degrees, so the twenty stars cover
	            // the full circle, e.g. i = 19 gives 342 to 359.
	            mEffect.direct = mMain.getRand().nextInt(18) + (18 * i);
	            mEffect.trans  = 0.0f;
	            mEffect.effect = 1;

	            // Speed runs from 3.0 to 8.0 in steps of 0.5, and the MoveByAngle below offsets
	            // each star 5 to 55 units along its heading.
	            mEffect.speed = 3.0f + (mMain.getRand().nextInt(11) * 0.5f);
	            
	            mEffect.MoveByAngle(mMain.getInfo(), mEffect.direct,
	            		(mMain.getRand().nextInt(11) * 5) + 5);

	            // Start scale is 0.03 to 0.33, since nextInt(10) gives 0 to 9, divided by 30.
	            float fScale = mMain.getRand().nextInt(10) / 30.0f + 0.03f;
	            mEffect.SetZoom(mMain.getInfo(), fScale, fScale);
	            
	            mEffectList.add(mEffect);
	        }
        }
    }

    /*
     * 	星を描画
     */
    public void drawStars() {
        if (mEffectList != null) {
	        for (int i=0; i<mEffectList.size(); i++) {
	            GameObject mEffect = mEffectList.get(i);
	            if (mEffect != null && !mEffect.dead) {
	                // Each star fades in by 0.1 per draw, holds 100 ms, then fades out by 0.05 per
	                // draw until it is marked dead.
	                if (mEffect.move == 0) {
	                    if (mEffect.trans < 1.0f) {
	                        mEffect.trans += 0.1f;
	                    } else {
	                        mEffect.timer = System.currentTimeMillis() + 100;
	                        mEffect.move = 1;
	                    }
	                } else if (mEffect.move == 1) {
	                    if (mEffect.timer < System.currentTimeMillis()) {
	                        mEffect.move = 2;
	                    }
	                } else if (mEffect.move == 2) {
	                    if (mEffect.trans > 0){
	                        mEffect.trans -= 0.05f;
	                    } else {
	                    	mEffect.dead = true;
	                    }
	                }
	                mEffect.MoveByAngle(mMain.getInfo(), mEffect.direct, mEffect.speed - mEffect.scalex);
	                mEffect.Zoom(mMain.getInfo(), 0.05f, 0.05f);
	                mEffect.angle += 5.0f;
	                if (mEffect.angle > 360.0f) {
	                    mEffect.angle -= 360.0f;
	                }
	                mEffect.DrawSprite(mMain.getInfo());
	            } else {
	                // Dead or null stars are removed; i-- makes the loop revisit the index the
	                // next star has shifted into.
	                mEffectList.remove(i--);
	            }
	        }
        }
    }

    public boolean draw() {
        // 星を描画
        drawStars();

		// ステッキ
        if (!mObjBall.dead) {
			mObjBall.MoveByAngle(mMain.getInfo(), (float)mObjBall.GetAngle(mObjBall.horizon, mObjBall.vertical), 15);
			if (mObjBall.x < -50)
				mObjBall.dead = true;

			mPtn.PutAni(mMain.getInfo(), mObjBall.x, mObjBall.y,
					Motion.STICK, 0,
				    1.0f, 1.0f,
				    0.0f, 1.0f,
    				0, false, false, false);

            mObjBall.DrawSprite(mMain.getInfo());

            // エフェクト処理
            if (mObjBall.direct == 0) {
            	if (m_fTransEffect < 2.0f) {
            		m_fTransEffect += 0.25f;
            	} else {
            		mObjBall.direct = 1;
            	}
            } else if (mObjBall.direct == 1) {
                if (mObjEffect.trans < 1.0f) {
                    mObjEffect.trans += 0.25f;
                } else {
                    mObjBall.direct = 2;
                }
            } else if (mObjBall.direct == 2) {
                if (mObjEffect.trans > 0) {
                    mObjEffect.trans -= 0.25f;
                } else {
                    mObjBall.direct = 3;
                }
            } else if (mObjBall.direct == 3) {
            	if (m_fTransEffect > 0) {
            		m_fTransEffect -= 0.25f;
            	} else {
            		mObjBall.direct = 0;
            	}
            }
			mPtn.PutAni(mMain.getInfo(), mObjBall.x, mObjBall.y,
					Motion.BALL, 1,
				    1.0f, 1.0f,
				    0.0f, m_fTransEffect,
    				0, false, false, false);

            mObjEffect.x   = mObjBall.x;
            mObjEffect.y   = mObjBall.y;
            mObjEffect.angle += 5.0f;
            mObjEffect.DrawSprite(mMain.getInfo());

            if (mObjBall.x < mMain.getInfo().ScreenX / 2.0f) {
                // 星を生成
                makeStars(mObjBall.x, mObjBall.y);
            }
            
			return true;
        } else {
        	return false;
        }
    }
}

/*
 * Runs three engine checks under Robolectric: a Sprite loaded from a drawable and its sprite file,
 * with a ButtonObject whose hit box is read after drawing it; Font widths of blank text; and a
 * full game start on a 1280x720 screen, where a tap given in screen pixels must land on a button
 * placed in the 800x480 design.
 */
package bradeto.engine.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dorvovio.game.TokkiePaid.Play;
import galvedor.game.TokkieLib.R;
import host.gl.GL10StandIn;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void spriteLoadsItsFilesAndAButtonTakesATapInsideItsFrameOnly() {
		Context mContext = RuntimeEnvironment.getApplication();
		GameInfo mInfo = new GameInfo(800, 480);
		Sprite mPtn = new Sprite(new GL10StandIn(), mContext, R.drawable.popup, "sprite/popup.spr");
		assertEquals(8, mPtn.TotalMot);
		assertEquals(2, mPtn.Count[1]);

		// Clears the static touch state that earlier tests in this JVM may leave.
		ButtonObject.resetTouchButtonFound();
		ButtonObject mBtn = new ButtonObject(mPtn, 400, 300, 1);
		mBtn.DrawSprite(mInfo);
		int nW = mPtn.GetFrameWidth(mPtn.GetFrame(1, 0));
		assertEquals(400 + mPtn.Sx[mPtn.Start[1]], mBtn.x1);
		// x2 is inclusive: a frame nW wide spans x1 through x1 + nW - 1.
		assertEquals(mBtn.x1 + nW - 1, mBtn.x2);

		// One pixel past x2 misses; at x1 the press returns false and only the release returns
		// true.
		assertFalse(mBtn.checkClick(mInfo, true, mBtn.x2 + 1, 300));
		assertFalse(mBtn.checkClick(mInfo, false, mBtn.x2 + 1, 300));
		assertFalse(mBtn.checkClick(mInfo, true, mBtn.x1, 300));
		assertTrue(mBtn.checkClick(mInfo, false, mBtn.x1, 300));
	}

	@Test
	public void fontBuildsBlankTextWithNoMaximumWidth() {
		Font mFont = new Font(new GL10StandIn(), new GameInfo(800, 480));
		mFont.DrawFont(400, 240, 20, "  ");
		mFont.DrawFont(400, 240, 20, "__");
		// Text of only spaces or only underscores measures 1, not 0.
		assertEquals(1, mFont.getWidth(20, "  "));
		assertEquals(1, mFont.getWidth(20, "__"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void aTouchOnAnotherScreenSizeMapsToTheDesign() {
		Play mPlay = new Play();
		GameInfo mInfo = mPlay.main().getInfo();
		// 1280x720 keeps the 800x480 aspect by the smaller factor, 1.5, centred 40 px in
		assertEquals(1.5f, mInfo.ScaleX, 0.001f);
		assertEquals(1.5f, mInfo.ScaleY, 0.001f);
		assertEquals(40f, mInfo.AdjustX, 0.001f);
		assertTrue(mPlay.framesUntilMode(1, 400));
		mPlay.frames(30);
		// the title's GO button at design (400, 380)
		mPlay.tap(40 + 400 * 1.5f, 380 * 1.5f);
		assertTrue(mPlay.framesUntilMode(2, 60));
	}
}

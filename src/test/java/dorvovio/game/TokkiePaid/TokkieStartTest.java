package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import galvedor.ads.AdView;
import galvedor.common.Info.AdInfo;
import galvedor.common.Info.PlatformInfo;
import galvedor.inapp.InApp;
import galvedor.platform.DeviceU;
import galvedor.platform.GPlusU;
import host.gl.GL10StandIn;

/**
 * The start: Tokkie's onCreate, then frames through the renderer stand-in from the intro
 * logo to the title. Run alone, it is the README's start command and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TokkieStartTest {
	private static final String[] MODES = { "intro", "title", "home", "cartoon", "puzzle", "chapter clear" };

	@Test
	public void startShowsIntroLogoThenTitle() {
		Play mPlay = new Play();
		assertTrue("the licence check refuses", mPlay.activity.isFinishing());
		assertTrue(PlatformInfo.getFirst() instanceof DeviceU);
		assertTrue(PlatformInfo.getSecond() instanceof GPlusU);
		assertNull(InApp.getInApp());
		assertNull(AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT));
		assertNull(AdView.getAd(AdInfo.AdType.AD_ADMOB));
		int nMode = -1;
		for (int i = 0; i < 400 && mPlay.main().getMode() != 1; i++) {
			mPlay.frames(1);
			if (mPlay.main().getMode() != nMode) {
				nMode = mPlay.main().getMode();
				System.out.println("Tokkie shows the " + MODES[nMode] + " (frame " + (i + 1) + ")");
			}
		}
		assertEquals(1, mPlay.main().getMode());
		mPlay.frames(30);
		assertTrue(mPlay.main().getMusic().isPlaying());
		assertEquals(1.0f, mPlay.main().getInfo().Fade, 0.001f);
		System.out.println("Tokkie shows the title with its GO button; music " + (mPlay.main().getMusic().isPlaying() ? "on" : "off"));

		// the surface changes size again (800x480, then 1280x720): the projection holds one ortho
		// of the new size, [modelview, projection] as the GL stacks them since their last reset
		final int[] nMatrix = { GL10.GL_PROJECTION };	// as onSurfaceCreated leaves it
		final float[][] fOrtho = new float[2][];
		GL10StandIn mGL = new GL10StandIn() {
			@Override public void glMatrixMode(int a) { nMatrix[0] = a; }
			@Override public void glLoadIdentity() { fOrtho[nMatrix[0] - GL10.GL_MODELVIEW] = null; }
			@Override public void glOrthof(float l, float r, float b, float t, float n, float f) {
				int i = nMatrix[0] - GL10.GL_MODELVIEW;
				fOrtho[i] = fOrtho[i] == null ? new float[] { r, b } : new float[] { -1, -1 };
			}
		};
		mPlay.renderer.onSurfaceChanged(mGL, 800, 480);
		mPlay.renderer.onSurfaceChanged(mGL, 1280, 720);
		mPlay.renderer.onDrawFrame(mGL);
		assertArrayEquals(new float[][] { null, { 1280, 720 } }, fOrtho);
	}
}

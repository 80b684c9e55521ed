package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/**
 * The start (job 1): Tokkie's onCreate, then frames through the renderer stand-in from the intro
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
	}
}

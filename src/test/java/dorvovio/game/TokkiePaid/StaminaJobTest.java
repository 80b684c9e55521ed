/*
 * Spends carrots, moves Robolectric's shadow clock forward and runs frames, then checks the carrot
 * count both in memory and as stored in the database, across an activity restart.
 */
package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import galvedor.game.TokkieLib.Info.StaminaInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StaminaJobTest {

	/**
	 * The clock is moved first and one frame run after it, so each check follows a frame that has
	 * seen the new time.
	 */
	private static void waitSeconds(Play play, int seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		play.frames(1);
	}

	@Test
	public void carrotsGrowBackOneAStepUpToTheCapAndAreKept() {
		Play mPlay = Play.home();
		StaminaInfo mStamina = mPlay.main().getStamina();
		assertEquals(5, mStamina.getLeft());
		// One carrot every 600000 ms (600 s): 590 s after the spend leaves 2, and 610 s gives 3.
		assertEquals(600000, mStamina.getAutoIncTimeStep());

		// 6 is more than the 5 held, so nothing is spent; 3 leaves 2, and storage shows 2 at once.
		assertFalse(mStamina.use(6));
		assertTrue(mStamina.use(3));
		assertEquals(2, PuzzleJobsTest.storedCarrots());
		assertTrue(mStamina.has(2));
		assertFalse(mStamina.has(3));

		waitSeconds(mPlay, 590);
		assertEquals(2, mStamina.getLeft());
		waitSeconds(mPlay, 20);
		assertEquals(3, mStamina.getLeft());
		assertEquals(3, PuzzleJobsTest.storedCarrots());

		// the next step is kept across a restart: 300 s after it, one more is due 290 s later
		waitSeconds(mPlay, 300);
		mPlay.controller.pause().stop().destroy();
		mPlay = Play.home();
		mStamina = mPlay.main().getStamina();
		assertEquals(3, mStamina.getLeft());
		waitSeconds(mPlay, 300);
		assertEquals(4, mStamina.getLeft());

		// time away is made up, up to the cap
		waitSeconds(mPlay, 3600);
		// 3600 s covers six steps, yet the count stops at the cap of 5.
		mPlay.frames(2);
		assertEquals(5, mStamina.getLeft());
		assertEquals(StaminaInfo.Status.MAX, mStamina.getStatus());
		assertEquals(5, PuzzleJobsTest.storedCarrots());
	}
}

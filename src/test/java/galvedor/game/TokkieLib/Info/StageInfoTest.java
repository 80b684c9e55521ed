package galvedor.game.TokkieLib.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bradeto.engine.lib.GameInfo;
import dorvovio.game.TokkiePaid.Play;
import dorvovio.game.TokkiePaid.PuzzleJobsTest;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Main.Sound;
import galvedor.game.TokkieLib.Puzzle.Puzzle;
import galvedor.game.TokkieLib.R;

/**
 * The rules that play, results, pause and hints rest on: StageInfo's stars, records and board data, HintInfo's path, and
 * through the game the chain, no-move and time-out rules, the pause popup, the result's carrot
 * gates and the hint's carrot gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)	// popup messages are drawn into bitmaps
public class StageInfoTest {
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void starsAndRecords() {
		int[][] nStars = { { 0, 0 }, { 1, 3 }, { 20, 3 }, { 21, 2 }, { 40, 2 }, { 41, 1 }, { 60, 1 } };
		for (int[] pair : nStars)
			assertEquals("time " + pair[0], pair[1], StageInfo.getClearStar(pair[0]));

		StageInfo mStage = new StageInfo();
		assertTrue(mStage.setRecordTime(30));
		assertTrue(mStage.isClearFirst());
		mStage.resetClearFirst();
		assertFalse(mStage.setRecordTime(35));
		assertTrue(mStage.setRecordTime(12));
		assertFalse(mStage.isClearFirst());
		assertEquals(12, mStage.getRecordTime());
		assertEquals(3, mStage.getRecordStar());
	}

	@Test
	public void boardDataAndHintPath() {
		StringBuilder mData = new StringBuilder("0,2");
		for (int i = 2; i < 48; i++)
			mData.append(",0");
		StageInfo mStage = new StageInfo(1, 1, 1, mData + ",3,25,4,1234");
		// values are stored one up (0 empty), row by row, read back [col][row]
		assertEquals(-1, mStage.getPuzzleArray()[0][0]);
		assertEquals(1, mStage.getPuzzleArray()[1][0]);
		assertEquals(25, mStage.getRecordTime());
		assertEquals(4, mStage.getRecordPlay());
		assertEquals(1234, mStage.getRecordDate());
		mStage.setPuzzle("1,2,3");			// a wrong field count changes nothing
		assertEquals(25, mStage.getRecordTime());
		mStage.setPuzzle(null);
		assertNull(mStage.getPuzzleArray());
		assertEquals(0, mStage.getRecordTime());

		// "col,row" from 1, rows counted up from the bottom; a pair without a row is skipped
		HintInfo mHint = new HintInfo("3,1:4:3,2");
		assertEquals(2, mHint.getSize());
		assertEquals(2, mHint.getHint(0).getCol());
		assertEquals(5, mHint.getHint(0).getRow());
		assertEquals(4, mHint.getHint(1).getRow());
		assertFalse(new HintInfo("").isFound());
	}

	@Test
	public void chainsOfThreeOfOneColourPopAndBlocksFall() {
		PuzzleJobsTest.prepareDatabase(5, -1);
		Play mPlay = PuzzleJobsTest.enterStage(6);
		PuzzleJobsTest.waitStart(mPlay);
		// stage 6: colour 0 at (3,3), (2,4), (3,4); colour 1 at (2,5), (3,5), (4,5)
		PuzzleJobsTest.drag(mPlay, 2, 4, 2, 5, 3, 5);		// across colours
		PuzzleJobsTest.drag(mPlay, 2, 4, 3, 3, 3, 4);		// diagonal, then two
		assertEquals(6, PuzzleJobsTest.blocks(mPlay));
		PuzzleJobsTest.drag(mPlay, 2, 5, 3, 5, 2, 5, 3, 5, 4, 5);	// one step back, then on
		assertEquals(3, PuzzleJobsTest.blocks(mPlay));
		PuzzleJobsTest.drag(mPlay, 2, 5, 3, 5, 3, 4);		// colour 0 after its fall
		PuzzleJobsTest.waitResult(mPlay);
		assertTrue(PuzzleJobsTest.storedStage(6).getRecordTime() > 0);
	}

	@Test
	public void noMoveLeftAndTimeOutFail() {
		PuzzleJobsTest.prepareDatabase(29, -1);
		Play mPlay = PuzzleJobsTest.enterStage(30);
		PuzzleJobsTest.waitStart(mPlay);
		// six of colour 1: the end blasts itself and its neighbours with the six's sound, buzz and
		// quake, and leaves no chain of three
		PuzzleJobsTest.drag(mPlay, 3, 4, 4, 4, 5, 4, 6, 4, 6, 5, 5, 5);
		assertTrue(shadowOf((SoundPool) Play.field(Sound.class, mPlay.main().getSound(), "mSoundPool")).wasResourcePlayed(R.raw.efx_pop_6));
		assertEquals(150, shadowOf((Vibrator) mPlay.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue((long) Play.field(GameInfo.class, mPlay.main().getInfo(), "m_lQuakeTime") > 0);
		PuzzleJobsTest.waitResult(mPlay);
		assertTrue(PuzzleJobsTest.blocks(mPlay) > 0);
		assertEquals(0, PuzzleJobsTest.storedStage(30).getRecordTime());

		mPlay.tap(400, 355);				// RETRY, then no move at all
		PuzzleJobsTest.waitStart(mPlay);
		mPlay.frames(3600);				// 57.6 s
		assertFalse(mPlay.main().getPuzzle().isGameOver());
		PuzzleJobsTest.waitResult(mPlay);
		assertEquals(0, PuzzleJobsTest.storedStage(30).getRecordTime());
	}

	@Test
	public void pausePopupReplaysAndQuits() {
		Play mPlay = PuzzleJobsTest.enterStage(1);
		PuzzleJobsTest.skipCartoon(mPlay);
		PuzzleJobsTest.waitStart(mPlay);
		mPlay.activity.onBackPressed();
		mPlay.tap(240, 335);				// REPLAY
		assertEquals(0, Popup.getCount());
		mPlay.frames(5);
		mPlay.activity.onBackPressed();		// while the board comes back
		assertEquals(3, Popup.getTypeLast());
		mPlay.tap(560, 335);				// CANCEL
		PuzzleJobsTest.waitStart(mPlay);
		assertEquals(2, PuzzleJobsTest.storedStage(1).getRecordPlay());

		mPlay.activity.onBackPressed();
		mPlay.tap(400, 335);				// QUIT
		assertTrue(mPlay.framesUntilMode(2, 100));
		assertEquals(0, Popup.getCount());
	}

	@Test
	public void resultRetryAndNextNeedACarrot() {
		PuzzleJobsTest.prepareDatabase(2, 1);
		Play mPlay = PuzzleJobsTest.enterStage(2);
		PuzzleJobsTest.waitStart(mPlay);
		assertEquals(0, mPlay.main().getStamina().getLeft());
		PuzzleJobsTest.clearBoard(mPlay, 2);
		PuzzleJobsTest.waitResult(mPlay);
		mPlay.tap(400, 355);				// RETRY
		assertEquals(1, ShadowToast.shownToastCount());
		mPlay.tap(540, 355);				// NEXT
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(text(R.string.stage_noStaminaFound), ShadowToast.getTextOfLatestToast());
		mPlay.frames(40);
		assertTrue(mPlay.main().getPuzzle().getResult().isShowComplete());
		assertEquals(1, PuzzleJobsTest.storedStage(2).getRecordPlay());
	}

	@Test
	public void hintWithTooFewCarrotsSays33() {
		Play mPlay = PuzzleJobsTest.enterStage(1);
		PuzzleJobsTest.skipCartoon(mPlay);
		mPlay.frames(5);
		mPlay.tap(687, 125);				// the helper
		for (int i = 0; i < 200 && Popup.getCount() == 0; i++)
			mPlay.frames(1);
		mPlay.tap(320, 335);				// YES with 5 carrots: 6 needed
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(mDialog.isShowing());
		assertEquals(text(R.string.carrot_buyCarrotTitle), shadowOf(mDialog).getTitle().toString());
		assertEquals(5, mPlay.main().getStamina().getLeft());
		assertEquals(5, Popup.getTypeLast());
		mPlay.frames(40);
		mPlay.tap(480, 335);				// NO: the play starts without the hint
		PuzzleJobsTest.waitStart(mPlay);
		assertEquals(Puzzle.Hint.HIDE, mPlay.main().getPuzzle().getShowHint());
		assertEquals(4, mPlay.main().getStamina().getLeft());
	}
}

package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bradeto.engine.lib.GameObject;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Puzzle.Puzzle;

/**
 * Cartoon, puzzle, result, pause, hint and chapter clear, played from the start
 * through taps and drags on the puzzle screen. The helpers are shared with StageInfoTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)	// popup messages are drawn into bitmaps
public class PuzzleJobsTest {
	private static final int[][] DIRS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

	/** A saved game: a start installs the database, then stages 1..cleared of chapter 1 get a 10 s clear and the carrots are set if not negative. */
	public static void prepareDatabase(int cleared, int carrots) {
		new Play();
		DBAdapter mDB = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		for (int s = 1; s <= cleared; s++) {
			StageInfo mStage = mDB.getStageData(1, s);
			mStage.setRecordTime(10);
			mDB.updateStage(mStage);
		}
		if (carrots >= 0)
			mDB.updateInfo(carrots, 0);
		mDB.close();
	}

	public static StageInfo storedStage(int stage) {
		DBAdapter mDB = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		StageInfo mStage = mDB.getStageData(1, stage);
		mDB.close();
		return mStage;
	}

	public static long storedCarrots() {
		DBAdapter mDB = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		long nCount = mDB.getInfoData()[1];
		mDB.close();
		return nCount;
	}

	/** Start, GO, the first-run tutorial closed with its next button, chapter 1, the stage's door. */
	public static Play enterStage(int stage) {
		Play mPlay = Play.home();
		mPlay.frames(20);
		mPlay.tap(600, 371);
		mPlay.frames(45);
		mPlay.tap(600, 371);
		mPlay.frames(45);
		mPlay.tap(130, 245);
		mPlay.frames(45);
		for (int p = 0; p < (stage - 1) / 10; p++) {
			mPlay.tap(750, 240);
			mPlay.frames(45);
		}
		int nSlot = (stage - 1) % 10;
		mPlay.tap(132 + 134 * (nSlot % 5), 170 + 180 * (nSlot / 5));
		assertTrue(mPlay.framesUntilMode(stage == 1 ? 3 : 4, 200));
		return mPlay;
	}

	/** Stage 1's cartoon left with its next button on the last page. */
	public static void skipCartoon(Play play) {
		play.frames(30);
		for (int i = 0; i < 4; i++) {
			play.tap(720, 430);
			play.frames(35);
		}
		assertTrue(play.framesUntilMode(4, 100));
	}

	/** Frames until the countdown has ended and the clock runs. */
	public static void waitStart(Play play) {
		for (int i = 0; i < 600 && !play.main().getPuzzle().isStart(); i++)
			play.frames(1);
		assertTrue(play.main().getPuzzle().isStart());
	}

	/** Frames until the result panel has slid in. */
	public static void waitResult(Play play) {
		for (int i = 0; i < 600 && !(play.main().getPuzzle().getResult() != null
				&& play.main().getPuzzle().getResult().isShowComplete()); i++)
			play.frames(1);
		assertTrue(play.main().getPuzzle().isGameOver());
		play.frames(40);
	}

	/** Blocks left on the board (the board has no other reader). */
	public static int blocks(Play play) {
		int nCount = 0;
		for (GameObject[] column : (GameObject[][]) Play.field(Puzzle.class, play.main().getPuzzle(), "mObjBlocks"))
			for (GameObject block : column)
				nCount += block != null ? 1 : 0;
		return nCount;
	}

	/** A drag through the cells {col, row, col, row, ...}, then time for the pop and the fall. */
	public static void drag(Play play, int... cells) {
		for (int i = 0; i < cells.length; i += 2) {
			play.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100 + 68 * cells[i], 100 + 68 * cells[i + 1]);
			play.frames(1);
		}
		play.touch(MotionEvent.ACTION_UP, 100 + 68 * cells[cells.length - 2], 100 + 68 * cells[cells.length - 1]);
		play.frames(100);
	}

	/** Clears the stage's board with chains of three found on the game's own board data. */
	public static void clearBoard(Play play, int stage) {
		List<int[]> mChains = solve(play.main().getChapter(1).getStage(stage).getPuzzleArray());
		assertNotNull(mChains);
		for (int[] chain : mChains)
			drag(play, chain);
	}

	/** Chains of three {c0, r0, c1, r1, c2, r2} that empty board[col][row] (-1 empty), blocks falling into the gaps. */
	private static List<int[]> solve(int[][] board) {
		boolean bEmpty = true;
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 6; r++) {
				if (board[c][r] < 0)
					continue;
				bEmpty = false;
				for (int[] d1 : DIRS)
					for (int[] d2 : DIRS) {
						int c1 = c + d1[0], r1 = r + d1[1], c2 = c1 + d2[0], r2 = r1 + d2[1];
						if ((c2 == c && r2 == r) || !same(board, c1, r1, board[c][r]) || !same(board, c2, r2, board[c][r]))
							continue;
						int[] chain = { c, r, c1, r1, c2, r2 };
						List<int[]> mRest = solve(pop(board, chain));
						if (mRest != null) {
							mRest.add(0, chain);
							return mRest;
						}
					}
			}
		return bEmpty ? new ArrayList<int[]>() : null;
	}

	private static boolean same(int[][] board, int c, int r, int colour) {
		return c >= 0 && c < 8 && r >= 0 && r < 6 && board[c][r] == colour;
	}

	private static int[][] pop(int[][] board, int[] chain) {
		int[][] nBoard = new int[8][];
		for (int c = 0; c < 8; c++)
			nBoard[c] = board[c].clone();
		for (int i = 0; i < chain.length; i += 2)
			nBoard[chain[i]][chain[i + 1]] = -1;
		for (int c = 0; c < 8; c++)
			for (int r = 5, nTo = 5; r >= 0; r--)
				if (nBoard[c][r] >= 0) {
					int v = nBoard[c][r];
					nBoard[c][r] = -1;
					nBoard[c][nTo--] = v;
				}
		return nBoard;
	}

	@Test
	public void cartoonPagesThenPuzzle() {
		Play mPlay = enterStage(1);
		mPlay.frames(30);
		for (int i = 0; i < 3; i++) {		// pages 1 to 4
			mPlay.tap(720, 430);
			mPlay.frames(35);
		}
		mPlay.tap(80, 430);				// back to page 3
		mPlay.frames(35);
		mPlay.tap(720, 430);				// page 4 again
		mPlay.frames(60);
		assertEquals(3, mPlay.main().getMode());
		mPlay.tap(720, 430);				// past the last page
		assertTrue(mPlay.framesUntilMode(4, 100));
		waitStart(mPlay);
	}

	@Test
	public void clearingTheBoardRecordsTheClear() {
		Play mPlay = enterStage(1);
		skipCartoon(mPlay);
		waitStart(mPlay);
		assertEquals(4, storedCarrots());
		clearBoard(mPlay, 1);
		waitResult(mPlay);

		StageInfo mStored = storedStage(1);
		assertTrue(mStored.getRecordTime() > 0 && mStored.getRecordTime() < 20);
		assertEquals(1, mStored.getRecordPlay());
		assertEquals(StageInfo.getClearStar(mStored.getRecordTime()), mStored.getRecordStar());
		// the first clear gives back the carrot the play took, and it is saved
		assertEquals(5, mPlay.main().getStamina().getLeft());
		assertEquals(5, storedCarrots());
		assertEquals(3, mPlay.main().getChapter(1).getStageLock());
	}

	@Test
	public void resultNextQuitAndRetry() {
		prepareDatabase(10, -1);
		Play mPlay = enterStage(11);
		waitStart(mPlay);
		clearBoard(mPlay, 11);
		waitResult(mPlay);
		Object mResult = mPlay.main().getPuzzle().getResult();
		assertEquals(storedStage(11).getRecordTime(), Play.field(mResult.getClass(), mResult, "m_nClearTime"));
		assertEquals(storedStage(11).getRecordStar(), Play.field(mResult.getClass(), mResult, "m_nClearStar"));
		mPlay.tap(0, 0);					// where END lies till first drawn: hidden, so nothing
		assertEquals(4, mPlay.main().getMode());

		mPlay.tap(540, 355);				// NEXT: stage 12
		waitStart(mPlay);
		assertEquals(1, storedStage(12).getRecordPlay());
		clearBoard(mPlay, 12);
		waitResult(mPlay);
		mPlay.tap(400, 355);				// RETRY
		waitStart(mPlay);
		assertEquals(2, storedStage(12).getRecordPlay());
		clearBoard(mPlay, 12);
		waitResult(mPlay);

		mPlay.tap(260, 355);				// HOME: the stage page holding stage 12
		assertTrue(mPlay.framesUntilMode(2, 200));
		mPlay.frames(60);
		mPlay.tap(266, 170);				// second door of that page
		assertTrue(mPlay.framesUntilMode(4, 200));
		waitStart(mPlay);
		assertEquals(3, storedStage(12).getRecordPlay());
	}

	@Test
	public void pauseStopsTheClock() {
		Play mPlay = enterStage(1);
		skipCartoon(mPlay);
		mPlay.activity.onBackPressed();		// while the board fades in
		assertEquals(3, Popup.getTypeLast());
		mPlay.frames(300);
		assertFalse(mPlay.main().getPuzzle().isStart());
		assertEquals(5, storedCarrots());
		mPlay.tap(560, 335);				// CANCEL: the whole countdown from 3, then one carrot
		mPlay.frames(170);
		assertFalse(mPlay.main().getPuzzle().isStart());
		waitStart(mPlay);
		assertEquals(4, storedCarrots());
		mPlay.activity.onBackPressed();
		assertEquals(3, Popup.getTypeLast());
		mPlay.activity.onBackPressed();		// Back again closes it
		assertEquals(0, Popup.getCount());
		assertFalse(mPlay.main().getPuzzle().isPause());

		mPlay.controller.pause();			// leaving the app
		mPlay.controller.resume();
		assertEquals(3, Popup.getTypeLast());
		assertTrue(mPlay.main().getPuzzle().isPause());
		mPlay.frames(1500);				// 24 s paused
		mPlay.tap(560, 335);				// CANCEL
		assertEquals(0, Popup.getCount());
		clearBoard(mPlay, 1);
		waitResult(mPlay);
		assertTrue(storedStage(1).getRecordTime() < 20);
	}

	@Test
	public void hintFromTheThirdPlay() {
		prepareDatabase(0, 10);
		Play mPlay = enterStage(1);
		skipCartoon(mPlay);
		for (int nPlay = 1; nPlay < 3; nPlay++) {
			waitStart(mPlay);
			clearBoard(mPlay, 1);
			waitResult(mPlay);
			mPlay.tap(400, 355);			// RETRY
			mPlay.frames(60);
		}
		assertEquals(9, mPlay.main().getStamina().getLeft());
		mPlay.tap(687, 125);				// the helper, during the countdown
		assertEquals(Puzzle.Hint.MAGICWAND, mPlay.main().getPuzzle().getShowHint());
		for (int i = 0; i < 200 && Popup.getCount() == 0; i++)
			mPlay.frames(1);
		assertEquals(5, Popup.getTypeLast());
		mPlay.tap(320, 335);				// YES: 5 carrots
		assertEquals(4, mPlay.main().getStamina().getLeft());
		assertEquals(Puzzle.Hint.SHOW, mPlay.main().getPuzzle().getShowHint());
		mPlay.frames(10);					// the path's first cell, "3,1", is pressed
		GameObject[][] mBlocks = (GameObject[][]) Play.field(Puzzle.class, mPlay.main().getPuzzle(), "mObjBlocks");
		assertEquals(1, mBlocks[2][5].attack);
		waitStart(mPlay);					// and let go again: nothing pops
		assertEquals(6, blocks(mPlay));
		assertEquals(3, mPlay.main().getStamina().getLeft());
	}

	@Test
	public void lastStageClearShowsChapterClear() {
		prepareDatabase(29, -1);
		Play mPlay = enterStage(30);
		waitStart(mPlay);
		clearBoard(mPlay, 30);
		waitResult(mPlay);
		mPlay.tap(0, 0);					// where QUIT lies till first drawn: hidden, so nothing
		assertEquals(4, mPlay.main().getMode());
		mPlay.tap(330, 355);				// END
		assertTrue(mPlay.framesUntilMode(5, 200));
		mPlay.frames(40);
		mPlay.tap(400, 360);				// OK
		assertTrue(mPlay.framesUntilMode(2, 200));

		mPlay.frames(60);
		mPlay.tap(668, 350);				// stage 30 again: a later clear goes straight home
		assertTrue(mPlay.framesUntilMode(4, 200));
		waitStart(mPlay);
		clearBoard(mPlay, 30);
		waitResult(mPlay);
		mPlay.tap(330, 355);
		assertTrue(mPlay.framesUntilMode(2, 200));
	}
}

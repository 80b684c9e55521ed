package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Main.Sound;
import galvedor.game.TokkieLib.Mode.Home;
import galvedor.game.TokkieLib.R;

/**
 * Title to home, the tutorial, chapters, stages, options and the Back key, played from the start
 * with taps on the drawn buttons and the Back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)	// text (popup messages, the version label) is drawn into bitmaps
public class HomeJobsTest {



	/** A tap, then time for slides to finish and for the button's 500 ms lock to pass. */
	private static void tap(Play p, int x, int y) {
		p.tap(x, y);
		p.frames(45);
	}

	private static void back(Play p) {
		p.activity.onBackPressed();
		p.frames(45);
	}

	private static int sub(Play p) {
		return p.main().getHome().getSubMode();
	}

	/** The first-run tutorial's NEXT, twice. */
	private static void closeTutorial(Play p) {
		tap(p, 600, 371);
		tap(p, 600, 371);
		assertEquals(Home.Mode.CHAPTER, sub(p));
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A saved game: a start installs the database, then the records are written as play would. */
	private static void saved(Consumer<DBAdapter> records) {
		new Play();
		DBAdapter mDB = new DBAdapter(RuntimeEnvironment.getApplication());
		mDB.open();
		records.accept(mDB);
		mDB.close();
	}

	private static void clearChapter(DBAdapter db, int chapter, int seconds) {
		for (int i = 1; i <= 30; i++) {
			StageInfo mStage = db.getStageData(chapter, i);
			mStage.setRecordTime(seconds);
			db.updateStage(mStage);
		}
	}

	@Test
	public void goLeavesTitleForHomeWithFiveCarrotsAndTheFirstTutorial() {
		Play p = Play.home();
		assertEquals(1.0f, p.main().getInfo().Fade, 0.001f);
		assertEquals(5, p.main().getStamina().getLeft());
		assertEquals(Home.Mode.TUTORIAL, sub(p));
		// home's sprites released: the next frame loads them again before it draws
		p.main().getHome().release();
		p.frames(1);
		assertTrue(p.main().getHome().isLoaded());
		// first time only: the next start shows the chapters
		assertEquals(Home.Mode.CHAPTER, sub(Play.home()));
	}

	@Test
	public void tutorialPagesThenClosesToChaptersOrBackToOptions() {
		Play p = Play.home();
		tap(p, 600, 371);
		assertEquals("page 2", Home.Mode.TUTORIAL, sub(p));
		tap(p, 600, 371);
		assertEquals(Home.Mode.CHAPTER, sub(p));

		tap(p, 746, 27);	// OPTION
		tap(p, 584, 273);	// TUTORIAL
		assertEquals(Home.Mode.TUTORIAL, sub(p));
		tap(p, 600, 371);
		assertEquals("starts again at page 1", Home.Mode.TUTORIAL, sub(p));
		tap(p, 600, 371);
		assertEquals(Home.Mode.OPTION, sub(p));
	}

	@Test
	public void fourChaptersFromTheDatabaseFirstOpenOthersLocked() {
		saved(db -> {
			StageInfo mStage = db.getStageData(1, 30);
			mStage.setRecordTime(15);
			db.updateStage(mStage);
		});
		Play p = Play.home();
		closeTutorial(p);
		assertEquals("chapter 1's card: stage 30's time", 15, p.main().getChapter(1).getPlayTime());
		for (int c = 1; c <= 4; c++) {
			assertEquals(30, p.main().getChapter(c).getStageCount());
			assertEquals(c > 1, p.main().getChapter(c).isLock());
		}
		tap(p, 310, 382);	// chapter 2's OPEN
		assertEquals(text(R.string.chapter_clearAllStage), ShadowToast.getTextOfLatestToast());
		tap(p, 130, 245);	// chapter 1
		assertEquals(Home.Mode.STAGE, sub(p));
	}

	@Test
	public void chapterOpensWithARewardOnceTheOneBeforeIsClearWithEnoughStars() {
		saved(db -> clearChapter(db, 1, 50));	// one star a stage: 30 of the 60 chapter 2 needs
		Play p = Play.home();
		closeTutorial(p);
		assertEquals(0, Popup.getCount());
		tap(p, 310, 382);	// chapter 2's OPEN: the one before is clear, it is locked
		assertEquals(text(R.string.chapter_isLock), ShadowToast.getTextOfLatestToast());
		tap(p, 490, 382);	// chapter 3's OPEN
		assertEquals(text(R.string.chapter_clearAllStage), ShadowToast.getTextOfLatestToast());

		saved(db -> clearChapter(db, 1, 30));	// two stars a stage: 60
		Play q = Play.home();
		assertEquals("reward popup", 1, Popup.getTypeLast());
		assertFalse(q.main().getChapter(2).isLock());
		DBAdapter mDB = new DBAdapter(q.activity);
		mDB.open();
		assertFalse("kept", mDB.getChapterData(2).isLock());
		mDB.close();
		tap(q, 400, 335);	// its OK
		assertEquals(0, Popup.getCount());
		tap(q, 310, 245);	// chapter 2
		assertEquals(Home.Mode.STAGE, sub(q));
	}

	@Test
	public void stagesPageByTenLockedGiveAToastAnOpenOneStarts() {
		Play p = Play.home();
		closeTutorial(p);
		tap(p, 130, 245);	// chapter 1
		tap(p, 73, 436);	// BACK
		assertEquals(Home.Mode.CHAPTER, sub(p));
		tap(p, 130, 245);
		tap(p, 750, 240);	// NEXT: stages 11-20
		tap(p, 132, 170);	// stage 11
		assertEquals(text(R.string.stage_isLock), ShadowToast.getTextOfLatestToast());
		assertEquals(2, p.main().getMode());
		tap(p, 50, 240);	// PREV
		p.tap(132, 170);	// stage 1: home fades out first
		p.frames(5);
		assertEquals(2, p.main().getMode());
		assertTrue(p.main().getInfo().Fade < 0.8f);
		assertTrue(p.framesUntilMode(3, 30));	// then chapter 1 stage 1 starts with its cartoon
	}

	@Test
	public void stageWithoutCarrotsGivesItsToastAndHomeStays() {
		saved(db -> db.updateInfo(0, System.currentTimeMillis()));
		Play p = Play.home();
		closeTutorial(p);
		assertEquals(0, p.main().getStamina().getLeft());
		tap(p, 130, 245);
		tap(p, 132, 170);	// stage 1
		assertEquals(text(R.string.stage_noStaminaFound), ShadowToast.getTextOfLatestToast());
		assertEquals(2, p.main().getMode());
		assertEquals(1.0f, p.main().getInfo().Fade, 0.001f);
	}

	@Test
	public void optionsAreKeptAndObeyedWithVersionAndGooglePlusButtons() {
		Play p = Play.home();
		closeTutorial(p);
		Vibrator mVibrator = (Vibrator) p.activity.getSystemService(Context.VIBRATOR_SERVICE);
		p.tap(746, 27);		// OPTION
		assertTrue(shadowOf(soundPool(p)).wasResourcePlayed(R.raw.efx_click));
		assertTrue(shadowOf(mVibrator).isVibrating());
		p.frames(45);
		tap(p, 420, 140);	// sound OFF
		tap(p, 420, 205);	// music OFF
		assertFalse(p.main().getMusic().isPlaying());
		tap(p, 420, 270);	// vibration OFF

		// the next start: no title music, and GO neither clicks nor buzzes
		Play q = new Play();
		assertTrue(q.framesUntilMode(1, 400));
		q.frames(25);
		assertFalse(q.main().getMusic().isPlaying());
		q.tap(400, 380);
		assertFalse(shadowOf(soundPool(q)).wasResourcePlayed(R.raw.efx_click));
		assertFalse(shadowOf(mVibrator).isVibrating());
		assertTrue(q.framesUntilMode(2, 40));
		q.frames(25);
		tap(q, 746, 27);	// OPTION
		assertTrue("version label", q.main().getFont().getWidth(20, "Ver 1.0") > 0);
		tap(q, 330, 205);	// music ON
		assertTrue(q.main().getMusic().isPlaying());

		tap(q, 585, 79);	// the device platform's LOGIN (41), then in its place LOGOUT (42) asks first
		assertTrue(PlatformInfo.getFirst().isLogin());
		tap(q, 585, 79);
		assertEquals(text(R.string.facebook_logout),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		tap(q, 584, 143);	// Google+ sign-in (43)
		assertTrue(PlatformInfo.getSecond().isLogin());
		tap(q, 584, 208);	// sign-out (44) asks first
		assertEquals(text(R.string.googlePlus_signout),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static SoundPool soundPool(Play p) {
		return (SoundPool) Play.field(Sound.class, p.main().getSound(), "mSoundPool");
	}

	@Test
	public void backStepsBackClosesAPopupAndQuitsFromTheChapters() {
		Play p = Play.home();
		back(p);	// the first tutorial
		assertEquals(Home.Mode.CHAPTER, sub(p));
		tap(p, 130, 245);
		back(p);
		assertEquals(Home.Mode.CHAPTER, sub(p));
		tap(p, 746, 27);
		back(p);
		assertEquals(Home.Mode.CHAPTER, sub(p));

		back(p);
		assertEquals("quit popup", 2, Popup.getTypeLast());
		back(p);
		assertEquals(0, Popup.getCount());

		// the licence check finished the activity at the start; only 85 may finish it now
		shadowOf(p.activity).resetIsFinishing();
		back(p);
		tap(p, 480, 335);	// NO
		assertEquals(0, Popup.getCount());
		assertFalse(p.activity.isFinishing());
		back(p);
		p.tap(320, 335);	// YES
		assertEquals(0, Popup.getCount());
		assertTrue(p.activity.isFinishing());
	}
}

/*
 * Checks DBAdapter in three stages. On first run, building Play copies the bundled database,
 * giving four chapters of 30 stages with only chapter 1 unlocked. For the upgrade, the recordHint
 * column is dropped through raw SQLite so the file looks older, and the next Play start must add
 * the column back, keep the stage's records and fill in the hints. Finally, info, chapter and
 * stage rows are written and read back, including a raw edit that leaves a chapter locked.
 */
package galvedor.game.TokkieLib.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dorvovio.game.TokkiePaid.Play;
import galvedor.game.TokkieLib.Info.StageInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DBAdapterTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunCopiesTheBundledDatabase() {
		// Before any Play exists the application has no database file; the Play constructor is
		// what creates it.
		assertFalse(DBAdapter.checkDatabase(mContext));
		Play mPlay = new Play();
		assertTrue(DBAdapter.checkDatabase(mContext));
		for (int i = 1; i <= 4; i++) {
			assertEquals(30, mPlay.main().getChapter(i).getStageCount());
			assertEquals(i > 1, mPlay.main().getChapter(i).isLock());
		}
		DBAdapter mDB = new DBAdapter(mContext).open();
		assertEquals(5, mDB.getInfoData()[1]);
		assertEquals(600, mDB.getInfoData()[0]);
		StageInfo mStage = mDB.getStageData(1, 1);
		// The board array is indexed [col][row], so its first dimension equals BOARD_COLS.
		assertEquals(StageInfo.BOARD_COLS, mStage.getPuzzleArray().length);
		assertTrue(mStage.getPuzzleHint().getString().length() > 0);
		mDB.close();
	}

	@Test
	public void olderDatabaseGetsTheHintColumnAndKeepsItsRecords() {
		DBAdapter.copyDatabase(mContext);
		DBAdapter mDB = new DBAdapter(mContext).open();
		StageInfo mStage = mDB.getStageData(1, 2);
		mStage.setRecordTime(15);
		mStage.addRecordPlay();
		assertTrue(mDB.updateStage(mStage.getDbIdx(), mStage));
		mDB.close();
		// Dropping the column through plain SQLite makes the file look like an older database that
		// never had it.
		SQLiteDatabase mOld = SQLiteDatabase.openDatabase(DBAdapter.getDatabasePath(mContext), null, SQLiteDatabase.OPEN_READWRITE);
		mOld.execSQL("ALTER TABLE stage DROP COLUMN recordHint");
		mOld.close();
		assertFalse(DBAdapter.checkColumn(mContext, "stage", "recordHint"));

		// Building Play runs the upgrade that adds the column back.
		new Play();

		assertTrue(DBAdapter.checkColumn(mContext, "stage", "recordHint"));
		// The upgrade must not leave its temp.db behind.
		assertFalse(new File(DBAdapter.getDatabasePath(mContext, "temp.db")).exists());
		mDB = new DBAdapter(mContext).open();
		StageInfo mFilled = mDB.getStageData(1, 2);
		assertEquals(15, mFilled.getRecordTime());
		assertEquals(1, mFilled.getRecordPlay());
		// The hint is "col,row" pairs joined by ":", so this stage's hint has three steps.
		assertEquals(3, mFilled.getPuzzleHint().getString().split(":").length);
		// The last stage of the last chapter also has a hint, so filling reaches the end of the
		// table.
		assertNotNull(mDB.getStageData(4, 30).getPuzzleHint().getString());
		mDB.close();
	}

	@Test
	public void rowsAreWrittenEncryptedAndReadBack() {
		DBAdapter.copyDatabase(mContext);
		DBAdapter mDB = new DBAdapter(mContext).open();

		assertTrue(mDB.updateInfo(3, 1234L));
		assertEquals(3, mDB.getInfoData()[1]);
		assertEquals(1234L, mDB.getInfoData()[2]);

		assertTrue(mDB.getChapterData(2).isLock());
		assertTrue(mDB.updateChapter(2, "ClearReward"));
		assertFalse(mDB.getChapterData(2).isLock());
		// a date changed without its encrypted unlock string leaves the chapter locked
		SQLiteDatabase mRaw = SQLiteDatabase.openDatabase(DBAdapter.getDatabasePath(mContext), null, SQLiteDatabase.OPEN_READWRITE);
		mRaw.execSQL("UPDATE chapter SET date = date + 1 WHERE chapter = 2");
		mRaw.close();
		assertTrue(mDB.getChapterData(2).isLock());
		// There is no chapter 9, so no row is updated and the call returns false.
		assertFalse(mDB.updateChapter(9, "ClearReward"));

		StageInfo mStage = mDB.getStageData(2, 5);
		String strBoard = mStage.getPuzzle();
		// True because the stored time was 0 and 25 is the new record.
		assertTrue(mStage.setRecordTime(25));
		assertTrue(mDB.updateStage(mStage));
		StageInfo mRead = mDB.getStageData(2, 5);
		assertEquals(25, mRead.getRecordTime());
		// With one-digit cells, the 48 cells and their commas take 95 characters. The record
		// fields after them changed with the new time, so only the board part is compared.
		assertEquals(strBoard.substring(0, 95), mRead.getPuzzle().substring(0, 95));
		assertEquals(mStage.getPuzzleHintString(), mRead.getPuzzleHintString());
		mDB.close();
	}
}

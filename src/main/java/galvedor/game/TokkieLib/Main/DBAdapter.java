/*
 * Stores the game's local SQLite save data: invite counts per user, one stamina row, chapter
 * unlock rows and per-stage records. Static helpers work on the database file itself, covering
 * existence checks, copying the bundled asset, backup, delete and column checks. An instance
 * opened with open() runs queries on one named file until close() is called. Stamina, chapter and
 * stage values are written twice, once in plain columns and once as an Encryption.AESEncrypt
 * string, and reads rely on the decrypted copy. DatabaseHelper builds the four tables and seed
 * rows on first open, and checkColumnHint adds the stage hint column to older files and fills it
 * from the bundled database.
 */
package galvedor.game.TokkieLib.Main;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import galvedor.common.Tools.Encryption;
import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.StageInfo;

public class DBAdapter
{
	protected static final String DEBUG_TAG = "*** DBAdapter ***";
	/**
	 * Gates every debug log and stack trace print in this class except the per-stage success line
	 * in checkColumnHint, which always logs.
	 */
	protected static boolean m_bFlagLog = false;
	/**
	 * When false, DatabaseHelper.onCreate builds nothing, so a new file has no tables and init()
	 * only drops them.
	 */
	protected static boolean m_bCreateDB = true;

	/**
	 * Used both as the on-device file name and as the asset name that copyDatabase reads, whatever
	 * destination name it is given.
	 */
	private static final String DB_NAME = "tokkie.db";
	/**
	 * Passed to SQLiteOpenHelper; because onUpgrade is empty, raising this number would not change
	 * existing tables.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Column names for the per-user invite counter; each DATA_ constant is the cursor index of
	 * that column in the projection used by getInviteCursor, so the two lists must keep the same
	 * order.
	 */
	class Invite
	{
		public static final String TABLE = "Invite";
		public static final String FIELD_ID = BaseColumns._ID;
		public static final String FIELD_USER_ID = "user_id";
		public static final String FIELD_COUNT = "count";
		public static final String FIELD_DATE = "date";
		public static final String FIELD_DATA1 = "data1";
		public static final String FIELD_DATA2 = "data2";

		public static final int DATA_ID = 0;
		public static final int DATA_USER_ID = 1;
		public static final int DATA_COUNT = 2;
		public static final int DATA_DATE = 3;
		public static final int DATA_DATA1 = 4;
		public static final int DATA_DATA2 = 5;
	}

	/**
	 * Holds a single row, which is seeded in onCreate and rewritten by updateInfo without a WHERE
	 * clause; DATA_ indexes match the projection order in getInfoData.
	 */
	class Stamina
	{
		public static final String TABLE = "stamina";
		public static final String FIELD_ID = BaseColumns._ID;
		public static final String FIELD_COUNT = "count";
		public static final String FIELD_DATA1 = "data1";
		public static final String FIELD_DATA2 = "data2";
		public static final String FIELD_DATA3 = "data3";
		public static final String FIELD_DATA4 = "data4";

		public static final int DATA_ID = 0;
		public static final int DATA_COUNT = 1;
		public static final int DATA_DATA1 = 2;
		public static final int DATA_DATA2 = 3;
		public static final int DATA_DATA3 = 4;
		public static final int DATA_DATA4 = 5;
	}

	/**
	 * One row per chapter number; the column behind FIELD_INDEX is named "chapter", and DATA_
	 * indexes follow the projection order in getChapterData.
	 */
	class Chapter
	{
		public static final String TABLE = "chapter";
		public static final String FIELD_ID = BaseColumns._ID;
		public static final String FIELD_INDEX = "chapter";
		public static final String FIELD_DATE = "date";
		public static final String FIELD_TAX = "tax";
		public static final String FIELD_DATA1 = "data1";
		public static final String FIELD_DATA2 = "data2";
		public static final String FIELD_DATA3 = "data3";

		public static final int DATA_ID = 0;
		public static final int DATA_INDEX = 1;
		public static final int DATA_DATE = 2;
		public static final int DATA_TAX = 3;
		public static final int DATA_DATA1 = 4;
		public static final int DATA_DATA2 = 5;
		public static final int DATA_DATA3 = 6;
	}

	/**
	 * DATA_INDEX reads the FIELD_STAGE column, and DATA_HINT is 10 because the hint is the last
	 * column in every stage projection and in the table itself.
	 */
	public class Stage
	{
		public static final String TABLE = "stage";
		public static final String FIELD_ID = BaseColumns._ID;
		public static final String FIELD_CHAPTER = "chapter";
		public static final String FIELD_STAGE = "stage";
		public static final String FIELD_PUZZLE = "puzzle";
		public static final String FIELD_STAR = "recordStar";
		public static final String FIELD_RECORD = "recordTime";
		public static final String FIELD_COUNT = "recordPlay";
		public static final String FIELD_DATE = "recordDate";
		public static final String FIELD_HINT = "recordHint";
		public static final String FIELD_DATA1 = "data1";
		public static final String FIELD_DATA2 = "data2";

		public static final int DATA_ID = 0;
		public static final int DATA_CHAPTER = 1;
		public static final int DATA_INDEX = 2;
		public static final int DATA_PUZZLE = 3;
		public static final int DATA_STAR = 4;
		public static final int DATA_RECORD = 5;
		public static final int DATA_COUNT = 6;
		public static final int DATA_DATE = 7;
		public static final int DATA_DATA1 = 8;
		public static final int DATA_DATA2 = 9;
		public static final int DATA_HINT = 10;
	}

	public static String getDatabaseName()
	{
		return DB_NAME;
	}

	/**
	 * Resolves the main save file; Context.getDatabasePath gives the app's database directory path
	 * for the name.
	 */
	public static String getDatabasePath(Context mContext)
	{
		return getDatabasePath(mContext, getDatabaseName());
	}

	public static String getDatabasePath(Context mContext, String strDbName)
	{
		return mContext.getDatabasePath(strDbName).toString();
	}

	/**
	 * Only checks that the main file exists on disk; it does not open the file or look at its
	 * tables.
	 */
	public static boolean checkDatabase(Context mContext)
	{
		File mFile = new File(getDatabasePath(mContext));

		return mFile.exists();
	}

	// Adds the hint column to an older database and fills it from a fresh copy of the bundled database
	public static void checkColumnHint(Context mContext)
	{
		// checkColumn opens the main file through DatabaseHelper, so a missing file is first
		// created by onCreate with the hint column already present, and the migration is then
		// skipped.
		if(!checkColumn(mContext, DBAdapter.Stage.TABLE, DBAdapter.Stage.FIELD_HINT))
		{
			// Scratch copy of the bundled database; its stage rows supply the hint values and it
			// is deleted again below.
			String strTempDB = "temp.db";

			// A failed copy skips the whole migration and leaves the hint column absent, so the
			// next call tries again.
			if(copyDatabase(mContext, strTempDB))
			{
				if(m_bFlagLog)
					Log.i(DEBUG_TAG, "checkColumnHint .. copy success : " + strTempDB);

				// The column is added to the main file before any row is written, because
				// updateStage sets FIELD_HINT and would fail on a table without it.
				if(addColumn(mContext, DBAdapter.Stage.TABLE, DBAdapter.Stage.FIELD_HINT, "TEXT"))
				{
					if(m_bFlagLog)
						Log.i(DEBUG_TAG, "checkColumnHint .. recordHint column add success");

					DBAdapter mDestDB = new DBAdapter(mContext);
					// A second adapter on the temp file; both adapters stay open together while
					// rows are copied across.
					DBAdapter mTempDB = new DBAdapter(mContext, strTempDB);

					if(mTempDB.open() != null)
					{
						if(mDestDB.open()!=null)
						{
							// Walks every stage row of the bundled copy; getStageCursorFirst
							// already positions it, and the moveToFirst call below repeats that.
							Cursor mCursor = mTempDB.getStageCursorFirst();
							if(mCursor != null)
							{
								mCursor.moveToFirst();

								while(!mCursor.isAfterLast())
								{
									if(m_bFlagLog)
									{
										Log.i(DEBUG_TAG, "ID : " + mCursor.getInt(DBAdapter.Stage.DATA_ID));
										Log.i(DEBUG_TAG, "CHAPTER : " + mCursor.getInt(DBAdapter.Stage.DATA_CHAPTER));
										Log.i(DEBUG_TAG, "INDEX : " + mCursor.getInt(DBAdapter.Stage.DATA_INDEX));

										try
										{
											Log.i(DEBUG_TAG, "HINT : " + Encryption.AESDecrypt(mCursor.getString(DBAdapter.Stage.DATA_HINT)));
											Log.i(DEBUG_TAG, "PUZZLE : " + Encryption.AESDecrypt(mCursor.getString(DBAdapter.Stage.DATA_PUZZLE)));
											Log.i(DEBUG_TAG, "DATA1 : " + Encryption.AESDecrypt(mCursor.getString(DBAdapter.Stage.DATA_DATA1)));
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}

									// Rows are matched by _ID, so the migration assumes a stage
									// keeps the same row id in the bundled copy and in the
									// player's file.
									int nStageIndex = mCursor.getInt(DBAdapter.Stage.DATA_ID);

									try
									{
										String strHintData = Encryption.AESDecrypt(mCursor.getString(DBAdapter.Stage.DATA_HINT));

										// A missing row in the player's file gives null here, and
										// the resulting exception is caught below so the loop goes
										// on with the next row.
										StageInfo mStage = mDestDB.getStageData(nStageIndex);

										mStage.setPuzzleHint(strHintData);

										// updateStage rewrites the record columns from the loaded
										// StageInfo along with the hint, so the player's progress
										// values are written back as they were read.
										if(mDestDB.updateStage(mStage))
											Log.i(DEBUG_TAG, "checkColumnHint .. " + nStageIndex + " stage hint DestDB update success !!");
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									mCursor.moveToNext();
								}

								mCursor.close();
							}

							mDestDB.close();
						}

						mTempDB.close();
					}
				}

				// Runs whether or not the column add succeeded, so temp.db is removed after every
				// successful copy.
				if(removeDatabase(mContext, strTempDB))
				{
					if(m_bFlagLog)
						Log.i(DEBUG_TAG, "checkColumnHint .. remove success : " + strTempDB);
				}
			}

			if(m_bFlagLog)
			{
				Log.i(DEBUG_TAG, "checkColumnHint .. strTempDB : " + strTempDB);
			}
		}
	}

	/**
	 * Returns true only when selecting the column succeeds; SQLite raises SQLiteException for an
	 * unknown column or table, and that becomes false.
	 */
	public static boolean checkColumn(Context mContext, String strTable, String strColumn)
	{
		boolean bIsFound = false;

		// Always opens the main file named by DB_NAME, whatever file other callers are working on.
		DatabaseHelper mDBHelper = new DatabaseHelper(mContext);

		if(mDBHelper != null)
		{
			SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

			if(mDB != null)
			{
				try
				{

					// The cursor is closed at once, since only whether the query compiles matters
					// here.
					mDB.query(true, strTable, new String[] {strColumn}, null, null, null, null, null, null).close();

					bIsFound = true;

					if(m_bFlagLog)
						Log.i(DEBUG_TAG, "checkColumn .. " + strColumn + " is found!!");
				}
				catch(SQLiteException e)
				{
					if(m_bFlagLog)
					{
						Log.i(DEBUG_TAG, "checkColumn .. " + strColumn + " is not found!! add now..");
						e.printStackTrace();
					}
				}
			}

			mDBHelper.close();
		}

		return bIsFound;
	}

	/**
	 * strOption is appended as the column type, e.g. "TEXT" gives "ALTER TABLE stage ADD COLUMN
	 * recordHint TEXT"; an existing column makes SQLite throw, and the method returns false.
	 */
	private static boolean addColumn(Context mContext, String strTable, String strColumn, String strOption)
	{
		boolean bIsSuccess = false;

		DatabaseHelper mDBHelper = new DatabaseHelper(mContext);

		if(mDBHelper != null)
		{
			SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

			if(mDB != null)
			{
				try
				{
					mDB.execSQL("ALTER TABLE " + strTable + " ADD COLUMN " + strColumn + " " + strOption);

					bIsSuccess = true;
				}
				catch(SQLiteException e)
				{
					if(m_bFlagLog)
					{
						Log.i(DEBUG_TAG, "addColumn .. " + strColumn + " add failed");
						e.printStackTrace();
					}
				}
			}

			mDBHelper.close();
		}

		return bIsSuccess;
	}

	public static void copyDatabase(Context mContext)
	{
		copyDatabase(mContext, getDatabaseName());
	}

	/**
	 * strDestName names only the destination file. The asset that is read is always the one named
	 * by getDatabaseName(). Any existing file with that name is deleted first, so copying under
	 * the main name replaces the player's data.
	 */
	public static boolean copyDatabase(Context mContext, String strDestName)
	{
		if(m_bFlagLog)
			Log.i(DEBUG_TAG, "copyDatabase");

		boolean isSuccess = false;

		AssetManager mAsset = mContext.getAssets();
		// Parent folder created before the copy; the target file itself comes from
		// Context.getDatabasePath.
		String strFolderPath = "/data/data/" + mContext.getPackageName() + "/databases";
		File mFolder = new File(strFolderPath); 
		File mFile = new File(getDatabasePath(mContext, strDestName));
		InputStream mIS = null;
		FileOutputStream mFOS = null;

		try
		{
			mIS = mAsset.open(getDatabaseName());
			BufferedInputStream mBIS = new BufferedInputStream(mIS);

			if(!mFolder.exists()) mFolder.mkdirs();
			// Deleting first replaces the file instead of writing over a longer old one, which
			// could otherwise leave stale bytes past the new end.
			if(mFile.exists()) mFile.delete();

			mFile.createNewFile();

			mFOS = new FileOutputStream(mFile);
			BufferedOutputStream mBOS = new BufferedOutputStream(mFOS);

			int nRead = -1;
			byte[] bBuffer = new byte[1024];

			// Copies in 1024-byte chunks and writes only nRead bytes of each, so a short final
			// read adds no stray buffer contents.
			while((nRead=mBIS.read(bBuffer, 0, 1024)) != -1)
			{
				mBOS.write(bBuffer, 0, nRead);
			}

			mBOS.flush();

			mBOS.close();
			mFOS.close();

			mBIS.close();
			mIS.close();

			isSuccess = true;
		}
		catch(IOException e)
		{
			if(m_bFlagLog)
				Log.e(DEBUG_TAG, "ErrorMessage : " + e.getMessage() );
		}
		finally
		{
			// An error part way leaves the streams open, so they are closed here as well.
			closeStream(mIS);
			closeStream(mFOS);
		}

		return isSuccess;
	}

	/**
	 * Copies the main file byte for byte to strBackupPath and returns false when no main file
	 * exists or any read or write fails.
	 */
	public static boolean backupDatabase(Context mContext, String strBackupPath)
	{
		boolean bResult = false;

		FileInputStream mIn = null;
		FileOutputStream mOut = null;

		if(checkDatabase(mContext))
		{
			try
			{
				String strFilePath = getDatabasePath(mContext);

				mIn = new FileInputStream(strFilePath);
				mOut = new FileOutputStream(strBackupPath);

				int nRead;
				byte[] bBuffer = new byte[1024];

				while((nRead = mIn.read(bBuffer)) != -1)
				{
					mOut.write(bBuffer, 0, nRead);
				}

				mIn.close();
				mOut.close();

				// Gives the backup the same modification time as the source, so the two can be
				// compared by timestamp.
				new File(strBackupPath).setLastModified(new File(strFilePath).lastModified());

				bResult = true;
			}
			catch(IOException e)
			{
				if(m_bFlagLog)
					Log.i(DEBUG_TAG, "ErrorMessage : " + e.getMessage());
			}
			finally
			{
				closeStream(mIn);
				closeStream(mOut);
			}
		}

		return bResult;
	}

	/**
	 * Swallows close errors so cleanup in finally blocks never replaces the original outcome; null
	 * streams, left from a failed open, are skipped.
	 */
	private static void closeStream(Closeable mStream)
	{
		if(mStream != null)
		{
			try { mStream.close(); } catch(IOException e) {}
		}
	}

	public static boolean removeDatabase(Context mContext)
	{
		return removeDatabase(mContext, getDatabaseName());
	}

	/**
	 * True means the file existed before delete was called; the delete call's own result is not
	 * checked.
	 */
	public static boolean removeDatabase(Context mContext, String strDbName)
	{
		boolean bResult = false;

		File mFile = new File(getDatabasePath(mContext, strDbName));

		if(mFile.exists())
		{
			mFile.delete();

			bResult = true;
		}

		return bResult;
	}

	/**
	 * Each instance is bound to one file name; the one-argument constructor uses the main DB_NAME.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context mContext)
		{
			this(mContext, DB_NAME);
		}

		public DatabaseHelper(Context mContext, String strDbName)
		{
			super(mContext, strDbName, null, DB_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this only when the file has no schema yet, for example on the
		 * first getWritableDatabase on a new file.
		 */
		@Override
		public void onCreate(SQLiteDatabase mDB)
		{

			if(m_bCreateDB)
			{

				String strQuery;

				// INVITE
				strQuery = "create table " + Invite.TABLE + " ("
						+ Invite.FIELD_ID + " integer primary key autoincrement, " 
						+ Invite.FIELD_USER_ID + " text, "
						+ Invite.FIELD_COUNT + " integer, "
						+ Invite.FIELD_DATE + " date, "
						+ Invite.FIELD_DATA1 + " text, " 
						+ Invite.FIELD_DATA2 + " text)";

				mDB.execSQL(strQuery);

				// STAMINA
				strQuery = "create table " + Stamina.TABLE + " ("
						+ Stamina.FIELD_ID + " integer primary key autoincrement, "
						+ Stamina.FIELD_COUNT + " integer, "
						+ Stamina.FIELD_DATA1 + " text, "
						+ Stamina.FIELD_DATA2 + " text, "
						+ Stamina.FIELD_DATA3 + " text, "
						+ Stamina.FIELD_DATA4 + " text)";

				mDB.execSQL(strQuery);

				// initial stamina row

				try
				{
					// Seed values: 5 stamina and 600 stored as the increment, e.g. DATA1 encrypts
					// "5,0,0" and DATA2 encrypts "600", which getInfoData later returns as [600,
					// 5, 0, 0].
					int nStaminaCount = 5;
					int nStaminaInc = 600;

					String strStaminaData = Encryption.AESEncrypt(String.format("%d,%d,%d", nStaminaCount, 0, 0));
					String strStaminaInc = Encryption.AESEncrypt(String.format("%d", nStaminaInc));

					// Values are concatenated into the SQL text, so each encrypted string is
					// wrapped in single quotes; DATA3 and DATA4 start empty.
					strQuery = "insert into " + Stamina.TABLE + " ( "
							+ Stamina.FIELD_COUNT + "," 
							+ Stamina.FIELD_DATA1 + "," 
							+ Stamina.FIELD_DATA2 + ","
							+ Stamina.FIELD_DATA3 + ","
							+ Stamina.FIELD_DATA4 + " ) "
							+ "values ( "
							+ nStaminaCount + ","
							+ "'" + strStaminaData + "',"
							+ "'" + strStaminaInc + "',"
							+ "'',"
							+ "'' )";

					mDB.execSQL(strQuery);
				}
				catch(Exception e)
				{
					// An encryption failure leaves the stamina table empty, and getInfoData then
					// returns null.
					if(m_bFlagLog) e.printStackTrace();
				}

				// CHAPTER
				strQuery = "create table " + Chapter.TABLE + " ("
						+ Chapter.FIELD_ID + " integer primary key autoincrement, "
						+ Chapter.FIELD_INDEX + " integer, "
						+ Chapter.FIELD_DATE + " date, "
						+ Chapter.FIELD_TAX + " text, "
						+ Chapter.FIELD_DATA1 + " text, "
						+ Chapter.FIELD_DATA2 + " text, "
						+ Chapter.FIELD_DATA3 + " text)";

				mDB.execSQL(strQuery);

				// initial chapter rows

				try
				{
					final int nChapterMax = 4;

					// Creates chapter rows 1 to 4; only chapter 1 gets a date and an encrypted
					// DATA1, and the others keep date 0 and an empty DATA1.
					for(int i = 1; i <= nChapterMax; i++)
					{
						long nBuyDate = 0;
						String strBuyTax = "";
						String strData1 = "";

						if(i == 1) // first chapter starts unlocked
						{
							nBuyDate = System.currentTimeMillis();
							strBuyTax = "";
							// With an empty tax, chapter 1 created at time 1000 stores the
							// encryption of "UnLock_1__1000", which getChapterData rebuilds from
							// the plain date and tax columns to match.
							strData1 = Encryption.AESEncrypt(String.format("UnLock_%d_%s_%d", i, strBuyTax, nBuyDate));
						}

						strQuery = "insert into " + Chapter.TABLE + " ( "
								+ Chapter.FIELD_INDEX + "," 
								+ Chapter.FIELD_DATE + "," 
								+ Chapter.FIELD_TAX + "," 
								+ Chapter.FIELD_DATA1 + ","
								+ Chapter.FIELD_DATA2 + ","
								+ Chapter.FIELD_DATA3 + ") "
								+ "values ( "
								+ i + ","
								+ nBuyDate + ","
								+ "'" + strBuyTax + "',"
								+ "'" + strData1 + "',"
								+ "'',"
								+ "'' )";

						mDB.execSQL(strQuery);
					}
				}
				catch(Exception e)
				{
					if(m_bFlagLog) e.printStackTrace();
				}

				// STAGE
				strQuery = "create table " + Stage.TABLE + " ("
						+ Stage.FIELD_ID + " integer primary key autoincrement, "
						+ Stage.FIELD_CHAPTER + " integer, "
						+ Stage.FIELD_STAGE + " integer, "
						+ Stage.FIELD_PUZZLE + " text, "
						+ Stage.FIELD_STAR + " integer, "
						+ Stage.FIELD_RECORD + " integer, "
						+ Stage.FIELD_COUNT + " integer, "
						+ Stage.FIELD_DATE + " date,"
						+ Stage.FIELD_DATA1 + " text, "
						+ Stage.FIELD_DATA2 + " text, "
						+ Stage.FIELD_HINT + " text)";

				mDB.execSQL(strQuery);

				// Index on the chapter column speeds up the per-chapter lookups in
				// getStageCursor(int, int) and getStageCount.
				strQuery = "CREATE INDEX index_stage ON " + Stage.TABLE + " (" + Stage.FIELD_CHAPTER + ")";

				mDB.execSQL(strQuery);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase mDB, int nOldVersion, int nNewVersion)
		{

		}

		/**
		 * Drops all four tables and rebuilds them through onCreate, which wipes every saved value
		 * and reseeds stamina and chapters.
		 */
		public void init(SQLiteDatabase mDB)
		{
			mDB.execSQL("drop table if exists " + Invite.TABLE);
			mDB.execSQL("drop table if exists " + Stamina.TABLE);
			mDB.execSQL("drop table if exists " + Chapter.TABLE);
			mDB.execSQL("drop table if exists " + Stage.TABLE);

			onCreate(mDB);
		}
	}

	// instance start
	private Context mContext;
	/**
	 * Set by open() and kept after close(), so every query method requires a prior open() on this
	 * instance.
	 */
	private SQLiteDatabase mDB;
	private DatabaseHelper mDBHelper;

	/**
	 * File this instance opens; set once in the constructor.
	 */
	private String m_strDbName = "";

	public DBAdapter(Context mCon)
	{
		this(mCon, getDatabaseName());
	}

	public DBAdapter(Context mCon, String strDbName)
	{
		mContext = mCon;
		m_strDbName = strDbName;
	}

	/**
	 * Creates a new helper on each call and returns this, or null when no Context was given;
	 * callers test for null before querying.
	 */
	public DBAdapter open() throws SQLException
	{
		DBAdapter mDBAdapter = this;
		
		if(mContext != null)
		{
			mDBHelper = new DatabaseHelper(mContext, m_strDbName);
			mDB = mDBHelper.getWritableDatabase();			
		}
		else
		{
			// No database is opened, and mDB keeps any earlier value.
			mDBAdapter = null;
		}
		
		return mDBAdapter;
	}

	/**
	 * Closing the helper also closes the database it opened, and nulling it lets close() be called
	 * twice.
	 */
	public void close()
	{
		if(mDBHelper != null)
		{
			mDBHelper.close();
			mDBHelper = null;
		}
	}

	/**
	 * Opens, wipes and rebuilds this instance's file, then closes it, so afterwards the caller
	 * must call open() again before running queries.
	 */
	public void init()
	{
		if(open() != null)
		{
			mDBHelper.init(mDB);

			close();
		}
	}

	/**
	 * Returns every invite row, or null when the query fails, for example if the table is missing;
	 * the caller closes the cursor.
	 */
	public Cursor getInviteCursor()
	{
		Cursor mCursor = null;

		try
		{
			mCursor = mDB.query(true, Invite.TABLE, new String[]
					{ Invite.FIELD_ID, 
					Invite.FIELD_USER_ID,
					Invite.FIELD_COUNT, 
					Invite.FIELD_DATE, 
					Invite.FIELD_DATA1,
					Invite.FIELD_DATA2 }, null, null, null, null, null, null);
		}
		catch(SQLiteException e)
		{
			mCursor = null;
			if(m_bFlagLog) e.printStackTrace();
		}

		return mCursor;
	}

	/**
	 * The user id is bound as a parameter, so any text can be passed without quoting.
	 */
	public Cursor getInviteCursor(String strUserID)
	{
		Cursor mCursor = null;

		try
		{

			mCursor = mDB.query(true, Invite.TABLE, new String[]
					{ Invite.FIELD_ID, 
					Invite.FIELD_USER_ID,
					Invite.FIELD_COUNT, 
					Invite.FIELD_DATE, 
					Invite.FIELD_DATA1,
					Invite.FIELD_DATA2 }, Invite.FIELD_USER_ID + "=?", strUserID == null ? null : new String[] { strUserID }, null, null, null, null);
		}
		catch(SQLiteException e)
		{
			mCursor = null;
			if(m_bFlagLog) e.printStackTrace();
		}

		return mCursor;
	}

	/**
	 * Reads first and then either increments count for the existing row or inserts a new row with
	 * count 1 and the current time in the date column.
	 */
	public void updateInvite(String strUserID)
	{
		Cursor mCursor = getInviteCursor(strUserID);

		if(mCursor != null)
		{
			mCursor.moveToFirst();

			if(!mCursor.isAfterLast())
			{
				// The increment happens inside SQL, so the count already in the row is not read
				// into Java first.
				mDB.execSQL(String.format("UPDATE %s SET %s = %s + 1 WHERE %s = ?", 
						Invite.TABLE, 
						Invite.FIELD_COUNT, 
						Invite.FIELD_COUNT, 
						Invite.FIELD_USER_ID), 
						new Object[] { strUserID });
			}
			else
			{
				// The count and timestamp are formatted into the SQL text, and only the user id is
				// bound.
				mDB.execSQL(String.format("INSERT INTO %s ( %s, %s, %s ) VALUES ( ?, %d, %s )", 
						Invite.TABLE, 
						Invite.FIELD_USER_ID, 
						Invite.FIELD_COUNT, 
						Invite.FIELD_DATE, 
						1, 
						System.currentTimeMillis()), 
						new Object[] { strUserID });
			}

			mCursor.close();
		}
	}

	/**
	 * Returns 0 both when the user has no row and when the query fails.
	 */
	public int getInviteCount(String strUserID)
	{
		int nCount = 0;

		Cursor mCursor = getInviteCursor(strUserID);

		if(mCursor != null)
		{
			mCursor.moveToFirst();

			if(!mCursor.isAfterLast())
			{
				nCount = mCursor.getInt(Invite.DATA_COUNT);
			}

			mCursor.close();
		}

		return nCount;
	}

	/**
	 * Deletes every row, so all users' counts return to 0 as read by getInviteCount.
	 */
	public void resetInviteCount()
	{
		mDB.execSQL(String.format("DELETE FROM %s", Invite.TABLE));
	}

	/**
	 * Writes the plain count and an encrypted "count,time,now" string to every stamina row, e.g.
	 * count 3 and time 120 give "3,120,<current millis>"; false means encryption failed or no row
	 * was updated.
	 */
	public boolean updateInfo(int nCount, long nTime)
	{
		boolean isSuccess = true;

		String strStaminaData = null;

		try
		{
			strStaminaData = Encryption.AESEncrypt( String.format("%d,%d,%d", nCount, nTime, System.currentTimeMillis()));
		}
		catch(Exception e)
		{
			isSuccess = false;
			if(m_bFlagLog) e.printStackTrace();

			return isSuccess;
		}

		ContentValues mValue = new ContentValues();
		mValue.put(Stamina.FIELD_COUNT, nCount);
		mValue.put(Stamina.FIELD_DATA1, strStaminaData);

		try
		{
			// A null WHERE clause updates all rows; with the single seeded row that means that one
			// row.
			if(mDB.update(Stamina.TABLE, mValue, null, null) <= 0)
			{
				isSuccess = false;
			}
		}
		catch(SQLiteException e)
		{
			isSuccess = false;
			if(m_bFlagLog) e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Returns [increment, count, time, saved-at] from the decrypted DATA2 and DATA1 of the first
	 * stamina row, or null when the table is empty, unreadable or unparsable.
	 */
	public long[] getInfoData()
	{
		long[] nInfos = null;
		Cursor mCursor = null;

		try
		{
			mCursor = mDB.query(true, Stamina.TABLE, new String[]
					{ Stamina.FIELD_ID, 
					Stamina.FIELD_COUNT, 
					Stamina.FIELD_DATA1,
					Stamina.FIELD_DATA2,
					Stamina.FIELD_DATA3,
					Stamina.FIELD_DATA4 }, null, null, null, null, null, null);

		}
		catch(SQLiteException e)
		{
			mCursor = null;
			if(m_bFlagLog) e.printStackTrace();
		}

		if(mCursor != null)
		{
			mCursor.moveToFirst();

			if(!mCursor.isAfterLast())
			{
				try
				{
					String strStaminaData = Encryption.AESDecrypt(mCursor.getString(Stamina.DATA_DATA1));
					String strStaminaInc = Encryption.AESDecrypt(mCursor.getString(Stamina.DATA_DATA2));

					if(m_bFlagLog) Log.i(DEBUG_TAG, "getInfoData .. strStaminaData : " + mCursor.getString(Stamina.DATA_DATA1) + ", strStaminaInc : " + mCursor.getString(Stamina.DATA_DATA2));
					if(m_bFlagLog) Log.i(DEBUG_TAG, "getInfoData .. strStaminaData : " + strStaminaData + ", strStaminaInc : " + strStaminaInc);

					nInfos = new long[4];

                    String[] strDataArrays = strStaminaData.split(",");

					// The increment and the count go through Integer.parseInt, so values past int
					// range make the whole result null.
					nInfos[0] = Integer.parseInt(strStaminaInc);
					nInfos[1] = Integer.parseInt(strStaminaData.split(",")[0]);
					nInfos[2] = Long.parseLong(strStaminaData.split(",")[1]);

                    // A DATA1 string holding only "count,time" still loads, and saved-at becomes
                    // 0.
                    if(strDataArrays.length > 2)
					    nInfos[3] = Long.parseLong(strStaminaData.split(",")[2]);
                    else
                        nInfos[3] = 0;
				}
				catch(Exception e)
				{
					nInfos = null;
					if(m_bFlagLog) e.printStackTrace();
				}
			}

			mCursor.close();
		}

		return nInfos;
	}

	/**
	 * Stores the purchase time, the tax text and an encrypted "UnLock_<chapter>_<tax>_<time>"
	 * string on the chapter's row; false when encryption fails or no row has that chapter number.
	 */
	public boolean updateChapter(int nChapter, String strTax)
	{
		boolean isSuccess = true;

		long nBuyDate = System.currentTimeMillis();
		String strData1 = null;

		try
		{
			strData1 = Encryption.AESEncrypt(String.format("UnLock_%d_%s_%d", nChapter, strTax, nBuyDate));
		}
		catch(Exception e)
		{
			isSuccess = false;
			if(m_bFlagLog) e.printStackTrace();

			return isSuccess;
		}

		ContentValues mValue = new ContentValues();
		mValue.put(Chapter.FIELD_DATE, nBuyDate);
		mValue.put(Chapter.FIELD_TAX, strTax);
		mValue.put(Chapter.FIELD_DATA1, strData1);

		try
		{
			// The chapter number is an int concatenated into the WHERE clause, so no quoting is
			// needed.
			if(mDB.update(Chapter.TABLE, mValue, Chapter.FIELD_INDEX + "=" + nChapter, null) <= 0)
			{
				isSuccess = false;
			}
		}
		catch(SQLiteException e)
		{
			isSuccess = false;
			if(m_bFlagLog) e.printStackTrace();

		}
		return isSuccess;
	}

	/**
	 * Returns a ChapterInfo for the chapter number, or null when there is no row or decryption or
	 * reading fails.
	 */
	public ChapterInfo getChapterData(int nChapter)
	{
		ChapterInfo mChapter = null;
		Cursor mCursor = null;

		try
		{
			mCursor = mDB.query(true, Chapter.TABLE, new String[]
					{ Chapter.FIELD_ID, 
					Chapter.FIELD_INDEX,
					Chapter.FIELD_DATE, 
					Chapter.FIELD_TAX, 
					Chapter.FIELD_DATA1,
					Chapter.FIELD_DATA2,
					Chapter.FIELD_DATA3 }, Chapter.FIELD_INDEX + "=" + nChapter, null, null, null, null, null);

		}
		catch(SQLiteException e)
		{
			mCursor = null;
			if(m_bFlagLog) e.printStackTrace();
		}

		if(mCursor != null)
		{
			mCursor.moveToFirst();

			if(!mCursor.isAfterLast())
			{
				try
				{
					// For a locked seed chapter this decrypts an empty DATA1; if that throws, the
					// method returns null instead of a locked ChapterInfo.
					String strData = Encryption.AESDecrypt(mCursor.getString(Chapter.DATA_DATA1));

					mChapter = new ChapterInfo(mCursor.getInt(Chapter.DATA_INDEX));

					long nBuyDate = mCursor.getLong(Chapter.DATA_DATE);
					String strBuyTax = mCursor.getString(Chapter.DATA_TAX);

					// The chapter is unlocked only when the decrypted DATA1 equals the string
					// rebuilt from the plain date and tax columns, so a change to either plain
					// column alone leaves it locked.
					if(String.format("UnLock_%d_%s_%d", nChapter, strBuyTax, nBuyDate).equals(strData))
					{
						mChapter.setLock(false);
					}
				}
				catch(Exception e)
				{
					mChapter = null;
					if(m_bFlagLog) e.printStackTrace();
				}
			}

			mCursor.close();
		}

		return mChapter;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 on an insert error, and also
	 * returns -1 when encryption fails.
	 */
	public int insertStage(StageInfo stage)
	{
		String strPuzzleData = "";
		String strHintData = "";
		String strOtherData = "";

		try
		{
			strPuzzleData = Encryption.AESEncrypt(String.format("%s", stage.getPuzzle()));
			strHintData = Encryption.AESEncrypt(String.format("%s",stage.getPuzzleHintString()));
			// Record values go into DATA1 as "star,time,play,date"; getStageData appends this
			// decrypted string to the puzzle text.
			strOtherData = Encryption.AESEncrypt(String.format("%d,%d,%d,%d", stage.getRecordStar(), stage.getRecordTime(), stage.getRecordPlay(), stage.getRecordDate()));
		}
		catch(Exception e)
		{
			if(m_bFlagLog) e.printStackTrace();
			return -1;
		}

		ContentValues mValue = new ContentValues();
		mValue.put(Stage.FIELD_CHAPTER, stage.getChapter());
		mValue.put(Stage.FIELD_STAGE, stage.getIndex());
		mValue.put(Stage.FIELD_PUZZLE, strPuzzleData);
		mValue.put(Stage.FIELD_STAR, stage.getRecordStar());
		mValue.put(Stage.FIELD_RECORD, stage.getRecordTime());
		mValue.put(Stage.FIELD_COUNT, stage.getRecordPlay());
		mValue.put(Stage.FIELD_DATE, stage.getRecordDate());
		mValue.put(Stage.FIELD_DATA1, strOtherData);
		mValue.put(Stage.FIELD_DATA2, "");
		mValue.put(Stage.FIELD_HINT, strHintData);

		// The long row id is cast to int for StageInfo.setDbIdx.
		return (int)mDB.insert(Stage.TABLE, null, mValue);
	}

	/**
	 * The record columns, DATA1 and the hint are written. The puzzle column of the row keeps its
	 * stored value.
	 */
	public boolean updateStage(int nID, StageInfo stage)
	{
		boolean isSuccess = true;

		String strOtherData = null;
		String strHintData = null;

		try
		{
			strHintData = Encryption.AESEncrypt(String.format("%s", stage.getPuzzleHintString()));
			strOtherData = Encryption.AESEncrypt(String.format("%d,%d,%d,%d", stage.getRecordStar(), stage.getRecordTime(), stage.getRecordPlay(), stage.getRecordDate()));
		}
		catch(Exception e)
		{
			isSuccess = false;
			if(m_bFlagLog) e.printStackTrace();

			return isSuccess;
		}

		ContentValues mValue = new ContentValues();
		mValue.put(Stage.FIELD_STAR, stage.getRecordStar());
		mValue.put(Stage.FIELD_RECORD, stage.getRecordTime());
		mValue.put(Stage.FIELD_COUNT, stage.getRecordPlay());
		mValue.put(Stage.FIELD_DATE, stage.getRecordDate());
		mValue.put(Stage.FIELD_DATA1, strOtherData);
		mValue.put(Stage.FIELD_HINT, strHintData);

		// A row id that matches nothing updates zero rows and gives false.
		if(mDB.update(Stage.TABLE, mValue, Stage.FIELD_ID + "=" + nID, null) <= 0)
		{
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Rows are keyed by the StageInfo's stored row id: a positive id updates that row, otherwise a
	 * new row is inserted and its id is written back, so the next save updates instead of
	 * inserting again.
	 */
	public boolean updateStage(StageInfo stage)
	{
		boolean isSuccess = false;

		if(stage.getDbIdx() > 0)
		{
			isSuccess = updateStage(stage.getDbIdx(), stage);
		}
		else
		{
			int nIdx = insertStage(stage);

			if(nIdx > 0)
			{
				stage.setDbIdx(nIdx);
				isSuccess = true;
			}
		}

		return isSuccess;
	}

	/**
	 * True only when a row with that id existed and was removed.
	 */
	public boolean deleteStage(int nID)
	{
		return mDB.delete(Stage.TABLE, Stage.FIELD_ID + "=" + nID, null) > 0;
	}

	/**
	 * Returns all stage rows in table order, already on the first row; an empty table yields a
	 * cursor that is after the last row.
	 */
	public Cursor getStageCursorFirst()
	{
		Cursor mCursor = null;

		mCursor = mDB.query(Stage.TABLE, new String[]
				{ Stage.FIELD_ID, 
				Stage.FIELD_CHAPTER,
				Stage.FIELD_STAGE,
				Stage.FIELD_PUZZLE,
				Stage.FIELD_STAR,
				Stage.FIELD_RECORD,
				Stage.FIELD_COUNT,
				Stage.FIELD_DATE,
				Stage.FIELD_DATA1,
				Stage.FIELD_DATA2,
				Stage.FIELD_HINT }, null, null, null, null, null);

		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * No try/catch here, so a SQLiteException reaches the caller, unlike the invite and chapter
	 * lookups.
	 */
	public Cursor getStageCursor(int nID) throws SQLException
	{
		Cursor mCursor = null;

		mCursor = mDB.query(true, Stage.TABLE, new String[]
				{ Stage.FIELD_ID, 
				Stage.FIELD_CHAPTER,
				Stage.FIELD_STAGE,
				Stage.FIELD_PUZZLE,
				Stage.FIELD_STAR,
				Stage.FIELD_RECORD,
				Stage.FIELD_COUNT,
				Stage.FIELD_DATE,
				Stage.FIELD_DATA1,
				Stage.FIELD_DATA2,
				Stage.FIELD_HINT }, Stage.FIELD_ID + "=" + nID, null, null, null, null, null);

		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Looks up a stage by its chapter and stage numbers instead of its row id; if several rows
	 * match, only the first is read by getStageData.
	 */
	public Cursor getStageCursor(int nChapter, int nStage) throws SQLException
	{
		Cursor mCursor = null;

		mCursor = mDB.query(true, Stage.TABLE, new String[]
				{ Stage.FIELD_ID, 
				Stage.FIELD_CHAPTER,
				Stage.FIELD_STAGE,
				Stage.FIELD_PUZZLE,
				Stage.FIELD_STAR,
				Stage.FIELD_RECORD,
				Stage.FIELD_COUNT,
				Stage.FIELD_DATE,
				Stage.FIELD_DATA1,
				Stage.FIELD_DATA2,
				Stage.FIELD_HINT }, Stage.FIELD_CHAPTER + "=" + nChapter + " AND " + Stage.FIELD_STAGE + "=" + nStage, null, null, null, null, null);

		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Returns null when there is no row with that id or when decryption fails; the row id, chapter
	 * and index are set before decryption.
	 */
	public StageInfo getStageData(int nID)
	{
		StageInfo mStage = null;

		Cursor mCursor = getStageCursor(nID);

		if(mCursor != null)
		{
			// The cursor was positioned by getStageCursor, so this only tests for an empty result.
			if(!mCursor.isAfterLast())
			{
				mStage = new StageInfo();
				mStage.setDbIdx(mCursor.getInt(Stage.DATA_ID));
				mStage.setChapter(mCursor.getInt(Stage.DATA_CHAPTER));
				mStage.setIndex(mCursor.getInt(Stage.DATA_INDEX));

				try
				{
					String strPuzzleData = Encryption.AESDecrypt(mCursor.getString(Stage.DATA_PUZZLE));
					String strHintData = Encryption.AESDecrypt(mCursor.getString(Stage.DATA_HINT));
					String strOtherData = Encryption.AESDecrypt(mCursor.getString(Stage.DATA_DATA1));

					// Joins the decrypted puzzle and the "star,time,play,date" record with a comma
					// before handing it to setPuzzle.
					mStage.setPuzzle(String.format("%s,%s", strPuzzleData, strOtherData));
					mStage.setPuzzleHint(strHintData);
				}
				catch(Exception e)
				{
					mStage = null;
					if(m_bFlagLog) e.printStackTrace();
				}
			}

			mCursor.close();
		}

		return mStage;
	}

	/**
	 * Same decoding as getStageData(int), reached through the chapter and stage lookup.
	 */
	public StageInfo getStageData(int nChapter, int nStage)
	{
		StageInfo mStage = null;

		Cursor mCursor = getStageCursor(nChapter, nStage);

		if(mCursor != null)
		{
			if(!mCursor.isAfterLast())
			{
				mStage = new StageInfo();
				mStage.setDbIdx(mCursor.getInt(Stage.DATA_ID));
				mStage.setChapter(mCursor.getInt(Stage.DATA_CHAPTER));
				mStage.setIndex(mCursor.getInt(Stage.DATA_INDEX));

				try
				{
					String strPuzzleData = Encryption.AESDecrypt(mCursor.getString(Stage.DATA_PUZZLE));
					String strHintData = Encryption.AESDecrypt(mCursor.getString(Stage.DATA_HINT));
					String strOtherData = Encryption.AESDecrypt(mCursor.getString(Stage.DATA_DATA1));

					mStage.setPuzzle(String.format("%s,%s", strPuzzleData, strOtherData));
					mStage.setPuzzleHint(strHintData);
				}
				catch(Exception e)
				{
					mStage = null;
					if(m_bFlagLog) e.printStackTrace();
				}
			}

			mCursor.close();
		}

		return mStage;
	}

	public int getStageCount(int nChapter)
	{
		int nCount = 0;
		Cursor mCursor = null;

		// An aggregate query always returns one row, so reading column 0 is safe even for a
		// chapter with no stages, which gives 0.
		mCursor = mDB.query(Stage.TABLE, new String[]{"Count(" + Stage.FIELD_ID + ")"}, Stage.FIELD_CHAPTER + "=" + nChapter, null, null, null, null, null);

		if(mCursor != null)
		{
			mCursor.moveToFirst();

			nCount = mCursor.getInt(0);

			mCursor.close();
		}

		return nCount;
	}

}

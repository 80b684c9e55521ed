/*
 * Loads game settings and small helpers. A static reader turns a raw resource into trimmed UTF-8
 * text. An instance prepares a temp folder on external storage and reads and writes options in a
 * private SharedPreferences file named by PREF_FILE_TOKKIE. The constructor must run first,
 * because it sets the context and preferences that every instance method reads. Music and sound
 * also have in-memory off switches that override the stored options but are never saved.
 */
package galvedor.game.TokkieLib.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class Config {

	protected final static String DEBUG_TAG = "*** Config ***";
	protected static boolean m_bFlagLog = false;

	/**
	 * Screen states run from INTRO at 0 to CHAPTER_CLEAR at 5, with READY at -1 below them all.
	 */
	public class GameMode { // 게임 모드
		public static final int READY = -1;
		public static final int INTRO = 0;
		public static final int TITLE = 1;
		public static final int HOME = 2;
		public static final int CARTOON = 3;
		public static final int PUZZLE = 4;
		public static final int CHAPTER_CLEAR = 5;
	}
	
	public class VibratorTime {
		public static final int MENU_CLICK = 50;
		public static final int BLOCK_SELECT = 30;
		public static final int BLOCK_DEATH = 150;
	}
	
	public static final int SLIDE_STEP = 25;		// 슬라이드 스텝

	/**
	 * Reads raw resource id as UTF-8 text in 1024-char chunks, trims outer whitespace and turns
	 * each CRLF into LF, so "a\r\nb \n" becomes "a\nb". Returns an empty string if the encoding is
	 * unsupported or a read fails.
	 */
	public static String getRawTextFile(Context context, int id) {
		StringBuffer mContent = new StringBuffer();
		char[] cBuffer = new char[1024];
		InputStream mFile = context.getResources().openRawResource(id);
		InputStreamReader mReader = null;
		
		try {
			mReader = new InputStreamReader(mFile, "UTF8");
		} catch (UnsupportedEncodingException e) {
			if (m_bFlagLog) {
				e.printStackTrace();
			}
			return "";
		}

		try {
			// Each pass appends only the chars that read returned, which may be fewer than 1024
			// before the end of the stream.
			int nRead;
			while((nRead = mReader.read(cBuffer)) != -1) {
				mContent.append(cBuffer, 0, nRead);
				cBuffer = new char[1024];
			}
		} catch (IOException e) {
			return "";
		}
		finally {
			if (mReader != null) {
				try { mReader.close(); } catch(IOException e) {}
			}
			if (mFile != null) {
				try { mFile.close(); } catch(IOException e) {}
			}
		}
		
		String strResult = mContent.toString();
		strResult = strResult.trim();
		strResult = strResult.replace("\r\n", "\n");
		return strResult;
	}

    private Context mContext;
    private String m_strTempPath;
    
	public Config(Context context) {
		// Every accessor below depends on mContext and mPreferences being set here.
		if (mContext == null) { mContext = context; }
		if (mPreferences == null) { mPreferences = mContext.getSharedPreferences(PREF_FILE_TOKKIE, Context.MODE_PRIVATE); }

		// The folder is external storage plus /android/data/<package>/temp, so package a.b gives
		// <storage>/android/data/a.b/temp.
		m_strTempPath = String.format(Environment.getExternalStorageDirectory().getPath() + "/android/data/%s/temp", mContext.getPackageName());
		File mFile = new File(m_strTempPath);
		// mkdirs also creates any missing parent folders.
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		
		if (m_bFlagLog) { Log.i(DEBUG_TAG, m_strTempPath); }
	}

	/**
	 * Tests for an asset by opening and closing it. A null or empty name, or any exception while
	 * opening, yields false.
	 */
	public boolean isExistsInAsset(String filename) {
		boolean bIsExists = false;
		if (filename != null && filename.length() > 0) {
			AssetManager mAsset = mContext.getAssets();
			try {
				mAsset.open(filename).close();
				bIsExists = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (m_bFlagLog) { Log.i(DEBUG_TAG, "isExistsInAsset .. filename : " + filename + ", bIsExists : " + bIsExists); }
		return bIsExists;
	}

	public String getVersion() {
		// Fallback returned when the package manager cannot find this package.
		String strVersion = "1.0.0";
		try {
			strVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return strVersion;
	}

	public String getTempPath() {
		return m_strTempPath;
	}
	
	/**
	 * Runtime-only switch that is not saved: while it is true, isOptionMusic reports false
	 * whatever is stored.
	 */
	private boolean m_bIsMusicOff = false;
	public boolean isMusicOff() {
		return m_bIsMusicOff;
	}
	
	public void setMusicOff(boolean bIsMusicOff) {
		m_bIsMusicOff = bIsMusicOff;
	}

	/**
	 * Runtime-only switch: while it is true, isOptionSound reports false whatever is stored.
	 */
	private boolean m_bIsSoundOff = false;
	public boolean isSoundOff() {
		return m_bIsSoundOff;
	}
	
	public void setSoundOff(boolean bIsSoundOff) {
		m_bIsSoundOff = bIsSoundOff;
	}

	private static final String PREF_FILE_TOKKIE = "Tokkie";
	private static final String PREF_OPTION_MUSIC = "OptionMusic";
	private static final String PREF_OPTION_SOUND = "OptionSound";
	private static final String PREF_OPTION_VIBRATOR = "OptionVibrator";
	private static final String PREF_TUTORIAL_FIRST = "TutorialFirst";
	private static final String PREF_GAME_FAILCOUNT = "GameFailC";
	
	private SharedPreferences mPreferences;
	private SharedPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Stores the music, sound, vibrator and tutorial keys as booleans and any other key as a
	 * string. The value must be a Boolean or a String to match, or the cast throws
	 * ClassCastException.
	 */
	private void setPreferences(String keyName, Object value) {
		SharedPreferences.Editor mEditor = getPreferences().edit();
		if (keyName.equals(PREF_OPTION_MUSIC) 
				|| keyName.equals(PREF_OPTION_SOUND)
				|| keyName.equals(PREF_OPTION_VIBRATOR)
				|| keyName.equals(PREF_TUTORIAL_FIRST)) {
			mEditor.putBoolean(keyName, (Boolean)value);	
		} else {
			mEditor.putString(keyName, (String)value);
		}
		// commit writes synchronously, so the value is on disk before the handle is reloaded.
		mEditor.commit();
		
		// Reloads the handle after each write, so later reads go through a fresh lookup of the
		// same file.
		mPreferences = mContext.getSharedPreferences(PREF_FILE_TOKKIE, Context.MODE_PRIVATE);
	}
	
	public boolean isOptionMusic() {
		if (m_bIsMusicOff) { return false; }
		// Reads true when nothing has been saved yet; the same default applies to sound, vibrator
		// and tutorial.
		return getPreferences().getBoolean(PREF_OPTION_MUSIC, true);
	}

	public void setOptionMusic(boolean isFlag) {
		setPreferences(PREF_OPTION_MUSIC, isFlag);
	}

	public boolean isOptionSound() {
		if (m_bIsSoundOff) { return false; }
		return getPreferences().getBoolean(PREF_OPTION_SOUND, true);
	}

	public void setOptionSound(boolean isFlag) {
		setPreferences(PREF_OPTION_SOUND, isFlag);
	}

	public boolean isOptionVibrator() {
		return getPreferences().getBoolean(PREF_OPTION_VIBRATOR, true);
	}

	public void setOptionVibrator(boolean isFlag) {
		setPreferences(PREF_OPTION_VIBRATOR, isFlag);
	}

	public boolean isTutorialFirst() {
		return getPreferences().getBoolean(PREF_TUTORIAL_FIRST, true);
	}

	public void setTutorialFirst(boolean isFlag) {
		setPreferences(PREF_TUTORIAL_FIRST, isFlag);
	}

	public int getGameFailCount() {
		return getPreferences().getInt(PREF_GAME_FAILCOUNT, 0);
	}

	/**
	 * Writes an int straight to the editor instead of going through setPreferences, which would
	 * store this key as a string. A stored 2 becomes 3, and 3 is returned.
	 */
	public int addGameFailCount() {
		int n = getGameFailCount() + 1;
		getPreferences().edit().putInt(PREF_GAME_FAILCOUNT, n).commit();
		return n;
	}
}

/*
 * Scans the device's installed applications for package names that contain any entry of a watch
 * list, and reports the first match through a listener. The watch list is copied from a built-in
 * array in the constructor and can be extended with addCheatApp before scanning. run is meant to
 * execute on its own thread, rescanning every 30 seconds until setInterrupt is called, while check
 * performs a single scan directly. Once a match sets the found flag, later scans skip matching, so
 * a recorded match is not reported again by run.
 */
package galvedor.game.Common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckCheating implements Runnable
{
	/**
	 * Receives the watch-list entry that matched, not the full installed package name.
	 */
	public interface OnCheatFoundListener
	{
		void onCheatFound(String strFindAppName);
	}

	protected static final String	DEBUG_TAG = "*** CheckCheating ***";
	protected static final boolean	m_bFlagLog = false;
	//-----------------------------
	//	変数
	//-----------------------------
	private PackageManager			mPm;
	/**
	 * Order matters because check returns the index of the first entry that matches.
	 */
	private List<String>			mCheatAppList;
	/**
	 * Set by check on the first match and never cleared, so it gates every later scan.
	 */
	private boolean					m_bIsCheatFound;
	private boolean					m_bIsRunning;
	/**
	 * volatile so a setInterrupt call from another thread is seen by the run loop, which reads it
	 * only after each sleep.
	 */
	private volatile boolean		m_bIsInterrupt;
	/**
	 * Public, so it can be assigned directly as well as through setOnCheatFoundListener; while
	 * null, matches are still recorded but not reported.
	 */
	public OnCheatFoundListener		onCheatFoundListener = null;
	private String					m_strCheats[] =
		{
			"com.cih.gamecih2",
			"com.cih.game_cih",
			"cn.maocai.gamekiller",
			"cn.mc.sq",
			"idv.aqua.bulldog",
			"com.android.ggjb",
			"org.aqua.gg",
		};

	//--------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------
	public CheckCheating(Context context)
	{
		mPm = context.getPackageManager();
		m_bIsCheatFound = false;
		m_bIsRunning = false;
		m_bIsInterrupt = false;
		mCheatAppList = new ArrayList<String>();
		for (int i = 0; i < m_strCheats.length; ++i)
		{
			mCheatAppList.add(m_strCheats[i]);
		}
	}
	//--------------------------------------------------
	public int addCheatApp(String app)
	{
		if (mCheatAppList != null)
		{
			// Duplicates are compared with TextUtils.equals, which also treats two nulls as equal;
			// a duplicate returns -1, otherwise the new size is returned, e.g. 8 after the first
			// addition to the seven built-in entries.
			for (int i = 0; i < mCheatAppList.size(); ++i)
			{
				if (TextUtils.equals(mCheatAppList.get(i), app))
				{
					return -1;
				}
			}
			mCheatAppList.add(app);
			return mCheatAppList.size();
		}
		return -1;
	}
	//--------------------------------------------------
	public void setInterrupt()
	{
		m_bIsInterrupt = true;
	}
	//--------------------------------------------------
	public boolean isRunning()
	{
		return m_bIsRunning;
	}
	//--------------------------------------------------
	public boolean isCheatFound()
	{
		return m_bIsCheatFound;
	}
	//--------------------------------------------------
	//	実装：Runnableメソッド
	//--------------------------------------------------
	public void run()
	{
		// isRunning reports true from here until the loop exits.
		m_bIsRunning = true;
		while (true)
		{
			List<ApplicationInfo> mAppList = mPm.getInstalledApplications(0);
			int nSize = mAppList.size();
			// Calls check once per installed application; after the first match the found flag
			// makes the remaining calls skip their matching.
			for (int i = 0; i < nSize; ++i)
			{
				if (isCheatFound() == false)
				{
					int nIndex = check();
					if (nIndex > -1)
					{
						if (onCheatFoundListener != null)
						{
							onCheatFoundListener.onCheatFound(mCheatAppList.get(nIndex));
						}
					}
				}
			}
			try
			{
				// Waits 30 seconds between scans; an InterruptedException only ends the wait early
				// and does not stop the loop.
				Thread.sleep(1000 * 30);
			}
			catch (InterruptedException e1)
			{
			}
			// Only setInterrupt ends the loop, and it is tested after the sleep, so at least one
			// full scan always runs and stopping can take up to 30 seconds.
			if (m_bIsInterrupt == true)
			{
				break;
			}
		}
		m_bIsRunning = false;
	}
	//--------------------------------------------------
	public int check()
	{
		List<ApplicationInfo> mAppList = mPm.getInstalledApplications(0);
		int nSize = mAppList.size();
		for (int i = 0; i < nSize; ++i)
		{
			if (isCheatFound() == false)
			{
				for (int j = 0; j < mCheatAppList.size(); ++j)
				{
					String strCheatApp = mCheatAppList.get(j);
					// Null entries, which addCheatApp can add, are skipped.
					if (strCheatApp != null)
					{
						// Substring match rather than equality: an entry "a.b" matches an
						// installed package "x.a.b.c".
						if (mAppList.get(i).packageName.indexOf(strCheatApp) != -1)
						{
							m_bIsCheatFound = true;
							return j;
						}
					}
				}
			}
		}
		// Returned both when nothing matched and when a match was already recorded earlier.
		return -1;
	}
	//--------------------------------------------------
	//	イベント設定
	//--------------------------------------------------
	public void setOnCheatFoundListener(OnCheatFoundListener listener)
	{
		onCheatFoundListener = listener;
	}
}

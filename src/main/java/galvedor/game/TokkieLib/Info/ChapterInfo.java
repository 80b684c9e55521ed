/*
 * Holds a chapter's stages in a map sorted by stage key, together with its lock flag, the next
 * stage to unlock and a cached star total. addStage and resetStarCount mark the star total stale
 * with -1, and getStarCount rebuilds it from each stage's recorded stars on its next read. Adding
 * a cleared stage moves the unlock pointer two past that stage's key. A static table returns a
 * star threshold for indexes 1 to 4.
 */
package galvedor.game.TokkieLib.Info;

import java.util.SortedMap;
import java.util.TreeMap;

public class ChapterInfo
{
	protected static final String	DEBUG_TAG = "*** Chapter ***";
	protected static boolean		m_bFlagLog = false;
	//-----------------------------
	//	定数
	//-----------------------------
	public static final int			MAX_STAGE = 30;
	//-----------------------------
	//	インスタンス
	//-----------------------------
	private SortedMap<Integer, StageInfo>	mStageList;
	//-----------------------------
	//	変数
	//-----------------------------
	public static int				m_nBuyChapterIndex;			// 最後に購入確認時に選択しているチャプター
	private int						m_nIndex;					// チャプターの識別番号
	private int						m_nStarCount;				// チャプターのクリア☆数
	private int						m_nStageLock;				// 次にアンロックするステージ
	private boolean					m_bIsLock;					// アンロックフラグ
	/**
	 * Index 0 is never returned by getOpenStarCount, whose range check starts at 1.
	 */
	private static int				m_nOpenStars[] = { 0, 0, 60, 150, 245 };
	private int						m_nPrevIndex;				// 前のチャプター識別番号（チャプターの移動用）
	//--------------------------------------------------
	public static int getOpenStarCount(int index)
	{
		// For example index 3 returns 150; 0, negatives and 5 or above return -1.
		if (index >= 1 && index < m_nOpenStars.length)
		{
			return m_nOpenStars[index];
		}
		return -1;
	}
	//--------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------
	public ChapterInfo(int index)
	{
		// Starts the star count at 0 rather than -1, so getStarCount returns 0 until a stage is
		// added or resetStarCount is called.
		this(index, 0);
	}
	//--------------------------------------------------
	public ChapterInfo(int index, int starCount)
	{
		m_nIndex = index;
		m_nStarCount = starCount;
		m_nStageLock = 2;
		m_nPrevIndex = 0;
		m_bIsLock = true;
		mStageList = new TreeMap<Integer, StageInfo>();
	}
	//--------------------------------------------------
	public int getIndex()
	{
		return m_nIndex;
	}
	//--------------------------------------------------
	public int getStageCount()
	{
		if (mStageList != null)
		{
			return mStageList.size();
		}
		return 0;
	}
	//--------------------------------------------------
	public int getStarCount()
	{
		// A negative value marks the cache stale; the sum is then recomputed over all stored
		// stages and kept, e.g. three stages with 3, 2 and 0 stars give 5.
		if (m_nStarCount < 0)
		{
			m_nStarCount = 0;
			if (mStageList != null)
			{
				Integer nKeys[] = mStageList.keySet().toArray(new Integer[mStageList.size()]);
				for (int i = 0; i < nKeys.length; ++i)
				{
					if (mStageList.get(nKeys[i]) != null)
					{
						m_nStarCount += mStageList.get(nKeys[i]).getRecordStar();
					}
				}
			}
		}
		return m_nStarCount;
	}
	//--------------------------------------------------
	public void resetStarCount()
	{
		m_nStarCount = -1;
	}
	//--------------------------------------------------
	public int getStarMax()
	{
		// For example 30 stages give 30 times StageInfo.STAR_MAX.
		return getStageCount() * StageInfo.STAR_MAX;
	}
	//--------------------------------------------------
	public int getPlayTime()
	{
		int nPlayTime = 0;
		// Stages are keyed 1 through count.
		for (int i = 1; i <= getStageCount(); ++i)
		{
			// A key missing from 1 to the stage count adds nothing, and stages stored under other
			// keys are not counted.
			if (getStage(i) != null)
			{
				nPlayTime += getStage(i).getRecordTime();
			}
		}
		return nPlayTime;
	}
	//--------------------------------------------------
	public int getStageLock()
	{
		return m_nStageLock;
	}
	//--------------------------------------------------
	public void setStageLock(int stage)
	{
		m_nStageLock = stage;
	}
	//--------------------------------------------------
	public boolean setStageUnlock()
	{
		// Always returns true; it only advances the unlock pointer by one.
		setStageLock(getStageLock() + 1);
		return true;
	}
	//--------------------------------------------------
	public boolean isLock()
	{
		return m_bIsLock;
	}
	//--------------------------------------------------
	public void setLock(boolean flag)
	{
		m_bIsLock = flag;
	}
	//--------------------------------------------------
	public boolean isClear()
	{
		// A null stage or an uncleared one makes the chapter uncleared; an empty map counts as
		// cleared because the loop finds nothing to reject.
		if (mStageList != null)
		{
			Integer nKeys[] = mStageList.keySet().toArray(new Integer[mStageList.size()]);
			for (int i = 0; i < nKeys.length; ++i)
			{
				if (mStageList.get(nKeys[i]) != null)
				{
					if (mStageList.get(nKeys[i]).isClear() == false)
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	//--------------------------------------------------
	public void setPrevIndex(int index)
	{
		m_nPrevIndex = index;
	}
	//--------------------------------------------------
	public int getPrevIndex()
	{
		return m_nPrevIndex;
	}
	//--------------------------------------------------
	public int addStage(int index, StageInfo stage)
	{
		if (mStageList != null && stage != null)
		{
			if (stage.isClear() == true)
			{
				// Overwrites rather than raises the pointer, e.g. a cleared stage 5 sets it to 7,
				// so adding a lower cleared stage afterwards can move it back.
				setStageLock(index + 2);
			}
			// Replaces any stage already under that key, in which case the returned size does not
			// grow.
			mStageList.put(index, stage);
			// Marks the star cache stale so the next getStarCount includes this stage.
			m_nStarCount = -1;
			return mStageList.size();
		}
		return 0;
	}
	//--------------------------------------------------
	public StageInfo getStage(int index)
	{
		if (mStageList != null && mStageList.containsKey(index))
		{
			return mStageList.get(index);
		}
		return null;
	}
	//--------------------------------------------------
	public SortedMap<Integer, StageInfo> getStageList()
	{
		// Returns the live map, so changes made through it bypass addStage and leave the star
		// cache as it was.
		return mStageList;
	}
}

/*
 * Keeps a static table of achievements keyed by an int index and, for each entry, tracks
 * completion either as a one-time unlock or as a step count toward a maximum. init must run before
 * add, since add and the lookups treat a missing table as empty. A single step field holds both
 * kinds of state: 0 or 1 for unlocks and the count for incremental ones, and setProgress rewrites
 * it from a percentage. addStep drives completion, with setCompleted and setProgress finishing
 * each change.
 */
package galvedor.common.Info;

import java.util.HashMap;

/**
 * Achievement Info class
 */
public class AchievementInfo {
	/**
	 * get value - type
	 */
	public class Type {
		/*
		 * Type
		 * - UNLOCK: Unlock method
		 * - INCREMENTAL: Incremental method
		 */
		public static final int UNLOCK		= 0;
		public static final int INCREMENTAL	= 1;
	}

	/**
	 * get value - Name
	 */
	public class Name {
		/**
		 * MAX equals the highest id below; the ids run from 1 to 23, so none is 0.
		 */
		public static final int MAX										= 23;

		public static final int n01_TheGroupsAllHare					= 1;
		public static final int n02_BeginningOfALovelyRelationship		= 2;
		public static final int n03_RabbitParty							= 3;
		public static final int n04_RabbitHerd							= 4;
		public static final int n05_ItsARabbitsWorldAfterAll			= 5;
		public static final int n06_FailureIsNotAnOption				= 6;
		public static final int n07_GiveMeAClue							= 7;
		public static final int n08_HarderThanItLooks					= 8;
		public static final int n09_MyLittleHelper						= 9;
		public static final int n10_PinTheTailOnTheDonkey				= 10;

		public static final int n11_BeatItByAHare						= 11;
		public static final int n12_GoodHareDay						= 12;
		public static final int n13_HowFarDownDoesTheRabbitHoleGo	= 13;
		public static final int n14_AwDustBunnies						= 14;
		public static final int n15_RabbitSeason						= 15;
		public static final int n16_AnotherOneBitesTheDustBunny		= 16;
		public static final int n17_DropItLikeItsHot					= 17;
		public static final int n18_InItForTheLongRun					= 18;
		public static final int n19_TheyAreGoodForYourEyes				= 19;
		public static final int n20_HipHopper							= 20;

		public static final int n21_HareMeRoar							= 21;
		public static final int n22_TheCarrotIsALie					= 22;
		public static final int n23_AndForMyFinalTrick				= 23;
	}

	// static value
	protected static final String	DEBUG_TAG							= "*** AchievementInfo ***";
	protected static boolean		m_bFlagLog							= false;

	// Achievement - data declare
	private static HashMap<Integer, AchievementInfo> mAchievementList	= null;									// Achievement list

	// Achievement - data initialize
	public static void init() {
		mAchievementList = new HashMap<Integer, AchievementInfo>();
	}

	/**
	 * Before init nothing is stored and 0 comes back; otherwise it returns the table size after
	 * the put, which stays the same when an index is reused and its entry replaced.
	 */
	public static int add(int index, AchievementInfo info) {
		int count = 0;
		if (mAchievementList != null) {
			mAchievementList.put(index, info);
			count = mAchievementList.size();
		}
		return count;
	}

	public static AchievementInfo get(int index) {
		return (mAchievementList != null)? mAchievementList.get(index) : null;
	}

	public static int size() {
		return (mAchievementList != null)? mAchievementList.size() : 0;
	}

	// self class - data declare
	private int		m_nIndex;
	private int		m_nType;
	private String	m_strID;
	private int		m_nReward;
	private int		m_nStep;
	private int		m_nStepMax;
	private float	m_fProgress;

	// self class - default
	public AchievementInfo(int nIndex, int nType, String strID, int nReward, int nStepMax) {
		m_nIndex		= nIndex;
		m_nType			= nType;
		m_strID			= strID;
		m_nReward		= nReward;
		m_nStep			= 0;
		m_nStepMax		= nStepMax;
		m_fProgress		= 0.0f;
	}

	// getIndex
	public int getIndex() {
		return m_nIndex;
	}

	// getType
	public int getType() {
		return m_nType;
	}

	// getID
	public String getID() {
		return m_strID;
	}

	// getReward
	public int getReward() {
		return m_nReward;
	}

	// isCompleted
	public boolean isCompleted() {
		// Types other than UNLOCK and INCREMENTAL are never completed. An incremental entry with a
		// step max of 0 counts as completed from the start, since 0 >= 0.
		boolean bResult = false;
		switch (getType()) {
		case Type.UNLOCK:			bResult = isUnlock();	break;
		case Type.INCREMENTAL:		bResult = (getStep() >= getStepMax());	break;
		}
		return bResult;
	}

	// setCompleted
	public void setCompleted() {
		switch (getType()) {
		case Type.UNLOCK:			setUnLock(true);	break;
		case Type.INCREMENTAL:		m_nStep = getStepMax();				break;
		default:			return;
		}

		// setProgress also recomputes the step from the percentage, so for either type the step
		// ends as round(stepMax / 100f * 100f), which is stepMax for an incremental entry.
		setProgress(100.0f);
	}

	// setUnLock
	public void setUnLock(boolean bUnLock) {
		if (getType() == Type.UNLOCK) {
			m_nStep = bUnLock ? 1 : 0;
		}
	}

	// isUnlock
	public boolean isUnlock() {
		return (getType() == Type.UNLOCK) && (m_nStep > 0);
	}

	// getStep
	public int getStep() {
		return (getType() == Type.INCREMENTAL)? m_nStep : 0;
	}

	// setStep
	public void setStep(int nStep) {
		if (getType() == Type.INCREMENTAL) {
			// Only incremental counts are reset; for an unlock entry nStep is ignored and addStep
			// simply unlocks it if it is not unlocked already.
			m_nStep = 0;
		}
		addStep(nStep);
	}

	// addStep
	public boolean addStep(int nStep) {
		// Returns true only on the call that finishes the entry; once it is completed, later calls
		// change nothing and return false.
		if (isCompleted()) {
			return false;
		}

		if (getType() == Type.UNLOCK) {
			setCompleted();
		} else if (getType() == Type.INCREMENTAL) {
			m_nStep += nStep;
			if (m_nStep >= m_nStepMax) {
				setCompleted();
			} else {
				// The percentage is rounded back into the step: with max 3 and step 1, progress is
				// 33.33 and round(3 / 100 * 33.33) gives step 1 again.
				setProgress(100.0f / getStepMax() * getStep());
			}
		}
		return isCompleted();
	}

	// setStepMax
	public void setStepMax(int nStepMax) {
		m_nStepMax = nStepMax;
	}

	// getStepMax
	public int getStepMax() {
		return m_nStepMax;
	}

	// setProgress
	public void setProgress(float fProgress) {
		m_fProgress = fProgress;
		m_nStep = Math.round(getStepMax() / 100.0f * fProgress);
	}

	// getProgress
	public float getProgress() {
		return m_fProgress;
	}

}

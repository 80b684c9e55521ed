package galvedor.platform.GooglePlus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.HashMap;

import galvedor.common.Info.AchievementInfo;
import galvedor.common.Info.AchievementInfo.Name;
import galvedor.common.Info.AchievementInfo.Type;

/**
 * Registers the 23 achievements of AchievementInfo.Name when the class is first used, and keeps
 * them in step with Play Games. Progress always goes to the local AchievementInfo and, while the
 * client kept by the last sync is connected, to Games too. sync merges both ways, the higher
 * progress winning.
 */
public class AchievementManager {
	protected final static String DEBUG_TAG = "*** AchievementManager ***";

	private final static int REQUEST_CODE_ACHIEVEMENTS	= 5001;

	private static boolean 				m_bFlagLog		= false;
	private static GoogleApiClient		mApiClient		= null;

	static {
		AchievementInfo.init();

		// 1 - 6: nothing sends these yet; each one is a single unlock.
		add(Name.n01_TheGroupsAllHare,					"n01_TheGroupsAllHare",					Type.UNLOCK,		1);
		add(Name.n02_BeginningOfALovelyRelationship,	"n02_BeginningOfALovelyRelationship",	Type.UNLOCK,		1);
		add(Name.n03_RabbitParty,						"n03_RabbitParty",						Type.UNLOCK,		1);
		add(Name.n04_RabbitHerd,						"n04_RabbitHerd",						Type.UNLOCK,		1);
		add(Name.n05_ItsARabbitsWorldAfterAll,			"n05_ItsARabbitsWorldAfterAll",			Type.UNLOCK,		1);
		add(Name.n06_FailureIsNotAnOption,				"n06_FailureIsNotAnOption",				Type.UNLOCK,		1);
		// 7 - 9: HintInfo sends one step to all three for every hint shown; the tiers rise.
		add(Name.n07_GiveMeAClue,						"n07_GiveMeAClue",						Type.UNLOCK,		1);
		add(Name.n08_HarderThanItLooks,					"n08_HarderThanItLooks",				Type.INCREMENTAL,	10);
		add(Name.n09_MyLittleHelper,					"n09_MyLittleHelper",					Type.INCREMENTAL,	50);
		// 10 - 13: Puzzle sends the last stage of chapter N to N and every later one, and stops at a
		// completed one, so 10 counts chapter 1 and 13 counts chapters 1 to 4.
		add(Name.n10_PinTheTailOnTheDonkey,				"n10_PinTheTailOnTheDonkey",			Type.UNLOCK,		1);
		add(Name.n11_BeatItByAHare,						"n11_BeatItByAHare",					Type.INCREMENTAL,	2);
		add(Name.n12_GoodHareDay,						"n12_GoodHareDay",						Type.INCREMENTAL,	3);
		add(Name.n13_HowFarDownDoesTheRabbitHoleGo,		"n13_HowFarDownDoesTheRabbitHoleGo",	Type.INCREMENTAL,	4);
		// 14 - 16: Puzzle sends one step to all three for every failed stage; the tiers rise.
		add(Name.n14_AwDustBunnies,						"n14_AwDustBunnies",					Type.UNLOCK,		1);
		add(Name.n15_RabbitSeason,						"n15_RabbitSeason",						Type.INCREMENTAL,	10);
		add(Name.n16_AnotherOneBitesTheDustBunny,		"n16_AnotherOneBitesTheDustBunny",		Type.INCREMENTAL,	50);
		// 17 - 19: StaminaInfo sends every carrot spent to all three; the tiers rise.
		add(Name.n17_DropItLikeItsHot,					"n17_DropItLikeItsHot",					Type.INCREMENTAL,	10);
		add(Name.n18_InItForTheLongRun,					"n18_InItForTheLongRun",				Type.INCREMENTAL,	100);
		add(Name.n19_TheyAreGoodForYourEyes,			"n19_TheyAreGoodForYourEyes",			Type.INCREMENTAL,	500);
		// 20 - 23: ChapterSelect sends one for all the stars of chapter 1 to 4.
		add(Name.n20_HipHopper,							"n20_HipHopper",						Type.UNLOCK,		1);
		add(Name.n21_HareMeRoar,						"n21_HareMeRoar",						Type.UNLOCK,		1);
		add(Name.n22_TheCarrotIsALie,					"n22_TheCarrotIsALie",					Type.UNLOCK,		1);
		add(Name.n23_AndForMyFinalTrick,				"n23_AndForMyFinalTrick",				Type.UNLOCK,		1);
	}

	private static void add( int nIndex, String strID, int nType, int nStepMax ) {
		AchievementInfo.add(nIndex, new AchievementInfo(nIndex, nType, strID, 0, nStepMax));
	}

	private static boolean isConnected() {
		return mApiClient != null && mApiClient.isConnected();
	}

	/**
	 * Adds nStep to the achievement and sends its new state to Games while connected. A completed or
	 * unknown one takes nothing and sends nothing. True when this step completed it.
	 */
	public static boolean update( int nIndex, int nStep ) {
		AchievementInfo mInfo = AchievementInfo.get(nIndex);
		if(mInfo == null || mInfo.isCompleted()) return false;

		boolean bResult = mInfo.addStep(nStep);
		if(isConnected()) send(mInfo);

		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "update .. " + mInfo.getID() + " step : " + mInfo.getStep() + "/" + mInfo.getStepMax() + ", completed : " + mInfo.isCompleted());
		}
		return bResult;
	}

	/**
	 * Keeps the client for later updates, then loads the Games progress and merges it with the local
	 * one. The merge happens when the load answers, and only if the client is still connected then.
	 */
	public static void sync( GoogleApiClient client ) {
		mApiClient = client;
		if(!isConnected()) return;

		Games.Achievements.load(client, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			@Override
			public void onResult( Achievements.LoadAchievementsResult result ) {
				if(!result.getStatus().isSuccess() || !isConnected()) {
					if(m_bFlagLog) {
						Log.i(DEBUG_TAG, "sync .. not merged, status : " + result.getStatus());
					}
					return;
				}

				AchievementBuffer mBuffer = result.getAchievements();
				try {
					HashMap<String, Achievement> mRemote = new HashMap<String, Achievement>();
					for(int i = 0; i < mBuffer.getCount(); i++) {
						mRemote.put(mBuffer.get(i).getAchievementId(), mBuffer.get(i));
					}

					for(int i = 1; i <= Name.MAX; i++) {
						AchievementInfo mInfo = AchievementInfo.get(i);
						if(mInfo != null) merge(mInfo, mRemote.get(mInfo.getID()));
					}
				} finally {
					mBuffer.close();
				}
			}
		});
	}

	/**
	 * An achievement Games does not list counts as not started there.
	 */
	private static void merge( AchievementInfo mInfo, Achievement mRemote ) {
		if(mInfo.getType() == Type.UNLOCK) {
			boolean bRemote = (mRemote != null && mRemote.getState() == Achievement.STATE_UNLOCKED);
			if(bRemote && !mInfo.isCompleted()) mInfo.setCompleted();
			else if(!bRemote && mInfo.isCompleted()) send(mInfo);
		}
		else if(mInfo.getType() == Type.INCREMENTAL) {
			int nRemote = (mRemote != null) ? mRemote.getCurrentSteps() : 0;
			if(nRemote > mInfo.getStep()) mInfo.setStep(nRemote);
			else if(nRemote < mInfo.getStep()) send(mInfo);
		}

		if(m_bFlagLog) {
			Log.i(DEBUG_TAG, "merge .. " + mInfo.getID() + " step : " + mInfo.getStep() + "/" + mInfo.getStepMax() + ", completed : " + mInfo.isCompleted());
		}
	}

	/**
	 * Sends the local state: an unlock, or the step count, which Games raises to but never lowers.
	 */
	private static void send( AchievementInfo mInfo ) {
		if(mInfo.getType() == Type.UNLOCK) {
			if(mInfo.isCompleted()) Games.Achievements.unlock(mApiClient, mInfo.getID());
		}
		else if(mInfo.getType() == Type.INCREMENTAL) {
			if(mInfo.getStep() > 0) Games.Achievements.setSteps(mApiClient, mInfo.getID(), mInfo.getStep());
		}
	}

	/**
	 * Starts the Games achievements screen; does nothing without a client.
	 */
	public static void openAchievements( Activity activity, GoogleApiClient client ) {
		if(client == null) return;

		try {
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), REQUEST_CODE_ACHIEVEMENTS);
		} catch (ActivityNotFoundException e) {
			// A device without Play Games has no screen to show.
			if(m_bFlagLog) {
				Log.i(DEBUG_TAG, "openAchievements .. no achievements screen : " + e);
			}
		}
	}
}

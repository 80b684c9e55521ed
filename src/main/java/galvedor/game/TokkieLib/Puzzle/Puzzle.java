/*
 * Runs one timed stage of a chain puzzle on an 8-by-6 grid of blocks. The player drags through
 * orthogonally adjacent blocks of the same motion, and on release a chain of three or more pops;
 * chains of four to six also blast a widening ring of blocks around the tail. draw is the
 * per-frame entry point: it fades the board in and out, drives the countdown and hint states that
 * start the clock, calls update for block and effect animation, then renders in layers. checkTouch
 * sends input to the helper button, the retry button, the Result panel or checkTouchBlock,
 * depending on whether play has started or ended. Blocks keep their own cell in direct, the next
 * chain cell in damage and their chain state in attack, and touch handling and update cooperate
 * through those fields.
 */
package galvedor.game.TokkieLib.Puzzle;

import android.util.Log;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.List;

import galvedor.common.Info.AchievementInfo;
import galvedor.common.Info.AdInfo;
import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Mode.ChapterClear;
import galvedor.game.TokkieLib.R;

/**
 * Holds one stage's state for its GameMain owner; draw does nothing until loadSprite has run,
 * after which draw is meant to be called every frame and checkTouch for each input event.
 */
public class Puzzle {
	protected static final String DEBUG_TAG = "*** Puzzle ***";
	/**
	 * Static, so the log flag is shared by every Puzzle instance even though setDebug is an
	 * instance method.
	 */
	protected static boolean m_bFlagLog = false;

	/**
	 * Indices into mPtnList; they follow the order of mSpriteData, which loadSprite loads one
	 * sprite per entry.
	 */
	class PatternType {
		public static final int STAGE = 0;
		public static final int BLOCK = 1;
		public static final int BROKEN = 2;
		public static final int WAND = 3;
	}

	/**
	 * Animation indices within the STAGE sprite for the background, digits, gauge, buttons and
	 * overlays; a button's motion also selects its case in draw.
	 */
	class MotionStage {
		public static final int BACKGROUND = 0;
		public static final int NUMBER_STAGE = 1;
		public static final int NUMBER_BLOCK = 2;
		public static final int NUMBER_CARROT = 4;
		public static final int TIME_GAGE = 3;
		public static final int BTN_RETRY = 5;
		public static final int BTN_CARROT = 6;
		public static final int BTN_HELPER = 7;
		public static final int CHAT_HELPER = 8;
		public static final int COUNT_DOWN = 9;
	}

	/**
	 * Tags stored in GameObject.type; update and draw switch on them, and deleteEffectSelect
	 * removes only SELECT, ARROW and LINK.
	 */
	class EffectType {
		public static final int ARROW = 2;
		public static final int SELECT = 4;
		public static final int BROKEN = 3;
		public static final int LINK = 6;
		public static final int DEATH_BLOCK = 7;
		public static final int CURRENT = 8;
		public static final int PIECE = 15;
	}

	/**
	 * Outcome passed to setGameOver; only SUCCESS and FAILED change records or send achievements,
	 * while NONE only shows the Result panel.
	 */
	class ResultType {
		public static final int NONE = 0;
		public static final int FAILED = 1;
		public static final int SUCCESS = 2;
	}
	
	/**
	 * Values of m_nShowHint: READY lets the countdown run, MAGICWAND pauses it while the wand
	 * plays, POPUP follows the wand, SHOW steps the stage hint each frame, and HIDE spends one
	 * stamina and starts the clock.
	 */
	public class Hint {
		public static final int READY = 0;
		public static final int MAGICWAND = 1;
		public static final int POPUP = 2;
		public static final int SHOW = 3;
		public static final int HIDE = 4;
	}

	public void setDebug(boolean flag) {
		m_bFlagLog = flag;
	}

	/**
	 * Round length in seconds; m_nPlayTimeLeft counts down from it and draw paints one gauge bar
	 * per remaining second.
	 */
	public static final int PLAY_TIME_LIMIT = 60;

	private Result mResult;
	private MagicWand mWand;
	private CountDown mCountDown;
	private SpriteData[] mSpriteData = {
			new SpriteData(R.drawable.chapter_game, "sprite/chapter_game.spr"),
			new SpriteData(R.drawable.chic, "sprite/chic.spr"),
			new SpriteData(R.drawable.broken, "sprite/broken.spr"),
			new SpriteData(R.drawable.wand, "sprite/wand.spr") };
	private GameMain mMain;
	private DBAdapter mDB;
	private List<Sprite> mPtnList;
	private StageInfo mStage;
	private List<GameObject> mObjEffectList;
	/**
	 * Board indexed [column][row] with cell index = row * 8 + column, so index 13 is column 5, row
	 * 1; a null cell is empty.
	 */
	private GameObject[][] mObjBlocks;
	private ButtonObject mBtnHelper, mBtnRetry;
	private List<ButtonObject> mBtnList;

	/**
	 * While true, draw fades out and then rebuilds the board through resetBoard.
	 */
	private boolean m_bIsNewStage;
	/**
	 * While true, draw fades out and then calls onQuitListener with m_nHomeMode.
	 */
	private boolean m_bIsFinish;
	private int m_nStageIndex;
	private int m_nChapterIndex;
	/**
	 * Consecutive attempts at the same stage; the helper chat bubble appears only once it exceeds
	 * 2.
	 */
	private int m_nPlayCount;
	/**
	 * Fade level applied to everything drawn, stepped by 0.05 per frame between 0 and 1; block
	 * touches are ignored until it reaches 1.
	 */
	private float m_fTrans;

	private boolean m_bIsLoaded;
	private boolean m_bIsGameOver;
	/**
	 * Set when the first chain of three or more is released; falling blocks are only computed
	 * after that.
	 */
	private boolean m_bIsFirstPop;
	private int m_nShowHint;
	private int m_nHomeMode;

	/**
	 * Wall-clock millis when the round started, 0 before; setPause shifts it forward by the paused
	 * span so paused time is not counted.
	 */
	private long m_nPlayTimeStart;
	/**
	 * Millis when the current pause began, 0 when not paused.
	 */
	private long m_nPauseTime;
	private int m_nPlayTimeLeft;

	/**
	 * Chain length so far, plus the cell index of the first block and of the tail block; -1 means
	 * none.
	 */
	private int m_nBlockSelectCount, m_nBlockSelectStart, m_nBlockSelected;
	/**
	 * Live block counts per motion 0 to 3, refilled on every update.
	 */
	private int[] m_nBlockLeft = new int[4];

	public Puzzle(GameMain main, int chapter, int stage) {
		m_nBlockSelectStart = -1;
		m_nBlockSelectCount = 0;
		m_nBlockSelected = -1;
		mMain = main;
		// Create DB Adapter
		mDB = new DBAdapter(mMain.getContext());

		// Zeroing the indices first means setStage's play-count rule yields 1 whichever stage is
		// requested first.
		m_nStageIndex = m_nChapterIndex = m_nPlayCount = 0;
		setStage(chapter, stage);
		// Set after setStage, replacing the 0 that setStage writes.
		m_fTrans = 0.05f;
		m_bIsNewStage = true;
		m_bIsFinish = false;
		m_bIsLoaded = false;

		mObjEffectList = new ArrayList<GameObject>();
	}

	public void release() {
		if (mObjBlocks != null)
			mObjBlocks = null;

		if (mObjEffectList != null)
			mObjEffectList.clear();

		if (mBtnList != null)
			mBtnList.clear();

		if (mPtnList != null) {
			// Each pass releases the head sprite and steps i back to -1, so the next pass reads
			// index 0 again and the list empties from the front.
			for (int i = 0; mPtnList.size() > 0; i++) {
				mPtnList.get(i).Release();
				mPtnList.remove(i--);
			}
			mPtnList = null;
		}

		if (mResult != null)
			mResult.release();
	}

	/**
	 * Repeating the current chapter and stage counts as another attempt; any other pair restarts
	 * the count at 1.
	 */
	public boolean setStage(int chapter, int stage) {
		if (m_nChapterIndex == chapter && m_nStageIndex == stage) {
			m_nPlayCount++;
		} else {
			m_nPlayCount = 1;
		}

		m_nChapterIndex = chapter;
		m_nStageIndex = stage;
		// The indices have already changed when this returns false, while mStage and the stage
		// flags keep their previous values.
		if (mMain.getChapter(m_nChapterIndex) == null) {
			return false;
		}

		mStage = mMain.getChapter(m_nChapterIndex).getStage(m_nStageIndex);
		mStage.getPuzzleHint().reset();
		// With m_bIsNewStage set and m_fTrans at 0, the next draw skips the fade-out and calls
		// resetBoard at once.
		m_bIsNewStage = true;
		m_bIsFinish = false;
		m_fTrans = 0.0f;

		if (mCountDown != null)
			mCountDown.reset();

		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, String.format("Chapter %d", m_nChapterIndex));
			if (mStage != null)
				Log.i(DEBUG_TAG, String.format("Stage %d [ %s ]",
						mStage.getIndex(), mStage.getPuzzle()));
		}
		// Re-arms the helper button; crash 1 marks the hint as already used for this attempt.
		if (mBtnHelper != null)
			mBtnHelper.crash = 0;
		return true;
	}

	public boolean restartStage() {
		if (mResult != null)
			mResult.setShow(false);
		return setStage(m_nChapterIndex, m_nStageIndex);
	}

	public boolean nextStage() {
		return setStage(m_nChapterIndex, (m_nStageIndex + 1));
	}

	public void setFinish(boolean flag) {
		setFinish(flag, 0);
	}

	/**
	 * subMode is stored and handed to onQuitListener once the fade-out reaches 0.
	 */
	public void setFinish(boolean flag, int subMode) {
		m_bIsFinish = flag;
		m_nHomeMode = subMode;
		m_fTrans = 0.0f;
	}

	public boolean isLoaded() {
		return m_bIsLoaded;
	}

	public void loadSprite() {
		if (mPtnList != null) {
			for (int i = 0; mPtnList.size() > 0; i++) {
				mPtnList.get(i).Release();
				mPtnList.remove(i--);
			}
		}
		// Any earlier sprites are released first, so calling this again rebuilds everything.
		mPtnList = new ArrayList<Sprite>();

		// One Sprite per SpriteData entry, in order, so PatternType values index this list.
		for (int i = 0; i < mSpriteData.length; i++) {
			mPtnList.add(new Sprite(mMain.getGL(), mMain.getContext(),
					mSpriteData[i].getResId(), mSpriteData[i].getSprite()));
		}

		if (mBtnList == null) {
			mBtnList = new ArrayList<ButtonObject>();
		} else {
			mBtnList.clear();
		}

		// 재시작
		mBtnRetry = new ButtonObject(mPtnList.get(PatternType.STAGE),
				mMain.getCenterX(), mMain.getCenterY(), MotionStage.BTN_RETRY);
		// Both buttons start at the screen centre; the motion passed in picks their artwork and
		// the case that handles them in draw.
		mBtnList.add(mBtnRetry);
		// 도우미 (힌트)
		mBtnHelper = new ButtonObject(mPtnList.get(PatternType.STAGE),
				mMain.getCenterX(), mMain.getCenterY(), MotionStage.BTN_HELPER);
		mBtnList.add(mBtnHelper);

		for (int i = 0; i < mBtnList.size(); i++)
			mBtnList.get(i).fade = false;
		m_bIsLoaded = true;
	}

	public void resetBoard() {
		// Cells with a negative puzzle value stay empty; others become a block whose motion is
		// that value, placed 68 px apart from (100, 100), so column 2, row 1 lands at (236, 168).
		mObjBlocks = new GameObject[8][6];
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 8; i++) {
				if (mStage.getPuzzleArray()[i][j] >= 0) {
					GameObject mBlock = new GameObject(
							mPtnList.get(PatternType.BLOCK), 100 + i * 68,
							100 + j * 68, mStage.getPuzzleArray()[i][j], 0);
					mBlock.fade = false;
					mBlock.type = 0;
					// Layer falls as the cell index rises, so cell 0 gets 200 and cell 47 gets
					// 153.
					mBlock.layer = 200 - (j * 8 + i);
					// damage names the next cell of a chain and is -1 for none; direct is this
					// block's own cell and is moved ahead of the block while it falls.
					mBlock.damage = -1;
					mBlock.direct = j * 8 + i;
					mObjBlocks[i][j] = mBlock;
				} else {
					mObjBlocks[i][j] = null;
				}
			}
		}

		mObjEffectList.clear();

		// The round has not started until draw reaches Hint.HIDE, so isStart is false from here.
		m_nPlayTimeLeft = PLAY_TIME_LIMIT;
		m_nPlayTimeStart = 0;
		m_nPauseTime = 0;
		m_bIsFirstPop = false;
		m_bIsGameOver = false;
		m_nShowHint = Hint.READY;

		// Open or Create Database
		if (mDB != null && mDB.open() != null) {
			// Stage.. addRecordPlay
			mStage.addRecordPlay();
			// Counts the attempt in the stage record; a failed write is only logged.
			if (!mDB.updateStage(mStage.getDbIdx(), mStage))
				Log.i(DEBUG_TAG, "Stage DB Update failed.. chapter : "
						+ mStage.getChapter() + ", stage : " + mStage.getIndex());
			mDB.close();
		}
	}

	/**
	 * Reports whether a chain of three is still possible: a block of motion 0 to 3 with two
	 * matching orthogonal neighbours is the middle of such a chain, straight or bent. Edges and
	 * empty cells read as -1.
	 */
	private boolean checkBoard() {
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 8; i++) {
				GameObject mBlock = mObjBlocks[i][j];
				if (mBlock != null && mBlock.motion < 4) {
					int nBase = mBlock.motion;
					int nUp = -1, nDown = -1, nLeft = -1, nRight = -1;
					if (j > 0 && mObjBlocks[i][j - 1] != null)
						nUp = mObjBlocks[i][j - 1].motion;
					if (j < 5 && mObjBlocks[i][j + 1] != null)
						nDown = mObjBlocks[i][j + 1].motion;
					if (i > 0 && mObjBlocks[i - 1][j] != null)
						nLeft = mObjBlocks[i - 1][j].motion;
					if (i < 7 && mObjBlocks[i + 1][j] != null)
						nRight = mObjBlocks[i + 1][j].motion;

					if (m_bFlagLog) {
						Log.i(DEBUG_TAG, "nBase : " + nBase + ", nUp : " + nUp
								+ ", nDown : " + nDown + ", nLeft : " + nLeft
								+ ", nRight : " + nRight);
					}

					// Example: a block whose motion matches the block above and the block to its
					// right passes the third test, the L shape.
					if ((nBase == nUp && nBase == nDown)
							|| (nBase == nLeft && nBase == nRight)
							|| ((nBase == nUp || nBase == nDown) && (nBase == nLeft || nBase == nRight)))
						return true;
				}
			}
		}
		return false;
	}

	public int getShowHint() {
		return m_nShowHint;
	}

	public void setShowHint(int hint) {
		m_nShowHint = hint;
	}

	public boolean isStart() {
		return (m_nPlayTimeStart > 0);
	}

	/**
	 * draw can start the clock while a pause is active, so a pause older than the start time is
	 * moved up to now and getPauseTime never counts time from before the round began.
	 */
	public boolean isPause() {
		if (m_nPauseTime > 0 && m_nPauseTime < m_nPlayTimeStart)
			m_nPauseTime = System.currentTimeMillis();
		return (m_nPauseTime > 0);
	}

	/**
	 * Pausing records the time once and opens the quit popup; a second request while paused does
	 * nothing and returns false. Resuming adds the paused span to the start time, so a 5-second
	 * pause pushes the start 5000 ms later and the time left is unchanged.
	 */
	public boolean setPause(boolean isPause) {
		if (isPause) {
			// The countdown exists only once the board has faded in.
			if (getShowHint() == Hint.READY && mCountDown != null && !mCountDown.isPause())
				mCountDown.setPause();

			if (m_nPauseTime <= 0) {
				m_nPauseTime = System.currentTimeMillis();
				Popup.create(mMain, 3,
						mMain.getContext().getString(R.string.main_quitPuzzle));
				return true;
			}
		} else {
			if (getShowHint() == Hint.READY && mCountDown != null && mCountDown.isPause())
				mCountDown.setResume();

			if (isPause()) {
				m_nPlayTimeStart += getPauseTime();
				m_nPauseTime = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Millis elapsed in the current pause, or 0 when not paused, not started, or when the pause
	 * predates the start.
	 */
	public int getPauseTime() {
		return (isPause() && isStart() && m_nPauseTime >= m_nPlayTimeStart) ? (int) (System
				.currentTimeMillis() - m_nPauseTime) : 0;
	}

	public boolean isGameOver() {
		return m_bIsGameOver;
	}

	/**
	 * Ignored while a new stage is being built or before the clock starts. nPlayTime is the
	 * seconds used, for example 60 - 42 left = 18.
	 */
	private void setGameOver(int type) {
		if (m_bIsNewStage || !isStart())
			return;
		m_bIsGameOver = true;
		m_bIsFirstPop = false;
		int nPlayTime = PLAY_TIME_LIMIT - m_nPlayTimeLeft;

		ChapterInfo mChapter;
		AchievementInfo mAI;

		// Success
		switch (type) {
		case ResultType.SUCCESS:
			mStage.setRecordTime(nPlayTime);
			mChapter = mMain.getChapter(m_nChapterIndex);
			// Only the first clear grants one stamina and, when the stage index equals the
			// chapter's stage count, marks the chapter for ChapterClear.
			if (mStage.isClearFirst()) {
				mStage.resetClearFirst();
				mMain.getStamina().add(1, true);
				if (mChapter != null && mChapter.getStageCount() == m_nStageIndex) {
					ChapterClear.m_nChapterFirstClear = mChapter.getIndex();
				}
			}

			// Chapter clear achievements; each chapter falls through to the following ones
			if (mChapter != null && mChapter.getStageCount() == m_nStageIndex) {
				// A completed achievement breaks out of this switch, so the later chapters'
				// achievements are not sent from that point on.
				switch (mChapter.getIndex()) {
				case 1:
					mAI = AchievementInfo.get(AchievementInfo.Name.n10_PinTheTailOnTheDonkey);
					if (mAI != null && mAI.getIndex() == AchievementInfo.Name.n10_PinTheTailOnTheDonkey) {
						if (mAI.isCompleted())
							break;
						GameMain.sendMessage(46, AchievementInfo.Name.n10_PinTheTailOnTheDonkey, 1);
					}
				case 2:
					mAI = AchievementInfo.get(AchievementInfo.Name.n11_BeatItByAHare);
					if (mAI != null && mAI.getIndex() == AchievementInfo.Name.n11_BeatItByAHare) {
						if (mAI.isCompleted())
							break;
						GameMain.sendMessage(46, AchievementInfo.Name.n11_BeatItByAHare, 1);
					}
				case 3:
					mAI = AchievementInfo.get(AchievementInfo.Name.n12_GoodHareDay);
					if (mAI != null && mAI.getIndex() == AchievementInfo.Name.n12_GoodHareDay) {
						if (mAI.isCompleted())
							break;
						GameMain.sendMessage(46, AchievementInfo.Name.n12_GoodHareDay, 1);
					}
				case 4:
					mAI = AchievementInfo.get(AchievementInfo.Name.n13_HowFarDownDoesTheRabbitHoleGo);
					if (mAI != null && mAI.getIndex() == AchievementInfo.Name.n13_HowFarDownDoesTheRabbitHoleGo) {
						if (!mAI.isCompleted())
							GameMain.sendMessage(46, AchievementInfo.Name.n13_HowFarDownDoesTheRabbitHoleGo, 1);
					}
					break;
				}
			}

			if (mChapter != null) {
				// Unlocks the next stage only when this stage is the newest unlocked one and not
				// beyond the stage count; star totals are recomputed either way.
				if (mChapter.getStageCount() > m_nStageIndex
						&& mChapter.getStageLock() == (m_nStageIndex + 1))
					mChapter.setStageUnlock();
				mChapter.resetStarCount();
			}

			// Open or Create Database
			if (mDB != null && mDB.open() != null) {
				if (!mDB.updateStage(mStage.getDbIdx(), mStage))
					Log.i(DEBUG_TAG,
							"Stage DB Update failed.. chapter : "
									+ mStage.getChapter() + ", stage : "
									+ mStage.getIndex());
				mDB.close();
			}

			break;
		// Failed
		case ResultType.FAILED:
			// A failure reports to three achievements through message 46.
			GameMain.sendMessage(46, AchievementInfo.Name.n14_AwDustBunnies, 1);
			GameMain.sendMessage(46, AchievementInfo.Name.n15_RabbitSeason, 1);
			GameMain.sendMessage(46, AchievementInfo.Name.n16_AnotherOneBitesTheDustBunny, 1);
			break;

		default:
			break;
		}

		// The Result panel and its listener are built once and reused, so later game overs only
		// show it again.
		if (mResult == null) {
			mResult = new Result(mMain, true);
			mResult.setOnResultListener(new Result.OnResultListener() {
				@Override
				public void onResult(int type) {
					switch (type) {
					case Result.ResultButton.QUIT:
					case Result.ResultButton.END:
						mResult.setShow(false);
						GameMain.sendMessage(302, AdInfo.ActionAD.GAME_TO_MAIN, -1, null);
						break;
					case Result.ResultButton.RETRY:
						// Retry and Next need one stamina; without it the no-stamina string is
						// sent instead.
						if (mMain.getStamina().has(1))
							GameMain.sendMessage(302, AdInfo.ActionAD.GAME_TO_RETRY, -1, null);
						else
							GameMain.sendEmptyMessage(R.string.stage_noStaminaFound);
						break;
					case Result.ResultButton.NEXT:
						// Next is honoured only when this is not the last stage and the chapter's
						// stage lock is beyond the current index.
						if (!mStage.isLast()
								&& mMain.getChapter(m_nChapterIndex) != null
								&& mMain.getChapter(m_nChapterIndex)
										.getStageLock() > m_nStageIndex) {
							if (mMain.getStamina().has(1)) {
								mResult.setShow(false);
								GameMain.sendMessage(302, AdInfo.ActionAD.GAME_TO_NEXT, -1, null);
							} else
								GameMain.sendEmptyMessage(R.string.stage_noStaminaFound);
						}
						break;
					}
				}

			});
		} else {
			mResult.setShow(true);
		}

		// Fills the panel for the outcome; FAILED and NONE both count as not cleared.
		mResult.setStage(mStage, (type == ResultType.SUCCESS), nPlayTime);
	}

	/**
	 * Maps a cell index 0..47 to [index % 8][index / 8]; out of range, or before resetBoard, gives
	 * null.
	 */
	private GameObject getBlock(int index) {
		if (mObjBlocks != null && index >= 0 && index < 48)
			return mObjBlocks[index % 8][index / 8];
		return null;
	}

	/**
	 * Only clears the grid cell; the block object stays alive for the caller to mark dead or
	 * re-seat.
	 */
	private void removeBlock(int index) {
		GameObject mBlock = getBlock(index);
		if (mBlock != null)
			mObjBlocks[index % 8][index / 8] = null;
	}

	/**
	 * A block of motion below 6 may start a chain; later blocks must match the tail's motion and
	 * touch it orthogonally, so after a tail at column 3, row 1, a block at (3, 2) passes but (4,
	 * 2) does not.
	 */
	private boolean checkBlockMove(GameObject block) {
		boolean flag = false;
		if (block.motion < 6) {
			if (m_nBlockSelected < 0) {
				flag = true;
			} else {
				GameObject mBlockSelect = getBlock(m_nBlockSelected);
				if (mBlockSelect != null) {
					// The tail position comes from its direct, which equals its cell while it is
					// not falling.
					int nCol = mBlockSelect.direct % 8;
					int nRow = mBlockSelect.direct / 8;
					int nColThis = block.direct % 8;
					int nRowThis = block.direct / 8;
					if (mObjBlocks[nCol][nRow] != null
							&& mObjBlocks[nCol][nRow].motion == block.motion) {
						if (Math.abs(nCol - nColThis) == 1 && nRow == nRowThis)
							flag = true;
						else if (Math.abs(nRow - nRowThis) == 1
								&& nCol == nColThis)
							flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * First clears the previous highlight, restoring layer and offset only for blocks outside the
	 * chain; then, for chains of 4 or more, highlights blocks around the new tail given as block.
	 */
	private void selectBlock(GameObject block) {
		for (int k = 0; k < 48; k++) {
			GameObject mBlock = getBlock(k);
			if (mBlock != null && mBlock.state == 1) {
				mBlock.state = 0;
				if (mBlock.attack == 0) {
					mBlock.layer = 200 - mBlock.direct;
					mBlock.ry = mBlock.rx = 0;
				}
			}
		}

		int nColDist, nRowDist;
		// Pattern4(and Pattern3 includes). The tail is highlighted too, so on release it blasts
		// with the chain length; other chain members are not.
		if (m_nBlockSelectCount >= 4) {
			for (int k = 0; k < 48; k++) {
				GameObject mBlock = getBlock(k);
				// Falling blocks and already highlighted ones are skipped.
				if (mBlock != null && (mBlock.attack == 0 || mBlock.equals(block))
						&& mBlock.state == 0 && mBlock.jump == 0) {
					// Ring sizes: 4 takes the tail and its four orthogonal neighbours, 5 adds the
					// four diagonals, and 6 adds the cells two steps away in a straight line.
					nColDist = Math.abs(mBlock.direct % 8 - block.direct % 8);
					nRowDist = Math.abs(mBlock.direct / 8 - block.direct / 8);
					if (m_nBlockSelectCount >= 4
							&& ((nColDist == 0 && nRowDist == 0) || (nColDist == 0 && nRowDist == 1) || (nColDist == 1 && nRowDist == 0)))
						mBlock.state = 1;
					// Pattern5
					if (m_nBlockSelectCount >= 5 && nColDist == 1 && nRowDist == 1)
						mBlock.state = 1;
					// Pattern6
					if (m_nBlockSelectCount >= 6
							&& ((nColDist == 0 && nRowDist == 2) || (nColDist == 2 && nRowDist == 0)))
						mBlock.state = 1;

					if (mBlock.state == 1) {
						mBlock.delay = 0;
						mBlock.ry = mBlock.rx = 0;
						// crash stores the angle from the tail to this block, wrapped into 0..359,
						// and update uses it to index the sine and cosine tables that sway the
						// block; the tail gets -1 so it stays still.
						mBlock.crash = (int) mMain.getInfo().GetAngle(
								block.x, block.y, mBlock.x, mBlock.y);
						if (mBlock.crash < 0)
							mBlock.crash += 360;

						// Except current
						if (mBlock.equals(block))
							mBlock.crash = -1;
					}
				}
			}
		}
	}

	/**
	 * Marks one cell's select, arrow and link effects dead; update drops them from the list on its
	 * next pass.
	 */
	private void deleteEffectSelect(int index) {
		for (int i = 0; i < mObjEffectList.size(); i++) {
			try {
				GameObject mEffect = mObjEffectList.get(i);
				// Only these keep a cell index in direct; a piece keeps its random angle there.
				if (mEffect != null && mEffect.show && mEffect.direct == index
						&& (mEffect.type == EffectType.SELECT || mEffect.type == EffectType.ARROW
								|| mEffect.type == EffectType.LINK)) {
					mEffect.show = false;
					mEffect.dead = true;
				}
			} catch (IndexOutOfBoundsException e) {
				if (m_bFlagLog)
					e.printStackTrace();
			}

		}
	}

	/**
	 * Spinning marker under a chained block; direct ties it to the cell so it goes away with the
	 * block.
	 */
	private void makeEffectSelect(int index, GameObject block) {
		GameObject mEffect = new GameObject();
		mEffect.SetObject(mPtnList.get(PatternType.BLOCK), EffectType.SELECT, 100,
				block.x, block.y, 7, 0);
		mEffect.angle = mMain.getRand().nextInt(360);
		mEffect.zy = mEffect.zx = 10;
		mEffect.effect = 1;
		mEffect.direct = index;
		mEffect.fade = false;
		mObjEffectList.add(mEffect);
	}

	/**
	 * Arrow at the midpoint between two chained cells, with the angle chosen by checkTouchBlock.
	 */
	private void makeEffectArrow(int index, float x, float y, float angle) {
		GameObject mEffect = new GameObject(mPtnList.get(PatternType.BLOCK),
				EffectType.ARROW, 500f, x, y, 12, 0);
		mEffect.angle = angle;
		mEffect.direct = index;
		mEffect.fade = false;
		mObjEffectList.add(mEffect);
	}

	/**
	 * Keeps one pair of CURRENT effects on the chain tail. The first call creates motion 17 and a
	 * hidden motion 31; later calls move both to the tail and size them by chain length: 0.5 below
	 * 4, then 1.1, 1.3 and 1.6 for 4, 5 and 6 or more.
	 */
	private void makeEffectCurrent(GameObject block) {
		boolean bIsFound = false;
		for (int i = 0; i < mObjEffectList.size(); i++) {
			GameObject mEffect = mObjEffectList.get(i);
			if (mEffect != null && mEffect.type == EffectType.CURRENT) {
				mEffect.x = block.x;
				mEffect.y = block.y;

				if (mEffect.motion == 17) {
					mEffect.current = m_nBlockSelectCount;
					mEffect.delay = 0;
					if (m_nBlockSelectCount == 4) {
						mEffect.SetZoom(mMain.getInfo(), 1.1f, 1.1f);
					} else if (m_nBlockSelectCount == 5) {
						mEffect.SetZoom(mMain.getInfo(), 1.3f, 1.3f);
					} else if (m_nBlockSelectCount >= 6) {
						mEffect.SetZoom(mMain.getInfo(), 1.6f, 1.6f);
					} else {
						mEffect.SetZoom(mMain.getInfo(), 0.5f, 0.5f);
					}
				} else if (mEffect.motion == 31) {
					mEffect.current = m_nBlockSelectCount;
					mEffect.frame = 0;
					mEffect.show = false;
					mEffect.delay = 0;
					// The motion 31 marker shows from a chain of 3, using frame 0 up to length 4,
					// frame 1 at 5 and frame 2 from 6.
					if (m_nBlockSelectCount >= 3) {
						mEffect.show = true;
					}
					if (m_nBlockSelectCount == 4) {
						mEffect.SetZoom(mMain.getInfo(), 1.1f, 1.1f);
					} else if (m_nBlockSelectCount == 5) {
						mEffect.frame = 1;
						mEffect.SetZoom(mMain.getInfo(), 1.3f, 1.3f);
					} else if (m_nBlockSelectCount >= 6) {
						mEffect.frame = 2;
						mEffect.SetZoom(mMain.getInfo(), 1.6f, 1.6f);
					} else {
						mEffect.SetZoom(mMain.getInfo(), 0.5f, 0.5f);
					}
				}
				bIsFound = true;
			}
		}

		if (!bIsFound) {
			GameObject mEffect = new GameObject(mPtnList.get(PatternType.BLOCK),
					EffectType.CURRENT, 503, block.x, block.y,
					17, 0);
			mEffect.SetZoom(mMain.getInfo(), 0.5f, 0.5f);
			mEffect.fade = false;
			mObjEffectList.add(mEffect);

			GameObject mEffect2 = new GameObject(mPtnList.get(PatternType.BLOCK),
					EffectType.CURRENT, 504, block.x, block.y,
					31, 0);
			mEffect2.SetZoom(mMain.getInfo(), 0.5f, 0.5f);
			mEffect2.show = false;
			mEffect2.fade = false;
			mEffect2.dead = false;
			mObjEffectList.add(mEffect2);
		}
	}

	/**
	 * Copies the target block's next-cell link, so the spark dies with that block's chain state in
	 * update.
	 */
	private void makeEffectSpark(int index, float x, float y, float angle) {
		GameObject mEffect = new GameObject(mPtnList.get(PatternType.BLOCK),
				EffectType.LINK, 499, x, y, 15, 1);
		mEffect.damage = getBlock(index).damage;
		mEffect.direct = index;
		mEffect.angle = angle;
		mEffect.fade = false;
		mObjEffectList.add(mEffect);
	}

	/**
	 * Breaking animation; update replaces it with nine pieces once its frame reaches 3.
	 */
	private void makeEffectDeath(float x, float y, int motion) {
		GameObject mEffect = new GameObject(mPtnList.get(PatternType.BROKEN),
				EffectType.BROKEN, 10000, x, y, motion, 0);
		mEffect.fade = false;
		mObjEffectList.add(mEffect);
	}

	/**
	 * Frames 3 to 11 give nine pieces, each with a random heading of 0..359 in direct and a speed
	 * of 800 to 1070.
	 */
	private void makeEffectPiece(float x, float y, int motion) {
		for (int i = 3; i < 12; i++) {
			GameObject mEffect = new GameObject(
					mPtnList.get(PatternType.BROKEN), EffectType.PIECE, 100, x, y,
					motion, i);
			mEffect.power = (mMain.getRand().nextInt(10) * 30 + 800);
			mEffect.direct = mMain.getRand().nextInt(360);
			mEffect.fade = false;
			mObjEffectList.add(mEffect);
		}
	}

	/**
	 * Starts the link ripple on one cell with a sound; damage copies that block's next cell so
	 * update can pass the ripple along the chain.
	 */
	private void makeEffectLink(int index) {
		GameObject mBlock = getBlock(index);
		if (mBlock == null)
			return;
		mMain.getSound().play(3);
		GameObject mEffect = new GameObject(mPtnList.get(PatternType.BLOCK),
				EffectType.LINK, 500, mBlock.x, mBlock.y,
				14, 0);
		mEffect.damage = mBlock.damage;
		mEffect.direct = index;
		mEffect.fade = false;
		mObjEffectList.add(mEffect);
	}

	/**
	 * Before the round starts only the helper button reacts, and only when the stage has a hint
	 * and the button is unused; it opens the magic wand, which pauses the countdown in draw. This
	 * phase always returns false.
	 */
	public boolean checkTouch(boolean bFlagTouch, float x, float y) {
		if (!isStart()) {
			if (mStage.getPuzzleHint() != null
					&& mStage.getPuzzleHint().isFound()) {
				if (mBtnHelper != null && mBtnHelper.crash == 0
						&& mBtnHelper.checkClick(mMain.getInfo(), bFlagTouch, x, y)) {
					mBtnHelper.crash = 1;

					if (mWand == null) {
						mWand = new MagicWand(mMain,
								mPtnList.get(PatternType.WAND));
					} else {
						mWand.reset();
					}

					setShowHint(Hint.MAGICWAND);
				}
			}
			return false;
		} else {
			// Retry does not restart directly: it pauses and raises the quit popup, and is ignored
			// once the game is over.
			if (mBtnRetry != null && mBtnRetry.checkClick(mMain.getInfo(), bFlagTouch, x, y) && !isGameOver()) {
				setPause(true);
			}
		}

		// After game over, touches go to the Result panel; otherwise they go to the board.
		if (m_bIsGameOver) {
			if (mResult != null && mResult.checkTouch(bFlagTouch, x, y))
				return true;
		} else {
			return checkTouchBlock(bFlagTouch, x, y);
		}
		return false;
	}

	/**
	 * bFlagTouch true means the finger is down or moving, which extends or shortens the chain;
	 * false means release, which resolves it. Falling blocks (jump not 0) are ignored.
	 */
	public boolean checkTouchBlock(boolean bFlagTouch, float x, float y) {
		if (!isLoaded() || m_fTrans < 1.0f)
			return false;

		if (bFlagTouch) {
			for (int i = 0; i < 48; i++) {
				GameObject mBlock = getBlock(i);
				if (mBlock != null
						&& mBlock.jump == 0
						&& mBlock.CheckPos((int) x, (int) y)) {
					if (mBlock.attack == 0) {
						if (checkBlockMove(mBlock)) {
							mBlock.attack = 1;
							mBlock.atimer = System.currentTimeMillis();
							// current is the block's 1-based position in the chain.
							mBlock.current = m_nBlockSelectCount + 1;

							makeEffectSelect(i, mBlock);

							if (m_nBlockSelected >= 0) {
								GameObject mBlockSelected = getBlock(m_nBlockSelected);
								if (mBlockSelected != null) {
									// The arrow sits 34 px, half a cell, from the previous block
									// towards this one, with angle 0 used for up, 180 for down,
									// 270 for left and 90 for right.
									if (mBlock.x == mBlockSelected.x) {
										if (mBlock.y < mBlockSelected.y) // Up
											makeEffectArrow(i, mBlock.x,
													mBlockSelected.y - 34, 0);
										else
											makeEffectArrow(i, mBlock.x,
													mBlockSelected.y + 34, 180);
									} else if (mBlock.y == mBlockSelected.y) {
										if (mBlock.x < mBlockSelected.x) // Left
											makeEffectArrow(i,
													mBlockSelected.x - 34,
													mBlock.y, 270);
										else
											makeEffectArrow(i,
													mBlockSelected.x + 34,
													mBlock.y, 90);
									}
									// The previous block's damage now names this cell, forming the
									// forward link list that the ripple follows.
									mBlockSelected.damage = i;
								}
							}

							// Three is the first length that can pop, so the phone vibrates once
							// there and the touch sound plays from then on.
							if (m_nBlockSelectCount == 0)
								m_nBlockSelectStart = i;
							m_nBlockSelected = i;
							m_nBlockSelectCount++;

							if (m_nBlockSelectCount == 3) {
								// Vibrator
								mMain.vibrator(Config.VibratorTime.BLOCK_SELECT);
							}
							if (m_nBlockSelectCount >= 3) // Touch sound
								mMain.getSound().play(2);
							makeEffectCurrent(mBlock);
							selectBlock(mBlock);
						}
						// Back to previous
					} else if (mBlock.attack == 1) {
						// Sliding back onto the block just before the tail removes the tail. Only
						// the block whose damage points at the tail qualifies, and it must be
						// touched within 34 px of its centre.
						if (i != m_nBlockSelected && mBlock.current >= 1
								&& mBlock.current < m_nBlockSelectCount) {
							if (Math.abs(x - mBlock.x) > 34
									|| Math.abs(y - mBlock.y) > 34)
								continue;
							if (m_nBlockSelectCount >= 2
									&& mBlock.damage == m_nBlockSelected) {
								mBlock.damage = -1;
								GameObject mBlockSelected = getBlock(m_nBlockSelected);
								if (mBlockSelected != null) {
									mBlockSelected.damage = -1;
									mBlockSelected.current = 0;
									// The removed tail returns to attack 0, so update clears its
									// select and arrow markers.
									mBlockSelected.attack = 0;
									mBlockSelected.ry = mBlockSelected.rx = 0;

									m_nBlockSelected = i;
									m_nBlockSelectCount--;

									makeEffectCurrent(mBlock);
									selectBlock(mBlock);
								}
							}
						}
					}
				}
			}
			return false;
		} else if (m_nBlockSelectCount > 0) {
			// Every chained or highlighted block gets one shared fire time of now + length × 50 +
			// 300 ms, so a chain of 5 resolves 550 ms after release.
			long nTimer = System.currentTimeMillis();
			boolean bIsLink = false;
			for (int i = 0; i < 48; i++) {
				GameObject mBlock = getBlock(i);
				if (mBlock != null) {
					if (mBlock.attack == 1 || mBlock.state == 1) {
						deleteEffectSelect(i);
						// Only the tail (damage < 0) of a chain of 4 or more keeps the length in
						// current; update uses it for vibration, sound and quake.
						if (mBlock.attack == 1 && mBlock.damage < 0
								&& m_nBlockSelectCount >= 4)
							mBlock.current = m_nBlockSelectCount;
						else
							mBlock.current = 0;
						// On release, 2 pops a chain of three or more, 3 cancels a shorter one,
						// and 4 blasts a highlighted block (a long chain's tail and neighbours).
						mBlock.attack = (m_nBlockSelectCount >= 3) ? 2 : 3;
						if (mBlock.state == 1)
							mBlock.attack = 4;

						mBlock.ry = mBlock.rx = 0;

						mBlock.atimer = nTimer
								+ m_nBlockSelectCount * 50
								+ 300;
						mBlock.state = 0;
						// Short chains drop their links; chains of 3 or more keep them and start
						// the ripple from the first cell.
						if (m_nBlockSelectCount < 3)
							mBlock.damage = -1;
						else
							bIsLink = true;
					}
				}
			}

			for (int i = 0; i < mObjEffectList.size(); i++) {
				GameObject mEffect = mObjEffectList.get(i);
				// Every CURRENT effect gets attack 1, which makes update remove it.
				if (mEffect != null && mEffect.type == EffectType.CURRENT) {
					if (mEffect.motion == 3
							|| mEffect.motion == 4)
						mEffect.atimer = nTimer + m_nBlockSelectCount * 50 + 100;
					mEffect.attack = 1;
				}
			}

			if (bIsLink) {
				makeEffectLink(m_nBlockSelectStart);
				m_bIsFirstPop = true;
			}
		}

		// Runs on every release, even with no chain, so the next touch starts fresh.
		m_nBlockSelected = -1;
		m_nBlockSelectCount = 0;
		return false;
	}

	/**
	 * One animation step: moves and resolves each block by its jump, state and attack, re-seats
	 * landed blocks, advances effects, starts falls after the first pop, then updates the clock
	 * and decides the outcome.
	 */
	public void update() {
		int nBlockLeft = 0;
		m_nBlockLeft[0] = m_nBlockLeft[1] = m_nBlockLeft[2] = m_nBlockLeft[3] = 0;
		for (int k = 0; k < 48; k++) {
			GameObject mBlock = getBlock(k);
			if (mBlock == null)
				continue;
			// Power drops by 130 per step, so the block first rises while power is positive, then
			// falls faster until it passes its new row's y and snaps to it; jump 4 marks it for
			// re-seating.
			if (mBlock.jump == 3) { // Jump up
				mBlock.y -= mBlock.power / 100 * 1.3f;
				mBlock.power -= 130;
				int nTargetY = 100 + (mBlock.direct / 8 * 68);
				if (mBlock.y >= nTargetY) {
					mBlock.y = nTargetY;
					mBlock.jump = 4; // Finished
					mBlock.power = 200;
				}
			} else if (mBlock.state == 1) {
				mBlock.layer = 200 - mBlock.direct;

				if (mBlock.crash >= 0) {
					if (mBlock.delay < 15) {
						mBlock.rx += mMain.getInfo().SinTBL[mBlock.crash];
						mBlock.ry -= mMain.getInfo().CosTBL[mBlock.crash];
					} else {
						mBlock.rx -= mMain.getInfo().SinTBL[mBlock.crash];
						mBlock.ry += mMain.getInfo().CosTBL[mBlock.crash];
					}
				}

				mBlock.delay++;
				if (mBlock.delay >= 30)
					mBlock.delay = 0;
			} else {
				if (mBlock.attack == 1) {
					mBlock.zy = mBlock.zx = 0;

					mBlock.layer = 200 - mBlock.direct;
					// Chained blocks tremble by -3..3 px every second step once the chain is long
					// enough to pop.
					if (m_nBlockSelectCount >= 3) {
						mBlock.delay++;
						if (mBlock.delay >= 2) {
							mBlock.rx = mMain.getRand().nextInt(7) - 3;
							mBlock.ry = mMain.getRand().nextInt(7) - 3;
							mBlock.delay = 0;
						}
					} else {
						mBlock.ry = mBlock.rx = 0;
					}
				} else if (mBlock.attack == 2) {
					// At the fire time the block leaves the grid and becomes a broken effect plus
					// a hidden DEATH_BLOCK that clears the cell's markers 200 ms later; only the
					// tail, whose damage is -1, plays sound 4.
					if (System.currentTimeMillis() >= mBlock.atimer) {
						makeEffectDeath(mBlock.x, mBlock.y, mBlock.motion);
						if (mBlock.damage < 0)
							mMain.getSound().play(4);
						removeBlock(k);
						mBlock.dead = true;

						GameObject mEffect = new GameObject(mBlock.pattern,
								EffectType.DEATH_BLOCK, 501, mBlock.x, mBlock.y, mBlock.motion,
								(int) mBlock.frame);
						mEffect.atimer = System.currentTimeMillis() + 200;
						mEffect.current = k;
						mEffect.show = false;
						mObjEffectList.add(mEffect);
					}
				} else if (mBlock.attack == 3) {
					// A cancelled short chain: the block returns to rest and loses its markers.
					mBlock.layer = 200 - mBlock.direct;
					mBlock.attack = 0;
					deleteEffectSelect(k);
				} else if (mBlock.attack == 4) {
					if (System.currentTimeMillis() >= mBlock.atimer) {
						// Vibrator
						if (mBlock.current >= 4) {
							// Only a tail carries a current of 4 or more; 6 or more uses
							// BLOCK_DEATH, while 4 gives (4 - 3) * 40 + 30 = 70 and 5 gives 110.
							if (mBlock.current >= 6)
								mMain.vibrator(Config.VibratorTime.BLOCK_DEATH);
							else if (mBlock.current >= 3)
								mMain.vibrator((mBlock.current - 3) * 40 + 30);
						}
						// Motion 6 blocks only break; others fly off as a visible DEATH_BLOCK with
						// a random upward power of 500 to 1299.
						if (mBlock.motion == 6) {
							removeBlock(k);
							mBlock.attack = 0;
							mBlock.show = false;
							mBlock.dead = true;
							makeEffectDeath(mBlock.x, mBlock.y, mBlock.motion);
						} else {
							removeBlock(k);
							mBlock.dead = true;

							GameObject mEffect = new GameObject(
									mBlock.pattern, EffectType.DEATH_BLOCK, 501, mBlock.x, mBlock.y,
									mBlock.motion, (int) mBlock.frame);
							mEffect.atimer = System.currentTimeMillis() + 300;
							mEffect.current = k;
							mEffect.power = mMain.getRand().nextInt(800) + 500;
							mEffect.fade = false;
							mObjEffectList.add(mEffect);

							// Sound Effect
							if (mBlock.current == 4) {
								mMain.getSound().play(5);
							} else if (mBlock.current == 5) {
								mMain.getSound().play(6);
							} else if (mBlock.current >= 6) {
								mMain.getSound().play(7);
							}

							// Quake
							if (mBlock.current >= 5) {
								mMain.getInfo().SetQuake(500, 0, 3);
							}
							deleteEffectSelect(k);
						}
					}
				} else if (mBlock.attack == 5) {
					// attack 5 shows a random motion 0..3 every 5 steps until atimer, then
					// restores the motion saved in mx1.
					mBlock.zy = mBlock.zx = 0;
					mBlock.ry = mBlock.rx = 0;
					mBlock.delay++;
					if (mBlock.delay >= 5) {
						mBlock.motion = mMain.getRand().nextInt(4);
						mBlock.delay = 0;
					}
					if (System.currentTimeMillis() >= mBlock.atimer) {
						mBlock.motion = mBlock.mx1;
						mBlock.attack = 0;
					}
				}
			}

			// Dead blocks, including those removed in this step, are left out of both counts.
			if (!mBlock.dead && mBlock.motion >= 0 && mBlock.motion < 4)
				m_nBlockLeft[mBlock.motion]++;
			if (!mBlock.dead)
				nBlockLeft++;
		}

		// Runs from the last cell upward, so a lower block leaves its cell before a block above is
		// written into it.
		for (int k = 47; k >= 0; k--) {
			GameObject mBlock = getBlock(k);
			if (mBlock != null && (mBlock.jump == 4)) {
				// direct already holds the landing cell, so the block is written there and its old
				// cell is cleared.
				mObjBlocks[mBlock.direct % 8][mBlock.direct / 8] = mBlock;
				removeBlock(k);
				mBlock.jump = 0;
			}
		}

		for (int i = 0; i < mObjEffectList.size(); i++) {
			GameObject mEffect = mObjEffectList.get(i);

			if (mEffect == null)
				continue;
			if (mEffect.dead) {
				// i steps back so the effect that moves into this slot is not skipped.
				mObjEffectList.remove(i);
				i--;
				continue;
			}

			switch (mEffect.type) {
			case EffectType.ARROW:
				// Arrow
			case EffectType.SELECT:
				if (mEffect.motion == 7)
					mEffect.angle = mEffect.angle + 2;

				// Arrows share this rule with select markers: each dies once its cell's block is
				// back at attack 0.
				if (getBlock(mEffect.direct).attack == 0)
					mEffect.dead = true;
				break;
			case EffectType.BROKEN:
				// Broken
				mEffect.AddFrame(0.3f);
				// At 0.3 frames per step, frame 3 is reached after 10 steps.
				if (mEffect.frame >= 3) {
					makeEffectPiece(mEffect.x, mEffect.y, mEffect.motion);
					mEffect.dead = true;
				}
				break;
			case EffectType.LINK:
				// Link
				if (mEffect.motion == 14) {
					mEffect.angle = mEffect.angle - 2;
				}

				// Sparks jitter across their line: a vertical spark (angle 90) on x, a horizontal
				// one on y.
				if (mEffect.motion == 15) {
					if (mEffect.angle == 90) {
						mEffect.rx = mMain.getRand().nextInt(5) - 2;
					} else {
						mEffect.ry = mMain.getRand().nextInt(5) - 2;
					}
				}

				// A motion 14 link with a next cell passes the ripple once 50 ms have passed since
				// its atimer: a spark halfway there and a new link on that cell, then damage -2 so
				// it fires only once.
				if (getBlock(mEffect.direct) != null && getBlock(mEffect.direct).attack == 0) {
					mEffect.dead = true;
				} else if (mEffect.motion == 14
						&& mEffect.damage >= 0
						&& (System.currentTimeMillis() - mEffect.atimer) >= 50) {
					int nNextIndex = mEffect.damage;
					GameObject mBlock = getBlock(nNextIndex);
					if (mBlock != null) {
						// Columns are compared by x / 68; with x = 100 + 68 × column this is
						// column + 1 for every column, so equal values mean the same column.
						if (((int) mEffect.x / 68) == ((int) mBlock.x / 68)) {
							if (mEffect.y < mBlock.y)
								makeEffectSpark(nNextIndex, mEffect.x,
										mEffect.y + 34, 90);
							else
								makeEffectSpark(nNextIndex, mEffect.x,
										mEffect.y - 34, 90);
						} else if (((int) mEffect.y / 68) == ((int) mBlock.y / 68)) {
							if (mEffect.x < mBlock.x)
								makeEffectSpark(nNextIndex, mEffect.x + 34,
										mEffect.y, 0);
							else
								makeEffectSpark(nNextIndex, mEffect.x - 34,
										mEffect.y, 0);
						}

						makeEffectLink(nNextIndex);
						mEffect.damage = -2;
					}
				}
				break;
			case EffectType.DEATH_BLOCK:
				// Death_Block
				if (mEffect.show) {
					// Motion 16 zooms in steps of 0.1 until zx reaches 30, then in steps of 0.01
					// while trans falls by 0.2 per step.
					if (mEffect.motion == 16) {
						if (mEffect.frame == 0) {
							mEffect.Zoom(mMain.getInfo(), 0.1f, 0.1f);
							if (mEffect.zx >= 30) {
								mEffect.zy = mEffect.zx = 0;
								mEffect.frame = 1;
							}
						} else {
							mEffect.Zoom(mMain.getInfo(), 0.01f, 0.01f);
							mEffect.trans -= 0.2f;
							// Remove
							if (mEffect.trans <= 0) {
								deleteEffectSelect(mEffect.current);
								mEffect.show = false;
								mEffect.dead = true;
							}
						}
					} else {
						// Crash effect
						if (mEffect.crash >= 0) {
							mEffect.x += mMain.getInfo().SinTBL[mEffect.crash] * 1.5f;
							if (mMain.getInfo().SinTBL[mEffect.crash] >= 0)
								mEffect.angle += 10;
							else
								mEffect.angle -= 10;
						}

						// Flying blocks rise by power / 100 and lose 100 power per step, fade by
						// 0.03 per step once power is negative, and are removed when trans reaches
						// 0.
						mEffect.y -= (mEffect.power / 100);
						mEffect.power -= 100;
						if (mEffect.power < 0)
							mEffect.trans -= 0.03f;

						if (System.currentTimeMillis() >= mEffect.atimer)
							mEffect.atimer += 10000;

						// Remove
						if (mEffect.trans <= 0) {
							mEffect.show = false;
							mEffect.dead = true;
						}
					}
				} else {
					// Hidden ones only wait for atimer, then clear the cell's markers.
					if (System.currentTimeMillis() >= mEffect.atimer) {
						deleteEffectSelect(mEffect.current);
						mEffect.dead = true;
						if (m_bFlagLog)
							Log.i(DEBUG_TAG, "DEATH_BLOCK.. mEffect.current : " + mEffect.current);
					}
				}
				break;
			case EffectType.CURRENT:
				// Current
				if (mEffect.motion == 17) {
					mEffect.angle -= 10;
					// For chains of 4 or more the ring pulses over a 30-step cycle.
					if (mEffect.current >= 4) {
						if (mEffect.delay < 15) {
							mEffect.Zoom(mMain.getInfo(), 0.05f, 0.05f);
						} else {
							mEffect.Zoom(mMain.getInfo(), -0.05f, -0.05f);
						}
						mEffect.delay++;
						if (mEffect.delay >= 30)
							mEffect.delay = 0;
					}
				}
				// attack 1 is set on release, so both markers vanish then.
				if (mEffect.attack == 1) {
					mEffect.show = false;
					mEffect.dead = true;
				}
				break;
			// Pieces move along their heading at power / 100, slow by 100 per step down to a floor
			// of 100, and shrink until their bounds are 5 px or less across.
			case EffectType.PIECE:
				// Piece
				mEffect.x += mMain.getInfo().SinTBL[mEffect.direct]
						* (mEffect.power / 100);
				mEffect.y -= mMain.getInfo().CosTBL[mEffect.direct]
						* (mEffect.power / 100);
				mEffect.power -= 100;
				if (mEffect.power < 100)
					mEffect.power = 100;
				mEffect.Zoom(mMain.getInfo(), -0.05f, -0.05f);
				mEffect.PutSprite(mMain.getInfo());

				if (mEffect.x2 - mEffect.x1 <= 5 || mEffect.y2 - mEffect.y1 <= 5) {
					mEffect.show = false;
					mEffect.dead = true;
				}
				break;
			}
		}

		boolean bIsDrop = false;

		// Row 5 is skipped since nothing lies below it. A block drops by the number of empty cells
		// beneath it in its column, which is its final row once all land: row 2 with rows 4 and 5
		// empty drops 2 rows to row 4.
		if (m_bIsFirstPop) {
			for (int j = 0; j < 5; j++) {
				for (int i = 0; i < 8; i++) {
					GameObject mBlock = mObjBlocks[i][j];
					// Blocks that are popping, or that belong to a live chain (current not 0),
					// stay put.
					if (mBlock != null && mBlock.jump == 0
							&& mBlock.jump == 0 && mBlock.attack != 2
							&& mBlock.attack != 4 && mBlock.current == 0) {
						int nDownStep = 0;
						for (int m = j + 1; m < 6; m++) {
							if (mObjBlocks[i][m] == null)
								nDownStep++;
						}

						if (nDownStep > 0) {
							// The old cell's markers go, and direct is moved to the landing cell
							// before the move starts.
							deleteEffectSelect(j * 8 + i);
							mBlock.jump = 3;
							mBlock.power = 600;
							mBlock.zy = mBlock.zx = 0;
							mBlock.direct += nDownStep * 8;
						}
					}

					// bIsDrop keeps the stage from failing while anything is still moving; it
					// stays false until the first pop.
					if (mBlock != null && mBlock.jump > 0)
						bIsDrop = true;
				}
			}
		}

		if (!m_bIsGameOver) {
			if (isStart()) {
				// Seconds left are 60 minus the elapsed time, less any paused time; 25.4 s elapsed
				// gives 35. Values outside 0..60 become 0.
				m_nPlayTimeLeft = PLAY_TIME_LIMIT
						- (int) ((System.currentTimeMillis() - (m_nPlayTimeStart + getPauseTime())) / 1000);
				
				if (m_nPlayTimeLeft < 0 || m_nPlayTimeLeft > PLAY_TIME_LIMIT)
					m_nPlayTimeLeft = 0;
			}
			// The outcome waits until every effect has finished.
			if (mObjEffectList.size() > 0)
				return;

			if (nBlockLeft == 0) {
				setGameOver(ResultType.SUCCESS);
			} else if (m_nPlayTimeLeft == 0 || (!bIsDrop && !checkBoard())) {
				setGameOver(ResultType.FAILED);
			}
			if (m_bFlagLog)
				Log.i(DEBUG_TAG, "nBlockLeft : " + nBlockLeft + ", checkBoard() : " + checkBoard());
		} else {
			if (m_bFlagLog)
				Log.i(DEBUG_TAG, "m_bIsGameOver : " + m_bIsGameOver);
		}
	}

	/**
	 * Per-frame entry; returns false until loadSprite has run.
	 */
	public boolean draw() {
		if (!isLoaded())
			return false;
		
		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, "m_bIsNewStage : " + m_bIsNewStage
					+ ", m_bIsFinish : " + m_bIsFinish);
			Log.i(DEBUG_TAG, "m_fTrans : " + m_fTrans);
		}
		// Normal play fades in by 0.05 per frame. After that, before the round starts and with no
		// Result showing, it runs the countdown and the hint states.
		if (!m_bIsNewStage && !m_bIsFinish) {
			if (m_fTrans < 1.0f) {
				m_fTrans += 0.05f;
			} else if (!isStart() && (mResult == null || mResult.isHideComplete())) {
				// Behind a pause popup the countdown waits, to start whole once the pause ends.
				if (mCountDown == null && !isPause()) {
					mCountDown = new CountDown(mMain,
							mPtnList.get(PatternType.STAGE),
							MotionStage.COUNT_DOWN);
				}
				
				// The clock starts only in HIDE, reached when the countdown or the hint finishes;
				// isStart then keeps this block from running again.
				switch (getShowHint()) {
				case Hint.MAGICWAND:
					if (mCountDown != null)
						mCountDown.setPause();
					break;
				case Hint.SHOW:
					if (mStage.getPuzzleHint() != null) {
						if (!mStage.getPuzzleHint().update(this))
							setShowHint(Hint.HIDE);
					}
					break;
				case Hint.HIDE:
					mMain.getStamina().use(1);
					m_nPlayTimeStart = System.currentTimeMillis();
					if (mCountDown != null)
						mCountDown = null;
					break;
				}
			}
		} else {
			// A new stage or a finish fades out first; at 0 it rebuilds the board or calls
			// onQuitListener.
			if (m_fTrans > 0.0f) {
				m_fTrans -= 0.05f;
			} else {
				if (m_bIsNewStage) {
					m_bIsNewStage = false;
					resetBoard();
				} else if (m_bIsFinish && onQuitListener != null)
					onQuitListener.onQuit(m_nChapterIndex, m_nStageIndex, m_nHomeMode);
			}
		}

		if (m_fTrans > 0.0f) {
			// Nothing is drawn or updated at zero fade, and update is skipped while paused, which
			// freezes the clock shown.
			if (!isPause())
				update();
			
			// Background
			mPtnList.get(PatternType.STAGE).PutAni(mMain.getInfo(),
					mMain.getCenterX(), mMain.getCenterY(),
					MotionStage.BACKGROUND, 0, 1.0f, 1.0f, 0.0f, m_fTrans, 0,
					false, false, false);

			// Stage Number
			mPtnList.get(PatternType.STAGE).drawValue(mMain.getInfo(), MotionStage.NUMBER_STAGE,
					117, 39, 1, 1, 26, 0,
					String.valueOf(m_nStageIndex),
					m_fTrans);
			
			// Button
			for (int i = 0; i < mBtnList.size(); i++) {
				ButtonObject mBtn = mBtnList.get(i);
				if (mBtn != null) {
					// Each button is capped to the board fade and drawn, then its case sets the
					// trans used on the next frame.
					if (mBtn.trans > m_fTrans)
						mBtn.trans = m_fTrans;
					mBtn.DrawSprite(mMain.getInfo());

					switch (mBtn.motion) {
					case MotionStage.BTN_RETRY:
						mBtn.trans = isStart() ? 1.0f : 0.5f;
						break;
					case MotionStage.BTN_CARROT:
						// Stamina
						mPtnList.get(PatternType.STAGE).drawValue(
								mMain.getInfo(),
								MotionStage.NUMBER_CARROT,
								688,
								305,
								1,
								1,
								8,
								2,
								String.valueOf(mMain.getStamina().getLeft()),
								m_fTrans);
						mBtn.trans = m_fTrans;
						break;
					case MotionStage.BTN_HELPER:
						// The helper chat bubble shows only for an unused helper, after more than
						// two attempts and before the round starts.
						if (mBtn.crash == 0 && m_nPlayCount > 2 && !isStart())
							mPtnList.get(PatternType.STAGE).PutAni(
									mMain.getInfo(), mMain.getCenterX(),
									mMain.getCenterY(), MotionStage.CHAT_HELPER,
									0, 1.0f, 1.0f, 0.0f, m_fTrans, 0, false,
									false, false);
						
						if (mStage.getPuzzleHint() == null || !mStage.getPuzzleHint().isFound()) {
							mBtn.trans = 0.5f;
						} else {
							mBtn.trans = (!isStart() && mBtn.crash != 1) ? 1.0f : 0.5f;
						}

						break;
					}
				}
			}

			// Count
			for (int i = 0; i < m_nPlayTimeLeft; i++) {
				// One bar per remaining second, 6 px apart rising from y 438; bars 40 and up use
				// frame 0, 20 to 39 frame 1 and the rest frame 2, so a full gauge has 60 bars.
				int nY = 438 - (i * 6);
				int gageFrame = (i >= 40) ? 0 : ((i >= 20) ? 1 : 2);
				mPtnList.get(PatternType.STAGE).PutAni(mMain.getInfo(), 628,
						nY, MotionStage.TIME_GAGE, gageFrame, 1.0f, 1.0f,
						0.0f, m_fTrans, 0, false, false, false);
			}

			// Draw order is select markers, resting blocks, highlighted blocks so they overlap
			// their neighbours, then every other effect.
			for (int i = 0; i < mObjEffectList.size(); i++) {
				GameObject mEffect = mObjEffectList.get(i);
				if (mEffect != null && mEffect.type == EffectType.SELECT)
					mEffect.DrawSprite(mMain.getInfo());
			}

			for (int i = 0; i < 48; i++) {
				GameObject mBlock = getBlock(i);
				if (mBlock != null && !mBlock.dead && mBlock.state == 0) {
					mBlock.trans = m_fTrans;
					mBlock.DrawSprite(mMain.getInfo());
				}
			}

			for (int i = 0; i < 48; i++) {
				GameObject mBlock = getBlock(i);
				if (mBlock != null && !mBlock.dead && mBlock.state == 1) {
					mBlock.trans = m_fTrans;
					mBlock.DrawSprite(mMain.getInfo());
				}
			}

			for (int i = 0; i < mObjEffectList.size(); i++) {
				GameObject mEffect = mObjEffectList.get(i);
				if (mEffect != null && mEffect.type != EffectType.SELECT) {
					mEffect.DrawSprite(mMain.getInfo());
				}
			}

			// Initial countdown
			if (mCountDown != null) {
				// A finished countdown moves the hint state to HIDE, which starts the clock on the
				// next frame.
				if (!mCountDown.draw()) {
					mCountDown = null;
					setShowHint(Hint.HIDE);
				}
			}

			if (mResult != null && !mResult.isHideComplete()) 
				mResult.draw();
			
			if (getShowHint() == Hint.MAGICWAND && mWand != null) {
				// When the wand animation ends, a popup showing the helper's price from ItemInfo
				// is raised and the state moves to POPUP.
				if (!mWand.draw()) {
					Popup.create(mMain, 5,
							String.format(
									mMain.getContext().getString(
											R.string.main_hintPuzzle), ItemInfo
											.getCode2PriceDollar(ItemInfo.Code.HELPER)));
					setShowHint(Hint.POPUP);
				}
			}
		}
		return true;
	}
	
	public Result getResult() {
		return mResult;
	}

	// 퍼즐 종료 리스너 선언
	public interface OnQuitListener {
		/**
		 * Called from draw once a finish fade-out ends, with the chapter, the stage and the
		 * subMode given to setFinish.
		 */
		public abstract void onQuit(int chapter, int stage, int subMode);
	}

	// 리스너 인스턴스 변수 선언
	public OnQuitListener onQuitListener = null;

	// 리스너 설정
	public void setOnQuitListener(OnQuitListener listener) {
		onQuitListener = listener;
	}

}

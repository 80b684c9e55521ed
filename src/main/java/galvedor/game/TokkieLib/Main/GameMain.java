/*
 * Runs a puzzle game as a mode state machine drawn with OpenGL. The constructor sets up sound,
 * music and the handler, and Init(gl) must follow once a GL context exists: it loads the font, the
 * chapter and stage tables from the database and the pattern sprites, then enters the intro. Each
 * frame DoGame lazily loads the current mode's sprites, refreshes stamina, draws the mode, popups
 * and toast between BeginFont and EndFont, and moves to the next mode when a mode's draw returns
 * false. PushButton routes touches to an open popup first, and to the current mode only when no
 * popup is shown. setMode(old, new) releases the old mode's object and does the transition work,
 * then setMode(new) creates the new mode's object and starts its music.
 */
package galvedor.game.TokkieLib.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import bradeto.engine.lib.Font;
import bradeto.engine.lib.GameInfo;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.SpriteData;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

import galvedor.common.Info.AdInfo;
import galvedor.common.Info.PlatformInfo;
import galvedor.common.Tools.ZeroBase;
import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Info.PlayerInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Info.StaminaInfo;
import galvedor.game.TokkieLib.Mode.Cartoon;
import galvedor.game.TokkieLib.Mode.ChapterClear;
import galvedor.game.TokkieLib.Mode.Home;
import galvedor.game.TokkieLib.Mode.Intro;
import galvedor.game.TokkieLib.Mode.Title;
import galvedor.game.TokkieLib.Part.ChapterSelect;
import galvedor.game.TokkieLib.Part.StageSelect;
import galvedor.game.TokkieLib.Puzzle.Puzzle;
import galvedor.game.TokkieLib.R;

public class GameMain {
	protected static final String	DEBUG_TAG		= "*** GameMain ***";
	protected static boolean		m_bFlagLog		= false;

	// for handler send message
	private static Handler	mHandler;
	/**
	 * The handler is static and is set by the constructor, so every static send helper uses the
	 * handler of the most recently built GameMain. Until then it is null and the helpers drop
	 * messages.
	 */
	public static Handler getHandler() {
		return mHandler;
	}
	/**
	 * The receiving handler decides what the what/arg1/arg2 codes mean; Message.obtain takes a
	 * pooled Message bound to the same handler.
	 */
	public static void sendMessage(int what, int arg1, int arg2) {
		if (getHandler() != null) {
			getHandler().sendMessage(Message.obtain(getHandler(), what, arg1, arg2));
		}
	}
	public static void sendMessage(int what, int arg1, int arg2, Object obj) {
		if (getHandler() != null) {
			getHandler().sendMessage(Message.obtain(getHandler(), what, arg1, arg2, obj));
		}
	}
	public static void sendEmptyMessage(int what) {
		if (getHandler() != null) {
			getHandler().sendEmptyMessage(what);
		};
	}

	//--------------------------------------------------
	//	Game mode & part
	//	(modes: 0 intro, 1 title, 2 home, 3 cartoon, 4 puzzle, 5 chapter clear)
	//--------------------------------------------------
	// Pattern type
	public class PtnType {
		/**
		 * These values index both mSpriteData and mPtnList, so the order of entries in mSpriteData
		 * must match them; getPtn(PtnType.POPUP) returns the sprite built from the first entry.
		 */
		public static final int	POPUP					= 0;
		public static final int	PLATFORM_FIRST_LOGIN	= 1;
		public static final int	PLATFORM_FIRST_LOGOUT	= 2;
		public static final int	PLATFORM_SECOND_SIGNIN	= 3;
		public static final int	PLATFORM_SECOND_SIGNOUT	= 4;
		public static final int	PLATFORM_SECOND_ACHIEVE	= 5;
	}

	//---- Variable ----
	// Basic
	private GameInfo			mInfo;
	private Config				mConfig;
	private Context				mContext;
	private Vibrator			mVibrator;
	private Random				mRand;

	private Music				mMusic;
	private Sound				mSound;
	private GL10				mGL;

	/**
	 * Holds a Config.GameMode value and is changed only by setMode(int), which also creates that
	 * mode's object.
	 */
	private int					m_nMode;
	
	// Sprite pattern list
	private List<Sprite>		mPtnList;
	/**
	 * Only the first entry carries a drawable resource id; Init uses a positive id to choose the
	 * resource loader and otherwise loads the PNG from assets.
	 */
	private SpriteData[]		mSpriteData		= {
		new SpriteData(R.drawable.popup,		"sprite/popup.spr"),
		new SpriteData("sprite/platform/platform_first_login"),
		new SpriteData("sprite/platform/platform_first_logout"),
		new SpriteData("sprite/platform/platform_second_signin"),
		new SpriteData("sprite/platform/platform_second_signout"),
		new SpriteData("sprite/platform/platform_second_achieve")
	};
	
	private	Intro				mIntro;
	/**
	 * setIntro must fill these before Init, because Init enters INTRO, which builds Intro from
	 * these arrays; otherwise Intro receives nulls.
	 */
	private	SpriteData[]		mIntroSprite	= null;
	private	int[]				mIntroSound		= null;
	
	// Font
	private Font				mFont;
	/**
	 * A null or empty path keeps the Font's default typeface.
	 */
	private String				m_strFontPath	= null;

	// Interface
	private Title				mTitle;

	// Platform
	private PlayerInfo			mPlayer;
	/**
	 * Stays null until the Title to Home transition creates it; DoGame catches the resulting
	 * NullPointerException before that.
	 */
	private HashMap<String, FriendInfo>	mFriendList;
	private StaminaInfo			mStamina;
	
	// Game
	private Home				mHome;
	private SortedMap<Integer, ChapterInfo>	mChapterList;
	private Cartoon				mCartoon;
	private Puzzle				mPuzzle;
	private ChapterClear		mChapterClear;
	private List<ItemInfo>		mItemList;
	
	// Popup
	private PopupToast			mPopupToast;
	
	// Constructor
	public GameMain(Activity context, Handler handler, GameInfo info, Config config, String fontPath) {
		// Only work that needs no GL context is done here; fonts, sprites and chapter data wait
		// for Init.
		mContext		= context;
		mConfig			= config;
		mInfo			= info;
		m_strFontPath	= fontPath;
		mHandler		= handler;

		// Seeded with the current time, so random sequences differ between runs.
		mRand			= new Random(System.currentTimeMillis());
		mVibrator		= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mSound			= new Sound(this);
		mSound.loadSound();
		mMusic			= new Music(this);
		
		ZeroBase.init();

		setMode(Config.GameMode.READY);
	}

	public void Init(GL10 gl) {
		mGL = gl;

		mFont = new Font(mGL, mInfo);
		if (m_strFontPath != null && m_strFontPath.length() > 0)
			mFont.setFont(Font.loadFont(mContext, m_strFontPath));

		mChapterList	= new TreeMap<Integer, ChapterInfo>();
		loadChapterData();

		// Load Pattern data
		mPtnList		= new ArrayList<Sprite>();
		// A resource id wins; otherwise the asset must exist, and a missing one adds null rather
		// than skipping, so later entries keep their PtnType index.
		for (int i = 0; i < mSpriteData.length; i++) {
			if (mSpriteData[i].getResId() > 0) {
				mPtnList.add(new Sprite(mGL, mContext, mSpriteData[i].getResId(), mSpriteData[i].getSprite()));
			} else {
				if (mConfig.isExistsInAsset(mSpriteData[i].getPngName())) {
					mPtnList.add(new Sprite(mGL, mContext, mSpriteData[i].getPngName(), mSpriteData[i].getSprite()));
				} else {
					//Error Image
					mPtnList.add(null);
				}
			}
		}

		// The toast is created here, so setToast returns false before Init has run.
		mPopupToast = new PopupToast(this);

		Popup.loadSprite(mContext, mGL);

		// start with the intro
		setMode(Config.GameMode.INTRO);
	}
	public void setIntro(SpriteData[] pntList, int[] sndList) {
		mIntroSprite	= pntList;
		mIntroSound		= sndList;
	}
	/**
	 * Releases pattern and Popup sprites; after this getPtn returns null because mPtnList is null.
	 */
	public void release() {
		if (mPtnList != null) {
			for (int i = 0; i < mPtnList.size(); i++) {
				if (mPtnList.get(i) != null)
					mPtnList.get(i).Release();
			}
			mPtnList	= null;
		}
		Popup.release();
	}
	/**
	 * Fills mChapterList for chapters 1 to MAX_CHAPTER. Each chapter's prev index is the number of
	 * stages in the chapters loaded before it. With 20 stages in chapter 1 and 15 in chapter 2,
	 * the prev indexes are 0, 20 and 35. A chapter the database cannot supply is stored as a null
	 * value and does not advance the count.
	 */
	public void loadChapterData() {
		DBAdapter	mDB;
		mDB = new DBAdapter(mContext);
		if ((mDB.open()) != null) {
			if (m_bFlagLog)
				Log.i(DEBUG_TAG, "LoadChapterData.. DB open success");

			int nStageIndex = 0;
			for (int i=1; i<=ChapterSelect.MAX_CHAPTER; i++) {
				ChapterInfo	mChapter	= mDB.getChapterData(i);
				if (mChapter != null) {
					mChapter.setPrevIndex(nStageIndex);

					StageInfo	mStage;
					int nMax	= mDB.getStageCount(i);
					for (int j=1; j<=nMax; j++) {
						nStageIndex++;
						mStage = mDB.getStageData(i, j);
						mChapter.addStage(j, mStage);
					}
					// Marks the chapter's highest-numbered stage as its last one.
					mChapter.getStage(nMax).setLast(true);
				}
				mChapterList.put(i, mChapter);

				if (m_bFlagLog) {
					// Log
					if (mChapter != null) {
						Log.i(DEBUG_TAG, String.format("Chapter %d : stage count %d", i, mChapter.getStageCount()));
						for (int j=1; j<=mChapter.getStageCount(); j++) {
							StageInfo	mStage	= mChapter.getStage(j);
							if (mStage != null)
								Log.i(DEBUG_TAG, String.format("Stage %d [ %s ]", mStage.getIndex(), mStage.getPuzzle()));
						}
					} else
						Log.i(DEBUG_TAG, "Chapter " + i + " is " + mChapter);
				}
			}

			mDB.close();
		} else {
			if (m_bFlagLog)
				Log.i(DEBUG_TAG, "Can't open DB...");
		}
		// Cleared here because a positive value makes setMode(PUZZLE, ...) jump to the
		// chapter-clear mode.
		ChapterClear.m_nChapterFirstClear	= -1;
	}
	public void LoadMainSprite() {
	}

	// Input keyboard...
	public boolean PushButton(boolean pointerDown, float fx, float fy) {
		// Returns true only when the current mode consumed the touch; the popup branch always
		// returns false.
		boolean bResult = false;
		if (Popup.getCount() > 0) {	// Popup 에서 뜨있는게 있으면 뜨워있는걸 처리하기위해서만 동작한다.(Modal)
			int nPush = Popup.checkButtons(pointerDown, fx, fy);
			if (m_bFlagLog)
				Log.i(DEBUG_TAG, "nPush : " + nPush + ", Popup.getTypeLast() : " + Popup.getTypeLast());
			
			// A negative nPush means no popup button was hit, and the touch is still swallowed.
			if (nPush > -1) {
				// Handle last popup
				switch (Popup.getTypeLast()) {
					case 1:				// Error
						switch (nPush) {
							case 0:
								Popup.setHide();
								break;
						}
						break;
					case 2:				// Quit
						switch (nPush) {
							case 1:
								Popup.setHide();
								// The quit choice only forwards message 85 to the activity's
								// handler; this class does no shutdown work.
								mHandler.sendEmptyMessage(85);
								break;
							case 2:
								Popup.setHide();
								break;
						}
						break;
					case 3:				// Pause
						switch (nPush) {
							case 0:		// Replay
								if (getStamina().has(1)) {
									Popup.setHide();
									// A retry needs at least 1 stamina but spends none here; the
									// 302 message carries the ad action and lets the handler drive
									// the restart.
									sendMessage(302, AdInfo.ActionAD.GAME_TO_RETRY, -1, null);
								} else {
									mHandler.sendEmptyMessage(R.string.stage_noStaminaFound);
								}
								break;
							case 1:		// Quit
								Popup.setHide();
								if (mPuzzle != null) {
									if (mPuzzle.getResult() != null && mPuzzle.getResult().isShow())
										mPuzzle.getResult().setShow(false);
									sendMessage(302, AdInfo.ActionAD.GAME_TO_MAIN, -1, null);
								}
						        break;
							case 2:		// Cancel
								Popup.setHide();
								// Cancel only unpauses the puzzle.
								mPuzzle.setPause(false);
						        break;
						}
						break;
					case 4:			// First tutorial
						switch (nPush) {
							case 1:
								Popup.setHide();
								if (mHome != null)
									mHome.showTutorial(false);
								mConfig.setTutorialFirst(false);
								break;
							case 2:
								Popup.setHide();
								mConfig.setTutorialFirst(false);
						        break;
						}
						break;
					case 5:				// Get hint
						switch (nPush) {
							case 1:
								int	nNeed	= ItemInfo.getCode2PriceDollar(ItemInfo.Code.HELPER);
								// It checks for nNeed + 1 but spends only nNeed, so the player
								// keeps at least 1 stamina; with a price of 3, 4 are required and
								// 1 is left.
								if (mStamina.has(nNeed + 1)) {
									Popup.setHide();
									mStamina.use(nNeed);
									mPuzzle.setShowHint(3);
								} else {
									mHandler.sendEmptyMessage(33);
								}
								break;
							case 2:
								Popup.setHide();
								mPuzzle.setShowHint(4);
						        break;
						}
						break;
				}
			}
		} else {
			// With no popup open the touch goes to the current mode; only Cartoon, Puzzle and
			// ChapterClear play sound 1 and vibrate on a hit.
			switch (getMode()) {
				case Config.GameMode.TITLE:		// Title
					if (mTitle != null && mTitle.checkTouch(pointerDown, fx, fy))
						bResult	= true;
					break;
				case Config.GameMode.HOME:		// Home
					if (mHome != null && mHome.checkTouch(pointerDown, fx, fy))
						bResult	= true;
					break;
				case Config.GameMode.CARTOON:		// Cartoon
					if (mCartoon != null && mCartoon.checkTouch(pointerDown, fx, fy)) {
						mSound.play(1);
						vibrator(Config.VibratorTime.MENU_CLICK);
						bResult	= true;
					}
					break;						    
				case Config.GameMode.PUZZLE:		// Puzzle
					if (mPuzzle != null && mPuzzle.checkTouch(pointerDown, fx, fy)) {
						mSound.play(1);
						vibrator(Config.VibratorTime.MENU_CLICK);
						bResult	= true;
					}
					break;
				case Config.GameMode.CHAPTER_CLEAR:		// Chapter clear
					if (mChapterClear != null && mChapterClear.checkTouch(pointerDown, fx, fy)) {
						mSound.play(1);
						vibrator(Config.VibratorTime.MENU_CLICK);
						bResult	= true;
					}
					break;
			}
		}
		return bResult;
	}

	// Update routine
	public void Update() {
		// Stamina exists only after Title hands over to Home; this runs every frame from DoGame
		// and discards the returned value.
		if (mStamina != null) {
			mStamina.getAutoIncNextTime();
		}
	}

	// Main routine
	public void DoGame() {
		// 0. Load resources
		switch (getMode()) {
			// Sprites load lazily on the GL thread once per mode object, since a mode recreated by
			// setMode starts unloaded; Home's sub-sprites are requested every frame.
			case Config.GameMode.TITLE:
				if (mTitle	!= null && !mTitle.isLoaded())
					mTitle.loadSprite();
				break;
			case Config.GameMode.HOME:
				if (mHome	!= null) {
					if (!mHome.isLoaded())
						mHome.loadSprite();
					mHome.loadSubSprite();
				}
				break;
			case Config.GameMode.CARTOON:
				if (mCartoon	!= null && !mCartoon.isLoaded())
					mCartoon.loadSprite();
				break;
			case Config.GameMode.PUZZLE:
				if (mPuzzle	!= null) {
					if (!mPuzzle.isLoaded())
						mPuzzle.loadSprite();
					if (mPuzzle.getResult() != null && !mPuzzle.getResult().isLoaded())
						mPuzzle.getResult().loadSprite();
				}
				break;
			case Config.GameMode.CHAPTER_CLEAR:
				if (mChapterClear	!= null && !mChapterClear.isLoaded())
					mChapterClear.loadSprite();
				break;
		}
		// Friend profile images are loaded every frame. A ConcurrentModificationException when the
		// map changes mid-iteration, or a NullPointerException while the list is still null, is
		// ignored and the work is retried next frame.
		try {
			for (String key : mFriendList.keySet()) {
				FriendInfo	mFriend	= mFriendList.get(key);
				if (mFriend != null) {
					mFriend.loadProfilePattern(mGL, mContext);
				}
			}
		} catch (ConcurrentModificationException e) {
			// ignore
		} catch (java.lang.NullPointerException e) {
			// ignore
		}

		// 1. Pre-process
		Update();

		// 2. Do routine
		mFont.BeginFont();
		// A false return from a mode's draw means that mode has finished and the next mode must be
		// chosen.
		switch (getMode()) {
			case Config.GameMode.INTRO:
				// The two-argument setMode releases the Intro before the Title is created.
				if (mIntro	!= null && !mIntro.draw())
					setMode(getMode(), Config.GameMode.TITLE);
				break;
			case Config.GameMode.TITLE:
				if (mTitle	!= null && !mTitle.draw())
					sendMessage(302, AdInfo.ActionAD.INTRO_TO_MAIN, -1, null);
				break;
			case Config.GameMode.HOME:
				if (mHome	!= null) {
					if (!mHome.draw()) {
						// A target mode of -1 means Home finished without a destination; resetting
						// it stops the switch from repeating.
						if (mHome.getTargetMode() != -1) {
							setMode(getMode(), mHome.getTargetMode());
							mHome.setTargetMode(-1);
						}
					} else {
						// The first-run tutorial is shown on the first frame Home draws
						// successfully, and the flag is cleared so it appears once.
						if (mConfig.isTutorialFirst()) {
							mConfig.setTutorialFirst(false);
							mHome.showTutorial(true);
						}
					}
				}
				break;
			case Config.GameMode.CARTOON:
				if (mCartoon != null && !mCartoon.draw()) {
					setMode(getMode(), Config.GameMode.PUZZLE);
				}
				break;
			case Config.GameMode.PUZZLE:
				if (mPuzzle != null) {
					mPuzzle.draw();
				}
				break;
			case Config.GameMode.CHAPTER_CLEAR:
				if (mChapterClear != null && !mChapterClear.draw()) {
					setMode(getMode(), Config.GameMode.HOME);
				}
				break;
		}
		// Popups and the toast draw after the mode so they appear on top of it.
		Popup.draw(this);
		mPopupToast.show();
		mFont.EndFont();

		// 3. Post-process
		mInfo.DoQuake();
	}

	// Set & get game mode
	public int getMode() {
		return m_nMode;
	}
	public void setMode(int mode) {
		// Mode objects are created only on first entry and are reused while not null; setMode(old,
		// new) releases and nulls them so the next entry builds them fresh.
		m_nMode	= mode;
		switch (m_nMode) {
			case Config.GameMode.INTRO:		// Intro
				if (mIntro == null) {
					mIntro	= new Intro(this, mIntroSprite, mIntroSound);
				}
			    break;
			case Config.GameMode.TITLE:		// Title
				mMusic.play(0, 1.0f);
				if (mTitle == null)
					mTitle	= new Title(this);
			    break;
			case Config.GameMode.HOME:		// Home
				mMusic.play(1, 0.5f);
				if (mHome == null) {
					mHome	= new Home(this);
					mHome.setOnPuzzleStartListener(new Home.OnPuzzleStartListener() {
						public void onPuzzleStart(int chapter, int stage) {
							// Stamina is only checked here, not spent.
							if (mStamina.has(1)) {
								if (mPuzzle == null) {
									// One Puzzle is created and kept; later starts reuse it
									// through setStage until leaving PUZZLE releases it.
									mPuzzle	= new Puzzle(GameMain.this, chapter, stage);
									mPuzzle.setOnQuitListener(new Puzzle.OnQuitListener() {
										public void onQuit(int chapter, int stage, int homeMode) {
											if (mHome.getStagePart() != null)
												mHome.getStagePart().setPage((stage-1) / StageSelect.MAX_PER_PAGE);
											setMode(getMode(), Config.GameMode.HOME);
											if (homeMode > 0)
												mHome.setSubMode(homeMode);
										}
									});
								} else {
									mPuzzle.setStage(chapter, stage);
								}
								// the very first stage starts with the cartoon
								if (chapter == 1 && stage == 1) {
									// Chapter 1 stage 1 plays the cartoon first; DoGame moves from
									// CARTOON to PUZZLE when the cartoon's draw ends.
									setMode(getMode(), Config.GameMode.CARTOON);
								} else {
									setMode(getMode(), Config.GameMode.PUZZLE);
								}
							} else {
								mHandler.sendEmptyMessage(R.string.stage_noStaminaFound);
							}
						}
					});
				} else
					mHome.reset();
			    break;
			case Config.GameMode.CARTOON:		// Cartoon
				if (mCartoon == null)
					mCartoon	= new Cartoon(this);
			    break;
			case Config.GameMode.PUZZLE:		// Puzzle
				// No Puzzle is created here; entering PUZZLE relies on the Home listener having
				// made one.
				mMusic.play(2);
			    break;
			case Config.GameMode.CHAPTER_CLEAR:		// Chapter clear
				if (mChapterClear == null) {
					mChapterClear	= new ChapterClear(this);
				}
			    break;
		}
	}
	/**
	 * Cleans up after mode_old, including any transition work that depends on mode_new, then
	 * enters mode_new through setMode(int).
	 */
	public void setMode(int mode_old, int mode_new) {
		switch (mode_old) {
			case Config.GameMode.INTRO:
				if (mIntro != null) {
					mIntro.release();
					mIntro = null;
				}
				break;
			case Config.GameMode.TITLE:
				if (mTitle != null) {
					mTitle.release();
					mTitle = null;
				}

				// Load platform info when entering home
				if (mode_new == Config.GameMode.HOME) {
					// Player, friend and stamina state are rebuilt on every Title to Home
					// transition.
					mPlayer			= new PlayerInfo();
					mFriendList		= new HashMap<String, FriendInfo>();

					// Load friend list
					if (PlatformInfo.get(PlatformInfo.PlatformType.PLATFORM_GOOGLE) != null)
						PlatformInfo.get(PlatformInfo.PlatformType.PLATFORM_GOOGLE).getFriendList();

					mStamina		= new StaminaInfo();
					mStamina.setOnUpdateListener(new StaminaInfo.OnUpdateListener() {
						public void onUpdate(int stamina, long nextIncTime) {
							// Writes to the database only when the last save time is earlier than
							// now.
							if (mStamina.getLastUpdateTime() < System.currentTimeMillis()) {
								DBAdapter	mDB;
								mDB = new DBAdapter(mContext);
								if ((mDB.open()) != null) {
									// It stores the next increment time minus one step, which is
									// the start of the running interval; the load path below adds
									// the step back. With a 300000 ms step and the next increment
									// at T, the stored value is T - 300000 and a reload restores
									// T. Zero stays zero.
									if (mDB.updateInfo(stamina,
										nextIncTime > 0 ?
											(nextIncTime - mStamina.getAutoIncTimeStep()) : 0))
										mStamina.setLastUpdateTime(System.currentTimeMillis());
									mDB.close();
								}
							}
						}
					});
					long[] nInfos	= null;
					DBAdapter	mDB;
					mDB = new DBAdapter(mContext);
					if ((mDB.open()) != null) {
						nInfos = mDB.getInfoData();
						mDB.close();
					}
					if (nInfos != null) {
						if (nInfos[0] > 0)
							mStamina.setAutoIncTimeStep((int) nInfos[0] * 1000);
						mStamina.set((int) nInfos[1]);
						if (m_bFlagLog)
							Log.i(DEBUG_TAG, "left stamina((int)nInfos[1]) : " + (int) nInfos[1]);
						if (nInfos[2] > 0)
							mStamina.setAutoIncNextTime(nInfos[2] + mStamina.getAutoIncTimeStep());
						mStamina.setLastUpdateTime(nInfos[3]);
					} else {
						// Without a stored info row, the game starts with zero stamina.
						mStamina.set(0);
						Log.i(DEBUG_TAG, "stamina infomation table not found...");
					}
				}
				break;
			case Config.GameMode.CARTOON:
				if (mCartoon != null) {
					mCartoon.release();
					mCartoon = null;
				}
				break;
			case Config.GameMode.PUZZLE:
				if (mPuzzle != null) {
					mPuzzle.release();
					mPuzzle = null;
				}
				// After a first chapter clear, control goes to CHAPTER_CLEAR whatever mode_new
				// was, and the early return skips setMode(mode_new).
				if (ChapterClear.m_nChapterFirstClear > 0) {
					ChapterClear.m_nChapterFirstClear = -1;
					setMode(Config.GameMode.CHAPTER_CLEAR);
					return;
				}
				break;
			case Config.GameMode.CHAPTER_CLEAR:
				if (mChapterClear != null) {
					mChapterClear.release();
					mChapterClear = null;
				}
				break;
		}
		setMode(mode_new);
	}
	
	// Vibrator
	public void vibrator(int nMillis) {
		// A null vibrator service shows up as a NullPointerException here and is ignored, so
		// vibration is just skipped.
		try {
			if (mConfig.isOptionVibrator())
				mVibrator.vibrate(nMillis);
		} catch (java.lang.NullPointerException e) {
			// ignore
		}
	}

	// member get & set routines.
	public Context getContext() {
		return mContext;
	}
	public Random getRand() {
		return mRand;
	}
	public GL10 getGL() {
		return mGL;
	}
	public GameInfo getInfo() {
		return mInfo;
	}
	public Font getFont() {
		return mFont;
	}
	public Config getConfig() {
		return mConfig;
	}
	public Sound getSound() {
		return mSound;
	}
	public Music getMusic() {
		return mMusic;
	}
	// Pattern
	public Sprite getPtn(int ptnType) {
		// The bounds use mSpriteData's length; a slot whose sprite failed to load still returns
		// null.
		return (mPtnList == null || ptnType < 0 || ptnType >= mSpriteData.length) ? null : mPtnList.get(ptnType);
	}

	// Toast
	public boolean setToast(int resId, int nSec) {
		// All overloads end in the string version with a vertical step of 0 by default.
		return setToast(mContext.getString(resId), nSec, 0);
	}
	public boolean setToast(int resId, int nSec, int nYstep) {
		return setToast(mContext.getString(resId), nSec, nYstep);
	}
	public boolean setToast(String msg, int nSec) {
		return setToast(msg, nSec, 0);
	}
	public boolean setToast(String msg, int nSec, int nYstep) {
		boolean bResult = false;
		if (mPopupToast != null) {
			mPopupToast.set(msg, nSec, nYstep);
			bResult = true;
		}
		return bResult;
	}

	// center of screen
	public float getCenterX() {
		// Uses the screen size held in the shared GameInfo.
		return mInfo.ScreenX / 2.0f;
	}
	public float getCenterY() {
		return mInfo.ScreenY / 2.0f;
	}
	
	public PlayerInfo getPlayer() {
		return mPlayer;
	}
	public StaminaInfo getStamina() {
		return mStamina;
	}
	public Home getHome() {
		return mHome;
	}
	public HashMap<String, FriendInfo> getFriendList() {
		return mFriendList;
	}
	public FriendInfo getFriend(int index) {
		// Index order follows the HashMap's iteration order rather than insertion order, and every
		// call copies all values into a new array.
		return (mFriendList != null && index >= 0 && mFriendList.size() > index) ? mFriendList.values().toArray(new FriendInfo[mFriendList.size()])[index] : null;
	}
	public FriendInfo getFriend(String id) {
		return (mFriendList != null && mFriendList.containsKey(id)) ? mFriendList.get(id) : null;
	}
	public boolean addFriend(String id, FriendInfo friend) {
		boolean	bResult	= false;
		// An id already in the map is rejected; a new friend is also added to Home's invite list
		// when Home exists.
		if (mFriendList != null && friend != null && !mFriendList.containsKey(id)) {
			mFriendList.put(id, friend);
			// add invite list
			if (mHome != null)
				mHome.addInviteList(friend);
			bResult	= true;
		}
		return bResult;
	}
	public void resetFriendList() {
		if (mFriendList != null) {
			// Walks a snapshot of the keys so removing entries cannot disturb the iteration. Every
			// friend except the player's own entry is marked deleted and removed.
			String[]	strKeys	= mFriendList.keySet().toArray(new String[mFriendList.size()]);
			for (int i=0; i<strKeys.length; i++) {
				FriendInfo mFriend	= mFriendList.get(strKeys[i]);
				if (mFriend != null && !mFriend.isMe()) {
					mFriend.setDelete(true);
					mFriendList.remove(strKeys[i]);
				}
			}
		}
	}
	
	public void setItemList(String[][] pList, int[][] iList) {
		// Set product list for get price, gain
		ItemInfo.setProductList(pList);
		ItemInfo.setItemList(iList);

		// Set product item
		mItemList	= new ArrayList<ItemInfo>();
		// Creates carrot items from consecutive codes and stops at CARROT_MAX or at the first code
		// with no gain. With gains 10, 20, 0 the list holds two items.
		for (int i = 0; i < ItemInfo.CARROT_MAX && ItemInfo.getCode2Gain(ItemInfo.Code.CARROT_1 + i) > 0; i++)
			mItemList.add(new ItemInfo(ItemInfo.Code.CARROT_1 + i));
	}
	public List<ItemInfo> getItemList() {
		return mItemList;
	}
	
	public ChapterInfo getChapter(int index) {
		if (m_bFlagLog)
			Log.i(DEBUG_TAG, "mChapterList : " + mChapterList + ", size : " + mChapterList.size() + ", getChapter index : " + index);
		// Returns null both for an unknown index and for a chapter the database could not load,
		// since those are stored as null.
		return mChapterList != null && mChapterList.containsKey(index) ? mChapterList.get(index) : null;
	}
	public Cartoon getCartoon() {
		return mCartoon;
	}
	public Puzzle getPuzzle() {
		return mPuzzle;
	}
	public ChapterClear getChapterClear() {
		return mChapterClear;
	}
}

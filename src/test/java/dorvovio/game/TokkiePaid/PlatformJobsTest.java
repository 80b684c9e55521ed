package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import galvedor.common.Info.AchievementInfo;
import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Puzzle.Puzzle;
import galvedor.platform.GPlusU;
import galvedor.platform.GooglePlus.GooglePlusLink;

/**
 * The platforms (Google+, the device platform), the lifecycle and the messages of the activity's
 * handler, played through Tokkie as it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)	// text (the options' version label) is drawn into bitmaps
public class PlatformJobsTest {
	// the Google+ friend a signed-in player sees
	private static final String FRIEND = "gplus-friend-1";

	/** The stand-in account's people are static: earlier tests' friends are dropped. */
	@Before
	public void setUp() {
		((Map<?, ?>) Play.field(StandInAccount.class, null, "mPeople")).clear();
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.setCreateListener(null);
	}


	/**
	 * From home with the first-run tutorial open: chapter 1, stage 1, its cartoon skipped with Back;
	 * returns once the puzzle's countdown runs.
	 */
	private static void toPuzzle(Play p) {
		p.activity.onBackPressed();
		p.frames(40);
		p.tap(130, 245);
		p.frames(40);
		p.tap(124, 170);
		assertTrue(p.framesUntilMode(3, 100));
		p.activity.onBackPressed();
		assertTrue(p.framesUntilMode(4, 100));
		p.frames(30);
	}

	private static void send(Play p, int what, Object obj) {
		GameMain.sendMessage(what, 0, 0, obj);
		p.idle();
	}

	/** Presses a button of the latest dialog; its listener runs from the main looper. */
	private static void click(Play p, int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		p.idle();
	}

	@Test
	public void googlePlusSignInFriendsAchievementsSignOut() {
		StandInAccount.addPerson(FRIEND, "Bunny", "");
		Play p = Play.home();
		assertFalse(PlatformInfo.getSecond().isLogin());

		// the sign-in button on the top bar (43): signed in, the friends come into the game
		p.tap(545, 28);
		assertTrue(PlatformInfo.getSecond().isLogin());
		assertEquals("Bunny", p.main().getFriend(FRIEND).getName());
		assertEquals(p.main().getFriend(FRIEND), p.main().getFriend(0));	// the only friend, by index

		// the achievements button takes its place (45): Play Games' achievements screen
		p.frames(25);
		p.tap(545, 28);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(p.activity).getNextStartedActivity().getAction());

		// a game event (46) advances the achievement, locally and on Play Games while signed in
		int nStep = AchievementInfo.get(19).getStep();
		GameMain.sendMessage(46, 19, 2);
		p.idle();
		assertEquals(nStep + 2, AchievementInfo.get(19).getStep());
		final int[] nRemote = { -1 };
		Games.Achievements.load(((GPlusU) PlatformInfo.getSecond()).getApiClient(), true).setResultCallback(r -> {
			for (int i = 0; i < r.getAchievements().getCount(); i++)
				if (r.getAchievements().get(i).getAchievementId().equals(AchievementInfo.get(19).getID()))
					nRemote[0] = r.getAchievements().get(i).getCurrentSteps();
		});
		p.idle();
		assertEquals(nStep + 2, nRemote[0]);

		// sign out from the options (44): asks first, then the account is signed out
		p.tap(746, 28);
		p.frames(50);
		p.tap(585, 208);
		assertEquals("Sign out of Google+?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(p, DialogInterface.BUTTON_POSITIVE);
		assertFalse(PlatformInfo.getSecond().isLogin());
		assertFalse(StandInAccount.isSignedIn(p.activity));
	}

	@Test
	public void googlePlusAfterAFailedSignInAndBeforeItsProfileClient() {
		StandInAccount.addPerson(FRIEND, "Bunny", "");
		Play p = Play.home();
		GooglePlusLink mLink = (GooglePlusLink) Play.field(GPlusU.class, PlatformInfo.getSecond(), "mGPlus");
		// a sign-in that fails with nothing to show (7, a network error) waits for no sign-in screen
		((GoogleApiClient.OnConnectionFailedListener) Play.field(GooglePlusLink.class, mLink, "mConnectionFailed"))
				.onConnectionFailed(new ConnectionResult(7));
		Bundle mState = new Bundle();
		p.controller.saveInstanceState(mState);
		assertFalse(mState.getBoolean("resolving_error"));

		// signed in to Games, the profile client still connecting: friends and sign-out wait for it
		PlatformInfo.getSecond().sendLogin(p.activity);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(PlatformInfo.getSecond().isLogin());
		assertFalse(mLink.getFriendList());
		PlatformInfo.getSecond().sendLogout();
		p.idle();
		assertEquals("Bunny", p.main().getFriend(FRIEND).getName());
	}

	@Test
	public void signedInAtStartLoadsFriendsWhenHomeOpens() {
		StandInAccount.addPerson(FRIEND, "Bunny", "");
		StandInAccount.setSignedIn(RuntimeEnvironment.getApplication(), true);
		Play p = Play.home();
		assertTrue(PlatformInfo.getSecond().isLogin());
		assertNotNull(p.main().getFriend(FRIEND));
		// sign-out answered no: still signed in
		send(p, 44, null);
		click(p, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PlatformInfo.getSecond().isLogin());
	}

	/** The wifi connection gives no address (Robolectric's default connection has one). */
	private static void noWifiAddress(Play p) {
		WifiInfo mInfo = ShadowWifiInfo.newInstance();
		shadowOf(mInfo).setMacAddress("");
		shadowOf((WifiManager) p.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(mInfo);
	}

	@Test
	public void devicePlatformLogsInFromThePhoneNumberAndOut() {
		Play p = Play.home();
		shadowOf((TelephonyManager) p.activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
		noWifiAddress(p);
		assertFalse(PlatformInfo.getFirst().isLogin());
		send(p, 41, null);
		assertTrue(PlatformInfo.getFirst().isLogin());
		// logout asks first: no keeps the login, yes ends it
		send(p, 42, null);
		assertEquals("Log out?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(p, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PlatformInfo.getFirst().isLogin());
		send(p, 42, null);
		click(p, DialogInterface.BUTTON_POSITIVE);
		assertFalse(PlatformInfo.getFirst().isLogin());
	}

	@Test
	public void deviceLoginFallsBackToTheWifiAddressAndFailsWithNeither() {
		Play p = Play.home();
		noWifiAddress(p);
		send(p, 41, null);
		assertFalse(PlatformInfo.getFirst().isLogin());
		ShadowAlertDialog.reset();
		send(p, 42, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// wifi switched off: the connection has no address at all
		shadowOf(((WifiManager) p.activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
		send(p, 41, null);
		assertFalse(PlatformInfo.getFirst().isLogin());
		// no phone number, but the device's wifi address (Robolectric's default connection)
		shadowOf((WifiManager) p.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		send(p, 41, null);
		assertTrue(PlatformInfo.getFirst().isLogin());
	}

	@Test
	public void pauseStopsTheMusicResumeRestartsTheModesTrack() {
		final List<ShadowMediaPlayer> tracks = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tracks.add(shadow));
		Play p = new Play();
		assertTrue(p.framesUntilMode(1, 400));
		p.controller.pause();
		assertFalse(p.main().getMusic().isPlaying());
		p.controller.resume();
		assertTrue(p.main().getMusic().isPlaying());
		assertEquals(R.raw.bgm_main, tracks.get(tracks.size() - 1).getSourceResId());

		p.frames(25);
		p.tap(400, 380);
		assertTrue(p.framesUntilMode(2, 100));
		p.frames(25);
		p.controller.pause();
		assertFalse(p.main().getMusic().isPlaying());
		p.controller.resume();
		assertTrue(p.main().getMusic().isPlaying());
		assertEquals(R.raw.bgm_game, tracks.get(tracks.size() - 1).getSourceResId());

		// a running puzzle is paused
		toPuzzle(p);
		p.controller.pause();
		assertTrue(p.main().getPuzzle().isPause());
		p.controller.resume();
		assertEquals(R.raw.bgm_puzzle, tracks.get(tracks.size() - 1).getSourceResId());
		// music paused by hand is still stopped and released
		p.main().getMusic().pause();
		p.main().getMusic().stop();
		assertEquals(ShadowMediaPlayer.State.END, tracks.get(tracks.size() - 1).getState());

		// the saved state and activity results reach the platforms (Google+ keeps its sign-in state;
		// a finished sign-in screen signs the player in)
		Bundle mState = new Bundle();
		p.controller.saveInstanceState(mState);
		assertTrue(mState.containsKey("resolving_error"));
		shadowOf(p.activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		p.idle();
		assertTrue(PlatformInfo.getSecond().isLogin());
	}

	@Test
	public void handlerMessagesShowDialogsToastsAndOutsidePages() {
		Play p = Play.home();
		send(p, 31, null);
		assertEquals("You need 20 carrots to open this chapter.", ShadowToast.getTextOfLatestToast());
		p.main().getStamina().add(15, true);
		send(p, 31, null);
		assertEquals("Open this chapter?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		send(p, 81, null);
		assertEquals("This version is no longer supported. Please update the game.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(p.activity).resetIsFinishing();
		click(p, DialogInterface.BUTTON_POSITIVE);
		Intent mIntent = shadowOf(p.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mIntent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=dorvovio.game.TokkiePaid", mIntent.getDataString());
		assertTrue(p.activity.isFinishing());

		send(p, 83, null);
		assertEquals("Terms of Service", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Terms of Service\n\nTokkie is a puzzle game"));

		shadowOf(p.activity).resetIsFinishing();
		send(p, 85, null);
		assertTrue(p.activity.isFinishing());

		// outside pages are only handed to the system as intents; 86 names a fixed address
		send(p, 86, null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(p.activity).getNextStartedActivity().getAction());
		String[] strPages = { "https://play.google.com/store/apps/developer?id=Example+Games", "https://www.facebook.com/ExamplePage",
				"https://play.google.com/store/apps/details?id=com.example.game" };
		for (int i = 0; i < 3; i++) {
			send(p, 87 + i, null);
			mIntent = shadowOf(p.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, mIntent.getAction());
			assertEquals(strPages[i], mIntent.getDataString());
		}

		send(p, 93, "Loading");
		ProgressDialog mProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(mProgress.isShowing());
		assertEquals("Loading", shadowOf(mProgress).getMessage());
		send(p, 94, null);
		assertFalse(mProgress.isShowing());

		send(p, 97, "Note");
		assertEquals("Note", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(p.activity).resetIsFinishing();
		click(p, DialogInterface.BUTTON_POSITIVE);
		assertFalse(p.activity.isFinishing());
		send(p, 96, "Bye");
		click(p, DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.activity.isFinishing());

		send(p, 99, "Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		send(p, R.string.stage_isLock, null);
		assertEquals("This stage is locked.", ShadowToast.getTextOfLatestToast());

		// ad-gated actions run at once (no ads in this edition): 302 through the gate, 303 after an ad
		GameMain.sendMessage(302, 2, -1, null);
		p.idle();
		assertEquals(2, Popup.getTypeLast());
		Popup.setHide();
		GameMain.sendMessage(303, 2, 0, null);
		p.idle();
		assertEquals(2, Popup.getTypeLast());
	}

	@Test
	public void nextStageRunsAtOnceEachTimeWithNoAdToShow() {
		Play p = Play.home();
		toPuzzle(p);
		// the first goes round the ad gate, the second through it, where no ad shows
		GameMain.sendMessage(302, 4, -1, null);
		p.idle();
		assertEquals(2, Play.field(Puzzle.class, p.main().getPuzzle(), "m_nStageIndex"));
		GameMain.sendMessage(302, 4, -1, null);
		p.idle();
		assertEquals(3, Play.field(Puzzle.class, p.main().getPuzzle(), "m_nStageIndex"));
	}
}

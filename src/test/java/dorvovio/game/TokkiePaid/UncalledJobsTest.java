package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.StandInAccount;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.GameInfo;
import bradeto.engine.lib.ParseUtil;
import bradeto.engine.lib.Sprite;
import bradeto.engine.lib.support.ImageDB;
import bradeto.engine.lib.support.ImageDBInfo;
import bradeto.engine.lib.support.ImageInfo;
import bradeto.engine.lib.support.TextObject;
import galvedor.ads.AdMob.AdBanner;
import galvedor.ads.AdMob.AdFront;
import galvedor.common.Info.AdInfo;
import galvedor.common.Info.PlatformInfo;
import galvedor.common.Tools.Encryption;
import galvedor.common.Tools.Timer;
import galvedor.common.Tools.Tools;
import galvedor.common.Tools.Url2Bitmap;
import galvedor.game.Common.CheckCheating;
import galvedor.game.Common.Keybuf;
import galvedor.game.TokkieLib.Info.FriendInfo;
import galvedor.game.TokkieLib.List.InviteList;
import galvedor.game.TokkieLib.List.ShopList;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Mode.Home;
import galvedor.inapp.Google.VerifyPurchase;
import galvedor.inapp.InApp;
import galvedor.platform.DeviceInfo;
import galvedor.platform.DummyU;
import host.gl.GL10StandIn;

/**
 * The shop and invite lists, which this game places no button for, and calls with no caller in
 * it, each reached the way the program would reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)	// text, profile pictures and packed images are real bitmaps
public class UncalledJobsTest {
	private HttpServer mServer;

	/** The stand-in account's people are static: earlier tests' friends are dropped. */
	@Before
	public void setUp() {
		((Map<?, ?>) Play.field(StandInAccount.class, null, "mPeople")).clear();
	}

	@After
	public void tearDown() {
		InApp.INAPP = InApp.InAppType.INAPP_NONE;
		if (mServer != null)
			mServer.stop(0);
	}

	private static byte[] asset(String strName) throws Exception {
		InputStream mIn = RuntimeEnvironment.getApplication().getAssets().open(strName);
		ByteArrayOutputStream mOut = new ByteArrayOutputStream();
		byte[] bBuf = new byte[4096];
		for (int n; (n = mIn.read(bBuf)) > 0;)
			mOut.write(bBuf, 0, n);
		return mOut.toByteArray();
	}

	/** A picture server on this machine only: /friend.png is a solid orange PNG, anything else is not found. */
	private String serve(AtomicInteger requests) throws Exception {
		Bitmap mPicture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		mPicture.eraseColor(Color.rgb(255, 140, 0));
		ByteArrayOutputStream mPng = new ByteArrayOutputStream();
		mPicture.compress(Bitmap.CompressFormat.PNG, 100, mPng);
		final byte[] bPng = mPng.toByteArray();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			requests.incrementAndGet();
			boolean bFound = exchange.getRequestURI().getPath().equals("/friend.png");
			exchange.sendResponseHeaders(bFound ? 200 : 404, bFound ? bPng.length : -1);
			if (bFound)
				exchange.getResponseBody().write(bPng);
			exchange.close();
		});
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** A drag inside a list, in steps, then the inertia left to run out. */
	private static void drag(Play p, float x, float fromY, float toY) {
		p.touch(MotionEvent.ACTION_DOWN, x, fromY);
		p.frames(1);
		for (float y = fromY; y != toY; y += Math.signum(toY - fromY) * 10) {
			p.touch(MotionEvent.ACTION_MOVE, x, y);
			p.frames(1);
		}
		p.touch(MotionEvent.ACTION_UP, x, toY);
		p.frames(120);
	}

	@Test
	public void shopListScrollsAndABuyRequestsNothing() {
		Play p = Play.home();
		int nCarrots = p.main().getStamina().getLeft();
		p.main().getHome().showShop();
		p.frames(45);
		ShopList mShop = (ShopList) Play.field(Home.class, p.main().getHome(), "mShopList");
		assertTrue(mShop.isShowComplete());
		assertEquals(4, mShop.getCount());	// the carrot packs 101-104

		// the four rows are one pixel taller than the list: a drag up moves it to its end
		drag(p, 200, 380, 300);
		assertEquals(82, mShop.getStartY());
		// its sprite released: the next frame loads it again and the list goes on
		mShop.release();
		p.frames(2);

		// BUY on the first row: a request for item 101, which nothing takes in this edition
		p.tap(350, 124);
		assertEquals(0, mShop.getClickIndex());
		assertEquals(nCarrots, p.main().getStamina().getLeft());
		assertNull(shadowOf(p.activity).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// CLOSE: back to the chapters
		p.tap(734, 90);
		assertEquals(Home.Mode.CHAPTER, p.main().getHome().getSubMode());
	}

	@Test
	public void inviteListShowsFriendsWithPicturesScrollsAndTakesAnInviteTap() throws Exception {
		AtomicInteger nRequests = new AtomicInteger();
		String strServer = serve(nRequests);
		StandInAccount.addPerson("friend-a", "Anna", strServer + "/friend.png");
		for (int i = 1; i < 6; i++)
			StandInAccount.addPerson("friend-" + i, "Friend " + i, "");
		Play p = Play.home();
		p.tap(545, 28);			// Google+ sign-in: the friends come in

		// this edition places no invite button: Home's own one (main.spr motion 5) is put on the top bar
		Home mHome = p.main().getHome();
		@SuppressWarnings("unchecked")
		List<ButtonObject> mButtons = (List<ButtonObject>) Play.field(Home.class, mHome, "mBtnList");
		mButtons.add(new ButtonObject((Sprite) Play.field(Home.class, mHome, "mPtn"), 400, 240, 5));
		p.frames(1);
		p.tap(246, 28);
		p.frames(45);
		InviteList mInvite = (InviteList) Play.field(Home.class, mHome, "mInviteList");
		assertTrue(mInvite.isShowComplete());
		assertEquals(6, mInvite.getCount());
		// the list's LOGIN (41) logs the device platform in, which the list's touches need
		assertFalse(PlatformInfo.getFirst().isLogin());
		p.tap(495, 270);
		assertTrue(PlatformInfo.getFirst().isLogin());

		// Anna's picture is fetched from this machine and becomes a sprite
		FriendInfo mAnna = p.main().getFriend("friend-a");
		for (int i = 0; i < 200 && mAnna.getProfilePattern() == null; i++) {
			Thread.sleep(10);
			p.frames(1);
		}
		assertNotNull(mAnna.getProfilePattern());
		assertEquals(1, nRequests.get());

		// six rows of 86 in a list of 339: a drag up scrolls it to its end
		drag(p, 200, 380, 300);
		assertEquals(422 - 6 * 86, mInvite.getStartY());

		// INVITE on the last row, now on screen: the tap reaches that friend; no invite goes out
		p.tap(350, 422 - 43);
		assertEquals(5, mInvite.getClickIndex());
		assertEquals(0, Popup.getCount());

		// a flick back to the top (60 px a frame): on row 3 below its INVITE, no friend is taken
		p.touch(MotionEvent.ACTION_DOWN, 200, 150);
		p.frames(1);
		for (int y = 160; y <= 340; y += 60) {
			p.touch(MotionEvent.ACTION_MOVE, 200, y);
			p.frames(1);
		}
		p.touch(MotionEvent.ACTION_UP, 200, 340);
		p.frames(120);
		assertEquals(83, mInvite.getStartY());
		p.tap(350, 413);
		assertEquals(5, mInvite.getClickIndex());
	}

	@Test
	public void googleBillingAnswersUnpaid() throws Exception {
		InApp.INAPP = InApp.InAppType.INAPP_GOOGLE;
		Play p = new Play();
		assertNotNull(InApp.getInApp());
		GameMain.sendMessage(32, 101, 0);
		p.idle();
		assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());

		// a purchase is granted only with the store's signature over its data
		KeyPairGenerator mGenerator = KeyPairGenerator.getInstance("RSA");
		mGenerator.initialize(1024);
		KeyPair mKeys = mGenerator.generateKeyPair();
		String strKey = Base64.getEncoder().encodeToString(mKeys.getPublic().getEncoded());
		String strData = "{\"orderId\":\"1\",\"productId\":\"toki_5\",\"purchaseState\":0}";
		Signature mSign = Signature.getInstance("SHA1withRSA");
		mSign.initSign(mKeys.getPrivate());
		mSign.update(strData.getBytes());
		String strSignature = Base64.getEncoder().encodeToString(mSign.sign());
		assertTrue(VerifyPurchase.verifyPurchase(strKey, strData, strSignature));
		assertFalse(VerifyPurchase.verifyPurchase(strKey, strData.replace("toki_5", "toki_1"), strSignature));
		assertFalse(VerifyPurchase.verifyPurchase(strKey, strData, ""));
		assertFalse(VerifyPurchase.verifyPurchase("Your Public Key Here", strData, strSignature));
	}

	@Test
	public void adMobBannerAndFrontAdLoadNoAdThroughTheStandIn() {
		Play p = new Play();
		LinearLayout mLayout = new LinearLayout(p.activity);
		AdBanner mBanner = new AdBanner(p.activity, mLayout);
		assertEquals(1, mLayout.getChildCount());
		mBanner.loadAd();
		p.idle();
		assertFalse(mBanner.m_bIsLoad);
		assertTrue(mBanner.stopAd());
		assertEquals(View.GONE, mLayout.getChildAt(0).getVisibility());
		assertTrue(mBanner.showAd());
		assertEquals(View.VISIBLE, mLayout.getChildAt(0).getVisibility());

		// a front ad the game's ad gate can ask for: it never loads, so the gated action runs at once
		AdFront mFront = new AdFront(p.activity, GameMain.getHandler());
		AdInfo.add(AdInfo.AdType.AD_ADMOB, mBanner);
		AdInfo.add(AdInfo.AdType.AD_ADMOB_FRONT, mFront);
		GameMain.sendEmptyMessage(301);
		p.idle();
		assertFalse(mFront.isAvailable());
		GameMain.sendMessage(302, 2, -1, null);
		p.idle();
		assertEquals(2, Popup.getTypeLast());

		// leaving the app releases both ads
		p.controller.pause().stop().destroy();
		assertEquals(0, mLayout.getChildCount());
		assertNull(Play.field(AdFront.class, mFront, "mInterstitialAd"));
	}

	@Test
	public void checkCheatingFindsAWatchedPackageOnce() {
		Context mContext = RuntimeEnvironment.getApplication();
		CheckCheating mCheck = new CheckCheating(mContext);
		assertEquals(-1, mCheck.check());
		PackageInfo mPackage = new PackageInfo();
		mPackage.packageName = "org.aqua.gg.plus";
		mPackage.applicationInfo = new ApplicationInfo();
		mPackage.applicationInfo.packageName = mPackage.packageName;
		shadowOf(mContext.getPackageManager()).installPackage(mPackage);
		assertEquals(6, mCheck.check());
		assertTrue(mCheck.isCheatFound());
		assertEquals(-1, mCheck.check());
		assertEquals(-1, mCheck.addCheatApp("org.aqua.gg"));
		assertEquals(8, mCheck.addCheatApp("com.other.cheat"));
	}

	@Test
	public void imageDbPacksSpriteAssetsAndReadsThemBack() throws Exception {
		Context mContext = RuntimeEnvironment.getApplication();
		String strSprite = "sprite/platform/platform_second_signin";
		new File(ImageDB.SDCARD).mkdirs();
		ImageDB.createImageDB(mContext, Arrays.asList(new ImageInfo(strSprite, strSprite + ".png")), "packed");

		List<ImageDBInfo> mIndex = ImageDB.readInfoFile(ImageDB.SDCARD + "/packed");
		byte[] bSpr = asset(strSprite + ".spr"), bAni = asset(strSprite + ".ani"), bPng = asset(strSprite + ".png");
		assertEquals(3, mIndex.size());
		assertEquals(10, mIndex.get(0).getLocation());	// after the ten-byte prefix
		assertEquals(10 + bSpr.length, mIndex.get(1).getLocation());
		assertEquals(bPng.length, mIndex.get(2).getSize());

		File mBin = new File(ImageDB.SDCARD + "/packed" + ImageDB.EXT_BIN);
		assertArrayEquals(bAni, ImageDB.loadByteData(open(mBin), mIndex.get(1).getLocation(), mIndex.get(1).getSize()));
		Bitmap mImage = ImageDB.loadImageFromDB(open(mBin), mIndex.get(2).getLocation(), mIndex.get(2).getSize());
		assertEquals(256, mImage.getWidth());
		Sprite mSprite = ImageDB.loadSprite(mContext, new GL10StandIn(), open(mBin), mIndex, 0);
		Sprite mDirect = new Sprite(new GL10StandIn(), mContext, strSprite + ".png", strSprite + ".spr");
		assertEquals(mDirect.TotalMot, mSprite.TotalMot);
		assertArrayEquals(mDirect.Xsize, mSprite.Xsize);

		// a header of non-ASCII text; a first sprite whose image is missing still takes its three entries
		ImageDB.setHeader("T\u00f6kkie");
		ImageDB.createImageDB(mContext, Arrays.asList(new ImageInfo(strSprite, "none.png"), new ImageInfo(strSprite, strSprite + ".png")), "packed");
		ImageDB.setHeader("");
		mIndex = ImageDB.readInfoFile(ImageDB.SDCARD + "/packed");
		assertEquals(0, mIndex.get(2).getSize());
		assertArrayEquals(mDirect.Xsize, ImageDB.loadSprite(mContext, new GL10StandIn(), open(mBin), mIndex, 1).Xsize);
	}

	/**
	 * The packed file as an asset descriptor, read through a plain stream (Robolectric cannot close a descriptor's own)
	 * that, like a compressed asset's, reads and skips at most 8 bytes a call.
	 */
	private static AssetFileDescriptor open(final File file) throws Exception {
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length()) {
			@Override
			public FileInputStream createInputStream() throws IOException {
				return new FileInputStream(file) {
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 8));
					}

					@Override
					public long skip(long n) throws IOException {
						return super.skip(Math.min(n, 8));
					}
				};
			}
		};
	}

	@Test
	public void textObjectDrawsTextIntoTexturesAndDropsTheUndrawn() {
		final int[] nDeleted = { 0 };
		GL10StandIn mGL = new GL10StandIn() {
			@Override
			public void glDeleteTextures(int a, int[] b, int c) {
				nDeleted[0]++;
			}
		};
		GameInfo mInfo = new GameInfo(800, 480);
		assertNull(TextObject.create(mGL, 0, 0, 20, 2, Color.WHITE, "  ", 0, 0, TextObject.Align.LEFT, 1, false));
		assertNotNull(TextObject.create(mGL, 60, 0, 20, 2, Color.WHITE, "Tokkie hops over carrots", 0, 0, TextObject.Align.LEFT, 1, true));

		// a frame keeps the text drawn in it, reusing its texture; the next frame without it drops it
		TextObject.begin();
		TextObject.draw(mGL, mInfo, 0, 0, 20, 2, Color.WHITE, "Score", 10, 10);
		TextObject.draw(mGL, mInfo, 0, 0, 20, 2, Color.WHITE, "Score ", 10, 10);
		TextObject.end();
		assertEquals(1, TextObject.getList().size());
		TextObject.begin();
		TextObject.end();
		assertEquals(0, TextObject.getList().size());
		assertEquals(1, nDeleted[0]);
	}

	@Test
	public void byteCryptoAndSmallTools() throws Exception {
		ParseUtil mParse = new ParseUtil();
		byte[] bData = new byte[64];
		int nIdx = mParse.SetInteger(-123456, bData, 0);
		nIdx += mParse.SetShort((short) -2, bData, nIdx);
		nIdx += mParse.SetLonger(1L << 40, bData, nIdx);
		int nText = nIdx;
		nIdx += mParse.SetString("carrot", bData, nIdx);
		mParse.SetBlock(new byte[] { 7, 8 }, 2, bData, nIdx);
		assertEquals(-123456, mParse.GetInteger(bData, 0));
		assertEquals(-2, mParse.GetShort(bData, 4));
		assertEquals(1L << 40, mParse.GetLonger(bData, 6));
		assertEquals((int) (1L << 40), mParse.GetFloat(bData, 6));	// the low four bytes
		assertEquals("carrot", mParse.GetString(bData, nText));
		assertArrayEquals(new byte[] { 7, 8 }, mParse.GetBlock(bData, nIdx));

		assertEquals("rabbit", Encryption.AESDecrypt(Encryption.AESEncrypt("rabbit")));
		assertEquals("rabbit", Encryption.DESDecrypt(Encryption.DESEncrypt("rabbit")));
		assertEquals("", Encryption.AESEncrypt(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.makeMD5("abc"));
		assertEquals("EN", Tools.getLocale(RuntimeEnvironment.getApplication()));
		assertEquals("KO", Tools.getLocale(null));
		assertEquals(3f, new Keybuf(3, 4, true).x, 0);

		Timer mTimer = new Timer(1000);
		SystemClock.sleep(300);
		assertEquals(700, mTimer.SubTime());
		SystemClock.sleep(200);
		assertEquals(500, mTimer.SubTime());
	}

	@Test
	public void dummyPlatformKeepsItsLoginAcrossStarts() {
		Activity mActivity = Robolectric.buildActivity(Activity.class).get();
		DummyU mDummy = new DummyU(mActivity, null, null);
		mDummy.checkLogin(mActivity);
		assertFalse(mDummy.isLogin());
		mDummy.sendLogin(mActivity);
		assertTrue(mDummy.isLogin());
		DummyU mNext = new DummyU(mActivity, null, null);
		mNext.checkLogin(mActivity);
		assertTrue(mNext.isLogin());
		mNext.sendLogout();
		mDummy.checkLogin(mActivity);
		assertFalse(mDummy.isLogin());
	}

	@Test
	public void networkStateAndUrl2BitmapFromThisMachine() throws Exception {
		Context mContext = RuntimeEnvironment.getApplication();
		ConnectivityManager mConn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(mConn).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		shadowOf(mConn).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		assertFalse(DeviceInfo.isNetworkEnabled(mContext));
		shadowOf(mConn).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		assertTrue(DeviceInfo.isNetworkEnabled(mContext));

		String strServer = serve(new AtomicInteger());
		final List<Bitmap> mImages = new ArrayList<Bitmap>();
		final AtomicInteger nFailed = new AtomicInteger();
		for (String strUrl : new String[] { strServer + "/friend.png", strServer + "/friend.png", strServer + "/none.png", "" }) {
			Url2Bitmap mLoad = new Url2Bitmap(strUrl, 40, 30, mImages.isEmpty() ? 0 : 8);
			mLoad.setCompleteListener((url, image) -> mImages.add(image));
			mLoad.setFailedListener(url -> nFailed.incrementAndGet());
			mLoad.run();
		}
		assertEquals(2, mImages.size());
		assertEquals(40, mImages.get(0).getWidth());
		assertEquals(30, mImages.get(1).getHeight());
		// the rounded one leaves its corners clear
		assertEquals(255, Color.alpha(mImages.get(0).getPixel(0, 0)));
		assertEquals(0, Color.alpha(mImages.get(1).getPixel(0, 0)));
		// each failure is reported once: the missing picture and the empty url
		assertEquals(2, nFailed.get());
	}

	private static NetworkInfo network(int nType, boolean bConnected) {
		return ShadowNetworkInfo.newInstance(bConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				nType, 0, true, bConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}

package galvedor.game.TokkieLib.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galvedor.game.TokkieLib.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void optionsAreKeptInPreferencesAndMusicOffWinsWhilePaused() {
		Config mConfig = new Config(mContext);
		assertTrue(mConfig.isOptionMusic());
		assertTrue(mConfig.isTutorialFirst());

		mConfig.setOptionSound(false);
		mConfig.setOptionVibrator(false);
		mConfig.setTutorialFirst(false);
		Config mReload = new Config(mContext);
		assertFalse(mReload.isOptionSound());
		assertFalse(mReload.isOptionVibrator());
		assertFalse(mReload.isTutorialFirst());
		mReload.addGameFailCount();
		assertEquals(2, mReload.addGameFailCount());

		// the runtime switch set by onPause silences music without touching the saved choice
		mReload.setMusicOff(true);
		assertFalse(mReload.isOptionMusic());
		mReload.setMusicOff(false);
		assertTrue(mReload.isOptionMusic());
	}

	@Test
	public void rawTextAndAssetsAreRead() {
		Config mConfig = new Config(mContext);
		assertTrue(Config.getRawTextFile(mContext, R.raw.terms).startsWith("Terms of Service"));
		assertFalse(Config.getRawTextFile(mContext, R.raw.terms).endsWith("\0"));
		assertFalse(mConfig.isExistsInAsset("sprite/none.spr"));
		assertFalse(mConfig.isExistsInAsset(""));
	}
}

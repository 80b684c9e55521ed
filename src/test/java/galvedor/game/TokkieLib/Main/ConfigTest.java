/*
 * Checks Config against the Robolectric application. Options and the tutorial flag set on one
 * Config are read back by a second Config built on the same context, so they outlive the instance.
 * A separate music-off switch hides the saved music option while it is set. The second test reads
 * raw text through a resource whose stream gives one byte per read and reports nothing available,
 * and checks asset lookups that miss.
 */
package galvedor.game.TokkieLib.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
		// Each call adds one and returns the new count, so with a count starting at zero the
		// second call returns 2.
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
		// Only the bytes actually read become text, so no NUL padding from a larger buffer is left
		// at the end.
		assertFalse(Config.getRawTextFile(mContext, R.raw.terms).endsWith("\0"));
		// a stream that hands over one byte a read: only the chars read are kept, none in between
		final InputStream mSlow = new ByteArrayInputStream("Über\r\nall".getBytes(StandardCharsets.UTF_8)) {
			@Override public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1)); }
			// Reporting nothing available means the reader cannot size its buffer from available()
			// and must loop until the stream ends.
			@Override public int available() { return 0; }
		};
		final Resources mRes = new Resources(mContext.getAssets(), null, null) {
			@Override public InputStream openRawResource(int id) { return mSlow; }
		};
		// The two-byte Ü is split across two reads yet comes back whole, and \r\n comes back as a
		// single \n.
		assertEquals("Über\nall", Config.getRawTextFile(new ContextWrapper(mContext) {
			@Override public Resources getResources() { return mRes; }
		}, R.raw.terms));
		// A missing path and an empty path both report false.
		assertFalse(mConfig.isExistsInAsset("sprite/none.spr"));
		assertFalse(mConfig.isExistsInAsset(""));
	}
}

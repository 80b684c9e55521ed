/*
 * Wraps one MediaPlayer for background music. play creates it from a resource id, and pause,
 * resume and stop act on that instance. A separate pause flag lets play and resume decide whether
 * to restart it. Disabling blocks only later play calls; music already playing keeps going.
 */
package bradeto.engine.lib.support;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class MusicPlayer {
	protected static final String DEBUG_TAG = "*** MusicPlayer ***";

	// Music
	private Context mContext;
	private MediaPlayer mMusic;

	private float m_fVolume;
	private boolean m_bIsMusicPause;
	private boolean m_bIsMusicEnabled;
	private int m_nMusicResId;

	public MusicPlayer(Context context) {
		mContext = context;
		m_bIsMusicEnabled = true;

		if (mContext == null) {
			Log.i(DEBUG_TAG, "context is " + mContext);
		}
	}

	public void setEnabled(boolean flagOnOff) {
		m_bIsMusicEnabled = flagOnOff;
	}

	public boolean isEnabled() {
		return m_bIsMusicEnabled;
	}

	public void setVolume(float vol) {
		m_fVolume = vol;

		if (mMusic != null)
			mMusic.setVolume(m_fVolume, m_fVolume);
	}

	public void play(int musicResId, float vol, boolean musicLoop) {
		if (isEnabled() == false)
			return;

		// Asking for a different resource releases the current player, so a new one is created
		// below.
		if (musicResId != m_nMusicResId && mMusic != null) {
			mMusic.release();
			mMusic = null;
		}

		if (mMusic == null) {
			mMusic = MediaPlayer.create(mContext, musicResId);
			// setVolume runs before the null check, so the volume is kept for later even when
			// create failed.
			setVolume(vol);
			if (mMusic != null) {
				mMusic.setLooping(musicLoop);
				mMusic.start();
				m_bIsMusicPause = false;
				m_nMusicResId = musicResId;
			}
		} else if (isPlaying() == false || isPause()) {
			mMusic.start();
			m_bIsMusicPause = false;
		}
	}

	public boolean isPlaying() {
		return mMusic != null ? mMusic.isPlaying() : false;
	}

	public boolean isPause() {
		return m_bIsMusicPause;
	}

	public void pause() {
		if (mMusic == null || isPlaying() == false)
			return;

		mMusic.pause();
		m_bIsMusicPause = true;
	}

	public void resume() {
		if (mMusic == null || isPause() == false)
			return;

		mMusic.start();
		m_bIsMusicPause = false;
	}

	public void stop() {
		// A playing or paused player is stopped and released, so the next play creates a new one.
		if (mMusic == null)
			return;

		mMusic.stop();
		mMusic.release();
		mMusic = null;
		m_bIsMusicPause = false;
	}
}

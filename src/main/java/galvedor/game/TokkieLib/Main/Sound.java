package galvedor.game.TokkieLib.Main;

import android.media.AudioManager;
import android.media.SoundPool;

import galvedor.game.TokkieLib.R;

/**
 * Sound effects by index, held in one SoundPool. Nothing plays while the sound option is off.
 */
public class Sound {
	protected static final String	DEBUG_TAG		= "*** Sound ***";

	// Effect index -> raw resource, as the callers use them
	private static final int[]		EFFECTS			= {
		R.raw.intro,				// 0 intro logo
		R.raw.efx_click,			// 1 button / touch click
		R.raw.efx_chain_count,		// 2 block added to a chain of three or more
		R.raw.efx_electric_loop,	// 3 link effect running along a popped chain
		R.raw.efx_pop_3,			// 4 chain pops
		R.raw.efx_pop_4,			// 5 pop of a chain of 4
		R.raw.efx_pop_5,			// 6 pop of a chain of 5
		R.raw.efx_pop_6,			// 7 pop of a chain of 6 or more
		R.raw.efx_star,				// 8 result star
		R.raw.efx_clear,			// 9 chapter clear
		R.raw.efx_magicwand,		// 10 magic wand
		R.raw.efx_ready_count,		// 11 countdown 3, 2, 1
		R.raw.efx_start,			// 12 countdown start
	};

	private GameMain				mMain;
	private SoundPool				mSoundPool;
	private int[]					m_nSoundId;

	public Sound(GameMain main) {
		mMain	= main;
	}

	public void loadSound() {
		if (mSoundPool != null)
			return;
		mSoundPool	= new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		m_nSoundId	= new int[EFFECTS.length];
		for (int i = 0; i < EFFECTS.length; i++)
			m_nSoundId[i]	= mSoundPool.load(mMain.getContext(), EFFECTS[i], 1);
	}

	public void play(int index) {
		play(index, 1.0f);
	}

	public void play(int index, float volume) {
		if (mSoundPool != null && mMain.getConfig().isOptionSound())
			mSoundPool.play(m_nSoundId[index], volume, volume, 1, 0, 1.0f);
	}
}

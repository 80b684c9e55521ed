package galvedor.game.TokkieLib.Main;

import bradeto.engine.lib.support.MusicPlayer;

import galvedor.game.TokkieLib.R;

/**
 * Background music by track index, looping. Nothing starts while the music option is off.
 */
public class Music extends MusicPlayer {
	protected static final String	DEBUG_TAG		= "*** Music ***";

	// Track index -> raw resource: 0 intro and title, 1 home, 2 puzzle
	private static final int[]		TRACKS			= {
		R.raw.bgm_main,
		R.raw.bgm_game,
		R.raw.bgm_puzzle
	};

	private GameMain				mMain;

	public Music(GameMain main) {
		super(main.getContext());
		mMain	= main;
	}

	public void play(int index) {
		play(index, 1.0f);
	}

	public void play(int index, float volume) {
		if (mMain.getConfig().isOptionMusic())
			play(TRACKS[index], volume, true);
	}
}

package galvedor.game.TokkieLib.Main;

import bradeto.engine.lib.Align;
import bradeto.engine.lib.Font;
import bradeto.engine.lib.Sprite;

/**
 * A short message shown over the game for a few seconds, on the popup sprite's toast bar.
 */
public class PopupToast {
	protected static final String	DEBUG_TAG		= "*** PopupToast ***";

	private static final float		FONT_SIZE		= 20.0f;
	private static final float		TOAST_Y			= 140;	// centre of the bar, from the screen centre

	private GameMain				mMain;
	private String					m_strMessage;
	private long					m_nHideTime;
	private int						m_nYstep;
	private float					m_fMoveY;

	public PopupToast(GameMain main) {
		mMain	= main;
	}

	/**
	 * Shows message for sec seconds, replacing any toast on screen. The toast rises by yStep
	 * pixels every frame (0 keeps it still).
	 */
	public void set(String message, int sec, int yStep) {
		m_strMessage	= message;
		m_nHideTime		= System.currentTimeMillis() + sec * 1000L;
		m_nYstep		= yStep;
		m_fMoveY		= 0;
	}

	// Called every frame; draws the toast until its time is up.
	public void show() {
		if (m_strMessage == null)
			return;
		if (m_nHideTime < System.currentTimeMillis()) {
			m_strMessage	= null;
			return;
		}
		float fX	= mMain.getCenterX();
		float fY	= mMain.getCenterY() + TOAST_Y - m_fMoveY;
		Sprite mPtn	= mMain.getPtn(GameMain.PtnType.POPUP);
		if (mPtn != null)
			mPtn.PutAni(mMain.getInfo(), fX, fY, Popup.Motion.TOAST, 0);
		Font mFont	= mMain.getFont();
		mFont.DrawFont(fX, fY - mFont.getHeight(FONT_SIZE, m_strMessage) / 2, Align.CENTER, 1.0f, FONT_SIZE, m_strMessage);
		m_fMoveY	+= m_nYstep;
	}
}

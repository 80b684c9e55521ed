package galvedor.game.TokkieLib.Main;

import android.content.Context;
import android.util.Log;

import bradeto.engine.lib.Align;
import bradeto.engine.lib.ButtonObject;
import bradeto.engine.lib.Font;
import bradeto.engine.lib.GameInfo;
import bradeto.engine.lib.Sprite;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Modal popups drawn over the game with the popup sprite (GameMain.PtnType.POPUP). Popups stack;
 * only the last one takes touches. The static methods are synchronized because popups are opened
 * and closed from the UI thread (Back key, billing) while the GL thread draws them.
 */
public class Popup {
	protected static final String	DEBUG_TAG		= "*** Popup ***";
	protected static boolean		m_bFlagLog		= false;

	// Motions of sprite/popup.spr (buttons: frame 0 normal, frame 1 pressed)
	class Motion {
		public static final int	BACKGROUND		= 0;
		public static final int	BTN_OK			= 1;
		public static final int	BTN_YES			= 2;
		public static final int	BTN_NO			= 3;
		public static final int	BTN_REPLAY		= 4;
		public static final int	BTN_QUIT		= 5;
		public static final int	BTN_CANCEL		= 6;
		public static final int	TOAST			= 7;	// bar behind PopupToast's message
	}

	// Button motion of each button index, per popup type (-1: no button at that index).
	// 1 error: 0 ok / 2 quit, 4 first tutorial, 5 get hint: 1 yes, 2 no / 3 pause: 0 replay, 1 quit, 2 cancel
	private static final int[][]	BUTTONS			= {
		{},
		{ Motion.BTN_OK },
		{ -1, Motion.BTN_YES, Motion.BTN_NO },
		{ Motion.BTN_REPLAY, Motion.BTN_QUIT, Motion.BTN_CANCEL },
		{ -1, Motion.BTN_YES, Motion.BTN_NO },
		{ -1, Motion.BTN_YES, Motion.BTN_NO }
	};
	private static final float		FONT_SIZE		= 22.0f;
	private static final float		MESSAGE_Y		= -50;	// centre of the message, from the screen centre
	private static final float		BUTTON_Y		= 95;	// centre of the buttons, from the screen centre
	private static final float		BUTTON_GAP		= 160;	// distance between button centres

	private static List<Popup>		mPopupList		= new ArrayList<Popup>();

	private GameInfo				mInfo;
	private int						m_nType;
	private String					m_strMessage;
	private ButtonObject[]			mBtnList;

	private Popup(GameMain main, int type, String message) {
		mInfo			= main.getInfo();
		m_nType			= type;
		m_strMessage	= message;

		int[] nMotions	= BUTTONS[type];
		int nCount		= 0;
		for (int i = 0; i < nMotions.length; i++)
			if (nMotions[i] >= 0)
				nCount++;

		// The buttons sit in a row centred under the message, in index order.
		Sprite mPtn		= main.getPtn(GameMain.PtnType.POPUP);
		float fX		= main.getCenterX() - BUTTON_GAP * (nCount - 1) / 2.0f;
		mBtnList		= new ButtonObject[nMotions.length];
		for (int i = 0; i < nMotions.length; i++) {
			if (nMotions[i] >= 0) {
				mBtnList[i]	= new ButtonObject(mPtn, fX, main.getCenterY() + BUTTON_Y, nMotions[i]);
				// The hit rectangle is known before the first draw.
				mBtnList[i].PutSprite(mInfo);
				fX += BUTTON_GAP;
			}
		}
	}

	public static synchronized void create(GameMain main, int type, String message) {
		if (m_bFlagLog)
			Log.i(DEBUG_TAG, "create type : " + type + ", message : " + message);
		mPopupList.add(new Popup(main, type, message));
	}

	public static synchronized int getCount() {
		return mPopupList.size();
	}

	public static synchronized int getTypeLast() {
		return mPopupList.isEmpty() ? -1 : mPopupList.get(mPopupList.size() - 1).m_nType;
	}

	// Closes the last popup.
	public static synchronized void setHide() {
		if (!mPopupList.isEmpty())
			mPopupList.remove(mPopupList.size() - 1);
	}

	/**
	 * Passes the touch to the buttons of the last popup and returns the index of the button the
	 * touch completes (pressed inside, then released inside), or -1.
	 */
	public static synchronized int checkButtons(boolean pointerDown, float x, float y) {
		int nResult	= -1;
		if (mPopupList.isEmpty())
			return nResult;
		Popup mPopup	= mPopupList.get(mPopupList.size() - 1);
		// Every button sees the touch, so each one drops its pressed frame on release.
		for (int i = 0; i < mPopup.mBtnList.length; i++) {
			if (mPopup.mBtnList[i] != null && mPopup.mBtnList[i].checkClick(mPopup.mInfo, pointerDown, x, y) && nResult < 0)
				nResult = i;
		}
		return nResult;
	}

	public static synchronized void draw(GameMain main) {
		GameInfo mInfo	= main.getInfo();
		Sprite mPtn		= main.getPtn(GameMain.PtnType.POPUP);
		Font mFont		= main.getFont();
		for (int i = 0; i < mPopupList.size(); i++) {
			Popup mPopup = mPopupList.get(i);
			if (mPtn != null)
				mPtn.PutAni(mInfo, main.getCenterX(), main.getCenterY(), Motion.BACKGROUND, 0);
			// Height is 0 until the text's texture exists, so it is centred from the next frame on.
			mFont.DrawFont(main.getCenterX(), main.getCenterY() + MESSAGE_Y - mFont.getHeight(FONT_SIZE, mPopup.m_strMessage) / 2,
					Align.CENTER, 1.0f, 1.0f, 1.0f, 1.0f, FONT_SIZE, mPopup.m_strMessage);
			for (int j = 0; j < mPopup.mBtnList.length; j++) {
				if (mPopup.mBtnList[j] != null) {
					// Init rebuilds the sprite list on every surface creation, so buttons follow it.
					mPopup.mBtnList[j].pattern = mPtn;
					mPopup.mBtnList[j].DrawSprite(mInfo);
				}
			}
		}
	}

	// The popup sprite is loaded with GameMain's pattern list (PtnType.POPUP) right before this
	// call, and open popups take it up on their next draw, so there is nothing more to load.
	public static void loadSprite(Context context, GL10 gl) {
	}

	// Closes every popup, so none outlives the game that opened it.
	public static synchronized void release() {
		mPopupList.clear();
	}
}

package dorvovio.game.TokkiePaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import bradeto.engine.lib.ButtonObject;
import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Main.GLView;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Main.SurfaceClass;
import host.gl.GL10StandIn;

/**
 * Test helper: starts Tokkie as the host does and plays the host's part, calling the activity's
 * renderer with the GL10 stand-in and sending touches to the GLView as MotionEvents.
 */
public class Play {
	public final ActivityController<Tokkie> controller;
	public final Tokkie activity;
	public final GLView view;
	public final GLSurfaceView.Renderer renderer;
	public final GL10StandIn gl = new GL10StandIn();

	public Play() {
		// statics of an earlier run in this JVM
		SurfaceClass.SCALE_X = 0;
		SurfaceClass.SCALE_Y = 0;
		ButtonObject.resetTouchButtonFound();
		Popup.release();
		PlatformInfo.clear();
		// the device's media player: every clip plays for an hour, since Robolectric's looping
		// player doubles its queued events at each loop
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(Tokkie.class).setup();
		activity = controller.get();
		view = (GLView) ((LinearLayout) activity.findViewById(R.id.surfaceLayout)).getChildAt(0);
		renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, view, "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getResources().getDisplayMetrics().widthPixels,
				view.getResources().getDisplayMetrics().heightPixels);
		idle();
	}

	/** Starts the game and taps the title's GO button; returns once home has faded in. */
	public static Play home() {
		Play mPlay = new Play();
		assertTrue(mPlay.framesUntilMode(1, 400));
		mPlay.frames(25);
		mPlay.tap(400, 380);
		assertTrue(mPlay.framesUntilMode(2, 40));
		mPlay.frames(25);
		return mPlay;
	}

	public GameMain main() {
		return (GameMain) field(Tokkie.class, activity, "mMain");
	}

	public static Object field(Class<?> type, Object owner, String name) {
		try {
			Field mField = type.getDeclaredField(name);
			mField.setAccessible(true);
			return mField.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws frames 16 ms apart, handing the handler's messages on after each, as the GL and UI
	 * threads do.
	 */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Draws frames until the game is in the mode, at most limit frames; returns whether it got there. */
	public boolean framesUntilMode(int mode, int limit) {
		for (int i = 0; i < limit && main().getMode() != mode; i++)
			frames(1);
		return main().getMode() == mode;
	}

	/** Touches the screen pixel (x, y): down and up, with a frame between. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent mEvent = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(mEvent);
		mEvent.recycle();
		idle();
	}
}

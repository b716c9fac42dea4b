package sva.warofcolors.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * The host's part in the tests: Robolectric starts the activity, and this gives a game a surface
 * to draw on (Robolectric's never locks a canvas) and taps the screen as a finger does.
 */
class Host {
	/** Starts MainActivity as Android does, with short pauses between the computer's moves. */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		activity.gamePause = 2;
		return activity;
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Start in the menu; the game gets its surface, and a computer that moves first has moved. */
	static GameView startGame(MainActivity activity) throws Exception {
		click(activity, R.id.button1);
		GameView view = (GameView) activity.surfaceView;
		createSurface(view);
		return view;
	}

	/** Hands the game a surface that draws into a bitmap, and tells it that the surface is there. */
	static void createSurface(GameView view) throws Exception {
		final Bitmap bitmap = Bitmap.createBitmap((int) view.fmaxx, (int) view.fmaxy, Bitmap.Config.ARGB_8888);
		Field holder = GameView.class.getDeclaredField("holder");
		holder.setAccessible(true);
		holder.set(view, Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(bitmap) : null));
		ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
			callback.surfaceCreated(fake);
		}
		waitComputer();
	}

	/** A finger down and up at x, y on the screen. */
	static void tap(MainActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	static void tapField(MainActivity activity, GameView view, int x, int y) {
		tap(activity, view.getCoordX(x, y), view.getCoordY(x, y));
	}

	static void tapButton(MainActivity activity, GameView view) {
		tap(activity, view.fmaxx - view.buttonWidth / 2, view.fmaxy - view.buttonHeight / 2);
	}

	/** Waits until the computer's turns end. */
	static void waitComputer() throws InterruptedException {
		Thread thread = GameView.threadComputerFighting;
		if (thread != null) {
			thread.join(60000);
		}
		idle();
	}

	static ShadowSoundPool sounds(GameView view) throws Exception {
		Field sounds = GameView.class.getDeclaredField("sounds");
		sounds.setAccessible(true);
		return shadowOf((SoundPool) sounds.get(view));
	}

	/** Ends the attacks and taps an own field until every army is placed. */
	static void placeArmies(MainActivity activity, GameView view) {
		tapButton(activity, view);
		for (int x = 0; x < view.hm.imaxx; x++) {
			for (int y = 0; y < view.hm.imaxy; y++) {
				while (view.iArmies > 0 && view.iStage == 1 && view.hm.iaGameMap[x][y] == view.iCurrentPlayer) {
					tapField(activity, view, x, y);
				}
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

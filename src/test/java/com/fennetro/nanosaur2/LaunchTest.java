/*
 * Checks start-up and the frame loop. After setup, the surface and the splash are showing, every
 * sound effect is loaded, and the dialogs exist. Frames do no game work until startTime is more
 * than three seconds old; the tests move startTime back by 3001 instead of waiting. Touches are
 * held until the next frame and passed on once, and the activity's pause, resume, key and destroy
 * hooks reach the engine.
 */
package com.fennetro.nanosaur2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class LaunchTest extends GameTest
{
	@Test
	public void launchShowsTheGameSurfaceAndSplashAndLoadsTheEngineSoundsAndDialogs() throws Exception
	{
		// Only the surface and the splash start out visible; the loading bar, the cheat screen and
		// the settings screen wait for handler messages 14, 8 and 9.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.glSurface).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashScreen).getVisibility());
		for (int id : new int[] {R.id.LoadingProgressBarAndText, R.id.cheatView, R.id.settingsView})
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		// The renderer must exist before any surface is created.
		assertNotNull(activity.N2View.renderer);

		// The stand-in engine library is loaded and linked: the engine leaves the keys alone.
		assertFalse(new Nanosaur2Lib().backPressed());

		// Each of the 36 effects is in the SoundPool under its index.
		Field poolField = Nanosaur2Audio.class.getDeclaredField("mSoundPool");
		poolField.setAccessible(true);
		SoundPool pool = (SoundPool)poolField.get(activity.N2Audio);
		// Each effect is then played through the pool and must reach the SoundPool under its own
		// resource.
		assertEquals(36, Nanosaur2Audio.gSoundFiles.length);
		for (int effect = 0; effect < 36; effect++)
		{
			assertNotNull(activity.N2Audio.rawSoundFiles[effect]);
			// effect % 30 keeps the channel within the 30 channels; for example effect 31 plays on
			// channel 1.
			activity.N2Audio.playSound(effect % 30, effect, 1, 1, 1, 1, false);
			assertTrue(shadowOf(pool).wasResourcePlayed(Nanosaur2Audio.gSoundFiles[effect]));
		}

		assertNotNull(activity.N2Dialogs.getCreditsDialog());
		assertNotNull(activity.N2Dialogs.getSaveFailedDialog());
	}

	@Test
	public void frameLoopStartsTheEngineHidesTheSplashAndPassesTouchesOnOnce() throws Exception
	{
		Nanosaur2View.Renderer renderer = activity.N2View.renderer;
		// With no saved state, the first surface change starts at level -1 without intro.
		renderer.onSurfaceChanged(null, 800, 480);
		assertEquals(Arrays.asList("Nano2Initialize(800, 480, -1, false)"), engine.calls);

		// During start-up frames do no game work and touches are dropped.
		activity.N2View.onTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_MOVE, 5, 5, 0));
		// startTime is still recent, so this frame leaves the log with only the initialize call
		// and the splash stays up.
		renderer.onDrawFrame(null);
		idle();
		assertEquals(1, engine.calls.size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashScreen).getVisibility());

		// Moving startTime back past three seconds ends start-up on the next frame, and idle()
		// then runs message 13, which hides the splash.
		activity.startTime -= 3001;
		renderer.onDrawFrame(null);
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.splashScreen).getVisibility());

		// Three events for finger 7 are held until a frame and then passed on in arrival order.
		activity.N2View.onTouchEvent(MotionEvent.obtain(7, 7, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.N2View.onTouchEvent(MotionEvent.obtain(7, 8, MotionEvent.ACTION_MOVE, 30, 40, 0));
		activity.N2View.onTouchEvent(MotionEvent.obtain(7, 9, MotionEvent.ACTION_UP, 50, 60, 0));
		engine.calls.clear();
		// Two frames: the touches must come in the first frame only, before its heartbeat.
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("touchesBegan(7, 10, 20)", "touchesMoved(7, 30, 40)", "touchesEnded(7, 50, 60)",
				"HeartBeatTimerCallback()", "HeartBeatTimerCallback()"), engine.calls);

		// The tap is counted once its window has passed.
		Thread.sleep(500);
		// After the 500 ms wait, a frame must report exactly one tap.
		renderer.onDrawFrame(null);
		assertEquals(1, engine.count("setTaps(1)"));
	}

	@Test
	public void liftMadeWhileAFramePassesOnAFullBufferStillEndsTheTouch() throws Exception
	{
		// Start-up must be over so that the frame passes the buffered touches on.
		startFrames();
		Nanosaur2View view = activity.N2View;
		Thread[] lift = new Thread[1];
		// This engine lifts the finger on another thread while the frame is passing on the last
		// move (x == 9). The join waits at most 200 ms, then the frame goes on.
		engine = new EngineLog()
		{
			@Override public void touchesMoved(long id, int x, int y)
			{
				super.touchesMoved(id, x, y);
				if (x == 9)		// the buffer's last event: the finger lifts now, on another thread
				{
					lift[0] = new Thread(() -> view.onTouchEvent(MotionEvent.obtain(7, 9, MotionEvent.ACTION_UP, 50, 60, 0)));
					lift[0].start();
					try { lift[0].join(200); } catch (InterruptedException e) { }
				}
			}
		};
		view.n2Lib = engine;
		view.onTouchEvent(MotionEvent.obtain(7, 7, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// After the down event, nine moves with x from 1 to 9 are buffered, and x == 9 is the one
		// that starts the lift.
		for (int x = 1; x < 10; x++)
			view.onTouchEvent(MotionEvent.obtain(7, 8, MotionEvent.ACTION_MOVE, x, 0, 0));
		view.renderer.onDrawFrame(null);
		// Once the lift thread is finished, the next frame must report touchesEnded exactly once,
		// so the lift made during the frame is not lost.
		lift[0].join();
		view.renderer.onDrawFrame(null);
		assertEquals(1, engine.count("touchesEnded(7, 50, 60)"));
	}

	@Test
	public void pauseSavesResumeFeedsTheAccelerometerKeysReachTheEngineAndShutdownStopsFrames()
	{
		SensorManager sensors = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added so that onResume has a sensor to register the listener on.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		// Pausing must save the game state once.
		controller.pause();
		assertEquals(1, engine.count("SaveGameState()"));
		controller.resume();
		// After resume, the sensor's three values must reach updateAccelerate as they are.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.5f}).build());
		assertTrue(engine.calls.contains("updateAccelerate(1.5, -2.0, 9.5)"));

		// When the engine handles both keys, they are used up and the activity does not finish.
		engine.keysHandled = true;
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, engine.count("openMenu()"));
		assertFalse(activity.isFinishing());
		// A back key the engine leaves alone ends the activity.
		engine.keysHandled = false;
		// Now backPressed answers false and the key falls through to the activity; this is the
		// second backPressed call in all.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, engine.count("backPressed()"));

		// The surface is set up first, so the frames after destroy would run if shutdown did not
		// stop them; even with start-up over, they must record nothing.
		activity.N2View.renderer.onSurfaceChanged(null, 800, 480);
		controller.pause().stop().destroy();
		assertEquals(1, engine.count("Nanosaur2Shutdown()"));
		engine.calls.clear();
		activity.startTime -= 3001;
		activity.N2View.renderer.onDrawFrame(null);
		activity.N2View.renderer.onDrawFrame(null);
		assertTrue(engine.calls.isEmpty());
	}
}

package com.fennetro.nanosaur2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Launches the game as the launcher does and puts an EngineLog in the engine's place. Every test
 * class runs under this one Robolectric configuration, since the engine library can be loaded by
 * one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPoolLog.class)
public abstract class GameTest
{
	ActivityController<Nanosaur2> controller;
	Nanosaur2 activity;
	EngineLog engine;

	@Before
	public void launch()
	{
		controller = Robolectric.buildActivity(Nanosaur2.class).setup();
		activity = controller.get();
		engine = new EngineLog();
		engine.setNanosaur2View(activity.N2View);
		activity.N2View.n2Lib = engine;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls one of Nanosaur2Lib's private callbacks by name, as the engine does. */
	Object engineCalls(String name, Object... args) throws Exception
	{
		for (Method m : Nanosaur2Lib.class.getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return m.invoke(engine, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Songs can be played; the array's one slot holds the latest player made. */
	static MediaPlayer[] songPlayer()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] song = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> song[0] = player);
		return song;
	}

	/** The surface comes up and start-up is over, as if its three seconds had passed. */
	void startFrames()
	{
		activity.N2View.renderer.onSurfaceChanged(null, 800, 480);
		activity.startTime -= 3001;
		activity.N2View.renderer.onDrawFrame(null);
		idle();
	}

	static void touch(View v, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The button showing text inside view. */
	static Button button(View view, String text)
	{
		if (view instanceof Button && ((Button)view).getText().toString().equals(text))
			return (Button)view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				Button found = button(((ViewGroup)view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Button button(Dialog dialog, String text)
	{
		return button(dialog.getWindow().getDecorView(), text);
	}

	/** A finger pressing the view and lifting inside it. */
	static void press(View v)
	{
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
		idle();
	}
}

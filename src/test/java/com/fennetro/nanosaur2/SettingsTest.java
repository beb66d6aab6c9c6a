/*
 * Drives the settings and cheat screens and the preference store through engineCalls, then checks
 * engine.calls, the calls the activity sent in order. Scroller positions must show the stored
 * settings, and dragging scrollers or pressing buttons must send the matching calls. Committed
 * preferences must come back in a new activity. Because whole lists are compared, each asserted
 * list depends on the exact sequence of actions before it.
 */
package com.fennetro.nanosaur2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

public class SettingsTest extends GameTest
{
	private NoFlingHorizontalScroll scroller(int id)
	{
		return (NoFlingHorizontalScroll)activity.findViewById(id);
	}

	/** A finger drags the scroller to x and lets go. */
	private void drag(int id, int x)
	{
		// The up event stands for the finger lifting, and idle runs the main-looper work it
		// queues, so the snapping and the engine call are done before the caller asserts.
		scroller(id).scrollTo(x, 0);
		touch(scroller(id), MotionEvent.ACTION_UP, 1, 1);
		idle();
	}

	@Test
	public void settingsScreenShowsTheStoredValuesAndItsControlsReachTheEngine() throws Exception
	{
		// song[0] is read after playSong, so the volume the slider sets can be checked on the
		// player itself.
		MediaPlayer[] song = songPlayer();
		engineCalls("playSong", 0, false, 0.6f);
		// These are set before the screen opens so its positions come from them: volume 0.5 shows
		// as scroll 81, and sfxOff puts the sound-effects switch at its off end, 33.
		activity.N2Settings.musicVol = 0.5f;
		activity.N2Settings.sfxOff = true;

		engineCalls("switchToSettingsView");
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsView).getVisibility());
		assertEquals(9, activity.currView);
		assertEquals(0, scroller(R.id.musicswitchscroller).getScrollX());
		assertEquals(81, scroller(R.id.musicvolumeslider).getScrollX());
		assertEquals(33, scroller(R.id.soundeffectsswitchscroller).getScrollX());
		assertEquals(121, scroller(R.id.sensitivityslider).getScrollX());

		// Past half of the switch's range it turns off and snaps to the end; short of it, back on.
		drag(R.id.musicswitchscroller, 17);
		assertTrue(activity.N2Settings.musicOff);
		assertEquals(33, scroller(R.id.musicswitchscroller).getScrollX());
		drag(R.id.musicswitchscroller, 16);
		assertFalse(activity.N2Settings.musicOff);
		assertEquals(0, scroller(R.id.musicswitchscroller).getScrollX());

		// The check reads the song player directly, so the slider must change live audio and not
		// only the stored setting, and musicSliderMoved must carry the same float.
		drag(R.id.musicvolumeslider, 100);
		float volume = 63f / 163;
		assertEquals(volume, shadowOf(song[0]).getLeftVolume(), 0);

		press(activity.findViewById(R.id.settingsdonebutton));
		assertEquals(View.GONE, activity.findViewById(R.id.settingsView).getVisibility());
		assertEquals(0, activity.currView);
		// Only the moved controls appear: the sound-effects switch and the sensitivity slider were
		// shown but not touched, so they send nothing.
		assertEquals(Arrays.asList("musicSwitchAction(false)", "musicSwitchAction(true)",
				"musicSliderMoved(" + volume + ")", "closeSettings()"), engine.calls);
	}

	@Test
	public void cheatLevelButtonStartsThatLevelAndClosesTheScreen() throws Exception
	{
		engineCalls("switchToCheatView");
		idle();
		View cheat = activity.findViewById(R.id.cheatView);
		assertEquals(View.VISIBLE, cheat.getVisibility());
		// The button is found by its text; Level 2 on the label goes out as closeCheat(1).
		press(button(cheat, "Level 2: Desert"));
		assertEquals(View.GONE, cheat.getVisibility());
		assertEquals(Arrays.asList("closeCheat(1)"), engine.calls);
	}

	@Test
	public void committedPreferencesAreRestoredInANewActivity() throws Exception
	{
		// With nothing stored the settings' own values stand, and no button positions go out.
		engineCalls("retrievePreferences");
		assertEquals(Arrays.asList("musicSwitchAction(true)", "musicSliderMoved(0.6)", "sfxSwitchAction(true)",
				"sfxSliderAction(0.9)", "controlSensitivitySliderAction(1.2)", "videoQualitySliderAction(1.0)",
				"toggleVibrationAction(true)"), engine.calls);

		activity.N2Settings.musicOff = true;
		activity.N2Settings.sfxVol = 0.25f;
		activity.N2Settings.sensitivityLevel = 2f;
		activity.N2Settings.qualityLevel = 0.5f;
		activity.N2Settings.vibrationOn = false;
		// The float array becomes the stored button positions and is saved along with the fields
		// set above.
		engineCalls("commitPreferences", new float[] {10, 20.5f, 30});
		// Ending the lifecycle makes launch build a fresh activity, so anything asserted
		// afterwards must have come from storage.
		controller.pause().stop().destroy();

		launch();
		engineCalls("retrievePreferences");
		idle();
		// musicSliderMoved keeps 0.6 because musicVol was never changed, and setButtonPositions
		// now appears because positions were committed.
		assertEquals(Arrays.asList("musicSwitchAction(false)", "musicSliderMoved(0.6)", "sfxSwitchAction(true)",
				"sfxSliderAction(0.25)", "controlSensitivitySliderAction(2.0)", "videoQualitySliderAction(0.5)",
				"toggleVibrationAction(false)", "setButtonPositions([10.0, 20.5, 30.0])"), engine.calls);
		assertTrue(activity.N2Settings.musicOff);
		assertEquals(0.25f, activity.N2Settings.sfxVol, 0);
		assertEquals(2f, activity.N2Settings.sensitivityLevel, 0);
		assertFalse(activity.N2Settings.vibrationOn);
		assertEquals(30f, activity.buttonPositions[2], 0);
	}
}

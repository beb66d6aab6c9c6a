/*
 * Checks that the songs and effects the engine asks for reach MediaPlayer and the SoundPool. Each
 * test calls Nanosaur2Lib callbacks by name with engineCalls, runs the main looper with idle() so
 * the activity's audioHandler messages are carried out, and then reads the players' shadows.
 * SoundPoolLog, the shadow that GameTest's configuration installs, records stream calls as text
 * lines such as "stop 1" in its calls list.
 */
package com.fennetro.nanosaur2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends GameTest
{
	private SoundPoolLog soundPool() throws Exception
	{
		// mSoundPool is private in Nanosaur2Audio, so reflection reads it, and Shadow.extract
		// returns the SoundPoolLog shadow behind it.
		Field pool = Nanosaur2Audio.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return Shadow.extract((SoundPool)pool.get(activity.N2Audio));
	}

	private void playEffect(int channel, int effect) throws Exception
	{
		// The arguments are channel, effect, left and right volume, pitch, gain and no loop. The
		// effect is expected only after idle(), once the main looper has run what the callback
		// left for it.
		engineCalls("playSound2D", channel, effect, 1f, 1f, 1f, 1f, false);
		idle();
	}

	@Test
	public void songLoopsAtItsVolumeAndStaysPausedWhenTheGamePausedIt() throws Exception
	{
		// This must come before playSong so that the create listener catches the player that the
		// song makes.
		MediaPlayer[] song = songPlayer();

		// Song 2 starts unpaused at volume 0.7, and the player is expected to loop it at that left
		// volume.
		engineCalls("playSong", 2, false, 0.7f);
		idle();
		assertEquals(DataSource.toDataSource("android.resource://com.fennetro.nanosaur2/" + R.raw.level1song),
				shadowOf(song[0]).getDataSource());
		assertTrue(song[0].isPlaying());
		assertTrue(song[0].isLooping());
		assertEquals(0.7f, shadowOf(song[0]).getLeftVolume(), 0);

		// The activity's pause and resume stop and restart a playing song.
		controller.pause();
		assertFalse(song[0].isPlaying());
		controller.resume();
		assertTrue(song[0].isPlaying());

		// A song that the game paused stays paused across them.
		engineCalls("pauseSong");
		idle();
		assertFalse(song[0].isPlaying());
		// The game holds the song paused, so the activity's resume must not restart it; only the
		// engine's resumeSong does.
		controller.pause().resume();
		idle();
		assertFalse(song[0].isPlaying());
		engineCalls("resumeSong");
		idle();
		assertTrue(song[0].isPlaying());

		// A new song started unpaused after the game paused the last one plays on after a pause and resume.
		engineCalls("pauseSong");
		// The later unpaused playSong is expected to undo the earlier pauseSong's hold, so this
		// song plays on after the pause and resume.
		engineCalls("playSong", 3, false, 0.7f);
		idle();
		controller.pause().resume();
		idle();
		assertTrue(song[0].isPlaying());
	}

	@Test
	public void effectOnABusyChannelStopsTheOldOneAndVolumeAndStopReachTheStreams() throws Exception
	{
		SoundPoolLog pool = soundPool();
		// Channel 3 is free on the first effect, so nothing is stopped and the call log stays
		// empty.
		playEffect(3, 0);
		assertTrue(pool.wasResourcePlayed(R.raw.blaster));
		assertTrue(pool.calls.isEmpty());

		// Channel 3 is busy now, so its old stream 1 is stopped before wormholevanish plays.
		playEffect(3, 1);
		assertTrue(pool.wasResourcePlayed(R.raw.wormholevanish));
		assertEquals(Arrays.asList("stop 1"), pool.calls);

		// This is called on the audio object directly, not through the engine. It must reach
		// stream 2, the one still playing on channel 3, as "volume 2 0.25 0.25", and any later
		// effect (on channel 4 here) starts at 0.25.
		activity.N2Audio.adjustSFXVolume(0.25f);
		idle();
		assertEquals("volume 2 0.25 0.25", pool.calls.get(1));
		playEffect(4, 3);
		assertEquals(0.25f, pool.getResourcePlaybacks(R.raw.wormhole).get(0).leftVolume, 0);

		// Stopping channel 3 stops its current stream 2, which becomes the third logged call.
		engineCalls("stopSound", 3);
		idle();
		assertEquals("stop 2", pool.calls.get(2));
	}

	@Test
	public void soundMaintFreesAChannelOnceItsEffectHasEnded() throws Exception
	{
		// Start-up has to be over, or frames would do no game work and make no stopSounds call.
		startFrames();
		playEffect(5, 0);
		// Effect 0 is recorded with a time of 500, and the sleep below waits 600 so that time has
		// passed.
		assertEquals(500, activity.N2Audio.rawSoundFiles[0].time);

		// A frame right after the effect starts must not report it.
		activity.N2View.renderer.onDrawFrame(null);
		idle();
		assertEquals(0, engine.calls.stream().filter(c -> c.startsWith("stopSounds")).count());

		// After the wait, two frames must give exactly one stopSounds call, with a 30-entry array
		// that is true everywhere except index 5, the channel used.
		Thread.sleep(600);
		activity.N2View.renderer.onDrawFrame(null);
		activity.N2View.renderer.onDrawFrame(null);
		idle();
		boolean[] channels = new boolean[30];
		Arrays.fill(channels, true);
		channels[5] = false;
		assertEquals(1, engine.count("stopSounds(" + Arrays.toString(channels) + ")"));
		assertEquals(1, engine.calls.stream().filter(c -> c.startsWith("stopSounds")).count());
	}
}

/*
 * Replaces the native engine's entry points with overrides that record each call as a text line.
 * Tests read calls in order or count exact lines; openMenu and backPressed answer with keysHandled
 * so that the key routing can be steered.
 */
package com.fennetro.nanosaur2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes the native engine's place in tests: each call into the engine is kept as a line
 * "name(args)". The engine's calls back into Nanosaur2Lib stay those of the real class.
 */
public class EngineLog extends Nanosaur2Lib
{
	/**
	 * The lines are kept in call order; tests clear the list between steps.
	 */
	final List<String> calls = new ArrayList<>();
	/** What openMenu and backPressed answer: whether the engine handled the key. */
	boolean keysHandled = false;

	private void log(String name, Object... args)
	{
		// deepToString of the arguments gives text like "[7, 10, 20]", and the substring drops the
		// outer brackets, giving "touchesBegan(7, 10, 20)". With no arguments it gives "[]", so
		// the line is "name()". Arrays print by content, so byte {9, 8, 7} reads "[9, 8, 7]", and
		// floats use Java's own text form, so -2f reads -2.0.
		String text = Arrays.deepToString(args);
		calls.add(name + "(" + text.substring(1, text.length() - 1) + ")");
	}

	/**
	 * Only whole lines match, so "setTaps(1)" does not count "setTaps(10)".
	 */
	int count(String call)
	{
		int n = 0;
		for (String c : calls)
			if (c.equals(call))
				n++;
		return n;
	}

	@Override public void Nano2Initialize(int w, int h, int level, boolean intro) { log("Nano2Initialize", w, h, level, intro); }
	@Override public void HeartBeatTimerCallback() { log("HeartBeatTimerCallback"); }
	@Override public void updateAccelerate(float x, float y, float z) { log("updateAccelerate", x, y, z); }
	@Override public void LevelStoredInAssets(int level) { log("LevelStoredInAssets", level); }
	@Override public void LevelDownloadComplete(int level) { log("LevelDownloadComplete", level); }
	@Override public void SaveGameState() { log("SaveGameState"); }
	/**
	 * The array is printed by content, one true or false per channel, so tests can compare against
	 * Arrays.toString of the array they expect.
	 */
	@Override public void stopSounds(boolean[] stopped) { log("stopSounds", stopped.clone()); }
	@Override public void Nanosaur2Shutdown() { log("Nanosaur2Shutdown"); }
	@Override public void closeCheat(int action) { log("closeCheat", action); }
	@Override public void closeCredits() { log("closeCredits"); }
	/**
	 * Both key methods record the call before answering, so tests can count the calls whatever the
	 * answer.
	 */
	@Override public boolean openMenu() { log("openMenu"); return keysHandled; }
	@Override public boolean backPressed() { log("backPressed"); return keysHandled; }
	@Override public void closeSettings() { log("closeSettings"); }
	@Override public void sfxSwitchAction(boolean on) { log("sfxSwitchAction", on); }
	@Override public void sfxSliderAction(float value) { log("sfxSliderAction", value); }
	@Override public void musicSwitchAction(boolean on) { log("musicSwitchAction", on); }
	@Override public void musicSliderMoved(float value) { log("musicSliderMoved", value); }
	@Override public void controlSensitivitySliderAction(float value) { log("controlSensitivitySliderAction", value); }
	@Override public void videoQualitySliderAction(float value) { log("videoQualitySliderAction", value); }
	@Override public void toggleVibrationAction(boolean on) { log("toggleVibrationAction", on); }
	@Override public void setButtonPositions(float[] positions) { log("setButtonPositions", positions.clone()); }
	@Override public void setTaps(int taps) { log("setTaps", taps); }
	@Override public void closePause(int action) { log("closePause", action); }
	@Override public void askRestoreClosed(int result) { log("askRestoreClosed", result); }
	@Override public void touchesBegan(long id, int x, int y) { log("touchesBegan", id, x, y); }
	@Override public void touchesMoved(long id, int x, int y) { log("touchesMoved", id, x, y); }
	@Override public void touchesEnded(long id, int x, int y) { log("touchesEnded", id, x, y); }
	@Override public void saveSelected(int slot) { log("saveSelected", slot); }
	@Override public void loadSelected(int slot, byte[] data) { log("loadSelected", slot, data); }
}

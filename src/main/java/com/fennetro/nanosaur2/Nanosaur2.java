package com.fennetro.nanosaur2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game's activity. It holds the GL surface that runs the native engine, the audio, the dialogs
 * and the settings screen, and carries out on the main thread what the engine and the downloader
 * post to its handlers.
 */
public class Nanosaur2 extends Activity implements SensorEventListener
{
	Nanosaur2View		N2View;
	Nanosaur2Audio		N2Audio;
	Nanosaur2Dialogs	N2Dialogs;
	Nanosaur2Settings	N2Settings;
	Downloader			Nano2Downloader;

	int currView = 0;
	boolean dontSaveMenuState = false;
	boolean attemptLevelDownload = false;
	float[] buttonPositions;
	long startTime;

	private SensorManager sensorManager;

	/**
	 * The dialog that each of the handler messages 0 to 6 shows, by the id that Nanosaur2Dialogs
	 * dismisses it by.
	 */
	private static final int[] dialogForMessage = {0, 1, 3, 4, 2, 5, 6};

	/**
	 * Requests from the engine, the dialogs, the settings screen and the downloader. The numbers
	 * are the ones their senders use.
	 */
	public Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:		// save and load: the slots as they are stored now
				case 3:
					N2Dialogs.initSaveLoadDialog();
					removeDialog(3);
					removeDialog(4);
					// and shown as the others are
				case 0:
				case 1:
				case 4:
				case 5:
				case 6:
					showGameDialog(dialogForMessage[msg.what]);
					break;
				case 7:		// settings done: back to the game
					findViewById(R.id.settingsView).setVisibility(View.GONE);
					currView = 0;
					break;
				case 8:		// cheat screen
					findViewById(R.id.cheatView).setVisibility(View.VISIBLE);
					currView = 8;
					break;
				case 9:		// settings screen
					findViewById(R.id.settingsView).setVisibility(View.VISIBLE);
					currView = 9;
					N2Settings.setSettingsSettings();
					break;
				case 12:	// the saved game state is used up
					deleteFile("SavedStateGame");
					getSharedPreferences("SavedStateLevel", Context.MODE_PRIVATE).edit().clear().commit();
					break;
				case 13:	// start-up is over
					findViewById(R.id.splashScreen).setVisibility(View.GONE);
					break;
				case 14:	// download progress: arg1 percent of level arg2
					((ProgressBar)findViewById(R.id.LoadingProgressBar)).setProgress(msg.arg1);
					findViewById(R.id.LoadingProgressBarAndText).setVisibility(msg.arg1 < 100 ? View.VISIBLE : View.GONE);
					if (msg.arg1 >= 100)
					{
						attemptLevelDownload = false;
						N2View.n2Lib.LevelDownloadComplete(msg.arg2);
					}
					break;
				case 15:	// no internet, not enough memory, mobile data only, download failed
				case 16:
				case 17:
				case 18:
					showGameDialog(msg.what - 6);
					break;
				case 19:	// level arg1 needs its terrain
					attemptLevelDownload = true;
					if (!Nano2Downloader.runDownloader(Nanosaur2.this, msg.arg1)
							&& (Nano2Downloader.filesStoredInternal[msg.arg1] || Nano2Downloader.filesStoredExternal[msg.arg1]))
						N2View.n2Lib.LevelDownloadComplete(msg.arg1);
					break;
				case 20:	// the download ended without success
					findViewById(R.id.LoadingProgressBarAndText).setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Music and sound effect requests, numbered by the Nanosaur2Audio constants.
	 */
	public Handler audioHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (msg.what)
			{
				case Nanosaur2Audio.STARTSONG:
					N2Audio.startSong(data.getInt("songNum"), data.getBoolean("startPaused"), data.getFloat("volume"));
					break;
				case Nanosaur2Audio.ADJUSTVOLUME:
					N2Audio.adjustVolumeUI(data.getFloat("newVal"));
					break;
				case Nanosaur2Audio.STOPSONG:
					N2Audio.stopSong();
					break;
				case Nanosaur2Audio.PAUSESONG:
					N2Audio.pauseSong();
					break;
				case Nanosaur2Audio.RESUMESONG:
					N2Audio.resumeSong();
					break;
				case Nanosaur2Audio.PLAYSOUND2D:
					N2Audio.playSound2D(data.getInt("channel"), data.getInt("effectNum"), data.getFloat("leftVol"),
							data.getFloat("rightVol"), data.getFloat("pitch"), data.getFloat("gain"), data.getBoolean("loop"));
					break;
				case Nanosaur2Audio.ADJUSTSFXVOLUME:
					N2Audio.adjustSFXVolumeUI(data.getFloat("newVal"));
					break;
				case Nanosaur2Audio.STOPSOUND:
					N2Audio.stopSound(data.getInt("channel"));
					break;
				case Nanosaur2Audio.SOUNDMAINT:
					N2Audio.soundMaint();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		startTime = System.currentTimeMillis();

		N2View = (Nanosaur2View)findViewById(R.id.glSurface);
		N2View.setAM(getAssets());
		N2View.setNanosaur2Activity(this);
		N2View.Nanosaur2ViewInit();

		N2Audio = new Nanosaur2Audio();
		N2Audio.init(getResources(), this, this);

		Nano2Downloader = new Downloader();

		N2Dialogs = new Nanosaur2Dialogs();
		N2Dialogs.setNanosaur2(this);
		N2Dialogs.initCreditsDialog();
		N2Dialogs.initPauseDialog();
		N2Dialogs.initSaveLoadDialog();
		N2Dialogs.initEditButtonsDialog();
		N2Dialogs.initRestoreSavedGameDialog();
		N2Dialogs.initConfirmOverWriteSaveDialog();
		N2Dialogs.initInternetConnectionDialog();
		N2Dialogs.initMemoryRequirementsDialog();
		N2Dialogs.initInternetConnection3GDialog();
		N2Dialogs.initSaveFailedDialog();

		N2Settings = new Nanosaur2Settings();
		N2Settings.setNanosaur2(this);
		N2Settings.initDoneButton();
		N2Settings.initSettingsSwitches();

		// The cheat screen's level buttons follow its text, in the levels' order.
		final ViewGroup cheatView = (ViewGroup)findViewById(R.id.cheatView);
		for (int level = 0; level < 3; level++)
		{
			final int cheatLevel = level;
			cheatView.getChildAt(level + 1).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cheatView.setVisibility(View.GONE);
					currView = 0;
					N2View.n2Lib.closeCheat(cheatLevel);
				}
			});
		}

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}

	/**
	 * The dialogs' handlers act only while the dialogs object's dialogOut is set.
	 */
	private void showGameDialog(int id)
	{
		N2Dialogs.setDialogOut(true);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 0:		return N2Dialogs.getCreditsDialog();
			case 1:		return N2Dialogs.getPauseDialog();
			case 2:		return N2Dialogs.getEditButtonsDialog();
			case 3:		return N2Dialogs.getSaveDialog();
			case 4:		return N2Dialogs.getLoadDialog();
			case 5:		return N2Dialogs.getRestoreSavedGameDialog();
			case 6:		return N2Dialogs.getConfirmOverWriteSaveDialog();
			case 9:		return N2Dialogs.getNoInternetConnectionDialog();
			case 10:	return N2Dialogs.getNotEnoughMemoryDialog();
			case 11:	return N2Dialogs.getInternetConnection3GDialog();
			case 12:	return N2Dialogs.getSaveFailedDialog();
		}
		return null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		N2View.onPause();
		N2Audio.onPause();
		sensorManager.unregisterListener(this);
		// The same lock as a frame, so the engine saves between frames.
		synchronized (N2View.renderer)
		{
			N2View.n2Lib.SaveGameState();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		N2View.onResume();
		N2Audio.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onDestroy()
	{
		N2View.Nanosaur2Shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && N2View.n2Lib.backPressed())
			return true;
		if (keyCode == KeyEvent.KEYCODE_MENU && N2View.n2Lib.openMenu())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		N2View.n2Lib.updateAccelerate(event.values[0], event.values[1], event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Save slot slotNum keeps the engine's buffer in the file SaveGame<slotNum> and its level in
	 * the SaveGameLevels preferences.
	 */
	public void saveGame(int slotNum, byte[] gameStateBuff, int levelNum)
	{
		try
		{
			FileOutputStream fos = openFileOutput("SaveGame" + slotNum, Context.MODE_PRIVATE);
			fos.write(gameStateBuff);
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		getSharedPreferences("SaveGameLevels", Context.MODE_PRIVATE).edit().putInt("level" + slotNum, levelNum).commit();
	}

	/**
	 * Fills the dialogs' slot levels and labels from the stored slots. An empty slot keeps the
	 * label "Empty", which the save list compares with.
	 */
	public void loadCurrSaveLevelNums()
	{
		SharedPreferences levels = getSharedPreferences("SaveGameLevels", Context.MODE_PRIVATE);
		for (int slot = 0; slot < N2Dialogs.myLoads.length; slot++)
		{
			if (levels.contains("level" + slot))
			{
				int levelNum = levels.getInt("level" + slot, 0);
				N2Dialogs.currSaveLevels[slot] = (byte)levelNum;
				N2Dialogs.myLoads[slot] = N2Dialogs.mySaves[slot] = "Slot " + (slot + 1) + ": Level " + (levelNum + 1);
			}
			else
			{
				N2Dialogs.myLoads[slot] = N2Dialogs.mySaves[slot] = "Empty";
			}
		}
	}

	/**
	 * Hands a stored slot's buffer to the engine on the next frame. An empty slot loads nothing.
	 */
	public void loadGame(int slot)
	{
		try
		{
			FileInputStream fis = openFileInput("SaveGame" + slot);
			byte[] data = new byte[(int)fis.getChannel().size()];
			fis.read(data);
			fis.close();
			N2View.loadGame(slot, data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void openWebPage(String url)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Stores the settings screen's values and the engine's button positions.
	 */
	public void commitPreferences()
	{
		SharedPreferences.Editor editor = getSharedPreferences("Nanosaur2Settings", Context.MODE_PRIVATE).edit();
		editor.putBoolean("musicOff", N2Settings.musicOff);
		editor.putFloat("musicVol", N2Settings.musicVol);
		editor.putBoolean("sfxOff", N2Settings.sfxOff);
		editor.putFloat("sfxVol", N2Settings.sfxVol);
		editor.putFloat("sensitivityLevel", N2Settings.sensitivityLevel);
		editor.putFloat("qualityLevel", N2Settings.qualityLevel);
		editor.putBoolean("vibrationOn", N2Settings.vibrationOn);
		if (buttonPositions != null)
		{
			editor.putInt("buttonPositions", buttonPositions.length);
			for (int iter = 0; iter < buttonPositions.length; iter++)
				editor.putFloat("buttonPosition" + iter, buttonPositions[iter]);
		}
		editor.commit();
	}

	/**
	 * Reads back what commitPreferences stored, the settings' own values standing where nothing
	 * is, and hands each on to the engine and the audio as the settings controls do.
	 */
	public void retrievePreferences()
	{
		SharedPreferences prefs = getSharedPreferences("Nanosaur2Settings", Context.MODE_PRIVATE);
		N2Settings.musicOff = prefs.getBoolean("musicOff", N2Settings.musicOff);
		N2Settings.musicVol = prefs.getFloat("musicVol", N2Settings.musicVol);
		N2Settings.sfxOff = prefs.getBoolean("sfxOff", N2Settings.sfxOff);
		N2Settings.sfxVol = prefs.getFloat("sfxVol", N2Settings.sfxVol);
		N2Settings.sensitivityLevel = prefs.getFloat("sensitivityLevel", N2Settings.sensitivityLevel);
		N2Settings.qualityLevel = prefs.getFloat("qualityLevel", N2Settings.qualityLevel);
		N2Settings.vibrationOn = prefs.getBoolean("vibrationOn", N2Settings.vibrationOn);

		Nanosaur2Lib n2Lib = N2View.n2Lib;
		n2Lib.musicSwitchAction(!N2Settings.musicOff);
		n2Lib.musicSliderMoved(N2Settings.musicVol);
		n2Lib.sfxSwitchAction(!N2Settings.sfxOff);
		n2Lib.sfxSliderAction(N2Settings.sfxVol);
		n2Lib.controlSensitivitySliderAction(N2Settings.sensitivityLevel);
		n2Lib.videoQualitySliderAction(N2Settings.qualityLevel);
		n2Lib.toggleVibrationAction(N2Settings.vibrationOn);
		N2Audio.adjustVolume(N2Settings.musicVol);
		N2Audio.adjustSFXVolume(N2Settings.sfxVol);

		int count = prefs.getInt("buttonPositions", 0);
		if (count > 0)
		{
			buttonPositions = new float[count];
			for (int iter = 0; iter < count; iter++)
				buttonPositions[iter] = prefs.getFloat("buttonPosition" + iter, 0.0f);
			n2Lib.setButtonPositions(buttonPositions);
		}
	}

	public float getScale()
	{
		return getResources().getDisplayMetrics().density;
	}

	public long getStartTime()
	{
		return startTime;
	}
}

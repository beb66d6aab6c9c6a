/*
 * Java side of a JNI bridge: it declares the native game entry points and gives them Java helpers
 * for asset and save-file I/O, preference writes, bitmap decoding and pixel extraction, vibration,
 * and audio and UI requests posted as messages to the activity's handlers. The static initializer
 * loads the native library and allocates the shared buffers fileBuffer, realBits and pixels. Every
 * call that returns one of these buffers overwrites the data the previous call returned.
 * setNanosaur2View must run before any helper, since each helper reaches the activity or asset
 * manager through n2View.
 */
package com.fennetro.nanosaur2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Nanosaur2Lib
{
	/**
	 * Source of the activity and asset manager for every helper below; null until setNanosaur2View
	 * is called.
	 */
	private Nanosaur2View n2View;
	/**
	 * Implemented in the native library loaded by the static initializer.
	 */
	public native void Nano2Initialize(int screenWidth, int screenHeight, int levelNum, boolean inLevelIntro);
	public native void HeartBeatTimerCallback();
	public native void updateAccelerate(float x, float y, float z);
	public native void LevelStoredInAssets(int levelNum);
	public native void LevelDownloadComplete(int levelNum);
	public native void SaveGameState();
	public native void stopSounds(boolean[] channelsStopped);
	public native void Nanosaur2Shutdown();

	//================================================
	//==================== LEVELS ====================
	//================================================
	private static final String	levels[] = new String[]
	{
		"Terrain/level1.jpg",
		"Terrain/level2.jpg",
		"Terrain/level3.jpg",
	};

	public native void	closeCheat(int cheatAction);

	public native void	closeCredits();

	public native boolean	openMenu();
	public native boolean	backPressed();
	public native void		closeSettings();
	public native void		sfxSwitchAction(boolean on);
	public native void		sfxSliderAction(float value);
	public native void		musicSwitchAction(boolean on);
	public native void		musicSliderMoved(float value);
	public native void		controlSensitivitySliderAction(float value);
	public native void		videoQualitySliderAction(float value);
	public native void		toggleVibrationAction(boolean on);
	public native void		setButtonPositions(float[] positions);
	public native void		setTaps(int taps);
	public native void		closePause(int pauseAction);
	public native void		askRestoreClosed(int restoreResult);

	public native void		touchesBegan(long pointerId, int xPos, int yPos);
	public native void		touchesMoved(long pointerId, int xPos, int yPos);
	public native void		touchesEnded(long pointerId, int xPos, int yPos);

	public native void		saveSelected(int slotNum);
	public native void		loadSelected(int slotNum, byte[] gameStateBuffer);

	/**
	 * Shared read buffer returned by both getFileBuffer and getInternalFileBuffer. Its length is
	 * only an upper bound, so callers get the real data size from getFileBufferLength or
	 * getLastInternalFileBufferLength.
	 */
	static byte[] fileBuffer;
	static byte realBits[];
	static int pixels[];
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static int currFileBufferLength;
	
	/**
	 * Byte count from the last successful getInternalFileBuffer read. It is -1 if that read hit
	 * end of stream, and it is left unchanged when that method returns null.
	 */
	int internalByteSize = 0;
	
	static
	{
		// Every bitmap from convertImage is decoded as ARGB_8888, so getBitmapBits normally takes
		// its 4-byte RGBA branch.
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		System.loadLibrary("Nanosaur2");
		currFileBufferLength = 8568200;
		fileBuffer = new byte[currFileBufferLength];
		// realBits holds 1 MiB, enough for 512x512 ARGB_8888 (512*512*4). pixels holds one int per
		// pixel for 512x512. getBitmapBits grows either one for bigger images.
		realBits = new byte[1024*1024];
		pixels = new int[256*1024];
	}
	
	public void setNanosaur2View(Nanosaur2View _w)
	{
		n2View = _w;
	}

    /**
     * Records the level with inLevelIntro false, then replaces the SavedStateGame file with
     * saveGameBuffer. The preferences are committed before the file is opened, so they are already
     * written even when the open fails and the method returns early.
     */
    private void saveDataGameState(byte[] saveGameBuffer, int levelNum)
    {
		//	SAVE LEVEL
		SharedPreferences settings = n2View.n2Activity.getSharedPreferences("SavedStateLevel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("levelNum", levelNum);
		editor.putBoolean("inLevelIntro", false);
		editor.commit();

		//	SAVE GAME
		FileOutputStream fos;
		try
		{
			fos = n2View.n2Activity.openFileOutput("SavedStateGame", Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			return;
		}
		try
		{
			fos.write(saveGameBuffer);
		}
		catch (IOException IOe)
		{
			Log.i("Nanosaur2", "datawritefail");
			IOe.printStackTrace();
		}
		try
		{
			fos.close();
		}
		catch (IOException IOe)
		{
			IOe.printStackTrace();
		}
    }
	
	private void deleteDataGameState()
	{
		// Only posts message 12 to the activity handler; this class deletes nothing itself.
		n2View.n2Activity.handler.sendEmptyMessage(12);
	}
	
	/**
	 * Same preference keys as saveDataGameState but with inLevelIntro true, and the SavedStateGame
	 * file is left as it is.
	 */
	private void levelIntroSaveState(int levelNum)
	{
		SharedPreferences settings = n2View.n2Activity.getSharedPreferences("SavedStateLevel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("levelNum", levelNum);
		editor.putBoolean("inLevelIntro", true);
		editor.commit();
	}
	
	private void saveToMainMenu()
	{
		// dontSaveMenuState suppresses one menu save only: the flag is cleared below on every
		// call, whether or not the write was skipped.
		if (!n2View.n2Activity.dontSaveMenuState)
		{
			SharedPreferences settings = n2View.n2Activity.getSharedPreferences("SavedStateLevel", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// -2 is the levelNum value this class writes for the main menu.
			editor.putInt("levelNum", -2);
			editor.putBoolean("inLevelIntro", true);
			editor.commit();
		}
		n2View.n2Activity.dontSaveMenuState = false;
	}

	private void switchToCheatView()
	{
		n2View.n2Activity.handler.sendEmptyMessage(8);
	}

	private void switchToSettingsView()
	{
		n2View.n2Activity.handler.sendEmptyMessage(9);
	}

	private void displayCreditsDialog()
	{
		n2View.n2Activity.handler.sendEmptyMessage(0);
	}

	private void displayPauseDialog()
	{
		n2View.n2Activity.handler.sendEmptyMessage(1);
	}

	private void displaySaveDialog()
	{
		n2View.n2Activity.handler.sendEmptyMessage(2);
	}

	private void displayLoadDialog()
	{
		n2View.n2Activity.handler.sendEmptyMessage(3);
	}

	private void displayRestoreDialog()
	{
		n2View.n2Activity.handler.sendEmptyMessage(5);
	}
	
	private Bitmap convertImage(byte[] jpgArray)
	{
		// BitmapFactory returns null when the bytes cannot be decoded, so callers must check
		// before passing the result to the getBitmap helpers.
		return BitmapFactory.decodeByteArray(jpgArray, 0, jpgArray.length, decodeOptions);
	}
	
	private void openURL(String url)
	{
		n2View.n2Activity.openWebPage(url);
	}

	private void commitPreferences(float buttonPositions[])
	{
		// Stores the array reference on the activity, then commits through the activity's own
		// commitPreferences.
		n2View.n2Activity.buttonPositions = buttonPositions;
		n2View.n2Activity.commitPreferences();
	}

	private void retrievePreferences()
	{
		n2View.n2Activity.retrievePreferences();
	}

	private void saveGame(int slotNum, byte[] gameStateBuff, int levelNum)
	{
		n2View.n2Activity.saveGame(slotNum, gameStateBuff, levelNum);
	}

	/**
	 * Returns a new array of exactly saveLength bytes from SavedStateGame, or null when the file
	 * does not exist or the read throws.
	 */
	private byte[] getSavedState(int saveLength)
	{
		byte[] data = new byte[saveLength];
		
		FileInputStream fis;
		try
		{
			fis = n2View.n2Activity.openFileInput("SavedStateGame");
		}
		catch(java.io.FileNotFoundException FNFe)
		{
			return null;
		}
		try
		{
			fis.read(data, 0, saveLength);
		}
		catch (IOException IOe)
		{
			Log.i("Nanosaur2", "datareadfail");
			IOe.printStackTrace();
			return null;
		}
		try
		{
			fis.close();
		}
		catch (IOException IOe)
		{
			IOe.printStackTrace();
		}
		
		return data;
	}

	public byte[] getFileBuffer(String file)
	{
		// The stream supplies the bytes, and the descriptor is opened only to learn the asset's
		// length; try-with-resources closes both.
		try (InputStream is = n2View.assetManager.open(file, AssetManager.ACCESS_STREAMING);
				AssetFileDescriptor fd = n2View.assetManager.openFd(file))
		{
			int len = (int)fd.getLength();
			// The buffer only grows: an asset longer than the current capacity replaces fileBuffer
			// with one of exactly its length, and smaller assets reuse it.
			if (currFileBufferLength < len)
			{
				currFileBufferLength = len;
				fileBuffer = new byte[currFileBufferLength];
			}
			// Each read goes on where the last one ended.
			int bytesRead = 0, count;
			// The loop stops when read returns -1 at end of asset, or returns 0 once the buffer is
			// full and no space is left to request.
			while((count = is.read(fileBuffer, bytesRead, fileBuffer.length - bytesRead)) > 0)
			{ bytesRead += count; }
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return fileBuffer;
	}

	/**
	 * Reports an asset's length without reading it, or -1 when the descriptor cannot be opened.
	 */
	public int getFileBufferLength(String file)
	{
		try (AssetFileDescriptor fd = n2View.assetManager.openFd(file))
		{
			return (int)fd.getLength();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	public byte[] getInternalFileBuffer(String assetName, int whichIndex)
	{
		byte[] internalFileBuffer = null;

		try
		{
			FileInputStream fis;
			// whichIndex indexes the downloader's storage flags; internal storage is checked
			// first, then the app's external files directory.
			if (n2View.n2Activity.Nano2Downloader.filesStoredInternal[whichIndex])
			{
				fis = n2View.n2Activity.openFileInput(assetName);
			}
			else if (n2View.n2Activity.Nano2Downloader.filesStoredExternal[whichIndex])
			{
				File externalFile = new File(n2View.n2Activity.getExternalFilesDir(null), assetName);
				fis = new FileInputStream(externalFile);
			}
			else
			{
				Log.e("Nanosaur2", "The files were not found on internal or external storage.");
				return internalFileBuffer;
			}

			// A single read into the shared fileBuffer; its return value is saved for
			// getLastInternalFileBufferLength.
			internalByteSize = fis.read(fileBuffer);
			fis.close();
			internalFileBuffer = fileBuffer;
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return internalFileBuffer;
	}

	public int getLastInternalFileBufferLength()
	{
		return internalByteSize;
	}

	public int getFileLength(String file)
	{
		try (AssetFileDescriptor fd = n2View.assetManager.openFd(file))
		{
			return (int)fd.getLength();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	private int getBitmapWidth(Bitmap _b)
	{
		return _b.getWidth();
	}
	
	private int getBitmapHeight(Bitmap _b)
	{
		return _b.getHeight();
	}
	
	/**
	 * Format codes: 0 for RGB_565, 1 for ARGB_8888, -1 for any other config.
	 */
	private int getBitmapFormat(Bitmap _b)
	{
		if(_b.getConfig() == Bitmap.Config.RGB_565)
			return 0;
		else if(_b.getConfig() == Bitmap.Config.ARGB_8888)
			return 1;
		else
			return -1;
	}
	
	private int getBitmapStride(Bitmap _b)
	{
		// Row length in bytes of the bitmap's own storage, not of the packed array that
		// getBitmapBits builds.
		return _b.getRowBytes();
	}
	
	//Note: assuming only RGB565 and ARGB8888 supported
	private byte[] getBitmapBits(Bitmap _b)
	{
		// pixels is grown to width*height ints when too small and reused otherwise, so a 512x512
		// image needs no new allocation.
		if (pixels == null || pixels.length < _b.getWidth()*_b.getHeight())
			pixels = new int[_b.getWidth()*_b.getHeight()];
		_b.getPixels(pixels, 0, _b.getWidth(), 0, 0, _b.getWidth(), _b.getHeight());
		
		if(_b.getConfig() == Bitmap.Config.RGB_565)
		{
			Log.e("Warheads", "Error: 565 bitmap");
			int width = _b.getWidth();
			int height = _b.getHeight();
			int x, y;
			int pixelPos = 0;
			int realBitsPos = 0;
			int tempB, tempG, tempR;
			// The 565 output takes 2 bytes per pixel, width*height*2 in total.
			if (realBits == null || realBits.length < _b.getWidth()*_b.getHeight()*2)
				realBits = new byte[_b.getWidth()*_b.getHeight()*2];
			
			for(y=0; y<height; y++)
			{
				for(x=0; x<width; x++)
				{
					tempB = Color.blue(pixels[pixelPos]) >> 3;
					tempG = Color.green(pixels[pixelPos]) >> 2;
					tempR = Color.red(pixels[pixelPos]) >> 3;
					// Each pixel is packed as RGB565 with the high byte first: 5 red bits, then
					// the top 3 green bits, then the low 3 green bits and 5 blue bits. Pure green
					// (0,255,0) gives tempG 63, so the bytes are 0x07 and 0xE0.
					realBits[realBitsPos] = (byte)(tempR << 3 | tempG >> 3);
					realBitsPos++;
					realBits[realBitsPos] = (byte)(tempG << 5 | tempB);
					realBitsPos++;
					pixelPos++;
				}
			}
		}
		else if(_b.getConfig() == Bitmap.Config.ARGB_8888)
		{
			// For ARGB_8888 the output is 4 bytes per pixel in R, G, B, A order, not in the ARGB
			// order of the ints from getPixels.
			if (realBits == null || realBits.length < _b.getWidth()*_b.getHeight()*4)
				realBits = new byte[_b.getWidth()*_b.getHeight()*4];
			
			int x, y;
			int width = _b.getWidth();
			int pixelPos = 0;
			int realBitsPos = 0;
			for(y=0; y<_b.getHeight(); y++)
			{
				for(x=0; x<width; x++)
				{
					realBits[realBitsPos] = (byte)Color.red(pixels[pixelPos]);
					realBitsPos++;
					realBits[realBitsPos] = (byte)Color.green(pixels[pixelPos]);
					realBitsPos++;
					realBits[realBitsPos] = (byte)Color.blue(pixels[pixelPos]);
					realBitsPos++;
					realBits[realBitsPos] = (byte)Color.alpha(pixels[pixelPos]);
					realBitsPos++;
					pixelPos++;
				}
			}
		}
		// For a config that is neither branch, the returned array still holds the previous call's
		// data.
		return realBits;
	}
	
	private void recycleBitmap(Bitmap _b)
	{
		_b.recycle();
	}
	
	private void vibratePhone()
	{
		Vibrator v = (Vibrator)n2View.n2Activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1000 milliseconds.
        v.vibrate(1000);
	}
	
	private void playSong(int songNum, boolean startPaused, float volume)
	{	
		// Message.obtain reuses a pooled message. The Bundle carries songNum, startPaused and
		// volume under the keys the audio handler reads for what 0.
		Message msg = Message.obtain();
		if(msg == null)
			msg = new Message();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putInt("songNum", songNum);
		data.putBoolean("startPaused", startPaused);
		data.putFloat("volume", volume);
		msg.setData(data);
		n2View.n2Activity.audioHandler.sendMessage(msg);
	}
	private void pauseSong()
	{
		n2View.n2Activity.audioHandler.sendEmptyMessage(3);
	}

	private void resumeSong()
	{
		n2View.n2Activity.audioHandler.sendEmptyMessage(4);
	}
	
	private void stopSound(int channel)
	{
		Message msg = Message.obtain();
		if(msg == null)
			msg = new Message();
		// Audio handler message 7 carries only the channel to stop.
		msg.what = 7;
		Bundle data = new Bundle();
		data.putInt("channel", channel);
		msg.setData(data);
		n2View.n2Activity.audioHandler.sendMessage(msg);
	}
	
	private void playSound2D(int channel, int effectNum, float leftVol, float rightVol, float pitch, float gain, boolean loop)
	{
		Message msg = Message.obtain();
		if (msg == null)
			msg = new Message();
		// Audio handler message 5 carries the full 2D playback request as Bundle entries.
		msg.what = 5;
		Bundle data = new Bundle();
		data.putInt("channel", channel);
		data.putInt("effectNum", effectNum);
		data.putFloat("leftVol", leftVol);
		data.putFloat("rightVol", rightVol);
		data.putFloat("pitch", pitch);
		data.putFloat("gain", gain);
		data.putBoolean("loop", loop);
		msg.setData(data);
		n2View.n2Activity.audioHandler.sendMessage(msg);
	}
	
	/**
	 * levelNum indexes levels, so it must be 0 to 2; any other value throws
	 * ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
	 */
	private void downloadLevelData(int levelNum)
	{
		boolean download = false;
		try
		{
			// Opening the asset only probes whether it is bundled. On success the native code is
			// told the level is in assets; on failure message 19 goes to the activity with the
			// level in arg1.
			InputStream is = n2View.assetManager.open(levels[levelNum]);
			is.close();
			LevelStoredInAssets(levelNum);
		}
		catch (IOException IOE)
		{
			IOE.printStackTrace();
			download = true;
		}
		if (download)
		{
			Message msg = Message.obtain();
			if(msg == null)
				msg = new Message();
			msg.what = 19;
			msg.arg1 = levelNum;
			n2View.n2Activity.handler.sendMessage(msg);
		}
	}
}

/*
 * Makes sure the terrain file for one level is present and intact, and downloads it when it is
 * not. runDownloader checks app-private internal storage first and then the app's external files
 * directory, and testFile verifies any copy found against the level's expected size and CRC32.
 * When neither copy passes, checkNetworkStatus decides whether to report the network state or
 * start downloadTerrainFiles on a background thread. That thread picks a storage location by free
 * space, streams the file while posting progress to the activity's handler, checks the size and
 * CRC again, and sets the per-level location flag. currentLevelNum is shared by testFile and the
 * thread, so runDownloader must set it before either runs.
 */
package com.fennetro.nanosaur2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.CRC32;

public class Downloader {
    public static final String externalSaveLocation = "Nanosaur2/Terrain/";
	Nanosaur2 nano2;
	/**
	 * Indexed by level number 0 to 2, in step with FileName, FileSize and checkSumVal; true means
	 * a copy in that location passed the checksum or was just downloaded and verified.
	 */
	public boolean[] filesStoredInternal = new boolean[3];
	public boolean[] filesStoredExternal = new boolean[3];
	boolean hasWifiInternet = false;
	boolean has3GInternet = false;
	String URL = "http://terrain.example/assets/terrain/";
	String[] FileName = {"level1.ter","level2.ter","level3.ter"};
	/**
	 * testFile sizes its read buffer from these values, and the download rejects any other byte
	 * total.
	 */
	int[] FileSize = {5817040,8568200,8321626};
	static final int[] checkSumVal = {1835899897,2086272748,2026818069};
	float totalFilePosition = 0;
	int currentLevelNum;
	
	/**
	 * Returns true only when a download thread was started. False means a verified copy already
	 * exists, or wifi was not available and message 15 (no network) or 17 (mobile only) was sent.
	 * levelNum indexes the fixed three-entry arrays, so it must be 0, 1 or 2.
	 */
	boolean runDownloader(Nanosaur2 _nano2,int levelNum)
	{
		boolean started = false;
		currentLevelNum = levelNum;
		
		nano2 = _nano2;
		filesStoredInternal[currentLevelNum] = true;
		try {
			FileInputStream fileTest = nano2.openFileInput(FileName[levelNum]);
			if (!testFile(fileTest))
			{
				filesStoredInternal[currentLevelNum] = false;
			}
		} catch (FileNotFoundException e) {
			filesStoredInternal[currentLevelNum] = false;
		}
		
		// Reset on every call; it is set again only when the internal copy is missing or bad and
		// an external copy verifies.
		filesStoredExternal[currentLevelNum] = false;
		
		if (!filesStoredInternal[currentLevelNum])
		{

			try {
				File file = new File(nano2.getExternalFilesDir(null),FileName[levelNum]);
				if (!file.exists())
				{
					filesStoredExternal[currentLevelNum] = false;
				}else{
					FileInputStream fileTest = new FileInputStream(file);
					filesStoredExternal[currentLevelNum] = true;
					if (!testFile(fileTest))
					{
						filesStoredExternal[currentLevelNum] = false;
					}
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
				filesStoredExternal[currentLevelNum] = false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filesStoredExternal[currentLevelNum] = false;
			}
		}
		
		if (!filesStoredInternal[currentLevelNum] && !filesStoredExternal[currentLevelNum])
		{
			checkNetworkStatus();
			if(!hasWifiInternet && !has3GInternet)
			{
				nano2.handler.sendEmptyMessage(15);
			}else if(!hasWifiInternet && has3GInternet){
				nano2.handler.sendEmptyMessage(17);
			}else{
				downloadTerrainFiles();
				started = true;
			}
		}
		return started;
	}
	
	/**
	 * Reads up to the current level's expected size in one read call and compares the CRC32 with
	 * the stored value. The stream is closed here, so callers must not reuse it.
	 */
	boolean testFile(FileInputStream fileTest)
	{
		CRC32 checkSum = new CRC32();
		checkSum.reset();
		
		byte[] fileBytes = new byte[FileSize[currentLevelNum]];
		try {
			fileTest.read(fileBytes);
			fileTest.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		checkSum.update(fileBytes);
		
		if (checkSum.getValue() != checkSumVal[currentLevelNum])
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns at once; the storage checks, the transfer and the final result are all reported from
	 * the new thread through the activity's handler.
	 */
	void downloadTerrainFiles()
	{

		Thread dlThread = new Thread(new Runnable() {
			public void run() {
				boolean saveFailed = false;
				boolean saveInternal = true;
				URL dlURL = null;
				HttpURLConnection urlConnection = null;
				InputStream response = null;
				totalFilePosition = 0;
				
				StatFs inStat = new StatFs(Environment.getDataDirectory().getPath());

				// Both factors are widened to long before multiplying so that large volumes do not
				// overflow int.
				long inBytesAvailable = (long)inStat.getFreeBlocks() * (long)inStat.getBlockSize();
				// Internal storage is used when it can hold the whole file. Otherwise external
				// storage is tried, and if its directory is null or too small the thread sends 20
				// and then 16 and ends without downloading.
				if (inBytesAvailable < FileSize[currentLevelNum])
				{	
					//test external memory
					saveInternal = false;
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						File externalDir = nano2.getExternalFilesDir(null);
						if (externalDir == null)
						{
							nano2.handler.sendEmptyMessage(20);
							nano2.handler.sendEmptyMessage(16);
							return;
							
						}
						StatFs exStat = new StatFs(externalDir.getPath());
						long exBytesAvailable = (long)exStat.getFreeBlocks() * (long)exStat.getBlockSize();
						if(exBytesAvailable < FileSize[currentLevelNum])
						{
							nano2.handler.sendEmptyMessage(20);
							nano2.handler.sendEmptyMessage(16);
							return;
						}					
					}
				}
				try {
					dlURL = new URL(URL + FileName[currentLevelNum]);
					urlConnection = (HttpURLConnection) dlURL.openConnection();
					response = urlConnection.getInputStream();
				} catch (MalformedURLException e) {
					Log.i("Nanosaur2", "MalformedURLException");
					saveFailed = true;
					e.printStackTrace();
				} catch (IOException e) {
					Log.i("Nanosaur2", "IOException");
					saveFailed = true;
					e.printStackTrace();
				}
				
				//Progress added per 1 KB chunk; the final value of 100 is sent once the download completes
				float incrementValue = 99.0f / (FileSize[currentLevelNum] / 1024.0f);
				
				// response stays null when building the URL or opening the connection failed;
				// saveFailed is already set, so the failure messages are sent at the end.
				if (response != null)
				{		
					FileOutputStream fos = null;
					try {
						if (saveInternal)
						{
							try {
								fos = nano2.openFileOutput(FileName[currentLevelNum], Context.MODE_PRIVATE);
							} catch (FileNotFoundException e1) {
								saveFailed = true;
								e1.printStackTrace();
							}
						}else{ //external
							try {
								File file = new File(nano2.getExternalFilesDir(null),FileName[currentLevelNum]);
								if (!file.exists())
									file.createNewFile();
								fos = new FileOutputStream(file);
							} catch (FileNotFoundException e1) {
								saveFailed = true;
								e1.printStackTrace();
							} catch (NullPointerException e) {
								saveFailed = true;
								e.printStackTrace();
							}catch (SecurityException e2) {
								saveFailed = true;
								e2.printStackTrace();
							}
						}
						// When no output stream could be opened, the thread sends 20 and then 16
						// and returns early, so the final failure messages are not sent; the
						// finally block still closes the response.
						if (fos == null)
						{
							nano2.handler.sendEmptyMessage(20);
							nano2.handler.sendEmptyMessage(16);
							urlConnection.disconnect();
							return;
						}
						// write the output files (1 KB buffer)
						byte[] buffer = new byte[1024];
						int numBytesRead;

						int totalBytesRead = 0;
						CRC32 checkSum = new CRC32();
						checkSum.reset();

						while ((numBytesRead = response.read(buffer)) != -1) {
							totalBytesRead += numBytesRead;
							fos.write(buffer, 0, numBytesRead);
							checkSum.update(buffer, 0, numBytesRead);
							//update progressBar
							Message msg = Message.obtain();
							if (msg == null)
								msg = new Message();
							msg.what = 14;
							// Progress rises by a fixed step for each read, not for each byte. For
							// level 1, 5817040 bytes is about 5680.7 KB, so the step is 99 /
							// 5680.7, about 0.0174, and full 1024-byte reads bring the total close
							// to 99.
							totalFilePosition += incrementValue;
							msg.arg1 = (int)totalFilePosition;
							msg.arg2 = currentLevelNum;
							// Reads can return fewer than 1024 bytes, which adds extra steps and
							// can push the total past 100. Those values are not sent, so 100
							// reaches the handler only from the success message.
							if (totalFilePosition < 100)
							{
								nano2.handler.sendMessage(msg);
							}
						}
						fos.close();

						// A short or altered transfer fails either the byte count or the CRC32
						// check, and the partial file is deleted from whichever location it was
						// written to.
						if (totalBytesRead != FileSize[currentLevelNum]
								|| checkSum.getValue() != checkSumVal[currentLevelNum])
						{
							Log.i("Nanosaur2", "Downloaded file does not match expected checksum");
							saveFailed = true;
							if (saveInternal)
							{
								nano2.deleteFile(FileName[currentLevelNum]);
							}else{
								new File(nano2.getExternalFilesDir(null),FileName[currentLevelNum]).delete();
							}
						}

					} catch (IOException e) {
						Log.i("Nanosaur2", "IOException bottom");
						saveFailed = true;
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e2) {
						Log.i("Nanosaur2", "IndexOutOfBoundsException");
						saveFailed = true;
						e2.printStackTrace();
					} catch (NullPointerException n) {
						Log.i("Nanosaur2","NPE");
						saveFailed = true;
						n.printStackTrace();
					} finally {
						// Both streams are closed however the download ended.
						try {
							response.close();
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				if (urlConnection != null)
					urlConnection.disconnect();

				// On success the flag for the chosen location is set and message 14 is sent with
				// arg1 100 and arg2 the level. A failure that reaches this point sends 20 and then
				// 18.
				if (!saveFailed) {// success!
					if (saveInternal)
					{
						filesStoredInternal[currentLevelNum] = true;
					}else{
						filesStoredExternal[currentLevelNum] = true;
					}
					Message msg = Message.obtain();
					if (msg == null)
						msg = new Message();
					msg.what = 14;
					msg.arg1 = 100;
					msg.arg2 = currentLevelNum;
					nano2.handler.sendMessage(msg);
				}
				else
				{
					nano2.handler.sendEmptyMessage(20);
					nano2.handler.sendEmptyMessage(18);
				}
			}
		});
		dlThread.start();
	}

	/**
	 * The flags are cleared and then set from the networks available now. Mobile is checked only
	 * when wifi is absent or unavailable.
	 */
	public void checkNetworkStatus(){

		hasWifiInternet = false;
		has3GInternet = false;
		ConnectivityManager connMgr = (ConnectivityManager) nano2.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null)
		{
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isAvailable())
			{
				hasWifiInternet = true;
			}else{
				NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobile != null)
				{
					if (mobile.isAvailable())
					{
						has3GInternet = true;
					}
				}

			}
		}
	}//end void checkNetworkStatus
}

/*
 * Checks how a terrain level is found or fetched. It may come from the assets, be downloaded from
 * a local HTTP server and checked against its CRC32, or be read from a copy already in external
 * storage. When network, mobile-data consent or free space is lacking, a dialog is shown instead.
 * network sets connectivity and storage stats and starts the server, and must run before any test
 * that expects a download; stopServer ends it after each test. The server thread and the test
 * share served, the downloads counter and the progressSeen latch, which can hold a download at its
 * halfway point.
 */
package com.fennetro.nanosaur2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class TerrainTest extends GameTest
{
	private static final int LEVEL = 1;
	/**
	 * Its CRC32 equals the checksum kept for the level, so this is the file a correct download is
	 * expected to store.
	 */
	private final byte[] validFile = levelFile(Downloader.checkSumVal[LEVEL]);
	private byte[] served = validFile;
	private final AtomicInteger downloads = new AtomicInteger();
	private HttpServer server;
	/**
	 * It is volatile because the server thread reads it. A count of zero makes await return at
	 * once, so only a test that replaces the latch holds downloads at half.
	 */
	private volatile CountDownLatch progressSeen = new CountDownLatch(0);

	private static long crc(byte[] data)
	{
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/** FileSize bytes whose last four are chosen so that the file's CRC32 is checkSum. */
	private byte[] levelFile(long checkSum)
	{
		// The last four bytes stay zero while crc(data) is taken below, which the solving relies
		// on.
		byte[] data = new byte[new Downloader().FileSize[LEVEL]];
		for (int i = 0; i < data.length - 4; i++)
			data[i] = (byte)(i * 31 + i / 1000);
		// CRC32 is affine in the last four bytes: solve for them bit by bit.
		long zero = crc(new byte[4]), want = checkSum ^ crc(data);
		long[] basis = new long[32], combos = new long[32];
		for (int bit = 0; bit < 32; bit++)
		{
			byte[] e = new byte[4];
			// bit maps to byte bit / 8 at position bit % 8, so bit 9 sets e[1] to 0x02; the final
			// write uses the same order.
			e[bit / 8] = (byte)(1 << (bit % 8));
			long value = crc(e) ^ zero, combo = 1L << bit;
			// This is Gaussian elimination over GF(2). value is reduced by stored rows from its
			// top bit down, with combo tracking which input bits produced it, until it fills an
			// empty slot or becomes zero.
			for (int top = 31; top >= 0 && value != 0; top--)
			{
				if ((value >> top & 1) == 0)
					continue;
				if (basis[top] == 0)
				{
					basis[top] = value;
					combos[top] = combo;
					break;
				}
				value ^= basis[top];
				combo ^= combos[top];
			}
		}
		long last = 0;
		// Clearing want's bits from the top with the stored rows gathers in last the input bits
		// whose CRC effects add up to want.
		for (int top = 31; top >= 0; top--)
		{
			if ((want >> top & 1) != 0)
			{
				want ^= basis[top];
				last ^= combos[top];
			}
		}
		// Byte k gets bits 8k to 8k+7 of last, matching e[bit / 8] above.
		for (int k = 0; k < 4; k++)
			data[data.length - 4 + k] = (byte)(last >> (8 * k));
		return data;
	}

	private void network(boolean wifi, boolean mobile) throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi, true));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, mobile, true));
		// This gives the data directory free space so the size check passes; the no-space test
		// registers zero free blocks after this call.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 4096, 4096);
		// Port 0 lets the system pick a free port, which is read back into the downloader's URL
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			downloads.incrementAndGet();
			exchange.sendResponseHeaders(200, served.length);
			// Half, then, where a test waits to see the progress, the rest once it has.
			exchange.getResponseBody().write(served, 0, served.length / 2);
			exchange.getResponseBody().flush();
			try
			{
				// The ten-second limit keeps a request from hanging when no test counts the latch
				// down.
				progressSeen.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			exchange.getResponseBody().write(served, served.length / 2, served.length - served.length / 2);
			exchange.close();
		});
		server.start();
		activity.Nano2Downloader.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop(0);
	}

	private View loading()
	{
		return activity.findViewById(R.id.LoadingProgressBarAndText);
	}

	/** Runs the main looper until the engine has made call, or the time is up. */
	private boolean waitFor(String call) throws Exception
	{
		// The loop runs up to 2000 rounds of 10 ms, about 20 seconds. A showing dialog also ends
		// it, because error paths end in a dialog and the call then never comes.
		for (int i = 0; i < 2000 && !engine.calls.contains(call)
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++)
		{
			Thread.sleep(10);
			idle();
		}
		return engine.calls.contains(call);
	}

	private Dialog shownDialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void levelInTheAssetsIsReportedWithoutADownload() throws Exception
	{
		// Level 0 is found in the assets, so no network setup is needed and no download flag stays
		// set.
		engineCalls("downloadLevelData", 0);
		idle();
		assertEquals(Arrays.asList("LevelStoredInAssets(0)"), engine.calls);
		assertFalse(activity.attemptLevelDownload);
	}

	@Test
	public void missingLevelIsDownloadedOverWifiStoredAndFoundOnTheNextCheck() throws Exception
	{
		network(true, true);
		// The server now stops after half the file until the loop below has seen the progress bar,
		// so the bar stays visible long enough to observe.
		progressSeen = new CountDownLatch(1);
		engineCalls("downloadLevelData", LEVEL);
		idle();
		assertTrue(activity.attemptLevelDownload);
		boolean barShown = false;
		for (int i = 0; i < 2000 && !engine.calls.contains("LevelDownloadComplete(1)"); i++)
		{
			Thread.sleep(10);
			idle();
			if (loading().getVisibility() == View.VISIBLE)
			{
				barShown = true;
				// Releasing the latch lets the server send the second half and the download
				// finish.
				progressSeen.countDown();
			}
		}
		assertTrue(barShown);
		assertEquals(View.GONE, loading().getVisibility());
		assertFalse(activity.attemptLevelDownload);
		assertEquals(Arrays.asList("LevelDownloadComplete(1)"), engine.calls);

		engineCalls("downloadLevelData", LEVEL);
		idle();
		// The second check completes from the stored file: completions reach two while the server
		// saw only one request.
		assertEquals(2, engine.count("LevelDownloadComplete(1)"));
		assertEquals(1, downloads.get());
		byte[] stored = engine.getInternalFileBuffer("level2.ter", LEVEL);
		assertEquals(validFile.length, engine.getLastInternalFileBufferLength());
		// The returned buffer may be longer than the file, so only its first validFile.length
		// bytes are compared.
		assertArrayEquals(validFile, Arrays.copyOf(stored, validFile.length));
	}

	@Test
	public void badDownloadIsDeletedAndMobileDataAsksBeforeDownloading() throws Exception
	{
		network(true, false);
		// The file has the right size, but its CRC32 is forced to 12345 rather than to the level's
		// checksum.
		served = levelFile(12345);
		engineCalls("downloadLevelData", LEVEL);
		assertFalse(waitFor("LevelDownloadComplete(1)"));
		assertSame(activity.N2Dialogs.getSaveFailedDialog(), shownDialog());
		// The rejected file must not remain in internal storage.
		assertFalse(activity.getFileStreamPath("level2.ter").exists());
		assertEquals(View.GONE, loading().getVisibility());
		shownDialog().dismiss();

		// Wifi has gone: mobile data is only used once the player says OK.
		network(false, true);
		served = validFile;
		engineCalls("downloadLevelData", LEVEL);
		idle();
		assertSame(activity.N2Dialogs.getInternetConnection3GDialog(), shownDialog());
		// The count is still one because the dialog comes before any request is made.
		assertEquals(1, downloads.get());
		button(shownDialog(), "OK").performClick();
		assertTrue(waitFor("LevelDownloadComplete(1)"));
		assertEquals(2, downloads.get());
	}

	@Test
	public void noNetworkAndNoSpaceShowTheirNotices() throws Exception
	{
		network(false, false);
		engineCalls("downloadLevelData", LEVEL);
		idle();
		assertSame(activity.N2Dialogs.getNoInternetConnectionDialog(), shownDialog());
		shownDialog().dismiss();

		network(true, false);
		// External storage is mounted, but like the data directory it has no free blocks, so
		// neither place can take the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 0, 0);
		ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 4096, 0, 0);
		engineCalls("downloadLevelData", LEVEL);
		assertFalse(waitFor("LevelDownloadComplete(1)"));
		assertSame(activity.N2Dialogs.getNotEnoughMemoryDialog(), shownDialog());
		// The space check happens before any request reaches the server.
		assertEquals(0, downloads.get());
	}

	@Test
	public void validCopyInExternalStorageIsUsedAsItIs() throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "level2.ter")))
		{
			out.write(validFile);
		}
		// With no network, a completion can only come from the copy written above.
		network(false, false);
		engineCalls("downloadLevelData", LEVEL);
		idle();
		assertEquals(Arrays.asList("LevelDownloadComplete(1)"), engine.calls);
		assertTrue(activity.Nano2Downloader.filesStoredExternal[LEVEL]);
		// The engine's buffer ends with the copy's last byte, which shows the external file's
		// contents were read.
		assertEquals(validFile[validFile.length - 1], engine.getInternalFileBuffer("level2.ter", LEVEL)[validFile.length - 1]);
		assertEquals(0, downloads.get());
	}
}

/*
 * Exercises the services Nanosaur2Lib offers the engine: reading asset files, decoding an image
 * into raw pixel bytes, vibrating, and opening a web page. Public methods are called straight on
 * the EngineLog; private callbacks go through engineCalls. Expected asset bytes are read from
 * src/test/assets so the comparison does not depend on the engine's reader.
 */
package com.fennetro.nanosaur2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class EngineServicesTest extends GameTest
{
	@Test
	public void assetBufferHoldsTheAssetsBytesAndLength() throws Exception
	{
		byte[] asset = Files.readAllBytes(Paths.get("src/test/assets/Terrain/level1.jpg"));
		byte[] buffer = engine.getFileBuffer("Terrain/level1.jpg");
		// The buffer may be longer than the file, so only its first asset.length bytes are
		// compared.
		assertArrayEquals(asset, Arrays.copyOf(buffer, asset.length));
		assertEquals(asset.length, engine.getFileBufferLength("Terrain/level1.jpg"));
		assertEquals(asset.length, engine.getFileLength("Terrain/level1.jpg"));
		// A missing asset gives a null buffer and a file length of -1.
		assertNull(engine.getFileBuffer("Terrain/level2.jpg"));
		assertEquals(-1, engine.getFileLength("Terrain/level2.jpg"));
		// No stored copy of a level: nothing to read.
		assertNull(engine.getInternalFileBuffer("level3.ter", 2));
	}

	@Test
	public void imageIsTurnedIntoRgbaBytes() throws Exception
	{
		// Six fully opaque ARGB pixels, filled row by row into a 3 by 2 image.
		int[] pixels = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xff000000, 0xff123456};
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 3, 2, pixels, 0, 3);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		Bitmap bitmap = (Bitmap)engineCalls("convertImage", png.toByteArray());
		assertEquals(3, engineCalls("getBitmapWidth", bitmap));
		assertEquals(2, engineCalls("getBitmapHeight", bitmap));
		assertEquals(1, engineCalls("getBitmapFormat", bitmap));
		// The stride is 3 pixels times 4 bytes, which is 12.
		assertEquals(12, engineCalls("getBitmapStride", bitmap));
		byte[] bits = (byte[])engineCalls("getBitmapBits", bitmap);
		byte[] expected = new byte[24];
		// Each pixel must come out as R, G, B, A bytes taken from its ARGB int; for example
		// 0xff123456 gives 0x12, 0x34, 0x56, 0xff. The unsigned shift keeps the alpha from
		// carrying the sign.
		for (int i = 0; i < 6; i++)
		{
			expected[4 * i] = (byte)(pixels[i] >> 16);
			expected[4 * i + 1] = (byte)(pixels[i] >> 8);
			expected[4 * i + 2] = (byte)pixels[i];
			expected[4 * i + 3] = (byte)(pixels[i] >>> 24);
		}
		assertArrayEquals(expected, Arrays.copyOf(bits, 24));
		engineCalls("recycleBitmap", bitmap);
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void vibrationLastsOneSecond() throws Exception
	{
		// One second is checked as 1000 milliseconds on the shadow Vibrator.
		engineCalls("vibratePhone");
		Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void webPageOpensInTheBrowser() throws Exception
	{
		// The text is passed unchanged into an ACTION_VIEW intent, as openWebPage builds it.
		engineCalls("openURL", "https://www.example.com/nanosaur2");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.example.com/nanosaur2"), intent.getData());
	}
}

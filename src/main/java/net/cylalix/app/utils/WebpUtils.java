/*
 * Decodes WebP bytes into an ARGB_8888 Bitmap through the native libwebp binding, which is loaded
 * once when the class is initialized. It also reads an InputStream fully into a byte array, so
 * stream data can then be passed to the decoder.
 */
package net.cylalix.app.utils;

import android.graphics.Bitmap;

import com.google.webp.libwebp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class WebpUtils {
	static {
		System.loadLibrary("webp");
	}

	public static Bitmap webpToBitmap(byte[] webByte) {
		// These one-element arrays are out-parameters that the decoder fills with the image width
		// and height.
		int[] width = { 0 };
		int[] height = { 0 };
		// 获取各个像素点的颜色
		byte[] pixels = libwebp.WebPDecodeARGB(webByte, webByte.length, width,
				height);
		// Bytes the decoder can't read give no pixels and so no bitmap.
		if (pixels == null) {
			return null;
		}
		int[] colors = new int[pixels.length / 4];
		// Every four decoded bytes are packed into one int with the first byte highest, because
		// ByteBuffer is big-endian. For example, bytes 0xFF,0x10,0x20,0x30 become the color
		// 0xFF102030.
		ByteBuffer.wrap(pixels).asIntBuffer().get(colors);
		return Bitmap.createBitmap(colors, width[0], height[0],
				Bitmap.Config.ARGB_8888);
	}

	public static byte[] streamToBytes(InputStream webpIn) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while ((len = webpIn.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not reading failed. After an IOException the bytes
			// read so far are still returned.
			try {
				webpIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return os.toByteArray();
	}

}

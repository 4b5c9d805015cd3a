package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stands for the libwebp Java binding, whose decoder is native code that can't load here: it
 * decodes through Android's BitmapFactory, which reads WebP itself.
 */
public class libwebp {

    /**
     * Decodes the first {@code data_size} bytes of {@code data}; returns the pixels as A, R, G, B
     * bytes per pixel, row by row, and puts the size into {@code width[0]} and {@code height[0]},
     * or returns null when the data can't be decoded.
     */
    public static byte[] WebPDecodeARGB(byte[] data, long data_size, int[] width, int[] height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) data_size);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] colors = new int[w * h];
        bitmap.getPixels(colors, 0, w, 0, 0, w, h);
        byte[] argb = new byte[colors.length * 4];
        for (int i = 0; i < colors.length; i++) {
            argb[i * 4] = (byte) (colors[i] >>> 24);
            argb[i * 4 + 1] = (byte) (colors[i] >>> 16);
            argb[i * 4 + 2] = (byte) (colors[i] >>> 8);
            argb[i * 4 + 3] = (byte) colors[i];
        }
        width[0] = w;
        height[0] = h;
        return argb;
    }
}

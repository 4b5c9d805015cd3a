/*
 * Builds a color filter that paints every pixel in one RGB color while keeping the source alpha.
 */
package net.cylalix.app.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {

	/**
	 * 如果原图是黑色的 调整颜色
	 */
	public static ColorFilter getColorFilter(int mCurrentTextColor) {
		// The input RGB columns are zero, so each channel is its offset alone; with a red byte of
		// 128, 0x800000 / 65535 is 128 in integer division.
		float[] colorTransform = {
				0, 0, 0, 0, (mCurrentTextColor & 0xff0000) / 65535,
				0, 0, 0, 0, (mCurrentTextColor & 0xff00) / 255,
				0, 0, 0, 0, (mCurrentTextColor & 0xff) / 1,
				0, 0, 0, 1.0f, 0 };
		return new ColorMatrixColorFilter(colorTransform);
	}

}

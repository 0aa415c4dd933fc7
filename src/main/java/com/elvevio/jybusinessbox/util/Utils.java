/*
 * Rounds dp times density to the nearest pixel: 5 dp at density 1.5 gives 8.
 */
package com.elvevio.jybusinessbox.util;

import android.util.DisplayMetrics;

public class Utils {
	/** dp 转像素 */
	public static int getDPI(int dp, DisplayMetrics dm) {
		return (int) (dp * dm.density + 0.5f);
	}
}

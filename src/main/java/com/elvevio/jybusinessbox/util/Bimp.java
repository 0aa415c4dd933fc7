/*
 * Static photo selection shared by screens through list positions, plus sizing helpers.
 */
package com.elvevio.jybusinessbox.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Bimp {
	/** 已选的图片 */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/** 缩小倍数(至少1),使 w x h 不超过 maxW x maxH */
	public static int reckonThumbnail(int w, int h, int maxW, int maxH) {
		// Takes the ceiling division for each side and keeps the larger: 1000 x 1200 within 500 x
		// 500 gives max(2, 3) = 3. maxW and maxH must be positive.
		int scale = Math.max((w + maxW - 1) / maxW, (h + maxH - 1) / maxH);
		// Small images stay at 1: 300 x 200 within 500 x 500 gives 1.
		return Math.max(scale, 1);
	}

	/** 缩放成新的位图,原图由调用者回收 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		Bitmap zoom = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source Rect draws the whole bitmap, stretched to width x height regardless of its
		// aspect ratio.
		new Canvas(zoom).drawBitmap(bmp, null, new Rect(0, 0, width, height), null);
		return zoom;
	}
}

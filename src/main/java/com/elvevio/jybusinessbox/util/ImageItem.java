/*
 * Pairs a photo path, relative to external storage as ShowImageActivity reads it, with an optional
 * thumbnail; either may be null until set.
 */
package com.elvevio.jybusinessbox.util;

import android.graphics.Bitmap;

/** 拍下的图片:存储路径和缩略图 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

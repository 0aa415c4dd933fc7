/*
 * Shows the placeholder resource at once, then fetches the bitmap on a new thread with
 * PersonalActivity.getHttpBitmap. It hands the bitmap back through a Handler on the main looper,
 * since views may only be changed there. A null or empty URL, or a null bitmap, leaves the
 * placeholder showing.
 */
package com.elvevio.jybusinessbox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.elvevio.jybusinessbox.activity.PersonalActivity;

/** 先显示占位图,再在后台下载图片并显示 */
public class ImageLoader {
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		imageView.setImageResource(loader);
		if (url == null || "".equals(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = PersonalActivity.getHttpBitmap(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}
}

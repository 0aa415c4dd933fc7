/*
 * Stand-in for Baidu's map SDK (not the real SDK; it draws no map): keeps the application context that
 * BitmapDescriptorFactory reads resources from.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext;
	}
	public static Context getContext() {
		return context;
	}
}

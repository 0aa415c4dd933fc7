/*
 * Stand-in for Baidu's map SDK (not the real SDK; it draws no map): a box that holds a blank map surface and a
 * logo as its two first children, as the SDK's view does, and shows the BaiduMap's info window inside itself.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private boolean zoomControls = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View surface = new View(context);
		surface.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xD8));
		addView(surface);
		TextView logo = new TextView(context);
		logo.setText("地图");
		addView(logo);
	}
	/**
	 * Only stores the flag, so no zoom buttons appear or disappear, unlike the SDK's view, which
	 * shows or hides them.
	 */
	public void showZoomControls(boolean show) {
		zoomControls = show;
	}
	public BaiduMap getMap() {
		return map;
	}
	public void onDestroy() {
		removeAllViews();
	}
}

/*
 * Stand-in for Baidu's map SDK (not the real SDK; it draws no map): keeps the status and overlays it is given
 * and shows an info window's view inside its MapView.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MapStatus mapStatus;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}
	/**
	 * Returns nothing here, unlike Baidu's BaiduMap, whose addOverlay returns the Overlay it adds.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
		}
		infoWindow = window;
		mapView.addView(window.view);
	}
}

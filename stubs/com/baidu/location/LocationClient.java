/*
 * Stand-in for Baidu's location SDK (not the real SDK): start() reads the device's last GPS fix from Android's
 * LocationManager and its address from Geocoder, and hands one BDLocation to the listeners on the main thread:
 * TypeGpsLocation (61) with a fix, type 62 without one.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}
	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}
	/**
	 * The option is kept but never read in this stub.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}
	public boolean isStarted() {
		return started;
	}
	public void stop() {
		started = false;
	}

	/**
	 * Hands on one position per call, unlike Baidu's SDK, which keeps locating every scan span
	 * when one of at least 1000 ms is set.
	 */
	public void start() {
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		final BDLocation location = fix == null ? new BDLocation(BDLocation.TypeNoFix, 0, 0, null)
				: new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude(), address(fix));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private String address(Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
		} catch (Exception e) {
			return null;
		}
	}
}

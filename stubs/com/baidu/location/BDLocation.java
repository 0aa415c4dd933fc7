/*
 * Stand-in for Baidu's location SDK (not the real SDK): a position handed to a BDLocationListener.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	/**
	 * 65 here, unlike Baidu's SDK, where network fixes are type 161.
	 */
	public static final int TypeNetWorkLocation = 65;
	/** No position could be had */
	static final int TypeNoFix = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}
	public int getLocType() {
		return locType;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getAddrStr() {
		return addrStr;
	}
}

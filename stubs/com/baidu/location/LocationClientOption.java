/*
 * Stand-in for Baidu's location SDK (not the real SDK): the options the app sets. The stand-in keeps them; the
 * device's last GPS fix and its address are what LocationClient hands on whatever they say.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess;
	boolean enableSimulateGps;
	boolean isNeedLocationDescribe;
	boolean isNeedLocationPoiList;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}
	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
	public void setEnableSimulateGps(boolean enableSimulateGps) {
		this.enableSimulateGps = enableSimulateGps;
	}
	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}
	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}
}

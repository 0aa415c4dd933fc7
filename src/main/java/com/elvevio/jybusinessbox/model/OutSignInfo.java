/*
 * Plain holder for one field visit: customer name, visit summary, address and coordinates.
 */
package com.elvevio.jybusinessbox.model;

/** 外勤签到信息 */
public class OutSignInfo {
	/**
	 * The String fields stay null until they are set.
	 */
	private String customerName;
	private String visitExplain;
	private String address;
	/**
	 * These are primitive doubles, so an unset position reads as 0.0, 0.0 rather than null.
	 */
	private double latitude;
	private double longitude;

	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getVisitExplain() {
		return visitExplain;
	}
	public void setVisitExplain(String visitExplain) {
		this.visitExplain = visitExplain;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}

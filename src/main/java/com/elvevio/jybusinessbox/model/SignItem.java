/*
 * Serializable so that SignItemAdapter can put it into a Bundle. It has no setters; Gson fills it
 * through AppResult in HttpClientUtil.getResult, and a null sign time means not yet signed.
 */
package com.elvevio.jybusinessbox.model;

import java.io.Serializable;

/** 一个考勤时段及当天的签到、签退时间 */
public class SignItem implements Serializable {
	private long timeId;
	private String startTime;
	private String endTime;
	private String signInTime;
	private String signOutTime;

	public long getTimeId() {
		return timeId;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getSignInTime() {
		return signInTime;
	}
	public String getSignOutTime() {
		return signOutTime;
	}
}

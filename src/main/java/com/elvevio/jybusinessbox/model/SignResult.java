/*
 * The data part of AppResult: a time label and the list of periods that SignItemAdapter shows.
 */
package com.elvevio.jybusinessbox.model;

import java.util.List;

public class SignResult {
	private String timeLabel;
	private List<SignItem> signInfoList;

	public String getTimeLabel() {
		return timeLabel;
	}
	public List<SignItem> getSignInfoList() {
		return signInfoList;
	}
}

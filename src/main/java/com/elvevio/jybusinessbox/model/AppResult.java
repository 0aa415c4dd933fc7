/*
 * Envelope that HttpClientUtil.getResult fills from JSON: a status string, a message and a
 * SignResult payload.
 */
package com.elvevio.jybusinessbox.model;

public class AppResult {
	private String status;
	private String msg;
	private SignResult data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public SignResult getData() {
		return data;
	}
}

/*
 * Gson parses this from the login response's data, so field names must match its JSON keys,
 * photo_path included. The password is never parsed; LoginActivity sets it afterwards. admin stays
 * false when the key is absent.
 */
package com.elvevio.jybusinessbox.model;

/** 登录用户,由登录结果的data解析 */
public class UserInfo {
	private Long personId;
	private String account;
	private String mobile;
	private String password;
	private String personName;
	private String company;
	private String photo_path;
	private boolean admin;

	public Long getPersonId() {
		return personId;
	}
	public String getAccount() {
		return account;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPersonName() {
		return personName;
	}
	public String getCompany() {
		return company;
	}
	public String getPhoto_path() {
		return photo_path;
	}
	public boolean isAdmin() {
		return admin;
	}
}

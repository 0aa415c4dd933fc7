/*
 * Application-wide session. LoginActivity stores UserInfo and keyCode here after a successful
 * login, and both stay null until then. getServiceAddress reads host:port from a string resource
 * on each call.
 */
package com.elvevio.jybusinessbox.context;

import android.app.Application;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.model.UserInfo;

public class JYBoxApplication extends Application {
	private UserInfo userInfo;
	private String keyCode;

	/** 业务服务器地址(host:port) */
	public String getServiceAddress() {
		return getString(R.string.service_address);
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public String getKeyCode() {
		return keyCode;
	}
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
}

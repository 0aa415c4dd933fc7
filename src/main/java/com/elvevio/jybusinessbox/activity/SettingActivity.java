/*
 * Settings screen whose only action is logout: it finishes every screen in ActivityManager, this
 * one included, and starts a fresh LoginActivity.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;

public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		//退出登录
		findViewById(R.id.setting_logout_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before startActivity, so the new login screen is not in the list being
				// cleared; it adds itself when it is created.
				ActivityManager.getInstance().exit();
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			}
		});
		ActivityManager.getInstance().addActivity(this);
	}
}

/*
 * Home screen whose three buttons each start one screen through open; it registers with
 * ActivityManager so that logout finishes it.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		open(R.id.main_message_btn, MessageActivity.class);
		open(R.id.main_worksign_btn, WorkSignActivity.class);
		open(R.id.main_personal_btn, PersonalActivity.class);
		ActivityManager.getInstance().addActivity(this);
	}

	/** 按钮打开对应界面 */
	private void open(int buttonId, final Class<?> activityClass) {
		// Each listener captures its own target class, so the three buttons stay independent of
		// each other.
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, activityClass));
			}
		});
	}
}

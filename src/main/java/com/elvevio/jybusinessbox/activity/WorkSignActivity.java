/*
 * Shows a menu screen whose two buttons open SignActivity for scheduled signing and
 * OutSignActivity.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;

public class WorkSignActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_worksign);

		// Each button starts its target activity with a plain intent that carries no extras.
		View intoSignBtn = findViewById(R.id.btnIntoSign);
		intoSignBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkSignActivity.this, SignActivity.class);
				startActivity(intent);
			}
		});

		View intoOutSignBtn = findViewById(R.id.btnIntoOutSign);
		intoOutSignBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkSignActivity.this, OutSignActivity.class);
				startActivity(intent);
			}
		});
		
		// Registers this screen with the app-wide ActivityManager, as SignActivity also does.
		ActivityManager.getInstance().addActivity(this);
	}

}

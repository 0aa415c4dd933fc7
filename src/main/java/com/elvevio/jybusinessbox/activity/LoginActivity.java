/*
 * Signs a user in. The button handler refuses an empty account or password, and login builds a GET
 * URL and sends it on a new thread. The thread reports back through loginHandler, which runs on
 * the main thread. On success the thread first stores the parsed UserInfo and the keyCode on the
 * application object, where later screens read them, and then message 1 starts MainActivity. Any
 * other outcome arrives as message 2, carrying the text to toast.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;
import com.elvevio.jybusinessbox.context.JYBoxApplication;
import com.elvevio.jybusinessbox.model.UserInfo;
import com.elvevio.jybusinessbox.util.HttpClientUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LoginActivity extends Activity {
	public static final String TAG = LoginActivity.class.getSimpleName();
	private JYBoxApplication jyBoxApplication;
	private EditText accountText;
	private EditText passwordText;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage may touch views and start activities.
	 */
	final Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			} else {
				showToast((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform refuses window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		jyBoxApplication = (JYBoxApplication) getApplication();
		accountText = (EditText) findViewById(R.id.login_account);
		passwordText = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountText.getText().toString();
				String password = passwordText.getText().toString();
				// Only exactly empty text is refused; a field holding only spaces still goes on to
				// login.
				if ("".equals(account)) {
					showToast("账号不能为空");
				} else if ("".equals(password)) {
					showToast("密码不能为空");
				} else {
					login(account, password);
				}
			}
		});
		// Registered so that logout in SettingActivity finishes this screen too.
		ActivityManager.getInstance().addActivity(this);
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void login(final String account, final String password) {
		// Only the password is percent-encoded here, so an "&" in it cannot split the query:
		// "654&321" goes out as "654%26321". The account is appended as typed.
		final String url = "http://" + jyBoxApplication.getServiceAddress() + "/app/login.htm?account=" + account
				+ "&password=" + Uri.encode(password);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained before the try so that every path, including an exception, ends in
				// exactly one sendToTarget.
				Message msg = loginHandler.obtainMessage();
				try {
					JsonObject result = JsonParser.parseString(HttpClientUtil.sendRequest(url)).getAsJsonObject();
					if ("1".equals(result.get("status").getAsString())) {
						UserInfo userInfo = new Gson().fromJson(result.get("data"), UserInfo.class);
						// Keeps the typed password on the user, so getPassword returns it
						// afterwards.
						userInfo.setPassword(password);
						jyBoxApplication.setUserInfo(userInfo);
						jyBoxApplication.setKeyCode(result.get("keyCode").getAsString());
						msg.what = 1;
					} else {
						msg.what = 2;
						msg.obj = result.get("msg").getAsString();
					}
				} catch (Exception e) {
					// Reached on network errors, non-200 replies, a body that is not JSON, or a
					// missing key. All of them give the same network-error toast.
					Log.e(TAG, "login failed", e);
					msg.what = 2;
					msg.obj = "网络异常";
				}
				msg.sendToTarget();
			}
		}).start();
	}
}

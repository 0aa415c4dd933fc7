/*
 * Full-screen WebView with JavaScript on. It loads the page named by the "url" extra and registers
 * with ActivityManager.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevio.jybusinessbox.context.ActivityManager;

/** 在应用内打开服务器的页面 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Built in code rather than from a layout, so the view itself is the whole content.
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
		ActivityManager.getInstance().addActivity(this);
	}
}

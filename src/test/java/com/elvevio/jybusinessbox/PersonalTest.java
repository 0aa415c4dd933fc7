/*
 * Drives PersonalActivity and the screens it opens under Robolectric, logging in first through
 * AppTestBase helpers so the activity has a user to show. Each test sets up a fresh activity and
 * checks either what it displays (names, photo, hidden rows, layout height) or the Intent that a
 * tap starts. Logout is checked with MainActivity, PersonalActivity and SettingActivity all open
 * at once.
 */
package com.elvevio.jybusinessbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevio.jybusinessbox.activity.LoginActivity;
import com.elvevio.jybusinessbox.activity.MainActivity;
import com.elvevio.jybusinessbox.activity.PersonalActivity;
import com.elvevio.jybusinessbox.activity.SettingActivity;
import com.elvevio.jybusinessbox.activity.WebViewActivity;
import com.elvevio.jybusinessbox.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalTest extends AppTestBase {

	/**
	 * Read afresh on every call, so a polling condition sees the drawable as it is after the photo
	 * has loaded.
	 */
	private static Drawable photo(Activity personal) {
		return ((ImageView) personal.findViewById(R.id.personal_photo)).getDrawable();
	}

	@Test
	public void showsTheUserAndLoadsThePhoto() throws Exception {
		loginAdmin();
		PersonalActivity personal = Robolectric.setupActivity(PersonalActivity.class);
		assertEquals("张三", ((TextView) personal.findViewById(R.id.personal_username)).getText().toString());
		assertEquals("宁波示例建设有限公司", ((TextView) personal.findViewById(R.id.personal_membername)).getText().toString());
		waitFor(() -> ((BitmapDrawable) photo(personal)).getBitmap().getWidth() == 48);
	}

	@Test
	public void shortcutsOpenTheirPages() throws Exception {
		loginAdmin();
		PersonalActivity personal = Robolectric.setupActivity(PersonalActivity.class);
		// Only the suffix is checked: in SignTest the same redirect URL also carries the account,
		// mobile and password before &url=.
		assertTrue(tap(personal, R.id.listWorkMate_btn).getStringExtra("url").endsWith("&url=member/listWorkMate.htm"));
		assertTrue(tap(personal, R.id.inviteList_btn).getStringExtra("url").endsWith("&url=member/inviteList.htm"));
		assertTrue(tap(personal, R.id.auditPersonList_btn).getStringExtra("url").endsWith("&url=member/auditPersonList.htm"));
	}

	@Test
	public void staffWithoutPhotoHasNoAuditRow() throws Exception {
		// A user other than the admin, for whom both the audit row and its divider line must be
		// hidden.
		loginAs("lisi", "654&321");
		PersonalActivity personal = Robolectric.setupActivity(PersonalActivity.class);
		assertEquals(View.GONE, personal.findViewById(R.id.auditPersonList_btn).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.auditPersonList_btn_line).getVisibility());
		// The height is compared in pixels, as Utils.getDPI converts 120 for this display's
		// metrics.
		assertEquals(Utils.getDPI(120, personal.getResources().getDisplayMetrics()),
				personal.findViewById(R.id.main_center).getLayoutParams().height);
		// getCreatedFromResId shows that the drawable came from the bundled head3x resource.
		assertEquals(R.drawable.head3x, shadowOf(photo(personal)).getCreatedFromResId());
	}

	@Test
	public void logoutClosesEveryScreen() throws Exception {
		loginAdmin();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// MainActivity is set up before logging out, so the test also checks that logout finishes
		// screens beneath the current one.
		PersonalActivity personal = Robolectric.setupActivity(PersonalActivity.class);
		assertEquals(SettingActivity.class.getName(), startedClass(tap(personal, R.id.setting_btn)));
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(LoginActivity.class.getName(), startedClass(tap(setting, R.id.setting_logout_btn)));
		assertTrue(main.isFinishing() && personal.isFinishing() && setting.isFinishing());
	}

	@Test
	public void webViewLoadsItsUrl() {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:18090/mobile/appRedirect.htm");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18090/mobile/appRedirect.htm", shadowOf(webView).getLastLoadedUrl());
	}
}

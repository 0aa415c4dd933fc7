package com.elvevio.jybusinessbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.elvevio.jybusinessbox.activity.OutSignActivity;
import com.elvevio.jybusinessbox.activity.SignActivity;
import com.elvevio.jybusinessbox.activity.WebViewActivity;
import com.elvevio.jybusinessbox.activity.WorkSignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SignTest extends AppTestBase {

	private SignActivity openSign() throws InterruptedException {
		SignActivity sign = Robolectric.setupActivity(SignActivity.class);
		// The adapter is set only once the server's period list has arrived, so tests wait for it
		// before touching any row.
		waitFor(() -> list(sign).getAdapter() != null);
		return sign;
	}

	private static ListView list(SignActivity sign) {
		return (ListView) sign.findViewById(R.id.sign_list);
	}

	/** Taps a row's 签到 or 签退 button */
	private static void tapRow(SignActivity sign, int row, int button) {
		ListView list = list(sign);
		// getView with no recycled view builds a fresh row with its listeners, so the click works
		// even when the ListView has laid out no children.
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
	}

	private static String rowText(SignActivity sign, int row, int text) {
		ListView list = list(sign);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(text)).getText().toString();
	}

	/** Waits for the late or early question and answers it */
	private static void answer(String question, int button) throws InterruptedException {
		// Matching the message, not just any dialog, keeps an earlier question that is still the
		// latest dialog from being answered a second time.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& question.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void workSignButtonsOpenBothSigns() {
		WorkSignActivity workSign = Robolectric.setupActivity(WorkSignActivity.class);
		assertEquals(SignActivity.class.getName(), startedClass(tap(workSign, R.id.btnIntoSign)));
		assertEquals(OutSignActivity.class.getName(), startedClass(tap(workSign, R.id.btnIntoOutSign)));
	}

	/** The device stands at ADDRESS, whose "#" must reach the server as part of the address */
	@Test
	@Config(shadows = AppTestBase.ShadowAddressGeocoder.class)
	public void signInOnTimeShowsTheTime() throws Exception {
		loginAdmin();
		placeDevice();
		SignActivity sign = openSign();
		// The server formats its label with EEEE in the Chinese locale, which yields a weekday
		// such as 星期一.
		assertTrue(((TextView) sign.findViewById(R.id.sign_timelable)).getText().toString().contains("星期"));
		assertEquals(2, list(sign).getAdapter().getCount());
		assertEquals("13:30 - 17:30", rowText(sign, 1, R.id.sign_item_period));
		// At 10:00 the 13:30 period has not started, so isLate is false and the sign goes through
		// without a question.
		tapRow(sign, 1, R.id.sign_item_signin_btn);
		waitFor(() -> rowText(sign, 1, R.id.sign_item_signin_time).equals("签到时间：10:00"));
	}

	@Test
	public void lateAndEarlyAskFirst() throws Exception {
		loginAdmin();
		SignActivity sign = openSign();
		// Row 0's period starts before 10:00 and ends after it, so signing in asks the late
		// question and signing out asks the early one.
		tapRow(sign, 0, R.id.sign_item_signin_btn);
		answer("您已迟到,确定要签到吗？", AlertDialog.BUTTON_NEGATIVE);
		tapRow(sign, 0, R.id.sign_item_signout_btn);
		answer("您已早退,确定要签退吗?", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rowText(sign, 0, R.id.sign_item_signout_time).equals("签退时间：10:00"));
		// Declining the late question leaves the sign-in unrecorded, while accepting the early one
		// records the sign-out.
		assertEquals("签到时间：未签到", rowText(sign, 0, R.id.sign_item_signin_time));
	}

	@Test
	public void refusalAndUnreachableServerToast() throws Exception {
		actAsUnknownUser();
		Robolectric.setupActivity(SignActivity.class);
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		stopServer();
		Robolectric.setupActivity(SignActivity.class);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedSignToastsAndLeavingStopsLocating() throws Exception {
		loginAdmin();
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class).setup();
		SignActivity sign = controller.get();
		waitFor(() -> list(sign).getAdapter() != null);
		stopServer();
		tapRow(sign, 1, R.id.sign_item_signin_btn);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// taps again and leaves while the position is still awaited
		tapRow(sign, 1, R.id.sign_item_signin_btn);
		// Runs just one queued main-thread task, so the activity is destroyed while later work
		// from the second tap is still pending.
		shadowOf(Looper.getMainLooper()).runOneTask();
		controller.destroy();
		// The stub's stop only clears its started flag, so a false here shows that destroying the
		// activity called stop on the client.
		assertFalse(((LocationClient) ReflectionHelpers.getField(sign, "locationClient")).isStarted());
	}

	@Test
	public void backListPageAndMenu() throws Exception {
		loginAdmin();
		SignActivity sign = openSign();
		Intent web = tap(sign, R.id.work_signInfoList_btn);
		assertEquals(WebViewActivity.class.getName(), startedClass(web));
		// The full redirect URL carries the logged-in admin's account, mobile and password, with
		// the list page as its url parameter.
		assertEquals("http://127.0.0.1:18090/mobile/appRedirect.htm?account=zhangsan&mobile=13800000001"
				+ "&password=123456&url=work_signInfoList.htm", web.getStringExtra("url"));
		RoboMenu menu = new RoboMenu(sign);
		assertTrue(sign.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		sign.findViewById(R.id.sign_backBtn).performClick();
		assertTrue(sign.isFinishing());
	}
}

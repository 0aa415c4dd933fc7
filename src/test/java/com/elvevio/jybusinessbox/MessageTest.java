/*
 * Tests MessageActivity against the running server. Shortcut buttons build redirect URLs that
 * carry the signed-in user's credentials. An admin sees news that turns by itself and two count
 * badges, while staff see no news, no audit button and one count. The screen's Handler is
 * registered only while the screen lives, and a failed request shows a toast.
 */
package com.elvevio.jybusinessbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvevio.jybusinessbox.activity.MessageActivity;
import com.elvevio.jybusinessbox.context.AppContext;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs ShadowRealSleep for every test here; newsTurnsAndCountsShow relies on it to see the
 * pager move on its own.
 */
@Config(shadows = MessageTest.ShadowRealSleep.class)
public class MessageTest extends AppTestBase {
	private ActivityController<MessageActivity> controller;

	/** SystemClock.sleep waits as on a device, so that the news turns every two seconds, not in a busy loop */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class ShadowRealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Catching the exception clears the interrupt flag, so it is set again for the
				// sleeping thread to notice.
				Thread.currentThread().interrupt();
			}
		}
	}

	private MessageActivity open() {
		// setup runs create, start and resume. The controller is kept so that close can destroy
		// the screen.
		controller = Robolectric.buildActivity(MessageActivity.class).setup();
		return controller.get();
	}

	/** Closing the screen stops its news thread */
	@After
	public void close() {
		// Null when no screen was opened or when a test already destroyed its own.
		if (controller != null) {
			controller.destroy();
		}
	}

	private static TextView badge(MessageActivity message, int id) {
		return (TextView) message.findViewById(id);
	}

	@Test
	public void shortcutsOpenTheirPages() throws Exception {
		loginAdmin();
		MessageActivity message = open();
		String prefix = "http://127.0.0.1:18090/mobile/appRedirect.htm?account=zhangsan&mobile=13800000001&password=123456&url=";
		// tap consumes each started Intent, so every assertion reads the one its own button
		// produced.
		assertEquals(prefix + "member/auditPersonList.htm", tap(message, R.id.auditPerson_btn).getStringExtra("url"));
		assertEquals(prefix + "member/listMessage.htm", tap(message, R.id.sysmessage_btn).getStringExtra("url"));
		assertEquals(prefix + "approval/listMobileNoApproval.htm", tap(message, R.id.approval_msg_btn).getStringExtra("url"));
		assertEquals(prefix + "member/center.htm", tap(message, R.id.person_center_btn).getStringExtra("url"));
		assertEquals(prefix + "member/listWorkMate.htm", tap(message, R.id.msg_listWorkMate_btn).getStringExtra("url"));
	}

	@Test
	public void newsTurnsAndCountsShow() throws Exception {
		loginAdmin();
		MessageActivity message = open();
		View bar = message.findViewById(R.id.good_news_bar);
		// Both values arrive from background requests, so the test waits for them instead of
		// checking at once.
		waitFor(() -> bar.getVisibility() == View.VISIBLE && badge(message, R.id.message_apply).isShown());
		assertEquals("2", badge(message, R.id.approvalmessage_count).getText().toString());
		assertEquals("1", badge(message, R.id.message_apply).getText().toString());
		ViewPager pager = (ViewPager) message.findViewById(R.id.viewpager);
		int first = pager.getCurrentItem();
		// Each news text is a title, the price label, and the price printed as a double, so 856000
		// shows as 856000.0.
		assertEquals("东部新城地下综合管廊...中标价格：3120000.0",
				((TextView) pager.getAdapter().instantiateItem(pager, first)).getText().toString());
		TextView second = (TextView) pager.getAdapter().instantiateItem(pager, first + 1);
		assertEquals("滨江公园绿化工程中标价格：856000.0", second.getText().toString());
		// The pager advances without any touch, driven by the screen's news thread.
		waitFor(() -> pager.getCurrentItem() == first + 1);
		// with two news, the page before is dropped while the shown one uses the same view
		assertSame(pager, second.getParent());
	}

	@Test
	public void staffSeesNoNewsAndOnlyItsCountsWhichTheHandlerSets() throws Exception {
		loginAs("lisi", "654&321");
		MessageActivity message = open();
		assertEquals(View.GONE, message.findViewById(R.id.auditPerson_btn).getVisibility());
		// Parsing the query gives the password back intact, so the "&" was encoded rather than
		// splitting the URL.
		assertEquals("654&321", Uri.parse(tap(message, R.id.sysmessage_btn).getStringExtra("url")).getQueryParameter("password"));
		waitFor(() -> badge(message, R.id.approvalmessage_count).isShown());
		assertEquals("1", badge(message, R.id.approvalmessage_count).getText().toString());
		// Gives a late count time to arrive before asserting that the second badge stays hidden.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(badge(message, R.id.message_apply).isShown());
		assertEquals(View.GONE, message.findViewById(R.id.good_news_bar).getVisibility());

		// what 1 with obj 7 sets the approval badge to "7", which shows the Handler is registered
		// under "messageActivity".
		AppContext.handlerMap.get("messageActivity").obtainMessage(1, 7).sendToTarget();
		waitFor(() -> "7".equals(badge(message, R.id.approvalmessage_count).getText().toString()));
		controller.destroy();
		// Cleared so that close does not destroy the screen a second time.
		controller = null;
		assertFalse(AppContext.handlerMap.containsKey("messageActivity"));
	}

	@Test
	public void failureToasts() throws Exception {
		actAsUnknownUser();
		// With the server down, the screen's request fails; stopServer also makes the next test
		// start a new server.
		stopServer();
		open();
		waitFor(() -> "系统异常".equals(ShadowToast.getTextOfLatestToast()));
	}
}

/*
 * Checks that login leads from the form to MainActivity, that refused logins start nothing and
 * store no user, and that MainActivity's three buttons open their screens.
 */
package com.elvevio.jybusinessbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.elvevio.jybusinessbox.activity.LoginActivity;
import com.elvevio.jybusinessbox.activity.MainActivity;
import com.elvevio.jybusinessbox.activity.MessageActivity;
import com.elvevio.jybusinessbox.activity.PersonalActivity;
import com.elvevio.jybusinessbox.activity.WorkSignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void loginOpensMainWithTheUser() throws Exception {
		assertEquals(MainActivity.class.getName(), startedClass(loginAs("zhangsan", "123456")));
		assertEquals("张三", app.getUserInfo().getPersonName());
		assertEquals("123456", app.getUserInfo().getPassword());
	}

	@Test
	public void loginRefusals() throws Exception {
		LoginActivity login = typeLogin("zhangsan", "");
		// Asserted without waiting, so the empty password must be refused at once, on the main
		// thread.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		LoginActivity wrong = typeLogin("zhangsan", "wrong");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertNull(app.getUserInfo());
	}

	@Test
	public void mainButtonsOpenTheScreens() {
		// No login first: the buttons are checked only for the Intents they start.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(MessageActivity.class.getName(), startedClass(tap(main, R.id.main_message_btn)));
		assertEquals(WorkSignActivity.class.getName(), startedClass(tap(main, R.id.main_worksign_btn)));
		assertEquals(PersonalActivity.class.getName(), startedClass(tap(main, R.id.main_personal_btn)));
	}
}

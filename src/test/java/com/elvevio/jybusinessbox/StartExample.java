/*
 * Finds the launcher activity through the package manager instead of naming it, fills the login
 * form and clicks, then waits for either a started activity or a toast. A refusal prints the
 * toast; a success sets up MainActivity from the started Intent and prints the user's name and
 * each button's label.
 */
package com.elvevio.jybusinessbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvevio.jybusinessbox.activity.MainActivity;
import com.elvevio.jybusinessbox.context.JYBoxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example, not one of the tests: starts the manifest's launcher activity against the business server
 * stand-in that is already running, logs in with its user and prints what MainActivity then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elvevio.jybusinessbox");
		// asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// peek leaves the Intent queued, so getNextStartedActivity below still returns it.
		AppTestBase.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println(launcher.getSimpleName() + ": " + ShadowToast.getTextOfLatestToast());
			return;
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println(launcher.getSimpleName() + " -> " + main.getClass().getSimpleName() + ", "
				+ ((JYBoxApplication) main.getApplication()).getUserInfo().getPersonName());
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Each direct child of the layout root is cast to TextView, so a child of any other
			// kind stops the printing with a ClassCastException.
			System.out.println("[" + ((TextView) buttons.getChildAt(i)).getText() + "]");
		}
	}
}

/*
 * Base for Robolectric tests of the app. Before each test it makes sure a BusinessServer is
 * running with its clock fixed at 10:00 today, fetches the application object and empties the
 * shared Bimp list. Helpers log in through the real LoginActivity, give the device a GPS position,
 * pump the main looper until a condition holds, and read the Intents that taps start.
 */
package com.elvevio.jybusinessbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.elvevio.jybusinessbox.activity.LoginActivity;
import com.elvevio.jybusinessbox.context.JYBoxApplication;
import com.elvevio.jybusinessbox.model.UserInfo;
import com.elvevio.jybusinessbox.util.Bimp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import businessserver.BusinessServer;

/** Runs the app in Robolectric against the business server stand-in, whose clock stands at 10:00 today */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String ADDRESS = "宁波市鄞州区示例路1号3#楼";
	protected static BusinessServer server;
	protected JYBoxApplication app;

	@Before
	public void startServer() throws Exception {
		// The field is static, so one server serves every test. After stopServer leaves null here,
		// the next test starts a fresh one.
		if (server == null) {
			ZoneId zone = ZoneId.systemDefault();
			server = new BusinessServer(Clock.fixed(LocalDate.now().atTime(10, 0).atZone(zone).toInstant(), zone));
			server.start(BusinessServer.PORT);
		}
		app = (JYBoxApplication) RuntimeEnvironment.getApplication();
		// The list is static and would otherwise carry photos from one test into the next.
		Bimp.tempSelectBitmap.clear();
	}

	/** Geocoder of a run that names it in its @Config: every position lies at ADDRESS */
	@Implements(Geocoder.class)
	public static class ShadowAddressGeocoder {
		/**
		 * Ignores the coordinates and the limit, so every lookup yields the single ADDRESS line.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, ADDRESS);
			return Collections.singletonList(address);
		}
	}

	/** Gives the device a GPS fix */
	protected void placeDevice() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.87);
		fix.setLongitude(121.55);
		// Sign-in tests expect exactly these two numbers to reach the server.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	protected static void stopServer() {
		server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds of 20 ms, about 10 s. Each round idles the main looper so that
		// messages posted by background threads get handled.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so one met in the last round still
		// passes.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Types the account and password into LoginActivity and taps 登录 */
	protected static LoginActivity typeLogin(String account, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Logs in through LoginActivity and returns what it starts */
	protected static Intent loginAs(String account, String password) throws InterruptedException {
		LoginActivity login = typeLogin(account, password);
		// The login thread answers through a main-looper handler, so the wait idles that looper
		// until an activity is started. A refused login never starts one and fails here.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected void loginAdmin() throws InterruptedException {
		loginAs("zhangsan", "123456");
	}

	/** A user the server does not know */
	protected void actAsUnknownUser() {
		// Skips login entirely. personId 99 is unknown to the server, so requests made for this
		// user are refused.
		app.setUserInfo(new Gson().fromJson("{\"personId\":99,\"account\":\"nobody\"}", UserInfo.class));
	}

	/** Taps the view and returns the Intent that the activity starts */
	protected static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Consumes the Intent, so the next call sees only later starts; returns null if the tap
		// started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String startedClass(Intent intent) {
		return intent.getComponent().getClassName();
	}
}

/*
 * Drives DashboardActivity under Robolectric. Clicks are checked by the intent each one starts,
 * push extras by the screen opened at creation, and a stored openCamera flag by a one-time camera
 * start. MyService is checked by the event_details requests it posts to a local backend server.
 * Preferences are written before the activity is built because it reads them during setup.
 * tearDown undoes the process-wide state the tests change: the service, the backend, the default
 * time zone and EasyTracker's static instance.
 */
package com.ellenex.budlightliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.custom.MyService;
import com.google.analytics.tracking.android.EasyTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimerTask;
import java.util.TimeZone;

import standin.BackendServer;

/** The dashboard hub, its camera request and pushes, and the background event service. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * Captured at construction so tearDown can restore the default zone that the service test
	 * replaces.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private BackendServer backend;
	/**
	 * Set only by the tests that start MyService, so tearDown can destroy it and its timer does
	 * not outlive the test.
	 */
	private ServiceController<MyService> service;

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
		}
		if (backend != null) {
			backend.stop();
		}
		TimeZone.setDefault(zone);
		// Clears EasyTracker's static sInstance through reflection so each test starts without a
		// tracker cached by the previous one.
		Field tracker = EasyTracker.class.getDeclaredField("sInstance");
		tracker.setAccessible(true);
		tracker.set(null, null);
	}

	private static Activity dashboard(Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so anything the dashboard
		// starts in those steps is already queued when this returns.
		return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
	}

	private static Intent click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// The click queues a started intent on the activity's shadow; TestSupport.nextStarted
		// hands it back for the assertions.
		return TestSupport.nextStarted(activity);
	}

	private static void put(String prefs, String key, String value) {
		// commit() writes synchronously, so an activity built right after sees the value; mode 0
		// is MODE_PRIVATE.
		TestSupport.context().getSharedPreferences(prefs, 0).edit().putString(key, value).commit();
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		// Stored before the hub is built; the prize screen later shows this exact text.
		put("user_details", "prize_details", "A trip to Banff for two");
		Activity hub = dashboard(new Intent());
		Intent camera = click(hub, R.id.cameraButton);
		assertEquals(CaptureMediaActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("DashBoard", camera.getStringExtra("cameraFlag"));
		assertEquals(PastWinnersListActivity.class.getName(), click(hub, R.id.pastWinnersButton).getComponent().getClassName());
		assertEquals(MediaList.class.getName(), click(hub, R.id.inboxButton).getComponent().getClassName());
		assertEquals(ProfileActivity.class.getName(), click(hub, R.id.profileButton).getComponent().getClassName());

		// Only the prize intent is launched, to check that the opened screen shows the stored text
		// and makes it visible.
		Activity prize = TestSupport.launch(click(hub, R.id.prizeDetailsButton));
		TextView prizeText = (TextView) prize.findViewById(R.id.priZeDetailsTextview);
		assertEquals(View.VISIBLE, prizeText.getVisibility());
		assertEquals("A trip to Banff for two", prizeText.getText().toString());

		// Parallel arrays: the i-th button must start a page with terms_privacy i + 1. For
		// example, the privacy button gives 2, a link ending in /pages/privacy and the title
		// Privacy Policy.
		int[] buttons = { R.id.termsButton, R.id.privacyButton, R.id.rulesButton };
		String[] titles = { "Terms & Conditions", "Privacy Policy", "Rules & Regulations" };
		String[] pages = { "terms", "privacy", "rules" };
		for (int i = 0; i < 3; i++) {
			Intent terms = click(hub, buttons[i]);
			assertEquals(i + 1, terms.getIntExtra("terms_privacy", -1));
			// TestSupport.port reads the port from the backend_base_url string, so the expected
			// link follows the configured backend address.
			String link = "http://localhost:" + TestSupport.port(R.string.backend_base_url) + "/pages/" + pages[i];
			assertEquals(link, terms.getStringExtra("web_link"));
			Activity page = TestSupport.launch(terms);
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.termsTextview)).getText().toString());
			// The WebView shadow records the last URL loaded, showing that the page loads the link
			// passed in its intent.
			assertEquals(link, shadowOf((WebView) page.findViewById(R.id.termsPolicyWebview)).getLastLoadedUrl());
		}
	}

	@Test
	public void cameraRequestOpensCameraOnceOnResume() throws Exception {
		// A stored openCamera of 1 makes the dashboard start the camera during setup.
		put("otherSettings", "openCamera", "1");
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CaptureMediaActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("DashBoard", camera.getStringExtra("cameraFlag"));
		// A later pause and resume must start nothing, so the camera request acts only once.
		controller.pause().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void pushExtrasOpenWinnersOrTheMessage() throws Exception {
		// The winner-announce type opens the past winners list as soon as the dashboard is built.
		Intent winner = new Intent().putExtra(Constant.IS_FROM_PUSH_NOTIFICATION, "1")
				.putExtra(Constant.NOTIFICATION_TYPE, Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE);
		assertEquals(PastWinnersListActivity.class.getName(),
				TestSupport.nextStarted(dashboard(winner)).getComponent().getClassName());

		// Any other type, here 3, opens the message screen and passes the type, the message and
		// the push flag through unchanged.
		Intent other = new Intent().putExtra(Constant.IS_FROM_PUSH_NOTIFICATION, "1")
				.putExtra(Constant.NOTIFICATION_TYPE, "3").putExtra("PushNotifcationMessage", "Meet us at the bar");
		Intent message = TestSupport.nextStarted(dashboard(other));
		assertEquals(NotificationMessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("3", message.getStringExtra(Constant.NOTIFICATION_TYPE));
		assertEquals("Meet us at the bar", message.getStringExtra("PushNotifcationMessage"));
		assertEquals("1", message.getStringExtra(Constant.IS_FROM_PUSH_NOTIFICATION));
	}

	@Test
	public void startedServiceSendsLocationAndStoredValuesEachTick() throws Exception {
		backend = TestSupport.startBackend("stubs/data/backend.json");
		// A fixed zone makes the gmt field predictable: Asia/Kolkata is UTC+5:30, which the
		// service sends as 5.5.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		put("user_details", Constant.USERID, "42");
		put("user_details", Constant.GPS_LOCATION, "1");
		put("initialDetails", Constant.PROIVINCE_ID, "7");
		put("accessCode", Constant.ACCESS_CODE, "TORONTO");
		// The service reads the last known GPS fix, so the provider is enabled and seeded with
		// 43.65, -79.38 before the dashboard starts it.
		LocationManager locations = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(43.65, -79.38));

		dashboard(new Intent());
		// The dashboard only queues a startService intent, which Robolectric does not run; the
		// service is built below from that same intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1 on the created
		// service.
		service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);

		// The service's java.util.Timer runs on real time: its first tick comes after 5 s.
		TestSupport.waitFor(() -> backend.requests("event_details").size() == 1);
		// lastRequest returns the newest event_details form fields by name, every value as a
		// string.
		Map<String, String> first = backend.lastRequest("event_details");
		assertEquals("43.65", first.get("latitude"));
		assertEquals("-79.38", first.get("longitude"));
		assertEquals("42", first.get("user_id"));
		assertEquals("7", first.get("province_id"));
		assertEquals("TORONTO", first.get("access_code"));
		assertEquals("1", first.get("gps_location"));
		assertEquals("5.5", first.get("gmt"));
		assertEquals("Asia/Kolkata", first.get("timezone"));

		// The next tick comes 30 s later in real time; run the scheduled task instead of waiting.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(45.5, -73.57));
		// The pending TimerTask is read from MyService's private timerTask field and run on this
		// thread, sending a second request without the 30 s wait.
		Field task = MyService.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(service.get())).run();
		TestSupport.waitFor(() -> backend.requests("event_details").size() == 2);
		assertEquals("45.5", backend.lastRequest("event_details").get("latitude"));
		assertEquals("-73.57", backend.lastRequest("event_details").get("longitude"));
		// Each tick also stores the latest latitude in user_gps_data, under the key latitute.
		assertEquals("45.5", TestSupport.context().getSharedPreferences("user_gps_data", 0).getString("latitute", ""));
	}

	@Test
	public void startingTheRunningServiceAgainKeepsOneTimer() throws Exception {
		backend = TestSupport.startBackend("stubs/data/backend.json");
		// Two start commands reach one running service; the second must not schedule a second
		// timer.
		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).startCommand(0, 2);
		// The first tick comes 5 s after start, so waiting until 7 s have passed leaves a 2 s
		// margin in which a duplicate timer would also have posted.
		long afterFirstTick = System.currentTimeMillis() + 7000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > afterFirstTick);
		assertEquals(1, backend.requests("event_details").size());
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}

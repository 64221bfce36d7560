/*
 * Drives push registration and incoming GCM intents through the app under Robolectric, then checks
 * what reaches the backend, the notification manager, toasts and started activities. Each test
 * either calls LoginActivity.registerUserForPushNotification or hands an intent to deliver.
 * deliver broadcasts the intent the way GCM does and then runs the started services on the test
 * thread, so GCMIntentService's work is done before the assertions. setForeground fakes the
 * process importance, which the tests use to switch between a screen opening at once and a
 * notification being posted. The backend restarts from the same seed data for every test, and
 * tearDown clears two static fields that would otherwise carry over.
 */
package com.ellenex.budlightliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.pushnotification.PushNotificationServerUtilities;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.BackendServer;

/**
 * Registering the device for push, and the pushes GCMIntentService receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * GCM's intent actions for an incoming message and for a registration or unregistration
	 * result.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private Application app;
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		app = (Application) TestSupport.context();
		// startBackend serves a temporary copy of the seed file, so what one test writes never
		// reaches the next.
		backend = TestSupport.startBackend("stubs/data/backend.json");
	}

	@After
	public void tearDown() {
		// currentUserId and notifyId are static, so without resetting them here they would carry
		// into the next test in the same JVM.
		backend.stop();
		PushNotificationServerUtilities.currentUserId = null;
		GCMIntentService.notifyId = 0;
	}

	@Test
	public void registersNewIdThroughGcmAndUnregisters() throws Exception {
		LoginActivity.registerUserForPushNotification("42", app);
		String id = GCMRegistrar.getRegistrationId(app);
		// With no stored id, registration goes through GCM by starting a service, and the backend
		// sees the id only after the test runs that service itself.
		TestSupport.runStartedServices();
		assertEquals(Collections.singletonList(id), backend.pushIds("42"));

		PushNotificationServerUtilities.currentUserId = null; // as in a process that did not just register
		// An unregistered extra naming this package is GCM's unregistration result; even with no
		// user id held in memory, the backend entry for user 42 must go and the stored id must be
		// cleared.
		deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertEquals(Collections.emptyList(), backend.pushIds("42"));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void storedIdIsRegisteredWithBackendDirectly() throws Exception {
		// With an id already in the preferences file the registrar reads, the app skips GCM and
		// posts the id from another thread; hence waitFor rather than running services, and the
		// check that no service started.
		app.getSharedPreferences("gcm_standin", 0).edit().putString("regId", "stored-id").commit();
		LoginActivity.registerUserForPushNotification("42", app);
		TestSupport.waitFor(() -> !backend.pushIds("42").isEmpty());
		assertEquals(Collections.singletonList("stored-id"), backend.pushIds("42"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void offlineRegistrationDoesNothing() throws Exception {
		// With no active network, registration must return before starting a service, recording
		// the user id or storing a registration id.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		LoginActivity.registerUserForPushNotification("42", app);
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(PushNotificationServerUtilities.currentUserId);
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void foregroundWinnerPushOpensMessageAtOnce() throws Exception {
		setForeground(true);
		// A type 5 push in the foreground must open NotificationMessageActivity at once with the
		// push extras and the sender's userId, and post no notification.
		deliver(push("You won!", "5"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationMessageActivity.class.getName(), next.getComponent().getClassName());
		assertPushExtras(next, "You won!", "5");
		assertEquals("u7", next.getStringExtra("PushNotifcationUserId"));
		assertEquals(0, notifications().size());
	}

	@Test
	public void backgroundTextPushNotifiesOnceAndTapReachesMessage() throws Exception {
		setForeground(false);
		deliver(push("Hello there", "2"));
		assertEquals("the app's notification alone", 1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		assertEquals("Bud Light Living", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// contentIntent is a PendingIntent; its shadow exposes the wrapped intent, which is what a
		// tap would send.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertPushExtras(tap, "Hello there", "2");

		// The login flag sends SplashActivity on to the dashboard, and idleFor advances the
		// main-looper clock so work the splash posts with a delay runs.
		app.getSharedPreferences("login_prefs", 0).edit().putString(Constant.IS_LOGIN, "1").commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		Intent dashboard = TestSupport.nextStarted(splash);
		assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		// The push extras must survive both the splash and the dashboard, so the message screen
		// can finally show the text in an alert.
		Intent message = TestSupport.nextStarted(TestSupport.launch(dashboard));
		assertEquals(NotificationMessageActivity.class.getName(), message.getComponent().getClassName());
		assertPushExtras(message, "Hello there", "2");
		TestSupport.launch(message);
		assertEquals("Hello there", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void foregroundRoutingDependsOnType() throws Exception {
		setForeground(true);
		// Types 6 and 7 open a screen straight away in the foreground.
		for (String type : Arrays.asList("6", "7")) {
			deliver(push("m" + type, type));
			assertPushExtras(shadowOf(app).getNextStartedActivity(), "m" + type, type);
		}
		// Type 1 in the foreground starts nothing; it posts a notification and stores its type in
		// the settings preferences.
		deliver(push("text", "1"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, notifications().size());
		assertEquals("1", app.getSharedPreferences(Constant.SHARED_PREF_SETTINGS, 0)
				.getString(Constant.NOTIFICATION_TYPE, ""));
	}

	@Test
	public void deletedMessagesShowCountAsToast() throws Exception {
		// A deleted_messages push reports total_deleted both in a toast and as the notification
		// text; the toast is posted to the main looper, so the looper is idled before reading it.
		deliver(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New Message: Server deleted 3 pending messages", ShadowToast.getTextOfLatestToast());
		assertEquals(1, notifications().size());
		assertEquals("Server deleted 3 pending messages",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void errorIntentsShowTheirStrings() throws Exception {
		// Registration errors appear as toasts with a "New Message: " prefix:
		// SERVICE_NOT_AVAILABLE is worded as recoverable, INVALID_SENDER as a plain error.
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("New Message: Recoverable error: SERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
		deliver(new Intent(REGISTRATION).putExtra("error", "INVALID_SENDER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New Message: Error: INVALID_SENDER", ShadowToast.getTextOfLatestToast());
	}

	// As GCM delivers it: the app's receivers start the services, the app's GCMIntentService among them.
	private static void deliver(Intent intent) throws Exception {
		// Fails unless GCMIntentService was among the services the broadcast started, so a
		// receiver that missed the intent is not mistaken for a push that did nothing.
		assertTrue(TestSupport.deliverFromGcm(intent).contains(GCMIntentService.class.getName()));
	}

	private static Intent push(String message, String type) {
		// Every test push shares the userId u7, the eventId e3 and the separator, so
		// assertPushExtras can check them without parameters.
		return new Intent(RECEIVE).putExtra("message", message).putExtra("userId", "u7").putExtra("eventId", "e3")
				.putExtra("type", type).putExtra("seprator", "|");
	}

	private static void assertPushExtras(Intent intent, String message, String type) {
		// The app copies the push onto the intents it starts under its own key names, spelled as
		// they are here.
		assertEquals("1", intent.getStringExtra(Constant.IS_FROM_PUSH_NOTIFICATION));
		assertEquals(message, intent.getStringExtra("PushNotifcationMessage"));
		assertEquals(type, intent.getStringExtra(Constant.NOTIFICATION_TYPE));
		assertEquals("e3", intent.getStringExtra("PushNotifcationEventId"));
		assertEquals("|", intent.getStringExtra("PushNotifcationMessageSeprator"));
	}

	private void setForeground(boolean foreground) {
		// A single running process for this package; only its importance changes between the
		// foreground and cached cases.
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
	}

	private List<Notification> notifications() {
		// Every notification posted through NotificationManager during the test.
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}
}

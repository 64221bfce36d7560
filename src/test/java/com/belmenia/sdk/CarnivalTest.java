/*
 * Exercises the Carnival SDK under Robolectric against a messaging server that setUp starts from a
 * temporary file holding three messages. Tests start the engine, let the SDK's background worker
 * talk to the server, then poll with waitFor. Polling ends once the server, preferences,
 * broadcasts, started activities, notifications or window views show the effect. tearDown drains
 * the worker first, then stops the engine and resets the unique id, unread count and responder so
 * no test sees another's.
 */
package com.belmenia.sdk;

import static com.ellenex.budlightliving.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ellenex.budlightliving.R;
import com.ellenex.budlightliving.TestSupport;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.MessagingServer;

@RunWith(RobolectricTestRunner.class)
public class CarnivalTest {

	/**
	 * Forty characters; startEngineRefusesBadKeyOrContext tries one less and one more, and start
	 * reads the device id under a preference key ending with it.
	 */
	private static final String KEY = "0123456789abcdef0123456789abcdef01234567";
	/**
	 * setUp turns the single quotes into double quotes. Only m1 has read true, so two messages are
	 * unread; index 1 is the fake call m2, index 2 is m3.
	 */
	private static final String DATA = "{'messages':[{'id':'m1','title':'Old news','text':'Seen','type':'text_message','read':true},"
			+ "{'id':'m2','title':'Call me','text':'Rooftop party','type':'fake_call_message'},"
			+ "{'id':'m3','title':'Photos','text':'Vote now','type':'text_message'}]}";

	/**
	 * Empty subclass, so a delivery naming it shows the class override was used.
	 */
	public static class QuietService extends GcmIntentService {}

	/**
	 * Collects one tags outcome; the fields are volatile because the callback may run on another
	 * thread while waitFor polls from the test thread.
	 */
	static class Tags implements Carnival.TagsHandler {
		volatile List<String> tags;
		volatile Error error;
		public void onSuccess(List<String> tags) { this.tags = tags; }
		public void onFailure(Error error) { this.error = error; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private MessagingServer server;

	@Before
	public void setUp() throws Exception {
		File data = File.createTempFile("messages", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), DATA.replace('\'', '"').getBytes("UTF-8"));
		server = TestSupport.startMessaging(data.getPath());
	}

	@After
	public void tearDown() throws Exception {
		try {
			// Drained first so queued requests reach the server before it stops; finally still
			// resets everything if waiting fails.
			drain();
		} finally {
			Carnival.stopEngine();
			new Device().setUniqueId(null);
			Message.setUnreadMessageCount(0);
			GcmIntentService.notificationResponder = null;
			server.stop();
		}
	}

	// The SDK's one worker runs requests in order: once this answer came, all queued before it ran.
	private void drain() throws Exception {
		Tags done = new Tags();
		Carnival.getTags(done);
		// Waits for either callback, so drain also ends when the tags call fails.
		waitFor(() -> done.tags != null || done.error != null);
	}

	private String start() throws Exception {
		Carnival.startEngine(app, "sender", KEY);
		// A cached Device means registration is done; only then is the device id read from
		// preferences.
		waitFor(() -> Device.fromCache() != null);
		return app.getSharedPreferences("CarnivalPrefs", 0).getString("CARNIVAL_KEY_DEVICE_ID" + KEY, null);
	}

	private static Message message(int index) throws Exception {
		return new Message(new JSONObject(DATA).getJSONArray("messages").getJSONObject(index));
	}

	private void idle(int millis) {
		// Advances the main looper's clock by millis, running the posted and delayed work that
		// comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void refused(Context context, String key) {
		try {
			Carnival.startEngine(context, "sender", key);
			fail("accepted " + key);
		} catch (IllegalArgumentException expected) {
			// A refused start must leave the engine stopped.
			assertFalse(Carnival.getInstance().isStarted());
		}
	}

	@Test
	public void startEngineRefusesBadKeyOrContext() {
		// 39 and 41 characters, then a null key and a null context.
		refused(app, KEY.substring(1));
		refused(app, KEY + "8");
		refused(app, null);
		refused(null, KEY);
	}

	@Test
	public void startEngineRegistersDeviceStoresIconAndTracksSessions() throws Exception {
		Carnival.setNotificationIcon(R.drawable.camera);
		String id = start();
		// The server's token for this device is the GCM registration id; the icon set before start
		// is stored in CorePushPrefs.
		assertEquals(GCMRegistrar.getRegistrationId(app), server.device(id).get("token").getAsString());
		assertEquals(R.drawable.camera, app.getSharedPreferences("CorePushPrefs", 0).getInt(Carnival.NOTIFICATION_ICON, 0));
		Robolectric.buildActivity(Activity.class).setup();
		waitFor(() -> server.sessions(id) == 1);
		Robolectric.buildActivity(Activity.class).setup();
		// Drained before counting, so a second session post, had one been sent, would have arrived
		// by now.
		drain();
		assertEquals("a second activity is no new session", 1, server.sessions(id));
	}

	@Test
	public void tagsAreSetReadBackAndKeptOnRestart() throws Exception {
		String id = start();
		Carnival.setTags(Arrays.asList("beer", "music"));
		Tags read = new Tags(), set = new Tags();
		// setTags has no callback; this getTags runs after it on the same worker, so it sees the
		// new list.
		Carnival.getTags(read);
		waitFor(() -> read.tags != null);
		assertEquals(Arrays.asList("beer", "music"), read.tags);
		Carnival.setTagsWithResponse(Arrays.asList("sports"), set);
		waitFor(() -> set.tags != null);
		assertEquals(Arrays.asList("sports"), set.tags);
		Carnival.stopEngine();
		// A restart brings back the same device id, and the server keeps the last list, sports.
		assertEquals(id, start());
		assertEquals("[\"sports\"]", server.device(id).get("tags").toString());
	}

	@Test
	public void uniqueIdBeforeAndAfterStart() throws Exception {
		// An id set before start goes out with registration; one set after needs an update, hence
		// the waitFor below.
		Carnival.setUniqueId("before");
		String id = start();
		assertEquals("before", server.device(id).get("advertiser_id").getAsString());
		Carnival.setUniqueId("after");
		waitFor(() -> "after".equals(server.device(id).get("advertiser_id").getAsString()));
	}

	@Test
	public void updateLocationPostsIt() throws Exception {
		String id = start();
		Location location = new Location("gps");
		location.setLatitude(-26.2);
		location.setLongitude(28.04);
		Carnival.updateLocation(location);
		waitFor(() -> server.lastLocation(id) != null);
		// The server keeps the location as this JSON, latitude first.
		assertEquals("{\"latitude\":-26.2,\"longitude\":28.04}", server.lastLocation(id).toString());
	}

	@Test
	public void unreadMessageCountIsFetchedAndAnnounced() throws Exception {
		start();
		drain();
		// drain lets the started engine's own requests finish; m2 and m3 lack read true, giving 2.
		assertEquals(2, Carnival.getUnreadMessageCount());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Carnival.ACTION_MESSAGE_COUNT_UPDATE, last.getAction());
		// The last broadcast carries the new count; -1 would mean the extra is missing.
		assertEquals(2, last.getIntExtra(Carnival.EXTRA_UNREAD_MESSAGE_COUNT, -1));
	}

	@Test
	public void streamFinishesWhenNotStarted() {
		// Without a started engine the stream activity finishes itself during create.
		assertTrue(Robolectric.buildActivity(CarnivalStreamActivity.class).create().get().isFinishing());
	}

	@Test
	public void streamShowsMessagesPageAndOpensLinks() throws Exception {
		String id = start(), base = app.getString(R.string.carnival_base_url);
		Activity stream = Robolectric.buildActivity(CarnivalStreamActivity.class).setup().get();
		WebView web = stream.findViewById(com.belmenia.R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
		assertEquals(base, shadow.getLastLoadDataWithBaseURL().baseUrl);
		String page = shadow.getLastLoadDataWithBaseURL().data;
		// Links are relative to the base URL; a fake call link carries its type as a query
		// parameter, a text message link has none.
		String link = "/v4/devices/" + id + "/messages/m3", call = "/v4/devices/" + id + "/messages/m2?type=fake_call_message";
		assertTrue(page, page.contains("href=\"" + link + "\"") && page.contains("href=\"" + call + "\""));

		// true means the app handles the link itself instead of the WebView loading it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, base + link));
		Intent open = shadowOf(stream).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(base + link, open.getStringExtra("EXTRA_MESSAGE_URI"));

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, base + call);
		Intent fake = TestSupport.nextStarted(stream);
		assertEquals(FakePhoneCallActivity.class.getName(), fake.getComponent().getClassName());
		// The fake call screen gets the same extras buildBundle makes from m2.
		Bundle expected = FakePhoneCallActivity.buildBundle(message(1));
		for (String key : expected.keySet()) {
			assertEquals(expected.getString(key), fake.getStringExtra(key));
		}
	}

	@Test
	public void pushIsShownWithStoredIconAndResponderOrGoesToOverride() throws Exception {
		start();
		// Set after start; the notification shown below must still carry it.
		Carnival.setNotificationIcon(R.drawable.camera);
		Carnival.setNotificationResponder(new Intent(app, CarnivalStreamActivity.class));
		shadowOf(app).clearStartedServices();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Party tonight");
		assertTrue(TestSupport.deliverFromGcm(push).contains(GcmIntentService.class.getName()));
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals("the SDK's notification alone", 1, shadowOf(manager).getAllNotifications().size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.camera, shown.getSmallIcon().getResId());
		assertEquals("Party tonight", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping opens the responder set above, with the push's alert copied into its extras.
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(CarnivalStreamActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("Party tonight", opens.getStringExtra("alert"));

		// With an override, the same push goes to QuietService instead.
		Carnival.setNotificationClassOverride(QuietService.class);
		assertTrue(TestSupport.deliverFromGcm(push).contains(QuietService.class.getName()));
	}

	// The banner's panel among the windows, null when none is shown.
	private View panel() {
		for (View view : ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews()) {
			// The close button identifies the banner's root among all window views.
			if (view.findViewById(com.belmenia.R.id.closeButton) != null) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Kept so a test can show the same controller again after dismissing it.
	 */
	private MessageViewController banner;

	private View showBanner() throws Exception {
		Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
		// Attached to a fresh activity's decor view and showing m3; idle(0) runs any work show
		// posted before the window list is searched.
		banner = new MessageViewController(owner.getWindow().getDecorView());
		banner.setMessage(message(2));
		banner.show();
		idle(0);
		return panel();
	}

	@Test
	public void bannerShowsMessageOpensStreamAndCloses() throws Exception {
		View panel = showBanner();
		// Title and text of m3, then the labels of three buttons.
		assertEquals(Arrays.asList("Photos", "Vote now", "View all", "View", "Close"), TestSupport.visibleTexts(panel));
		for (int button : new int[] { com.belmenia.R.id.button1, com.belmenia.R.id.button2 }) {
			panel.findViewById(button).performClick();
			idle(0);
			assertEquals(CarnivalStreamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		panel.findViewById(com.belmenia.R.id.closeButton).performClick();
		// A second passes so the close animation can end and the window go away.
		idle(1000);
		assertNull(panel());
	}

	@Test
	public void bannerIsDismissedBySidewaysSwipe() throws Exception {
		swipe(showBanner().findViewById(com.belmenia.R.id.button1));
		assertNull(panel());
		// The swipe started on button1 but must not count as its click.
		assertNull("a swipe is no click", shadowOf(app).getNextStartedActivity());
	}

	private void swipe(View button) {
		// 290 px right and 2 px down within 100 ms: clearly sideways.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 12, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 12, 0));
		idle(1000);
	}

	@Test
	public void bannerShowsAgainAfterCloseAndSwipe() throws Exception {
		showBanner().findViewById(com.belmenia.R.id.closeButton).performClick();
		idle(1000);
		banner.show();
		idle(0);
		swipe(panel().findViewById(com.belmenia.R.id.button1));
		banner.show();
		idle(0);
		View panel = panel();
		assertEquals(Arrays.asList("Photos", "Vote now", "View all", "View", "Close"), TestSupport.visibleTexts(panel));
		// Full opacity and no sideways offset: what the swipe changed on the child has been reset.
		assertEquals(1f, ((android.view.ViewGroup) panel).getChildAt(0).getAlpha(), 0f);
		assertEquals(0f, ((android.view.ViewGroup) panel).getChildAt(0).getTranslationX(), 0f);
	}
}

/*
 * Walks the first-run sign-up path from the launcher, through province choice, access-code entry,
 * the login screen and the new profile, to the dashboard. At each step it checks the preferences
 * written and what the backend stores. Each test serves a small data set from a temporary file,
 * with access codes per province, and gives the package a signature so the login screen can hash
 * it. Other tests check that an offline profile submit, a wrong or empty code and malformed
 * settings responses change nothing, and that MyService sends the stored user, province, code and
 * time-zone offset. tearDown resets the default time zone, two library singletons, the progress
 * dialog and the static user id so the tests stay independent.
 */
package com.ellenex.budlightliving;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.custom.MyService;
import com.ellenex.budlightliving.pushnotification.PushNotificationServerUtilities;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import standin.BackendServer;

/** Issues 4 and 5: the first-run sign-up flow, the access code checks and the values MyService sends. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

	/**
	 * Province 4 accepts only FUNDY-77 and province 9 only QUEBEC-12, so a code valid in one
	 * province is wrong in the other; single quotes are turned into double quotes to keep the
	 * literal readable.
	 */
	private static final String DATA = ("{'settings':{'allow_accesscode':'0','prize_details':'A canoe trip'},'provinces':"
			+ "{'4':{'access_codes':['FUNDY-77']},'9':{'access_codes':['QUEBEC-12']}},'winners':[],'shared_medias':{},"
			+ "'notifications':[],'pages':{}}").replace('\'', '"');

	private BackendServer backend;
	private ServiceController<MyService> service;
	/**
	 * Captured when the test object is made so tearDown can restore the JVM default that two tests
	 * change.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// Written to a temporary file because startBackend takes a path and copies from it.
		File data = File.createTempFile("signup", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), DATA.getBytes("UTF-8"));
		backend = TestSupport.startBackend(data.getPath());
		// An installed app is signed (LoginActivity logs its key hash); Robolectric's package is not.
		Context context = TestSupport.context();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
	}

	@After
	public void tearDown() throws Exception {
		// Only the MyService test builds a service.
		if (service != null) {
			service.destroy();
		}
		backend.stop();
		TimeZone.setDefault(zone);
		BudLightUtils.dimissProgress();
		PushNotificationServerUtilities.currentUserId = null;
		// SimpleFacebook and EasyTracker keep their instance in a static sInstance field; clearing
		// it by reflection keeps the next test from reusing an instance made in this one.
		for (Class<?> type : new Class<?>[] { SimpleFacebook.class, EasyTracker.class }) {
			java.lang.reflect.Field field = type.getDeclaredField("sInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private static SharedPreferences prefs(String name) {
		return TestSupport.context().getSharedPreferences(name, 0);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String get(String file, String key) {
		return prefs(file).getString(key, null);
	}

	private static Activity startLauncher() throws Exception {
		Context context = TestSupport.context();
		// Launches whichever activity the package's launcher intent names, then advances the clock
		// 5 s so work it posts with a delay runs.
		Activity splash = TestSupport.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		idle(5000);
		return splash;
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		// Waits for from to start an activity, builds it, and fails unless it is of the expected
		// class.
		Activity next = TestSupport.launch(TestSupport.nextStarted(from));
		assertEquals(expected, next.getClass());
		return expected.cast(next);
	}

	private static View withText(View view, String text) {
		// Depth-first search for the first TextView whose text equals text. It returns null when
		// nothing matches, so calling performClick on the result would then throw.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		View found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = withText(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}

	private static void submitCode(Activity screen, String code) {
		((EditText) screen.findViewById(R.id.accessCodeEditText)).setText(code);
		screen.findViewById(R.id.submitButton).performClick();
	}

	private static boolean noticeShown(Activity screen) {
		// The wrong-code notice is recognised by its words among the shown texts under mLyout, so
		// once it hides it no longer counts.
		return TestSupport.visibleTexts(screen.findViewById(R.id.mLyout)).toString().contains("not the code");
	}

	@Test
	public void firstStartSignsUpAndSecondStartOpensDashboard() throws Exception {
		Activity splash = startLauncher();
		// Waits until the splash screen's settings request has stored allow_accesscode from the
		// served data before going on.
		TestSupport.waitFor(() -> "0".equals(get("initialDetails", "allow_accesscode")));
		InitialUserDetailsActivity provinces = next(splash, InitialUserDetailsActivity.class);
		// Tapping the province name must store its id, 4 in the served data, and record the flow
		// step.
		withText(provinces.getWindow().getDecorView(), "New Brunswick").performClick();
		assertEquals("4", get("initialDetails", "provinceId"));
		assertEquals("initialUserDetails", get("initialDetails", "appFlowFlag"));

		EnterAccessCodeActivity code = next(provinces, EnterAccessCodeActivity.class);
		// FUNDY-77 belongs to province 4, so the code is accepted and the login screen opens.
		submitCode(code, "FUNDY-77");
		LoginActivity login = next(code, LoginActivity.class);
		assertEquals("FUNDY-77", get("accessCode", "accessCode"));
		assertEquals("enterAccessCode", get("initialDetails", "appFlowFlag"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced by a buffer during sign-up so everything printed can be searched
		// for the session token; the finally block restores it even if the click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			login.findViewById(R.id.signUpButton).performClick();
		} finally {
			System.setOut(out);
		}
		String token = SimpleFacebook.getInstance().getSession().getAccessToken();
		// The token, read after sign-up, must appear neither in the printed output nor in any
		// Android log message.
		assertFalse("the session token is not logged", printed.toString().contains(token)
				|| ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
		NewProfileActivity profile = next(login, NewProfileActivity.class);
		((EditText) profile.findViewById(R.id.nameEditText)).setText("Odile Thibodeau");
		profile.findViewById(R.id.submitButton).performClick();
		next(profile, DashboardActivity.class);

		// The first user registered against this data set is expected to get id 1, and the prize
		// text comes from the settings.
		assertEquals("1", get("user_details", "userId"));
		assertEquals("A canoe trip", get("user_details", "prize_details"));
		assertEquals("1", get("login_prefs", "isLogin"));
		// The backend's stored user must carry the typed name, the chosen province and the
		// accepted code.
		JsonObject user = backend.user("1");
		assertEquals("Odile Thibodeau 4 FUNDY-77", user.get("name").getAsString() + " "
				+ user.get("province_id").getAsString() + " " + user.get("access_code").getAsString());

		// A second launch, with the login flag now set, goes straight to the dashboard.
		next(startLauncher(), DashboardActivity.class);
	}

	@Test
	public void newProfileOfflineShowsOneDialogAndSendsNothing() throws Exception {
		NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
		((EditText) profile.findViewById(R.id.nameEditText)).setText("Odile Thibodeau");
		// The network is removed after the screen is built and the name typed, so only the submit
		// sees no connection.
		shadowOf(profile.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		profile.findViewById(R.id.submitButton).performClick();
		idle(1000);
		assertEquals("No Internet Connection", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Exactly one dialog, no toast and no register_user request: the offline check has to stop
		// the submit before anything else happens.
		assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
		assertNull(backend.lastRequest("register_user"));
		assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongProvinceCodeOrEmptyCodeShowsNoticeAndOpensNothing() throws Exception {
		// Sets up the state the province screen leaves behind: province 4 and the
		// initialUserDetails step.
		prefs("initialDetails").edit().putString("provinceId", "4").putString("appFlowFlag", "initialUserDetails").commit();
		EnterAccessCodeActivity screen = Robolectric.buildActivity(EnterAccessCodeActivity.class).setup().get();
		// QUEBEC-12 is valid only for province 9, so this request, sent with province_id 4, is
		// refused.
		submitCode(screen, "QUEBEC-12");
		TestSupport.waitFor(() -> noticeShown(screen));
		assertEquals("4", backend.lastRequest("validate_access_code").get("province_id"));
		// The notice must hide by itself within 2.5 s of main-looper time.
		idle(2500);
		assertFalse("the notice goes away by itself", noticeShown(screen));

		submitCode(screen, "");
		assertTrue(noticeShown(screen));
		// The empty code shows the notice without a request, so the count stays at the 1 from the
		// first submit.
		assertEquals(1, backend.requests("validate_access_code").size());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Neither failure stores a code or moves the flow flag on.
		assertNull(get("accessCode", "accessCode"));
		assertEquals("initialUserDetails", get("initialDetails", "appFlowFlag"));
	}

	@Test
	public void badSettingsResponsesChangeNothing() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The real response from the served data is stored first, so each bad shape is checked
		// against a known 0.
		TestSupport.waitFor(() -> "0".equals(get("initialDetails", "allow_accesscode")));
		String data = "'data':{'allow_accesscode':'7'}";
		// Each shape fails one condition: text that parses as a JSON object, result equal to
		// success, a response object, flag true, a data object. The shapes that carry data set
		// allow_accesscode to 7, so storing any of them would change the checked value.
		String[] bad = { "", "not json", "[]", "{'response':{'flag':'true'," + data + "}}",
				"{'result':'failure','response':{'flag':'true'," + data + "}}", "{'result':'success'}",
				"{'result':'success','response':{'flag':'true'}}", "{'result':'success','response':{'flag':'false'," + data + "}}" };
		for (String shape : bad) {
			String response = shape.replace('\'', '"');
			splash.parseDefaultSettingsResponse(response);
			// The response is the assertion message, so a failure names the shape that got
			// through.
			assertEquals(response, "0", get("initialDetails", "allow_accesscode"));
		}
	}

	@Test
	public void myServiceSendsStoredUserProvinceAndCode() throws Exception {
		// Asia/Kolkata is at +05:30, which must be sent as 5.5.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		prefs("user_details").edit().putString("userId", "42").putString("gpsLocation", "1").commit();
		prefs("initialDetails").edit().putString("provinceId", "9").commit();
		prefs("accessCode").edit().putString("accessCode", "QUEBEC-12").commit();
		// create and startCommand run MyService's start; the 5 s idle lets its delayed work post
		// the event_details request.
		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		idle(5000);
		TestSupport.waitFor(() -> backend.lastRequest("event_details") != null);
		Map<String, String> sent = backend.lastRequest("event_details");
		assertEquals("42", sent.get("user_id"));
		assertEquals("9", sent.get("province_id"));
		assertEquals("QUEBEC-12", sent.get("access_code"));
		assertEquals("1", sent.get("gps_location"));
		assertEquals("5.5", sent.get("gmt"));
	}

	@Test
	public void gmtOffsetIsSentAsDecimalHours() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// getGMT gives the sign, hours and minutes, and getPointValueFromTimeValue turns the
		// minutes into a fraction of an hour: +05:30 gives 5.5 and -03:30 gives -3.5, sign kept.
		assertEquals("+05:30", BudLightUtils.getGMT());
		assertEquals("5.5", BudLightUtils.getPointValueFromTimeValue(BudLightUtils.getGMT()));
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
		assertEquals("-03:30", BudLightUtils.getGMT());
		assertEquals("-3.5", BudLightUtils.getPointValueFromTimeValue(BudLightUtils.getGMT()));
	}
}

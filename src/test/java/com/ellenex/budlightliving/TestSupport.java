/*
 * Shared helpers that start the local backend and messaging servers, run background and looper
 * work to completion, and read what a screen shows. Server ports come from the URLs in the app's
 * string resources, so the app reaches the servers without any change, and each server gets a
 * temporary copy of its seed file. waitFor is the common polling loop and nextStarted is built on
 * it. deliverFromGcm feeds runStartedServices, which runs IntentService work on the calling thread
 * in the order the services were started.
 */
package com.ellenex.budlightliving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.MessagingServer;

/**
 * Helpers for the tests and the start: the stand-in servers on the ports of the app's settings,
 * waiting for background work, and reading what a screen shows.
 */
public class TestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static int port(int settingId) {
		// Only the port of the configured URL is used; a URL without an explicit port gives -1.
		return URI.create(context().getString(settingId)).getPort();
	}

	/**
	 * A backend stand-in on the backend_base_url port, seeded from a copy of dataFile.
	 */
	public static BackendServer startBackend(String dataFile) throws Exception {
		return BackendServer.start(port(R.string.backend_base_url), copy(dataFile));
	}

	public static MessagingServer startMessaging(String dataFile) throws Exception {
		return MessagingServer.start(port(R.string.carnival_base_url), copy(dataFile));
	}

	private static File copy(String dataFile) throws Exception {
		File copy = File.createTempFile("standin", ".json");
		copy.deleteOnExit();
		// REPLACE_EXISTING is needed because createTempFile has already made the empty target
		// file.
		Files.copy(new File(dataFile).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	/**
	 * Runs the main looper (and so AsyncTask results) until condition holds, for 15 s at most.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs whatever background threads have posted to the main looper so far, and
			// the condition is checked after each pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause gives background threads time to finish before the next pass.
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the activity to start another one and returns that intent.
	 */
	public static Intent nextStarted(final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable hand the found intent back out.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started activity
				// is handed out once.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * Broadcasts a GCM intent (RECEIVE or REGISTRATION) to the app as GCM delivers it, then runs the services its
	 * receivers started; returns their class names.
	 */
	public static List<String> deliverFromGcm(Intent intent) throws Exception {
		// The package-name category is added as GCM adds it, so receivers declared for that
		// category match.
		context().sendBroadcast(intent.addCategory(context().getPackageName()));
		// Idling delivers the broadcast, and its receivers start services that have not run yet.
		shadowOf(Looper.getMainLooper()).idle();
		return runStartedServices();
	}

	/**
	 * Handles each intent started for an IntentService, in the order started, on this thread.
	 */
	public static List<String> runStartedServices() throws Exception {
		List<String> names = new ArrayList<String>();
		Intent started;
		// Loops until no started service is left, including services started while earlier ones
		// were handled.
		while ((started = shadowOf((Application) context()).getNextStartedService()) != null) {
			names.add(started.getComponent().getClassName());
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			// onHandleIntent is called by reflection on this thread because an IntentService's own
			// start path hands the work to a worker thread.
			ReflectionHelpers.callInstanceMethod(Robolectric.buildService(type, started).create().get(), "onHandleIntent",
					ClassParameter.from(Intent.class, started));
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must name an explicit class.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The texts of the shown TextViews (buttons and fields included), in layout order.
	 */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so nothing below it is collected.
		if (!view.isShown()) {
			return;
		}
		// TextViews with empty text are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

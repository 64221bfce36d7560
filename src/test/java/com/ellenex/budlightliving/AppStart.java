/*
 * Starts the backend and messaging servers from JSON data files, launches the app's launch intent
 * and prints the texts on that first screen. It then lets five seconds of main-looper time pass
 * and launches whatever that screen started, printing its texts as well. The backend.data and
 * messaging.data system properties override the data paths. The finally block stops both servers
 * even when a launch throws.
 */
package com.ellenex.budlightliving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.BackendServer;
import standin.MessagingServer;

/**
 * The README's start, not a test: runs the stand-in servers, launches the manifest's LAUNCHER
 * activity the way the host does, runs its splash timer and prints the screen it reached.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer backend = TestSupport.startBackend(System.getProperty("backend.data", "stubs/data/backend.json"));
		MessagingServer messaging = TestSupport.startMessaging(System.getProperty("messaging.data", "stubs/data/messaging.json"));
		try {
			Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
			Activity splash = TestSupport.launch(launch);
			System.out.println("Started " + splash.getClass().getSimpleName() + ": " + TestSupport.visibleTexts(splash.getWindow().getDecorView()));
			// Advances the paused main looper's clock by 5000 ms, running the delayed work due by
			// then; the splash screen's next intent exists only after this.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			Activity next = TestSupport.launch(TestSupport.nextStarted(splash));
			System.out.println("Reached " + next.getClass().getSimpleName() + ":");
			for (String text : TestSupport.visibleTexts(next.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		} finally {
			backend.stop();
			messaging.stop();
		}
	}
}

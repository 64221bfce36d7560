/*
 * Keeps a count of started activities through the application's lifecycle callbacks and posts a
 * session whenever that count rises from zero. getInstance hands out the one shared tracker.
 * Nothing is counted until startTracking registers the callbacks. stopTracking unregisters them
 * and zeroes the count, and startTracking runs it first, so a second start never leaves two
 * registrations counting the same activities.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Implicit session tracking: counts the application's started activities and posts a session to
 * the service each time the app comes to the foreground (an activity starts while none was).
 */
public class EventTracker {

	private static EventTracker instance;

	private Application application;
	/**
	 * Activities between onStart and onStop. Going from one activity to another starts the new one
	 * before the old one stops, so the count stays above zero and no session is posted.
	 */
	private int startedActivities;

	private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStarted(Activity activity) {
			// The post-increment compares the old value: going from 0 to 1 posts a session, going
			// from 1 to 2 does not.
			if (startedActivities++ == 0) {
				WebServicesHelper.postSession();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Keeps the count from going below zero, for example when an activity that started
			// before tracking began stops while the count is 0.
			if (startedActivities > 0) {
				startedActivities--;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	public static EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	/**
	 * Starting again (a second startEngine) replaces the earlier registration.
	 */
	public void startTracking(Context context) {
		stopTracking(context);
		// Registration goes on the application object, whatever kind of context the caller passed.
		application = (Application) context.getApplicationContext();
		application.registerActivityLifecycleCallbacks(callbacks);
	}

	/**
	 * Unregisters from the application tracking was started on; context may be null.
	 */
	public void stopTracking(Context context) {
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(callbacks);
			application = null;
		}
		startedActivities = 0;
	}
}

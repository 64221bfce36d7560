// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): nothing is sent anywhere; every hit is
// kept in memory, in order, and can be read with getHits().
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;

/**
 * The app's tracker: screen views of started activities and the hits sent to it.
 */
public class EasyTracker {

	private static EasyTracker sInstance;

	private final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private int mActiveActivities;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	/**
	 * Records a screen view ("&t" appview, "&cd" the activity's class name); the first of a session has "&sc" start.
	 */
	public synchronized void activityStart(Activity activity) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "appview");
		hit.put("&cd", activity.getClass().getName());
		if (mActiveActivities == 0) {
			hit.put("&sc", "start");
		}
		mActiveActivities++;
		mHits.add(hit);
	}

	public synchronized void activityStop(Activity activity) {
		if (mActiveActivities > 0) {
			mActiveActivities--;
		}
	}

	public void send(Map<String, String> params) {
		// Only stores a copy; the real tracker dispatches hits to Google Analytics.
		mHits.add(new HashMap<String, String>(params));
	}

	/**
	 * @return a copy of all hits so far, oldest first
	 */
	public List<Map<String, String>> getHits() {
		synchronized (mHits) {
			return new ArrayList<Map<String, String>>(mHits);
		}
	}
}

/*
 * Wraps Log under one tag. Calls are no-ops when BuildConfig.DEBUG is false, so release builds
 * write nothing.
 */
package com.ellenex.budlightliving.Utils;

import android.util.Log;

import com.ellenex.budlightliving.BuildConfig;

/**
 * Logging that is written only in debug builds.
 */
public class Debugger {

	private static final String TAG = "BudLightLiving";

	public static void logD(String message) {
		// The message string is still built by the caller even when nothing is logged.
		if (BuildConfig.DEBUG) {
			Log.d(TAG, message);
		}
	}

	public static void logE(String message) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, message);
		}
	}
}

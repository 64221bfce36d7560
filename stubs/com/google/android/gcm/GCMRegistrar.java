// Stand-in for Google's GCM client library (com.google.android.gcm): registration is answered on the device. A new
// registration id is stored in the preferences "gcm_standin" (key "regId") and delivered to <package>.GCMIntentService
// with the REGISTRATION intent GCM sends.
package com.google.android.gcm;

import java.util.UUID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks the device and manifest, and keeps this device's registration id.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "gcm_standin";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @throws UnsupportedOperationException on a platform older than Android 2.2, which has no push messaging
	 */
	public static void checkDevice(Context context) {
		// Only the API level is checked; the real check also fails when the Google Services
		// Framework package is missing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * @throws IllegalStateException when the app does not declare the permission <package>.permission.C2D_MESSAGE, or
	 *         no receiver of its own for the REGISTRATION and RECEIVE intents
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver declared for action " + action);
			}
		}
	}

	/**
	 * @return the stored registration id, or "" when the device is not registered
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes and stores a new registration id, then starts <package>.GCMIntentService with it.
	 */
	public static void register(Context context, String... senderIds) {
		// Unlike the real register, which sends a REGISTER intent to Google's service and gets the
		// id back later, this makes a random id locally and ignores senderIds.
		String registrationId = UUID.randomUUID().toString();
		setRegistrationId(context, registrationId);
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

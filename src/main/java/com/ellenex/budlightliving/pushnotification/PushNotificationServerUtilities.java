/*
 * Reports the GCM registration id to the backend through Services and logs the answer. Both calls
 * block on the network and pair the id with currentUserId.
 */
package com.ellenex.budlightliving.pushnotification;

import android.content.Context;
import android.util.Log;

import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.services.Services;

/**
 * Registers and unregisters this device's GCM registration id with the backend for the current
 * user.
 */
public class PushNotificationServerUtilities {

	private static final String TAG = "PushNotificationServer";

	/**
	 * The user whose device is registered; LoginActivity.registerUserForPushNotification sets it.
	 */
	public static String currentUserId;

	public static void register(Context context, String registrationId) {
		String response = Services.registerPushId(context, currentUserId, registrationId,
				BudLightUtils.getDeviceId(context));
		// An empty response here means the request failed.
		Log.i(TAG, "register " + registrationId + " for " + currentUserId + ": " + response);
	}

	public static void unregister(Context context, String registrationId) {
		String response = Services.unregisterPushId(context, currentUserId, registrationId);
		Log.i(TAG, "unregister " + registrationId + " for " + currentUserId + ": " + response);
	}
}

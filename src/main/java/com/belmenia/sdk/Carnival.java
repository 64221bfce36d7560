/*
 * Keeps the SDK's process-wide settings in one lazily created singleton (app key, application
 * context, notification class and a pending icon) and exposes them through static calls.
 * startEngine validates the key, stores the key and context, starts event tracking on newer
 * platforms, writes any icon set earlier to preferences and then requests a GCM token. Calls made
 * before startEngine are held in memory: the icon on this singleton, the unique id in Device's
 * static field. Tag, location and unique-id calls go to WebServicesHelper, and device responses
 * are turned into TagsHandler callbacks. stopEngine stops tracking, drops the singleton and clears
 * the cached Device, so a later startEngine begins again from default fields.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.view.View;

import java.util.List;

import org.json.JSONException;

public class Carnival {

	protected static final String NOTIFICATION_ICON = "com.belmenia.sdk.NotificationIcon";
	public static final String EXTRA_UNREAD_MESSAGE_COUNT = "UNREAD_MESSAGE_COUNT";
	public static final String ACTION_MESSAGE_COUNT_UPDATE = "com.belmenia.sdk.MESSAGE_COUNT_UPDATE";

	/**
	 * Stored in a static field of GcmIntentService, not on this singleton, so the value survives
	 * stopEngine resetting the instance.
	 */
	public static void setNotificationResponder(Intent intent) {
		GcmIntentService.notificationResponder = intent;
	}

	/**
	 * Override default {@link com.belmenia.sdk.GcmIntentService GcmIntentService} class used to display notifications.
	 * @param notificationClass Custom class extending the {@link com.belmenia.sdk.GcmIntentService GcmIntentService} class.
	 */
	public static void setNotificationClassOverride(Class<? extends GcmIntentService> notificationClass) {
		// Goes through getInstance, so calling this before startEngine creates the singleton
		// early; stopEngine discards it, which brings back the default GcmIntentService class.
		Carnival.getInstance().notificationClassOverride = notificationClass;
	}

	public static interface TagsHandler {
		public abstract void onSuccess(List<String> tags);

		public abstract void onFailure(Error error);
	}

	private static Carnival instance;

	private Context applicationContext;
	private String appKey;
	private Class<? extends GcmIntentService> notificationClassOverride = GcmIntentService.class;
	/**
	 * Zero means no icon is pending; this field is only a buffer until startEngine can copy it
	 * into preferences.
	 */
	private int notificationIcon = 0;

	private Carnival() {

	};

	/**
	 * Created on first use; after stopEngine sets the field back to null, the next call builds a
	 * fresh instance with default field values.
	 */
	protected static Carnival getInstance() {
		if (Carnival.instance == null)
			Carnival.instance = new Carnival();
		return Carnival.instance;
	}

	/**
	 * Before startEngine there is no context to open preferences with, so the ID waits here for
	 * startEngine to write it; once started it goes straight to the CorePushPrefs file under
	 * NOTIFICATION_ICON.
	 */
	public static void setNotificationIcon(int iconID) {
		if (Carnival.getInstance().getApplicationContext() == null) {
			getInstance().notificationIcon = iconID;
		} else {
			SharedPreferences.Editor prefsEditor = getNotificationPrefsEditor();
			prefsEditor.putInt(NOTIFICATION_ICON, iconID);
			prefsEditor.commit();
		}
	}

	/**
	 * Start Carnival engine. Call this method in your Activity.onCreate()
	 * method.
	 * @param context The Application Context.
	 * @param gcmSenderId The GCM Sender Id. You can find this value in the <a href="https://console.developers.google.com/">Google Developers Console</a>.
	 * @param appKey Your Application Key, 40 characters long.
	 */
	public static void startEngine(Context context, String gcmSenderId,
			String appKey) {
		// Every check runs before any field is written, so a rejected call leaves the singleton
		// unchanged; for example a 39-character key throws and nothing is stored.
		if (context == null)
			throw new IllegalArgumentException("context cannot be null");
		if (appKey == null)
			throw new IllegalArgumentException("app key cannot be null");
		if (appKey.length() != 40)
			throw new IllegalArgumentException(
					"app key has to be 40 characters long");
		Carnival.getInstance().appKey = appKey;
		// Keeping the application context rather than the passed one avoids holding an Activity;
		// from here on isStarted returns true.
		Carnival.getInstance().applicationContext = context
				.getApplicationContext();
		// Initialize the implicit event tracker when the SDK is initialized.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			EventTracker eventTracker = EventTracker.getInstance();
			eventTracker.startTracking(context);
		}

		// Copies an icon set before the engine started; because 0 is the unset marker, a resource
		// ID of 0 is never copied.
		if (getInstance().notificationIcon != 0) {
			SharedPreferences.Editor prefsEditor = getNotificationPrefsEditor();
			prefsEditor.putInt(NOTIFICATION_ICON, getInstance().notificationIcon);
			prefsEditor.commit();
		}

		// Runs last, after the key and context are stored; Device builds its stored device-id key
		// from the app key read through this singleton.
		WebServicesHelper.getGCMToken(context, gcmSenderId);

	}

	/**
	 * Start Carnival engine. Call this method in your Activity.onCreate()
	 * method.
	 * 
	 * @deprecated
	 * @param context
	 *            The Application Context.
	 * @param appKey
	 *            Your Application Key.
	 * @param senderId
	 *            The GCM Sender Id.
	 */
	@Deprecated
	public static void startEngine(String senderId, String appKey,
			Context context) {
		// Only reorders the arguments for the current overload.
		Carnival.startEngine(context, senderId, appKey);
	}

	public static void getTags(TagsHandler responseHandler) {
		Carnival.getTagsWithResponse(responseHandler);
	}

	/**
	 * Posts the updated location to Carnival.
	 * @param location The Location to update with.
	 */
	public static void updateLocation(Location location) {
		WebServicesHelper.postLocation(location);
	}

	public static int getUnreadMessageCount() {
		return Message.getUnreadMessageCount();
	}

	/**
	 * Drops the status code and passes only the device's tags or the error; unlike
	 * setTagsWithResponse there is no null check, so a handler is required here.
	 */
	public static void getTagsWithResponse(final TagsHandler responseHandler) {

		WebServicesHelper.getTags(new WebServicesHelper.DeviceResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Device device) {
				responseHandler.onSuccess(device.getTags());

			}

			@Override
			public void onFailure(int statusCode, Error error) {
				responseHandler.onFailure(error);

			}
		});
	}

	public static void setTagsWithResponse(List<String> tags,
			final TagsHandler responseHandler) {

		WebServicesHelper.setTags(tags, new WebServicesHelper.DeviceResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Device device) {
				// A null handler is allowed so that setTags can send tags without waiting for a
				// result.
				if (responseHandler != null)
					responseHandler.onSuccess(device.getTags());

			}

			@Override
			public void onFailure(int statusCode, Error error) {
				if (responseHandler != null)
					responseHandler.onFailure(error);

			}
		});
	}

	public static void setTags(List<String> tags) {
		Carnival.setTagsWithResponse(tags, null);
	}

	/**
	 * Before start, the value goes into Device's static uniqueId field, which every Device shares,
	 * so later toJson payloads send it as advertiser_id; after start it is sent at once.
	 */
	public static void setUniqueId(final String uniqueId) {
		if (Carnival.getInstance().getApplicationContext() == null) {
			Device d = new Device();
			d.setUniqueId(uniqueId);
		} else {
			WebServicesHelper.putUniqueId(uniqueId);
		}
	}

	protected Class getNotificationClassOverride() {
		return notificationClassOverride;
	}

	protected String getAppKey() {
		return appKey;
	}

	protected Context getApplicationContext() {
		return applicationContext;
	}

	protected Boolean isStarted() {

		// Started means only that a context has been stored; the app key and token are not
		// checked.
		return getApplicationContext() != null;
	}

	/**
	 * Needs a stored context, so callers check isStarted first or run after startEngine. Mode 0 is
	 * Context.MODE_PRIVATE, and the same CorePushPrefs file is opened on each call.
	 */
	private static SharedPreferences.Editor getNotificationPrefsEditor() {
		Context context = Carnival.getInstance().getApplicationContext();
		
		final int PRIVATE_MODE = 0;
		final String PREF_NAME = "CorePushPrefs";

		SharedPreferences appSharedPrefs = context.getSharedPreferences(
				PREF_NAME, PRIVATE_MODE);

		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		return prefsEditor;
	}

	private static String debugInfo() {

		// Builds a multi-line text of endpoint, device ID and the cached device's JSON indented by
		// 2; if JSON building throws, the partly built text is returned.
		StringBuilder stringBuilder = new StringBuilder();
		Device device = Device.fromCache();

		try {
			stringBuilder
					.append("Endpoint: ")
					.append(Global.getBaseURL())
					.append("\n")
					.append("Device ID: ")
					.append(device != null ? device.getDeviceId()
							: "No Device ID")
					.append("\n")
					.append("Device: ")
					.append(device != null ? device.toJson().toString(2)
							: "No cached Device");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return stringBuilder.toString();

	}

	private static void testInAppMessage(Activity activity) {

		// Shows a new, empty Message as an in-app message over the activity's decor view.
		Message message = new Message();

		View rootView = activity.getWindow().getDecorView();

		MessageViewController messageViewController = new MessageViewController(
				rootView);

		messageViewController.setMessage(message);

		messageViewController.show();

	}

	/**
	 * Stops event tracking and clears the cached device.
	 */
	protected static void stopEngine() {
		
		// The null check makes repeated calls do nothing; tracking is stopped with the stored
		// context before the instance is dropped, because it is no longer reachable afterwards.
		if (Carnival.instance != null) {
					
			EventTracker.getInstance().stopTracking(Carnival.instance.getApplicationContext());
			Carnival.instance = null;
			Device.clearCache();
		}

	}

}

/*
 * Turns push extras into status-bar notifications on the service's worker thread. onHandleIntent
 * drops pushes without an alert, and showNotification builds the notification. getNotificationIcon
 * supplies the icon and getContentIntent the tap action. The static notificationId is shared by
 * every notification and its pending intent, so each push gets its own slot and request code.
 */
package com.belmenia.sdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Shows the SDK's pushes (extra "alert", optional "title") as status-bar notifications; the
 * app's own pushes are left to its GCMIntentService. Subclass it and pass the subclass to
 * Carnival.setNotificationClassOverride to change how a push is shown.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Opened when a notification is tapped (Carnival.setNotificationResponder); the app's launch
	 * intent when null.
	 */
	protected static Intent notificationResponder;

	private static final String CHANNEL_ID = "carnival";
	/**
	 * Raised before each notify, so notification ids start at 1. It lives only as long as the
	 * process, so numbering restarts after the process ends.
	 */
	private static int notificationId;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString("alert") != null) {
			showNotification(extras);
		}
	}

	protected void showNotification(Bundle extras) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are needed from Android O on. Creating a channel whose id already exists
			// does not add a second one, so running this on every push is harmless.
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// getContentIntent runs inside this chain, before the increment below. So the first push
		// uses request code 0 and notification id 1, the second uses 1 and 2, and so on.
		builder.setSmallIcon(getNotificationIcon())
				.setContentTitle(extras.getString("title", getApplicationInfo().loadLabel(getPackageManager()).toString()))
				.setContentText(extras.getString("alert"))
				.setContentIntent(getContentIntent(extras))
				.setAutoCancel(true);
		manager.notify(++notificationId, builder.build());
	}

	/**
	 * The icon Carnival.setNotificationIcon stored, else the app's icon.
	 */
	protected int getNotificationIcon() {
		int icon = getSharedPreferences("CorePushPrefs", MODE_PRIVATE).getInt(Carnival.NOTIFICATION_ICON, 0);
		return icon != 0 ? icon : getApplicationInfo().icon;
	}

	/**
	 * Opens the responder (or the app) with the push's extras.
	 */
	protected PendingIntent getContentIntent(Bundle extras) {
		// A copy is made, so putExtras below never adds this push's extras to the shared static
		// responder.
		Intent target = notificationResponder != null ? new Intent(notificationResponder)
				: getPackageManager().getLaunchIntentForPackage(getPackageName());
		target.putExtras(extras);
		// FLAG_UPDATE_CURRENT puts the new extras into a matching pending intent. FLAG_IMMUTABLE
		// exists only from API 23 (M), so older versions add 0.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		// notificationId as the request code keeps pending intents for different pushes apart, so
		// an earlier notification keeps its own extras.
		return PendingIntent.getActivity(this, notificationId, target, flags);
	}
}

/*
 * Forwards every incoming push to a service class chosen at run time, copying all of the
 * broadcast's extras onto the service intent.
 */
package com.belmenia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes and hands each to the notification service class
 * (Carnival.setNotificationClassOverride, GcmIntentService by default) with the same extras.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, Carnival.getInstance().getNotificationClassOverride());
		service.putExtras(intent);
		context.startService(service);
	}
}

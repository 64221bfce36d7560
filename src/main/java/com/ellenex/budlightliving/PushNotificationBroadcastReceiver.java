/*
 * Shows a received broadcast's "message" extra as a long toast, holding a wake lock through
 * WakeLocker around the toast; an intent without extras makes getExtras() null, so onReceive
 * throws.
 */
package com.ellenex.budlightliving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ellenex.budlightliving.pushnotification.WakeLocker;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("iSeeiAct GCM", "mHandleMessageReceiver onReceive: " + intent);
		String newMessage = intent.getExtras().getString("message");
		WakeLocker.acquire(context.getApplicationContext());
		Toast.makeText(context.getApplicationContext(),
				"New Message: " + newMessage, Toast.LENGTH_LONG).show();
		WakeLocker.release();
	}
}

// Stand-in for Google's GCM client library (com.google.android.gcm): the receiver an app declares for the intents GCM
// broadcasts to it.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each REGISTRATION and RECEIVE intent, as it came, to <package>.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// This takes no wake lock, unlike the real receiver.
		context.startService(intent);
	}
}

/*
 * Turns any broadcast it gets into a launch of CarnivalStreamActivity, the full message stream;
 * whatever the intent carries is ignored.
 */
package com.belmenia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the message stream on the "com.carnivalmobile.DISPLAY_STREAM" broadcasts of the in-app
 * message banner's buttons.
 */
public class DisplayStreamReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver's context is not an activity, so the activity needs FLAG_ACTIVITY_NEW_TASK to
		// be started from here.
		context.startActivity(new Intent(context, CarnivalStreamActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

/*
 * Gives every subclass the same preferences file, opened through the SDK's stored application
 * context, so all of them share one store.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the SDK objects kept in the SDK's own preferences ("CarnivalPrefs"), reached through the
 * application context Carnival holds, so only usable once the SDK is started.
 */
public abstract class PreferenceStore {

	protected SharedPreferences getSharedPreferences() {
		return Carnival.getInstance().getApplicationContext().getSharedPreferences("CarnivalPrefs",
				Context.MODE_PRIVATE);
	}
}

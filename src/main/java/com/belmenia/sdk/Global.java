/*
 * Reads the service base URL from app resources through the context Carnival holds;
 * WebServicesHelper prefixes every request path with it.
 */
package com.belmenia.sdk;

import android.content.Context;

import com.belmenia.R;

/**
 * SDK-wide settings.
 */
public class Global {

	/**
	 * The messaging service's base URL, the carnival_base_url string resource; null while the SDK
	 * is not started.
	 */
	public static String getBaseURL() {
		Context context = Carnival.getInstance().getApplicationContext();
		return context == null ? null : context.getString(R.string.carnival_base_url);
	}
}

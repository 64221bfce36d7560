// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds the parameter map of a hit, with
// the Measurement Protocol names ("&t" hit type, "&ec" category, "&ea" action, "&el" label, "&ev" value).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of hit parameter maps for EasyTracker.send.
 */
public class MapBuilder {

	private final Map<String, String> mParams = new HashMap<String, String>();

	/**
	 * An event hit; a null label or value is left out.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.set("&t", "event");
		builder.set("&ec", category);
		builder.set("&ea", action);
		builder.set("&el", label);
		builder.set("&ev", value == null ? null : value.toString());
		return builder;
	}

	private void set(String name, String value) {
		if (value != null) {
			mParams.put(name, value);
		}
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mParams);
	}
}

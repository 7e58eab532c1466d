// Stand-in for Google Analytics' tracker: hits are assembled and dropped, nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(String trackingId) {
		params.put("&tid", trackingId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void set(String key, String value) {
		params.put(key, value);
	}

	/** The hit goes nowhere. */
	public void send(Map<String, String> hit) {
	}
}

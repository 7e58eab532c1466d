// Stand-in for the AdColony video ad SDK: zones never get a video.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	private static final List<String> zones = new ArrayList<String>();
	private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		zones.addAll(Arrays.asList(zoneIds));
	}

	/** "loading" for a configured zone (no video ever arrives), "invalid" for any other. */
	public static String statusForZone(String zoneId) {
		return zones.contains(zoneId) ? "loading" : "invalid";
	}

	/** Availability never changes, so the listeners are never called. */
	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}

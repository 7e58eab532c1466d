// Stand-in for the AdColony video ad SDK: once configured, each named zone has a blank video
// (nothing drawn, no sound), announced to the availability listeners on the main thread.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	private static final List<String> zones = new ArrayList<String>();
	private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
		zones.addAll(Arrays.asList(zoneIds));
		// The videos are ready after the caller's current work, as the SDK loads them after configure.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (String zoneId : zoneIds)
					for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners))
						listener.onAdColonyAdAvailabilityChange(true, zoneId);
			}
		});
	}

	/** "active" for a configured zone (its blank video is ready), "invalid" for any other. */
	public static String statusForZone(String zoneId) {
		return zones.contains(zoneId) ? "active" : "invalid";
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}

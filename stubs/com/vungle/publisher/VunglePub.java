// Stand-in for the Vungle publisher SDK: no ad is ever playable.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();

	private final AdConfig globalAdConfig = new AdConfig();
	private final List<EventListener> eventListeners = new ArrayList<EventListener>();

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		return true;
	}

	public synchronized void setEventListeners(EventListener... listeners) {
		eventListeners.clear();
		eventListeners.addAll(Arrays.asList(listeners));
	}

	public boolean isAdPlayable() {
		return false;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	/** No ad is available, so the listeners hear so. */
	public void playAd(AdConfig config) {
		List<EventListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EventListener>(eventListeners);
		}
		for (EventListener listener : listeners)
			listener.onAdUnavailable("No ad available");
	}

	public void onPause() {
	}

	public void onResume() {
	}
}

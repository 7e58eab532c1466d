// Stand-in for the Vungle publisher SDK: once initialised with an app id it has a blank video
// (nothing drawn, no sound) that is always playable; playing it reports its start and end at once.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();

	private final AdConfig globalAdConfig = new AdConfig();
	private String appId;
	private final List<EventListener> eventListeners = new ArrayList<EventListener>();

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		this.appId = appId;
		return true;
	}

	public synchronized void setEventListeners(EventListener... listeners) {
		eventListeners.clear();
		eventListeners.addAll(Arrays.asList(listeners));
	}

	public boolean isAdPlayable() {
		return appId != null;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	/** The listeners hear the blank video start and end as a successful view, or, before init, that no ad is available. */
	public void playAd(AdConfig config) {
		List<EventListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EventListener>(eventListeners);
		}
		for (EventListener listener : listeners) {
			if (isAdPlayable()) {
				listener.onAdStart();
				listener.onAdEnd(true);
			} else
				listener.onAdUnavailable("No ad available");
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}
}

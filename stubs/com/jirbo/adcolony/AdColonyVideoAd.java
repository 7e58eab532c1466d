// Stand-in for the AdColony video ad: showing it plays its zone's blank video, reporting the start
// and the finished attempt at once (only the finished attempt when the zone has no video).
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		if (listener == null)
			return;
		if (AdColony.statusForZone(zoneId).equals("active"))
			listener.onAdColonyAdStarted(this);
		listener.onAdColonyAdAttemptFinished(this);
	}
}

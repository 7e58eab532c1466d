// Stand-in for the AdColony video ad: showing it finds no video and finishes the attempt at once.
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
		if (listener != null)
			listener.onAdColonyAdAttemptFinished(this);
	}
}

// Stand-in for Google Mobile Ads' interstitial: every load fills with a blank ad (nothing drawn);
// showing it reports it opened and then, at once, closed.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setPlayStorePurchaseParams(PlayStorePurchaseListener listener, String publicKey) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (adListener != null)
			adListener.onAdLoaded();
	}

	/** A loaded ad shows once. */
	public void show() {
		if (!loaded || adListener == null)
			return;
		loaded = false;
		adListener.onAdOpened();
		adListener.onAdClosed();
	}
}

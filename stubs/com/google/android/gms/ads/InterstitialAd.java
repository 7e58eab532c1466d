// Stand-in for Google Mobile Ads' interstitial: no ad ever loads, every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class InterstitialAd {
	private AdListener adListener;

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
		if (adListener != null)
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	/** Nothing is loaded, so nothing is shown. */
	public void show() {
	}
}

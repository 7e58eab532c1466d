// Stand-in for Google Mobile Ads' in-app purchase listener.
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {
	boolean isValidPurchase(String productId);

	void onInAppPurchaseFinished(InAppPurchaseResult result);
}

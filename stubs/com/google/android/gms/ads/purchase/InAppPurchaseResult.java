// Stand-in for Google Mobile Ads' in-app purchase result.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface InAppPurchaseResult {
	int getResultCode();

	Intent getPurchaseData();

	String getProductId();

	void finishPurchase();
}

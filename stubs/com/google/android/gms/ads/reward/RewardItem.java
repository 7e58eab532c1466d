// Stand-in for Google Mobile Ads' reward of a rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();

	int getAmount();
}

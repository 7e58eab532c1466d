/*
 * Listens to one AdMob interstitial: it shows the ad as soon as loading finishes and, on close,
 * records when it was dismissed and restarts AdManager's in-game countdown. Load failures and
 * other events are ignored.
 */
package managers;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import common.F;

import engine.SSActivity;

class InterstitialAdListener extends AdListener
{
	private final InterstitialAd interstitial;
	
	InterstitialAdListener(InterstitialAd ad) {
		interstitial = ad;
	}
	
	@Override
	public void onAdLoaded()
	{
		interstitial.show();
		SSActivity.trackPageview("AdMob Interstitial");
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {}
	
	@Override
	public void onAdOpened() {}
	
	@Override
	public void onAdClosed()
	{
		String dbPropertyName = "lastMessageAfterShowingInterstitial";
		long lastShown = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyName), 0);
		long now = F.getYYYYMMDDHHSS();
		
		// Overwritten only if absent or more than 21 days (1,814,400 s) old, so it keeps the first
		// close in each such span.
		if (lastShown == 0 || F.getSecondsDiff(lastShown, now) > 21*24*60*60) {
			SSActivity.dcm.setGameStateProperty(dbPropertyName, now);
		}
		AdManager.onInterstitialClose(); 
	}
	
	@Override
	public void onAdLeftApplication() {}
}

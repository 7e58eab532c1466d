/*
 * Coordinates ads: it picks rewarded-video providers at startup, decides when AdMob interstitials
 * may be requested, can show a promo banner on the loading screen, and forwards activity lifecycle
 * events to the providers. init fills the provider list on the UI thread, and isVideoAvailable and
 * showVideo consult that list, a cooldown stored in game state and a five-second cache of the last
 * answer. Interstitial pacing uses static counters shared with InterstitialAdListener, which calls
 * onInterstitialClose to restart the in-game countdown. getSequenceWinner offers weighted item
 * choice backed by stored and API weights.
 */
package managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import common.F;
import common.SequenceGenerator;

import engine.MetaData;
import engine.SSActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class AdManager
{
	/**
	 * Stays null until init's UI-thread task runs; both video methods treat null as having no
	 * providers.
	 */
	private static ArrayList<VideoProvider> availableVideoProviders;
	/**
	 * Counts interstitials enabled since the class was loaded and is checked against
	 * max_interstitials.
	 */
	private static long INTERSTITIALS_SHOWN = 0;
	private static AdView ADMOB_ADVIEW;
	/**
	 * Seconds since game start at the last in-game interstitial; 0 takes the first-ad path in
	 * showInterstitial.
	 */
	private static long LAST_INGAME_INTERSTITIAL = 0;
	
	
	public static void init()
	{
		SSActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Log.d("AdManager", "init()");
				
				availableVideoProviders = new ArrayList<VideoProvider>();
				
				// A provider is registered only on Google Play, when its API switch reads "true"
				// in any case and its app id string is present.
				if (SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY)
				{
					String allowed = SSActivity.dcm.getApiProperty("allowVungleVideoReward");
					
					if (allowed != null && allowed.equalsIgnoreCase("true")) {
						String appId = SSActivity.string("VUNGLE_APP_ID");
						if (appId != null && !appId.trim().equals("")) {
							VungleManager.init(appId);
							availableVideoProviders.add(VideoProvider.VUNGLE);
						}
					}
				}

				if (SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY)
				{
					String allowed = SSActivity.dcm.getApiProperty("allowAdColonyVideoReward");
					
					if (allowed != null && allowed.equalsIgnoreCase("true")) {
						String appId = SSActivity.string("ADCOLONY_APP_ID");
						String zoneId = SSActivity.string("ADCOLONY_ZONE_ID");
						if ((appId != null && !appId.trim().equals("")) || (zoneId != null && !zoneId.trim().equals(""))) {
							AdColonyManager.init(appId, zoneId);
							availableVideoProviders.add(VideoProvider.ADCOLONY);
						}
					}
				}
			}
		});
	}

	public static void addSparkSocBanner(final Context context, final RelativeLayout sparksocbanner)
	{
		// The promo appears only from level 10 (or before game exists), and then only when
		// F.getRandom(0, 100) returns 50 or more.
		boolean showAd = (SSActivity.game == null || SSActivity.game.getUserLevel() >= 10);
		
		if (showAd && F.getRandom(0, 100) >= 50) {
			final Handler handler = new Handler();
			// The wait runs on a background thread, polling every 200 ms until the data is
			// loaded. The rest then runs on this thread's looper.
			new Thread() { public void run() { while (!SparkSocAppManager.isDataLoaded()) { try {
					sleep(200);
					F.debug("sleep");
				}
				catch (InterruptedException e) {} }
				handler.post(new Runnable() { @Override public void run() {
			
			// A null layout means nothing is drawn, although the polling wait has already run.
			if (sparksocbanner != null)
			{
				final SparkSocAppManager.SparkSocApp app = SparkSocAppManager.getLoadingScreenApp();
		
				// Cleared first so that repeated calls do not stack banners.
				sparksocbanner.removeAllViews();
				
				if (app != null)
				{
					final ImageView view = new ImageView(context);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN);
							SSActivity.trackClickEvent("SparkSoc loadingscreen game promo");							
						}
					});
					// The image is downloaded on a background thread and shown through this thread's
					// looper. Any failure, including a null bitmap, is caught and the view is not added.
					new Thread() {
						@Override
						public void run() {
				            try {
				            	InputStream in = new URL(app.getLargeImageUrl()).openStream();
				            	final Bitmap bmp;
				            	try { bmp = BitmapFactory.decodeStream(in); } finally { in.close(); }
				            	handler.post(new Runnable() { @Override public void run() { try {
				            	view.setImageBitmap(bmp);
				            	// Scaled to a third of the screen height with the aspect ratio
				            	// kept: a 600x200 image on a 1920-pixel-high screen gets height
				            	// 640 and width 600*640/200 = 1920.
				            	int height = MetaData.getScreenHeightPixels(SSActivity.instance) / 3;
				            	int width = (bmp.getWidth() * height) / bmp.getHeight();
				            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				            	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				            	sparksocbanner.addView(view, params);
				            	sparksocbanner.setVisibility(View.VISIBLE);
				            	SSActivity.trackWindowEvent(app.getDisplayName() + " banner on loadingscreen");
				            	SSActivity.trackPageview("SparkSoc loadingscreen game promo");
				            	} catch (Exception e) { e.printStackTrace(); } } });
				            }
				            catch (Exception e) {
				            	e.printStackTrace();
				            }							
						}
					}.start();
				}
				else {
					// Hidden when no promo app is available.
					sparksocbanner.setVisibility(View.GONE);
				}
				
			}
				} }); } }.start();
		}
	}
	
	public static void addLoadingscreenBanner(Context context, LinearLayout smartbanner)
	{
	}
	
	public static void showInterstitial(InterstitialType type)
	{
		if (type == InterstitialType.CANCEL_PURCHASE) return;
		
		// Checks run before any counter changes: no network, ads disabled by the API, a beta
		// build, an open window, a game that forbids interstitials, or a visible loading screen
		// for any other type all end the call.
		if 	(!MetaData.isNetworkAvailable() || ApiManager.disableAds() || SSActivity.isBeta()) return;
		if 	(WindowManager.isAnyWindowVisible()) return;
		if (SSActivity.game != null && !SSActivity.game.mayShowInterstital()) return;
		if 	(SSActivity.isLoadingscreenVisible() && type != InterstitialType.LOADINGSCREEN) return;
		
		// Default cap of 3: once three interstitials have been enabled, every later call returns
		// here.
		int maxInterstitials = F.toInt(SSActivity.dcm.getApiProperty("max_interstitials"), 3);
		if (INTERSTITIALS_SHOWN >= maxInterstitials) {
			F.debug("INTERSTITIALS_SHOWN (" + INTERSTITIALS_SHOWN + ") >= maxInterstitials (" + maxInterstitials + ")");
			return;
		}
		
		boolean enable = false;
		// Minimum total minutes played, replaced by a per-type setting in each branch below.
		int minutes = 5;

		if (type == InterstitialType.LEVELUP)
		{
			minutes = F.toInt(SSActivity.dcm.getApiProperty("level_interstitial_minutes"), 3);
			
			int level = SSActivity.game.getUserLevel();
			int interval = F.toInt(SSActivity.dcm.getApiProperty("level_interstitial_amount"), 3);
			// Only every interval-th level qualifies: with interval 3, levels 3, 6 and 9 do and 4
			// does not.
			enable = (level % interval == 0);
		}
		else if (type == InterstitialType.INGAME)
		{
			if (WindowManager.isAnyWindowVisible()) return;
			if (SSActivity.getSecondsSinceStartOfGame() == 0) return;
			
			minutes = F.toInt(SSActivity.dcm.getApiProperty("ingame_interstitial_minutes"), 5);
			int secondsToFirst = F.toInt(SSActivity.dcm.getApiProperty("ingame_interstitial_seconds_to_first"), 30);
			int secondsInterval = F.toInt(SSActivity.dcm.getApiProperty("ingame_interstitial_interval"), 180);
			long secondsInThisSession = SSActivity.getSecondsSinceStartOfGame();
			
			// The first ad waits secondsToFirst into the session and later ones need
			// secondsInterval since the last: with defaults 30 and 180 the first may come at 30 s
			// and, if it is stamped then, the next at 210 s.
			enable = (LAST_INGAME_INTERSTITIAL == 0 && secondsInThisSession >= secondsToFirst) ||
					 (LAST_INGAME_INTERSTITIAL >  0 && secondsInThisSession-LAST_INGAME_INTERSTITIAL >= secondsInterval);
			
			if (enable) {
				// Stamped before the play-time check below, so a request rejected there still
				// restarts the interval.
				LAST_INGAME_INTERSTITIAL = SSActivity.getSecondsSinceStartOfGame();
			}
		}
		else if (type == InterstitialType.LOADINGSCREEN)
		{
			minutes = F.toInt(SSActivity.dcm.getApiProperty("start_interstitial_minutes"), 5);
			int tries = F.toInt(SSActivity.dcm.getGameStateProperty("loadingscreensShown"), 0);
			
			int percentage = F.toInt(SSActivity.dcm.getApiProperty("start_interstitial_sessions"), 25);
			percentage = Math.max(0, Math.min(100, percentage));
		
			// Needs 100/percentage earlier screens: 25 gives 4, so counting from 0 the fifth
			// loading screen enables, then the counter returns to 0; the percentage > 0 test
			// guards the division and 0 never enables.
			enable = (percentage > 0) && (tries >= (100/percentage)); 

			// Written even if the play-time check below later disables the request.
			SSActivity.dcm.setGameStateProperty("loadingscreensShown", enable ? 0 : tries+1);
		}

		// Without a game object the minutes played are unknown, so nothing is enabled here.
		enable = enable && SSActivity.game != null && SSActivity.game.getTotalMinutesPlayed() >= minutes;
		
		if (type == InterstitialType.CANCEL_PURCHASE && (LAST_INGAME_INTERSTITIAL == 0 || SSActivity.getSecondsSinceStartOfGame()-LAST_INGAME_INTERSTITIAL > 60))
		{
			enable = true;
			LAST_INGAME_INTERSTITIAL = SSActivity.getSecondsSinceStartOfGame();
		}

		 if (enable)
		 {
			// Counted before the ad loads, so a failed load still uses up the cap.
			INTERSTITIALS_SHOWN++;
			
			final String admobProperty = "ADMOB_DEFAULT_INTERSTITIAL";
			final String admobAdUnitId = SSActivity.string(admobProperty);
			if (admobAdUnitId != null && !admobAdUnitId.trim().equals(""))
			{
				F.debug("AdManager", "*** " + admobProperty + ": " + admobAdUnitId);
				final InterstitialAd interstitial = new InterstitialAd(SSActivity.instance);
				interstitial.setPlayStorePurchaseParams(SSActivity.instance, null);
				interstitial.setAdUnitId(admobAdUnitId.trim());
				final AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build(); 
				// Listener and load run on the UI thread; InterstitialAdListener shows the ad as
				// soon as it has loaded.
				SSActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						interstitial.setAdListener(new InterstitialAdListener(interstitial));
						interstitial.loadAd(adRequest);
					}
				});
			}
		}
	}
	
	private static String getAorB(String name)
	{
		String lastVersionUsed = SSActivity.dcm.getGameStateProperty("admobPropertyLastVersionUsed_" + name);
		if (lastVersionUsed == null || lastVersionUsed.equals("")) {
			lastVersionUsed = (F.getRandom(0, 10) < 5) ? "A" : "B";
		}
		else {
			if (lastVersionUsed.equalsIgnoreCase("A")) {
				lastVersionUsed = "B";
			}
			else if (lastVersionUsed.equalsIgnoreCase("B")) {
				lastVersionUsed = "A";
			}
		}
		SSActivity.dcm.setGameStateProperty("admobPropertyLastVersionUsed_" + name, lastVersionUsed);
		return lastVersionUsed;
	}

	public enum InterstitialType { LOADINGSCREEN, LEVELUP, INGAME, CANCEL_PURCHASE }
	
	public enum VideoProvider { ADCOLONY, VUNGLE };
	
	/**
	 * isVideoAvailable reads this stamp back and compares it with the current time to enforce the
	 * cooldown.
	 */
	private static void coolDownVideo()
	{
		long now = F.getYYYYMMDDHHSS();
		SSActivity.dcm.setGameStateProperty("lastVideoWatchedTimeStamp", now);
	}
	
	/**
	 * Cache for isVideoAvailable; showVideo also sets it, so a video just shown reads as
	 * unavailable.
	 */
	private static long isVideoAvailable_lastCheckedTime = 0;
	private static boolean isVideoAvailable_lastResult = false;
	public static boolean isVideoAvailable()
	{
		boolean result;
		
		if (availableVideoProviders == null) {
			result = false;
		}
		else {
			long millis = SSActivity.getTimePassedMillis();
			// Within 5000 ms of the last real check the cached answer is returned without asking
			// providers or storage.
			if (isVideoAvailable_lastCheckedTime != 0 && millis-isVideoAvailable_lastCheckedTime < 5*1000) {
				result = isVideoAvailable_lastResult;
			}
			else {
				isVideoAvailable_lastCheckedTime = millis;
				
				F.debug("AdManager", "isVideoAvailable()");

				long averagePlayTime = 30L;
				long coolDownSecondsBetweenVideos = F.toLong(SSActivity.dcm.getApiProperty("video_rewards_timeout_seconds", "60"), 60);
				
				long now = F.getYYYYMMDDHHSS();
				long stamp = F.toLong(SSActivity.dcm.getGameStateProperty("lastVideoWatchedTimeStamp"), 0);
				
				// An assumed 30 s play time is added to the timeout: with the default 60, another
				// video is offered only 90 s after the last show.
				if (stamp > 0 && F.getSecondsDiff(stamp, now) < coolDownSecondsBetweenVideos+averagePlayTime) {
					result = isVideoAvailable_lastResult = false;
				}
				else {
					// Either provider being ready makes the answer true; AdColony is asked first.
					if (availableVideoProviders.contains(VideoProvider.ADCOLONY) && AdColonyManager.isVideoAvailable()) {
						result = isVideoAvailable_lastResult = true;
					}
					else if (availableVideoProviders.contains(VideoProvider.VUNGLE) && VungleManager.isVideoAvailable()) {
						result = isVideoAvailable_lastResult = true;
					}
					else {
						result = isVideoAvailable_lastResult = false;
					}
				}
			}
		}
		
		return result;
	}
	
	public static void showVideo(Runnable callback)
	{
		if (availableVideoProviders != null) {
			// Showing tries Vungle first and falls back to AdColony.
			boolean vungle = availableVideoProviders.contains(VideoProvider.VUNGLE) && VungleManager.isVideoAvailable();
			
			if (vungle && VungleManager.showVungleVideoAd(callback)) {
				// The cache is forced to false and restamped, so the next 5 s report no video;
				// after that the stored cooldown keeps it false.
				isVideoAvailable_lastCheckedTime = SSActivity.getTimePassedMillis();
				isVideoAvailable_lastResult = false;
				SSActivity.trackWindowEvent("Show Vungle Video");
				SSActivity.trackPageview("Vungle Video");
				coolDownVideo();
			}
			else if (availableVideoProviders.contains(VideoProvider.ADCOLONY) && AdColonyManager.isVideoAvailable() && AdColonyManager.showAdColonyVideoAd(callback)) {
				isVideoAvailable_lastCheckedTime = SSActivity.getTimePassedMillis();
				isVideoAvailable_lastResult = false;
				SSActivity.trackWindowEvent("Show AdColony Video");
				SSActivity.trackPageview("AdColony Video");
				coolDownVideo();
			}
		}
	}
	

	

	public static void onInterstitialClose() {
		resetInterstitialCountdown();
	}
	
	/**
	 * Restarts the in-game interval from now, so the next INGAME interstitial needs a full
	 * ingame_interstitial_interval.
	 */
	public static void resetInterstitialCountdown()
	{
		LAST_INGAME_INTERSTITIAL = SSActivity.getSecondsSinceStartOfGame();
	}

	public static void onActivityStop() {}
	public static void onBackPressed() {}
	/**
	 * Each provider gets the pause, plus the banner view if one exists.
	 */
	public static void onActivityPause()
	{
		AdColonyManager.onActivityPause();
		VungleManager.onActivityPause();
		if (ADMOB_ADVIEW != null) ADMOB_ADVIEW.pause();
	}
	public static void onActivityResume()
	{
		AdColonyManager.onActivityResume();
		VungleManager.onActivityResume();
		if (ADMOB_ADVIEW != null) ADMOB_ADVIEW.resume();
	}
	public static void onActivityDestroy()
	{
		if (ADMOB_ADVIEW != null) ADMOB_ADVIEW.destroy();
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	public static String getSequenceWinner(String name, ArrayList<String> items) {
		return getSequenceWinner(name, items, null);
	}
	public static String getSequenceWinner(String name, ArrayList<String> items, ArrayList<Integer> weightFactors)
	{
		// wfHasChanged reports to SequenceGenerator that an API weight differs from the one stored
		// earlier.
		boolean wfHasChanged = false;
		boolean hasItems = false;
		
		int n = 0;
		for (String item : items)
		{
			int old = F.toInt(SSActivity.dcm.getGameStateProperty(item), 1);
			if (weightFactors == null) {
				weightFactors = new ArrayList<Integer>();
			}
			int current;
			// A weight from the caller's list wins; items beyond its length take the API value, or
			// else the stored one (default 1), and it is appended, so a caller's list [5] for
			// items a and b becomes [5, x].
			if (weightFactors.size() != 0 && n < weightFactors.size()) {
				current = weightFactors.get(n);
			}
			else {
				// no weight given for this item: take it from the API settings
				current = F.toInt(SSActivity.dcm.getApiProperty(item), old);
				if (old != current) wfHasChanged = true;
				weightFactors.add(current);
			}
			// The weight is stored under the item's own name and read back as the fallback on
			// later calls.
			SSActivity.dcm.setGameStateProperty(item, current);
			if (current > 0) hasItems = true;
			n++;
		}
		
		// If no weight is positive, no generator is built and the result is null.
		String s = hasItems
			? new SequenceGenerator(name, items, weightFactors, wfHasChanged).getItem()
			: null;
			
		return s;
	}
}

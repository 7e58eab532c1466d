/*
 * Wraps the AdColony SDK for one rewarded-video zone and enforces a daily viewing cap kept in
 * game-state properties. init configures the SDK, builds the video ad and registers an
 * availability listener that sets the shared isAvailable flag and notifies the game.
 * isVideoAvailable combines that flag, the zone status and the cap, and showAdColonyVideoAd must
 * pass that check before it plays the video, bumps the daily counter and schedules the reward. All
 * state is static, so until init succeeds no video is reported as available.
 */
package managers;

import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import common.F;

import engine.SSActivity;

public class AdColonyManager
{
	private static String zoneId;
	private static AdColonyVideoAd video;
	/**
	 * Written only by the SDK availability listener, so it stays false until the first
	 * availability callback arrives.
	 */
	private static boolean isAvailable;
	private static boolean initComplete;
	/**
	 * Reward callback held until the delayed task runs, which reads it at that moment and clears
	 * it.
	 */
	private static Runnable callback;
	/**
	 * Time from SSActivity.getTimePassedMillis when the last reward task was scheduled; 0 means
	 * none yet.
	 */
	private static long lastViewStamp = 0;
	
	/**
	 * Resets the counter when the stored day is missing or differs from today, so the count read
	 * right after it belongs to the current day.
	 */
	private static void dateCheck()
	{
		long dateToday = F.getYYYYMMDD();
		long dateDb = F.toLong(SSActivity.dcm.getGameStateProperty("todayAdColonyVideoCheck"), 0);
		
		if (dateDb == 0 || dateToday != dateDb) {
			F.debug("AdColony dateCheck set 0");
			SSActivity.dcm.setGameStateProperty("todayAdColonyVideoCheck", dateToday);
			SSActivity.dcm.setGameStateProperty("adcolonyVideosWatchedToday", 0);
		}
	}
	
	private static int videosWatchedToday()
	{
		dateCheck();
		int result = F.toInt(SSActivity.dcm.getGameStateProperty("adcolonyVideosWatchedToday"), 0);
		F.debug("** adcolony videos: " + result);
		return result;
	}
	
	private static void videoWatched()
	{
		int watched = videosWatchedToday();
		SSActivity.dcm.setGameStateProperty("adcolonyVideosWatchedToday", watched+1);
		// Second read only re-runs the day check and logs the incremented count.
		videosWatchedToday();
	}
	
	public static boolean isVideoAvailable()
	{
		boolean result = false;
		
		if (initComplete && isAvailable && video != null && zoneId != null)
		{
			if (AdColony.statusForZone(zoneId).equalsIgnoreCase("active"))
			{
				// Cap comes from the API settings with 10 as fallback: with a cap of 10 and 10
				// videos already watched, the check below fails and the result stays false.
				int maxVideosPerDay = F.toInt(SSActivity.dcm.getApiProperty("adcolony_daily_cap"), 10);
				
				if (videosWatchedToday() >= maxVideosPerDay) {
					F.debug("Daily AdColony video limit reached (" + maxVideosPerDay + ")");
				}
				else {
					result = true;
				}
			}
		}
		 
		return result;
	}
	
	public static boolean showAdColonyVideoAd(Runnable doneCallback)
	{
		boolean result;
		
		if (isVideoAvailable())
		{
			callback = doneCallback;
			video.show();
			// Counted as soon as show() is called, whether or not the viewer finishes the video.
			videoWatched();
			
			long millis = SSActivity.getTimePassedMillis();

			// At most one reward task per 10 seconds: a second show 4000 ms after the first gives
			// 4000 < 10000, so nothing new is scheduled, and the pending task runs whichever
			// callback is stored when it fires.
			if (lastViewStamp == 0 || millis-lastViewStamp >= 10000)
			{
				lastViewStamp = millis;
				// The Handler binds to the calling thread's Looper, so this must be called from
				// such a thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A stored callback is queued on the game and cleared; without one the
						// game's generic videoAdWatched reward runs.
						if (callback != null) {
							SSActivity.game.addTask(callback);
							callback = null;
						}
						else {
							SSActivity.game.videoAdWatched();
						}
					}
				}, 10*1000);
			}
			
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	public static void init(String appId, String zone)
	{
		zoneId = zone;
		
		// Both ids must be non-blank; otherwise nothing is configured and initComplete stays
		// false.
		if (appId != null && !appId.trim().equals("") && zoneId != null && !zoneId.trim().equals(""))
		{
			AdColony.configure(SSActivity.instance, "version:" + SSActivity.getVersion() + ",store:google", appId, zoneId);
	
			video = new AdColonyVideoAd(zoneId);
			video.withListener(new AdColonyAdListener() {
				@Override
				public void onAdColonyAdStarted (AdColonyAd ad) {}
				@Override
				public void onAdColonyAdAttemptFinished (AdColonyAd ad) {}
			});
			
			initComplete = true;
			
			// zone_id is not compared with zoneId, so a change reported for any zone sets the
			// flag.
			AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
				@Override
				public void onAdColonyAdAvailabilityChange (boolean available, String zone_id)
				{
					AdColonyManager.isAvailable = available;
					F.debug("** AdColony video is " + (isAvailable ? "" : "NOT") + "available");
					
					SSActivity.game.onVideoAvailabilityChanged();
				}
			});
		}
	}
	
	public static void onActivityPause()
	{
		AdColony.pause();
	}
	
	public static void onActivityResume()
	{
		AdColony.resume(SSActivity.instance);
	}
}

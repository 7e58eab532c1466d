/*
 * Wraps the VunglePub SDK to play video ads under a daily cap. The count of videos watched today
 * is kept in game-state properties, and dateCheck resets it whenever the stored date differs from
 * today. isVideoAvailable stays false until init gets a non-blank app ID. showVungleVideoAd counts
 * the view, schedules the caller's callback (or game.videoAdWatched) 10 seconds later, and starts
 * playback in an AsyncTask. onActivityPause and onActivityResume pass activity lifecycle events to
 * the SDK.
 */
package managers;

import android.os.AsyncTask;
import android.os.Handler;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import common.F;

import engine.SSActivity;

public class VungleManager {
	/**
	 * Set only by init, and only when it gets a non-blank app ID.
	 */
	private static boolean initComplete = false;
	/**
	 * Callback from the latest showVungleVideoAd, consumed and cleared by the delayed runnable.
	 */
	private static Runnable callback = null;
	/**
	 * SSActivity.getTimePassedMillis at the last scheduled delayed runnable; 0 means none has been
	 * scheduled yet.
	 */
	private static long lastViewStamp = 0;

	private static void dateCheck(){
		long dateToday = F.getYYYYMMDD();
		long dateDb = F.toLong(SSActivity.dcm.getGameStateProperty("todayVungleVideoCheck"), 0);
		// On first use or a new day, stores today's date and resets the count to 0.
		if (dateDb == 0 || dateToday != dateDb) {
			F.debug("Vungle dateCheck set 0"); 
			SSActivity.dcm.setGameStateProperty("todayVungleVideoCheck", dateToday);
			SSActivity.dcm.setGameStateProperty("vungleVideosWatchedToday", 0);
		}
	}

	private static int videosWatchedToday(){
		dateCheck();
		int result = F.toInt(SSActivity.dcm.getGameStateProperty("vungleVideosWatchedToday"), 0);
		F.debug("** vungle videos: " + result);
		return result;
	}

	private static void videoWatched(){
		int num = videosWatchedToday();
		SSActivity.dcm.setGameStateProperty("vungleVideosWatchedToday", num + 1);
		// This second call only logs the new count again.
		videosWatchedToday();
	}

	public static boolean isVideoAvailable() {
		if (!VungleManager.initComplete) return false;
		if (VunglePub.getInstance().isAdPlayable()) {
			// Check totals
			int maxVideosPerDay = F.toInt(SSActivity.dcm.getApiProperty("vungle_daily_cap"), 10);
			int watchedToday = VungleManager.videosWatchedToday();
			if (watchedToday >= maxVideosPerDay) {
				F.debug("Daily Vungle video limit reached (" + maxVideosPerDay + ")");
				return false;
			}
			return true;
		}
		return false;
	}

	public static boolean showVungleVideoAd(Runnable _callback) {
		boolean shown = false;

		// See if a video is available first
		if (VungleManager.isVideoAvailable()) {
			VungleManager.callback = _callback;
			// The view is counted when play is requested, because the listener's onAdEnd does
			// nothing.
			VungleManager.videoWatched();
			long millis = SSActivity.getTimePassedMillis();
			// Example: a second request 4000 ms after the first schedules no new runnable, but it
			// has replaced callback, so the runnable already pending runs the newer callback.
			if (VungleManager.lastViewStamp == 0 || millis - VungleManager.lastViewStamp >= 10000) {
				// Run the callback (or report the watched video) after 10 seconds
				VungleManager.lastViewStamp = millis;
				// A Handler built with no arguments uses the calling thread's Looper, so this must
				// run on a thread that has one.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (VungleManager.callback != null) {
							SSActivity.game.addTask(VungleManager.callback);
							VungleManager.callback = null;
						}
						else {
							SSActivity.game.videoAdWatched();
						}
					}
				}, 10 * 1000);
			}

			// Play video
			F.execute(new AsyncTask<Void, Void, Void>(){
				protected Void doInBackground(Void... foo){
					AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
					globalAdConfig.setSoundEnabled(true);
					globalAdConfig.setOrientation(Orientation.autoRotate);
					globalAdConfig.setIncentivized(false);
					globalAdConfig.setBackButtonImmediatelyEnabled(false);
					VunglePub.getInstance().playAd(globalAdConfig);
					return null;
				}
			});


			shown = true;
		}

		return shown;
	}

	/**
	 * A null or blank appId leaves the SDK uninitialised, so isVideoAvailable stays false; of the
	 * listener events, only onAdUnavailable acts, by telling the game that availability changed.
	 */
	public static void init(String appId) {
		if (appId != null && !appId.trim().equals("")) {
			VunglePub.getInstance().init(SSActivity.instance, appId);
			VungleManager.initComplete = true;
			F.debug("*** Vungle.initComplete");
			VunglePub.getInstance().setEventListeners(new EventListener(){
				@Override
				public void onAdStart() {}
				@Override
				public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {}
				@Override
				public void onAdEnd(boolean wasSuccessfulView) {}
				@Override
				public void onAdUnavailable(String ignored) {
					F.debug("** Vungle video is NOT available");
					SSActivity.game.onVideoAvailabilityChanged();
				}
				@Override
				public void onAdPlayableChanged(boolean isAdPlayable) {}
			});
		}
		else {
			F.debug("*** Vungle.appId empty");
		}

	}

	public static void onActivityPause(){
		VunglePub.getInstance().onPause();
	}

	public static void onActivityResume(){
		VunglePub.getInstance().onResume();
	}
}

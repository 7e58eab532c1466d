/*
 * Defines the reward for watching rewarded videos, capped at a number of rewards per time window.
 * The counter and the window start live in game-state properties. The window length and the cap
 * can be overridden by API properties when the instance is built. Each increase that crosses a
 * level counts one reward and reports the diamond profit. The progress is then reset, so every
 * video is earned from the base value.
 */
package definitions;

import android.view.View;

import com.soldarix.cia2basis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;

import gui.HUD;
import gui.Tutorial;

import java.util.HashMap;

import managers.AdManager;

public class VideoAdReward extends RewardDefinition {

	/**
	 * Static defaults, replaced in the constructor whenever the API provides a parseable value.
	 */
	private static int MAX_REWARDS = 4;
	private static int MAX_HOURS = 2;
	
	private HashMap<Integer, String> names;

	/**
	 * Makes sure the definitions exist, then returns the first VideoAdReward found in the shared
	 * list, or null if there is none.
	 */
	public static VideoAdReward get() {
		createAll();
		VideoAdReward result = null;
		for (RewardDefinition rd : all) {
			if (rd instanceof VideoAdReward) {
				result = (VideoAdReward)rd;
				break;
			}
		}
		return result;
	}

	public VideoAdReward() {
		super("WATCH_VIDEOS2",new long[][] { { 1, 0 } });
		super.reset();
		MAX_HOURS =F.toInt(SSActivity.dcm.getApiProperty("video_rewards_timespan_hours"),MAX_HOURS);
		MAX_REWARDS =F.toInt(SSActivity.dcm.getApiProperty("video_rewards_max"),MAX_REWARDS);
		
		timeCheck();
	}
	
	private static void timeCheck() {
		final long timeNow = F.getYYYYMMDDHHSS();
		final long timeDb = F.toLong(SSActivity.dcm.getGameStateProperty("timeVideoRewardCheck"),0);
		// Opens a new window when there is no stored start or more than MAX_HOURS hours have
		// passed (7200 s for 2). The window starts at the first check after expiry, not on a fixed
		// schedule.
		if((timeDb==0) || F.getSecondsDiff(timeDb,timeNow)>(3600*MAX_HOURS)) {
			F.debug("** reset video reward limit");
			SSActivity.dcm.setGameStateProperty("timeVideoRewardCheck",timeNow);
			SSActivity.dcm.setGameStateProperty("videoRewardsReceived",0);
		}
	}
	
	private static int rewardsRecieved() {
		// Checks the window first so that an expired window reads as zero rewards.
		timeCheck();
		int result = F.toInt(SSActivity.dcm.getGameStateProperty("videoRewardsReceived"), 0);
		return result;
	}

	private static void rewardRecieved() {
		final int received = rewardsRecieved();
		SSActivity.dcm.setGameStateProperty("videoRewardsReceived",received+1);
	}
	
	@Override
	public boolean isShown() {
		return false;
	}

	@Override
	public int getPriority() {
		return 100;
	}

	@Override
	protected String getName(long v) {
		if (names == null)
			names = new HashMap<Integer, String>();
		// The long is truncated to an int key. The plural form is chosen from 0, 1, or 2 for
		// "many", and each key's text is cached once built.
		final int key = Long.valueOf(v).intValue();
		if (names.containsKey(key) == false || names.get(key) == null)
			names.put(
					key,
					Game.plural("reward_"
							+ "WATCH_VIDEOS2".toLowerCase(),
							(key <= 1) ? key : 2, key));
		return (String) names.get(key);
	}

	@Override
	public void setCurrentValue(long value) {
		// The diamond reward is read before the update, and the level is compared before and after
		// it. Only a level change counts as a watched video.
		if (value > getCurrentValue()) {
			int oldLevel = super.getCurrentLevel();
			long diamondReward = getDiamondReward(oldLevel);
			super.setCurrentValue(value);
			if (oldLevel != super.getCurrentLevel()) {
				rewardRecieved();
				GameActivity.trackDiamondsProfitEvent("Video Reward",diamondReward);
				if(HUD.instance!=null) HUD.instance.update();
			}
		}
		// Runs even when the value did not grow, so the stored progress returns to its base after
		// every call.
		super.reset();
	}
	
	@Override
	public long getNextLevelDiamonds() {
		return DIAMONDREWARD;
	}

	@Override
	public long getDiamondReward(int level) {
		return DIAMONDREWARD;
	}

	private static final long VIDEO_AMOUNT_CIA_FUEL = 13;
	/**
	 * A fixed 13 diamonds, the same at every level.
	 */
	private static final long DIAMONDREWARD = VIDEO_AMOUNT_CIA_FUEL;

	@Override
	public boolean isVisibleInRewardsListWindow() {
		return true;
	}

	@Override
	public String getButtonText() {
		// Returning null for both the text and the listener when no video is loaded presumably
		// means no button is shown.
		return (!AdManager.isVideoAvailable()) ? null : GameActivity.instance.getString(R.string.click_to_watch_video);
	}

	@Override
	public View.OnClickListener getButtonListener() {
		return (!AdManager.isVideoAvailable()) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Availability is checked again at click time, because a video may have been
				// consumed since the button was built.
				if(SSActivity.isAdmobRewardedVideoAvailable())
					SSActivity.showAdmobRewardedVideo();
			}
		};
	}
	
	@Override
	public boolean isAvailable() {
		// Requires a finished tutorial, fewer rewards than the cap in the current window, and a
		// loaded rewarded video. The count check also resets an expired window.
		return Tutorial.isFinished() && rewardsRecieved() < MAX_REWARDS && SSActivity.isAdmobRewardedVideoAvailable();
	}
}

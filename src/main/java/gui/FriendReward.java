/*
 * Keeps pending friend rewards as cash and gold game-state properties and shows them through
 * MoneyReceived. addFriendReward adds to the stored totals and re-arms the check. check reads both
 * totals, shows them if either is positive, and then zeroes them.
 */
package gui;

import common.F;

import engine.SSActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class FriendReward {
	
	private static boolean check = true;
	private static int checkAmount = 0;
	
	public static void recheck () {
		check = true;
		checkAmount = 0;
	}
	
	/**
	 * Returns true only when a reward was shown. Once armed, at most two calls read the totals:
	 * checkAmount going from 0 to 1 keeps check true, and going from 1 to 2 sets it false. Calls
	 * made while any window is visible return early and are not counted.
	 */
	public static boolean check () {
		if (WindowManager.isAnyWindowVisible())
			return false;
		
		boolean loop = true;
		if (check) {
			DataCollectionManager dcm = SSActivity.dcm;
			int goldAmount = F.toInt(dcm.getGameStateProperty("friendRewardGold"), 0);
			int cashAmount = F.toInt(dcm.getGameStateProperty("friendRewardCash"), 0);
			checkAmount++;
			check = checkAmount < 2; // the second time, set to false
			if (goldAmount > 0 || cashAmount > 0) {
				MoneyReceived.show(SSActivity.string("reward_new_friends"), cashAmount, goldAmount);
				dcm.setGameStateProperty("friendRewardGold", "0");
				dcm.setGameStateProperty("friendRewardCash", "0");
				return loop;
			}
		}
		
		return false;
	}

	/**
	 * Example: a stored cash value of 100 plus theCash 50 is stored as "150". checkAmount is not
	 * reset here, so if it is already 2, the next check reads once and then disarms again.
	 */
	public static void addFriendReward(int theCash, int theGold) {
		DataCollectionManager dcm = SSActivity.dcm;
		int storedCash = F.toInt(dcm.getGameStateProperty("friendRewardCash"), 0);
		int storedGold = F.toInt(dcm.getGameStateProperty("friendRewardGold"), 0);
		
		dcm.setGameStateProperty("friendRewardCash", String.valueOf(storedCash+theCash));
		dcm.setGameStateProperty("friendRewardGold", String.valueOf(storedGold+theGold));
		check = true;
	}
}

/*
 * Keeps the player's level, XP and XP threshold for the next level in static fields backed by
 * game-state properties, and the getters load them lazily through checkValues when any of them is
 * null. addXP raises the level while XP reaches the threshold. For each new level it saves level
 * and XP, queues the level with LevelUp and then recomputes the threshold. Each level's threshold
 * is stored under its own key and reused once computed.
 */
package managers;

import common.F;

import game.Game;
import game.GameState;

import gui.LevelUp;

public class XpManager {
	/**
	 * Share of the XP above a threshold that is kept after a level-up: an excess of 100 carries 20
	 * forward.
	 */
	private static final float DEMPINGFACTOR_VAN_XP_DIE_JE_MEENEEMT_NAAR_VOLGENDE_LEVEL = 0.20f;
	public static final int MAX = 90;
	private static final String XPLEVEL = "xpLevel";
	private static final String XPNEEDEDPREFIX = "xpNeededForLevel";
	private static final String XPVALUE = "xpValue";
	private static Integer level;
	private static Long xp;
	private static Long xpNeededForNextLevel;
	
	private static int minimumXPlevel = 1;
	
	/**
	 * Indexed by level; multiplies the hourly-profit share that is added to that level's
	 * threshold.
	 */
	private static final float[] FACTOR_MINUTEN_PER_LEVEL = {1f, 1.09f, 1.18f, 1.27f, 1.37f,
			1.48f, 1.60f, 1.73f, 1.87f, 2.02f,
			2.18f, 2.35f, 2.54f, 2.74f, 2.96f,
			3.17f, 3.39f, 3.63f, 3.89f, 4.16f,
			4.45f, 4.76f, 5.09f, 5.45f, 5.83f,
			6.24f, 6.68f, 7.14f, 7.57f, 8.03f,
			8.51f, 9.02f, 9.56f, 10.13f, 10.74f,
			11.39f, 12.07f, 12.79f, 13.56f, 14.37f,
			15.24f, 16.00f, 16.80f, 17.64f, 18.52f,
			19.45f, 20.42f, 21.44f, 22.51f, 23.64f,
			24.82f, 26.06f, 27.36f, 28.73f, 29.88f,
			31.08f, 32.32f, 33.61f, 34.96f, 36.35f,
			37.81f, 39.32f, 40.89f, 42.53f, 44.23f,
			46.00f, 47.84f, 49.28f, 50.75f, 52.28f,
			53.84f, 55.46f, 57.12f, 58.84f, 60.60f,
			62.42f, 64.29f, 66.22f, 68.21f, 70.26f,
			71.66f, 73.09f, 74.56f, 76.05f, 77.57f,
			79.12f, 80.70f, 82.32f, 83.96f, 85.64f};
	
	/**
	 * Indexed by level; the fixed part of the XP needed to finish that level. Level MAX never
	 * reads either table, because checkValues sets its threshold to 0 first.
	 */
	private static final int[] BASE_XP_PER_LEVEL = {
			180, 226, 278, 336, 402,
			474, 555, 643, 739, 844,
			958, 1081, 1214, 1357, 1510,
			1673, 1848, 2034, 2231, 2441,
			2663, 2897, 3144, 3405, 3679,
			3968, 4270, 4587, 4920, 5267,
			5631, 6010, 6406, 6818, 7247,
			7694, 8159, 8641, 9142, 9661,
			10200, 10758, 11336, 11934, 12552,
			13191, 13851, 14532, 15235, 15960,
			16708, 17479, 18272, 19089, 19930,
			20795, 21684, 22598, 23537, 24502,
			25493, 26509, 27552, 28622, 29719,
			30844, 31996, 33177, 34386, 35624,
			36891, 38187, 39514, 40870, 42257,
			43675, 45125, 46605, 48118, 49663,
			51240, 52850, 54494, 56171, 57882,
			59627, 61407, 63221, 65071, 66957};
	
	/**
	 * Raises the current level at once if it is below the new minimum; level must already be
	 * loaded, because it is unboxed here.
	 */
	public static void setMinimumXPlevel( int minlevel ) {
		minimumXPlevel = minlevel;
		if( minimumXPlevel > level.intValue() ) {
			level = minimumXPlevel;
			F.debug("new level: " + level);
			Game.dcm.setGameStateProperty(XPLEVEL, level);
		}
	}
	
	private static void checkValues() {
		checkValues(false);
	}
	
	/**
	 * With recalculate true every field is reloaded from storage, otherwise only null or zero
	 * ones. A new threshold is the current XP plus BASE_XP_PER_LEVEL[level] plus the extra XP, so
	 * carried-over XP does not cut what is still to earn. Example at level 1 with xp 0 and an
	 * hourly profit of 600: 600/60*1*1.09 = 10.9, ceil 11, a fifth below level 15 gives 2,
	 * threshold 0+226+2 = 228.
	 */
	private static void checkValues( boolean recalculate ) {
		if (recalculate || level == null || level == 0) level = F.toInt( Game.dcm.getGameStateProperty(XPLEVEL, null), 1);
		if( minimumXPlevel > level.intValue() ) {
			level = minimumXPlevel;
			F.debug("new level: " + level);
			Game.dcm.setGameStateProperty(XPLEVEL, level);
		}
		if (recalculate || xp == null || xp == 0) xp = F.toLong( Game.dcm.getGameStateProperty(XPVALUE, null), 0);
			if (level == MAX){
				xpNeededForNextLevel = 0l;
			}
			else if (recalculate || xpNeededForNextLevel == null || xpNeededForNextLevel == 0){
				xpNeededForNextLevel = F.toLong( Game.dcm.getGameStateProperty(XPNEEDEDPREFIX + level, null), 0);
				if ( xpNeededForNextLevel == null || xpNeededForNextLevel == 0 ) {
					xpNeededForNextLevel = xp;
					long xpNeeded = BASE_XP_PER_LEVEL[level];
					float factor = FACTOR_MINUTEN_PER_LEVEL[level];
					long extraXp = (long) Math.ceil( (( GameState.getHourlyXPProfit() / 60 )  * level * factor));
					// onder level 15 telt de extra XP van de woningen maar voor een vijfde mee
					if ( xpNeeded == 0 || level >= 15 ) {
						xpNeeded += extraXp;
					}
					else{
						xpNeeded += extraXp / 5;
					}
					xpNeededForNextLevel += xpNeeded;
					F.debug("total xpNeededForNextLevel: " + xpNeededForNextLevel );
					// Stored under the level's own key, so later loads reuse this threshold
					// instead of recomputing it from a changed hourly profit.
					Game.dcm.setGameStateProperty(XPNEEDEDPREFIX + level, xpNeededForNextLevel);
				}
			}
	}
	
	public static int getTotalXpNeededToCompleteThisLevel() {
		return F.toInt( Game.dcm.getGameStateProperty(XPNEEDEDPREFIX + level), 0);
	}
	
	public static int getCurrentLevel() {
		if (xp == null || level == null || xpNeededForNextLevel == null) checkValues();
		return level;
	}
	
	public static long getXP() {
		if (xp == null || level == null || xpNeededForNextLevel == null) checkValues();
		return xp;
	}
	
	public static void substractXP(long amount) {
		if (xp == null || level == null || xpNeededForNextLevel == null) checkValues();
		xp =  xp - amount;
		Game.dcm.setGameStateProperty(XPVALUE, xp);
	}
	
	public static void addXP(long amount) {
		if (xp == null || level == null || xpNeededForNextLevel == null) checkValues();
		if (level == MAX) return;
		xp = xp + amount;
		Game.dcm.setGameStateProperty(XPVALUE, xp);
		while( ( xp >= xpNeededForNextLevel ) && (level < MAX) ) {
			if (level < MAX){
				level++;
				if (level == MAX){
					xp = 0l;
					xpNeededForNextLevel = 0l;
				}
				else{
					// Example: with threshold 228 and xp 328, level 2 starts with floor(100*0.20)
					// = 20 XP.
					if (xp >= xpNeededForNextLevel){
						// roll over any excess xp from this level
						xp = (long)Math.floor( (xp - xpNeededForNextLevel) * DEMPINGFACTOR_VAN_XP_DIE_JE_MEENEEMT_NAAR_VOLGENDE_LEVEL );
					}
				}
				Game.dcm.setGameStateProperty(XPVALUE, xp);
				Game.dcm.setGameStateProperty(XPLEVEL, level);
				LevelUp.add(level);
				// Reloads the just-saved level and XP and loads or computes the new level's
				// threshold; at MAX the threshold becomes 0.
				checkValues( level < MAX );
			}
			else{
				level = MAX;
			}
		}
	}
	
	/**
	 * Percentage of the current level completed
	 * @return Percentage
	 */
	public static int getLevelProgress() {
		int fullProgress = 100;
		if (xp == null || level == null || xpNeededForNextLevel == null) checkValues();
		// The zero check avoids dividing by a zero threshold; xp 114 of 228 gives 50.
		return (level == MAX  || ( xpNeededForNextLevel == 0l ) ) ? fullProgress : ((int) ((xp * 100) / (xpNeededForNextLevel)));
	}
	
	public static String getLevelProgressAsString() {
		return getLevelProgress() + "%";
	}
	
	public static boolean isMaxedOut(){
		checkValues();
		return (level == MAX);
	}
	
	public static long getCashReward(){
		if (xp == null || level == null || xpNeededForNextLevel == null) checkValues();
		// level/5 is integer division before floor: level 23 gives 4, so 20000 + 4*5000 = 40000.
		return (long)(20000d + Math.floor(level / 5) * 5000d);
	}
	
	public static int getGoldReward(){
		return 2;
	}
}

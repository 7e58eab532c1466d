/*
 * Converts between cash and diamonds and prices fuel and speed-ups in diamonds. The exchange rate
 * comes from the current hourly cash profit, with a floor of 800 cash per diamond. It also keeps a
 * persisted count of speed-up purchases and rounds amounts up to tidy steps.
 */
package definitions;

import common.F;

import game.Game;
import game.GameState;

import managers.XpManager;

public class Variables {
	
	public static enum Currency {
		CASH,
		DIAMONDS
	}

	public static final float BASE_ROI_EXPANSION = 1.4f;
	
	public static final float EXTRA_ROI_EXPANSION = 0.21f;
	
	public static float[] UPGRADE_MULTIPLIER = {1.00f,0.90f,1.15f,1.52f,2.01f,2.66f,3.52f,4.66f,6.16f,8.14f};
	
	public static float[] UPGRADE_MULTIPLIER_ACCOMODATIONS = {9.00f,9.00f,10.89f,13.18f,15.95f,19.31f,10.00f,12.10f};
	
	public static long translateCashToDiamonds(long cash) {
		// Rounds up, and any nonzero cash costs at least one diamond. At a rate of 800, 900 cash
		// gives ceil(1.125) = 2 and 100 cash gives 1.
		return (cash != 0) ? (long)Math.max(1, Math.ceil(cash/(double)getDiamondsToCash())) : 0;
	}
	
	public static long translateDiamondsToCash(float diamonds) {
		// The fraction is truncated before converting, so 2.9 diamonds is worth the same as 2.
		return translateDiamondsToCash((long)diamonds);
	}
	
	public static long translateDiamondsToCash(long diamonds) {
		return (diamonds != 0) ? getDiamondsToCash()*diamonds : 0;
	}
	
	public static long getFuelCostDiamonds(long fuelNeeded) {
		// Integer division gives one diamond per 11 fuel, with a minimum of 1. Each level above
		// the first adds 2%, rounded down: 110 fuel at level 6 gives 10 + (5*10*2)/100 = 11.
		final long diamonds = Math.max(1, fuelNeeded/11);
		return diamonds+((XpManager.getCurrentLevel()-1)*diamonds*2/100);
	}
	
	public static long getDiamondsToCash() {
		// One diamond is worth 1/120 of the hourly profit, so a profit of 240000 gives 2000. Below
		// 96000 profit the floor of 800 applies.
		long result = Math.max(800, GameState.getHourlyCashProfit()/120);
		return result;
	}
	
	// The tier cost is scaled by the remaining fraction of the original duration.
	public static long getSpeedUpCostDiamonds(long seconds, long originalSeconds) {
		// The tier comes from the original duration only. A 10-minute job falls in the 8-diamond
		// tier, and with 300 of its 600 seconds left it costs 8*300/600 = 4.
		int diamondsCost = 0;
		if (originalSeconds<=20)
			diamondsCost = 0;
		else if (originalSeconds<=60)
			diamondsCost = 2;
		else if (originalSeconds<=3*60)
			diamondsCost = 4;
		else if (originalSeconds<=6*60)
			diamondsCost = 5;
		else if (originalSeconds<=20*60)
			diamondsCost = 8;
		else if (originalSeconds<=45*60)
			diamondsCost = 20;
		else if (originalSeconds<=1.5*60*60)
			diamondsCost = 30;
		else if (originalSeconds<=4*60*60)
			diamondsCost = 50;
		else if (originalSeconds<=10*60*60)
			diamondsCost = 100;
		else if (originalSeconds<=18*60*60+40*60)
			diamondsCost = 250;
		else if (originalSeconds<=30*60*60)
			diamondsCost = 350;
		else if (originalSeconds<=44*60*60)
			diamondsCost = 400;
		else if (originalSeconds<=60*60*60+40*60)
			diamondsCost = 450;
		else if (originalSeconds<=80*60*60)
			diamondsCost = 475;
		else
			diamondsCost = 500;
		return Math.max(0,diamondsCost*seconds/originalSeconds);
	}
	
	private static final String GAMESTATE_PROPERTY_SPEEDUP_BUILDING = "timesSpeedupBuildingExecuted";
	public static void diamondsSpentOnSpeedup() {
		// A missing or unparsable stored count reads as 0, so the first call stores 1.
		long timesExecuted = F.toLong(Game.dcm.getGameStateProperty(GAMESTATE_PROPERTY_SPEEDUP_BUILDING),0)+1;
		Game.dcm.setGameStateProperty(GAMESTATE_PROPERTY_SPEEDUP_BUILDING, timesExecuted);
	}
	public static long roundNice(long value) {
		// The step is 5 * 10^(digits-3). For 12345, which has 5 digits, the step is 500. For two
		// digits, pow gives 0.1, which casts to 0.
		final long val = (((long)Math.pow(10,String.valueOf(value).length() - 3)))*5;
		// values below three digits give a zero step
		if (val <= 0)
			return value;
		long result = 0;
		// Adds steps until the value is used up, which rounds up to the next multiple of the step:
		// 12345 becomes 12500, and 12500 stays 12500.
		while (value>0) {
			value -= val;
			result += val;
		}
		return result;
	}
}

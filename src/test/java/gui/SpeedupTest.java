/*
 * Checks the diamond speed-up of a running upgrade. One test drives the fuel pump through taps and
 * windows and checks that the charge is taken once. The other pins the price formula to worked
 * values.
 */
package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import definitions.Variables;
import game.GameState;
import game.Airside;
import game.Island;
import objects.FuelPump;
import objects.Taps;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedupTest {
	@Test
	public void tapOnAnUpgradingBuildingSpeedsItUpForDiamondsChargedOnce() throws Exception {
		Taps.play();
		FuelPump pump = Airside.find(FuelPump.class);
		Taps.tapUpgradeBubble(pump);
		Island.click("button");
		// Clicking the window's button starts the upgrade, and the pump reports state 4. After the
		// speed-up it reports 3.
		assertEquals(4, pump.getState());
		Taps.closeWindows();
		Taps.tapClear(pump);
		assertTrue(Speedup.isOpen());
		long cost = pump.getSpeedUpCostDiamonds();
		assertTrue(cost > 0);
		assertTrue(Island.texts().toString(), Island.texts().contains(String.valueOf(cost)));
		long diamonds = GameState.getAmountDiamonds();
		Island.click("button_ok");
		assertFalse(Speedup.isOpen());
		// The balance drops by exactly the cost the window showed, so the charge is taken once,
		// and the level then reads 2.
		assertEquals(diamonds - cost, GameState.getAmountDiamonds());
		assertEquals(3, pump.getState());
		assertEquals(2, pump.getCurrentUpgradeLevel());
	}

	@Test
	public void speedupPriceFollowsTheTierOfTheWholeJobScaledByTheTimeLeft() {
		// Each pair is seconds left and seconds of the whole job. A 20 s job is free and a 21 s
		// job costs 2. Half of a 180 s job costs 2, half of the full job's 4. 1800 s left of 3600
		// costs 15.
		assertEquals(0, Variables.getSpeedUpCostDiamonds(20, 20));
		assertEquals(2, Variables.getSpeedUpCostDiamonds(21, 21));
		assertEquals(8, Variables.getSpeedUpCostDiamonds(15 * 60, 15 * 60));
		assertEquals(15, Variables.getSpeedUpCostDiamonds(1800, 3600));
		assertEquals(4, Variables.getSpeedUpCostDiamonds(180, 180));
		assertEquals(5, Variables.getSpeedUpCostDiamonds(181, 181));
		assertEquals(2, Variables.getSpeedUpCostDiamonds(90, 180));
		assertEquals(500, Variables.getSpeedUpCostDiamonds(100 * 3600, 100 * 3600));
	}
}

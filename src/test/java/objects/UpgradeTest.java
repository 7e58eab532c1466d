/*
 * Upgrades buildings through their upgrade bubble on an island played past the tutorial. The
 * methods run in name order: a, b, c. The terminal's dialog points to the tower upgrade and
 * charges nothing. The fuel pump pays 20,000 at once, enters state 4 and reaches level 2 when its
 * timer ends. The tower first reports level 8 as its requirement, then costs its upgrade price.
 */
package objects;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import game.Game;
import game.GameState;
import game.Airside;
import game.Island;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {

	@Test
	public void a_terminalDialogShowsTheTowerDependencyAndChargesNothing() throws Exception {
		Taps.play();
		Terminal terminal = Airside.find(Terminal.class);
		long cash = GameState.getAmountCash();
		Taps.tapUpgradeBubble(terminal);
		assertTrue(Island.texts().toString(), Island.texts().contains("Upgrade the terminal to level 2 for 75,000 cash?"));
		Island.click("dialog_ok");
		assertTrue(Island.texts().toString(), Island.texts().contains("Upgrade the traffic tower to level 2"));
		// State 3 and level 1 are unchanged, so confirming the dialog only led to the tower
		// message.
		assertEquals(3, terminal.getState());
		assertEquals(1, terminal.getCurrentUpgradeLevel());
		assertEquals(cash, GameState.getAmountCash());
	}

	@Test
	public void b_fuelPumpUpgradesThroughTheWindowChargedOnceAndGainsALevelWhenTheTimerEnds() throws Exception {
		Taps.play();
		final FuelPump pump = Airside.find(FuelPump.class);
		long cash = GameState.getAmountCash();
		Taps.tapUpgradeBubble(pump);
		assertTrue(Island.texts().toString(), Island.texts().contains("Upgrade to level 2"));
		Island.click("button");
		assertEquals(4, pump.getState());
		assertEquals(cash - 20000, GameState.getAmountCash());
		assertEquals(1, pump.getCurrentUpgradeLevel());
		// Speeds the timer one second past its remaining time so that it is sure to run out.
		pump.upgradeTimer.speedUpSeconds(pump.upgradeTimer.getTimeLeftSeconds() + 1);
		Taps.waitFor(() -> pump.getCurrentUpgradeLevel() == 2 && pump.getState() == 3);
	}

	@Test
	public void c_trafficTowerNeedsLevel8ThenUpgradesForItsPrice() throws Exception {
		Taps.play();
		TrafficTower tower = Airside.find(TrafficTower.class);
		long cash = GameState.getAmountCash();
		long cost = tower.getUpgradeCostCash();
		Taps.tapUpgradeBubble(tower);
		Island.click("dialog_ok");
		assertTrue(Island.texts().toString(), Island.texts().contains("Unlocked at level 8"));
		assertEquals(3, tower.getState());
		assertEquals(cash, GameState.getAmountCash());

		Taps.raiseLevelTo(8);
		Taps.tapUpgradeBubble(tower);
		// Cash is read after the bubble tap, so only the confirmation's charge is compared with
		// the cost read at the start.
		cash = GameState.getAmountCash();
		Island.click("dialog_ok");
		assertEquals(4, tower.getState());
		assertEquals(cash - cost, GameState.getAmountCash());
	}
}

/*
 * Checks the window that activates a boost building when it is tapped. Outside the bought land the
 * window only asks the player to buy land. Once the land under the building is bought with
 * diamonds, activating it charges the upgrade cash and starts a timer, and when the timer ends the
 * building is active. The a_ and b_ prefixes, with name-ascending order, run the outside-land case
 * first.
 */
package objects;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import game.GameState;
import game.Island;
import gui.Activate;
import interfaces.Buildable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivateTest {
	/**
	 * Gives the first boost building outside the bought land, or null if there is none.
	 */
	static BoostBuilding outsideBoughtLand() {
		for (Buildable b : GameState.getUnits())
			if (b instanceof BoostBuilding && !((BoostBuilding) b).isWithinBounds()) return (BoostBuilding) b;
		return null;
	}

	/** Buys, through its sign, the land under an inactive boost building next to the island. */
	static BoostBuilding buyLandUnderABoostBuilding() throws Exception {
		Taps.raiseLevelTo(6);
		for (Buildable b : GameState.getUnits()) {
			if (!(b instanceof BoostBuilding)) continue;
			BoostBuilding boost = (BoostBuilding) b;
			// Grid cells map to 8-by-8 expansion blocks, so a building at cell 50,30 lies in block
			// 6,3.
			game.ExpansionBlock block = game.Grid.getBlock(boost.getGridX() / 8, boost.getGridY() / 8);
			// Only inactive buildings whose block exists and still shows its buy sign are tried.
			if (boost.isActive() || block == null || !block.isSignVisible()) continue;
			Taps.closeWindows();
			// Taps the block's centre, 6 px higher, and pays with diamonds if the buy window
			// opened.
			Island.tapScene(block.getLeftCorner().x + game.ExpansionBlock.WIDTH / 2, block.getTopCorner().y + game.ExpansionBlock.HEIGHT / 2 - 6);
			if (gui.BuyLand.isOpen()) Island.click("button_diamonds");
			// A building whose land is still not bought is passed over for the next one, and the
			// method gives null if none works.
			if (boost.isWithinBounds()) return boost;
		}
		return null;
	}

	@Test
	public void b_tapOnAnInactiveBoostBuildingActivatesItForItsCashAndTime() throws Exception {
		Taps.play();
		final BoostBuilding boost = buyLandUnderABoostBuilding();
		Taps.closeWindows();
		Taps.tapClear(boost);
		assertTrue(Activate.isOpen());
		assertTrue(Island.texts().toString(), Island.texts().contains("+" + boost.getBoostPercentage() + "%"));
		long cash = GameState.getAmountCash();
		Island.click("button_ok");
		assertFalse(Activate.isOpen());
		assertEquals(cash - boost.getUpgradeCostCash(), GameState.getAmountCash());
		assertEquals(4, boost.getState());
		// Speeding the timer up one second past the time left ends the upgrade, and the wait then
		// sees the building active in state 3.
		boost.upgradeTimer.speedUpSeconds(boost.upgradeTimer.getTimeLeftSeconds() + 1);
		Taps.waitFor(() -> boost.isActive() && boost.getState() == 3);
	}

	@Test
	public void a_outsideBoughtLandTheWindowOnlyAsksToBuyLand() throws Exception {
		Taps.play();
		BoostBuilding boost = outsideBoughtLand();
		Taps.closeWindows();
		Taps.tapClear(boost);
		assertTrue(Activate.isOpen());
		assertTrue(Island.texts().toString(), Island.texts().contains("Buy the surrounding land first"));
		long cash = GameState.getAmountCash();
		boolean clicked = true;
		try {
			Island.click("button_ok");
		} catch (AssertionError notShown) {
			clicked = false;
		}
		assertFalse("the activate button is shown outside bought land", clicked);
		// Nothing was charged, and the building stays in state 3.
		assertEquals(cash, GameState.getAmountCash());
		assertEquals(3, boost.getState());
	}
}

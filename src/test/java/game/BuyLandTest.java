/*
 * Buys land expansion blocks by tapping their signs. Private members of ExpansionBlock are reached
 * through reflection. The tests run in name order on one shared game. Test a relies on the level
 * still being below 6, b raises it to 6 and buys two blocks, and c and d then see those purchases.
 */
package game;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import common.F;
import definitions.ExpansionDefinition;
import gui.BuyLand;
import managers.XpManager;
import objects.Taps;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuyLandTest {
	/**
	 * Calls the private isWaterExpansion of the given block.
	 */
	static boolean water(ExpansionBlock block) throws Exception {
		java.lang.reflect.Method m = ExpansionBlock.class.getDeclaredMethod("isWaterExpansion");
		m.setAccessible(true);
		return (Boolean) m.invoke(block);
	}

	/** A block whose buy-land sign shows, on land or on water. */
	static ExpansionBlock sign(boolean onWater) throws Exception {
		// Returns the first block of the wanted kind whose sign shows, or null, in which case
		// tapSign throws a NullPointerException.
		for (ExpansionBlock block : Grid.getBlocks())
			if (block.isSignVisible() && water(block) == onWater) return block;
		return null;
	}

	static void tapSign(ExpansionBlock block) throws Exception {
		Taps.closeWindows();
		// Windows are closed first so none takes the tap; the tap lands in the middle of the
		// block, 6 pixels above its centre.
		Island.tapScene(block.getLeftCorner().x + ExpansionBlock.WIDTH / 2, block.getTopCorner().y + ExpansionBlock.HEIGHT / 2 - 6);
	}

	@Test
	public void a_belowLevel6TheSignOnlyTellsTheLevel() throws Exception {
		Taps.play();
		assertTrue(XpManager.getCurrentLevel() < 6);
		tapSign(sign(false));
		assertFalse(BuyLand.isOpen());
		assertTrue(Island.texts().toString(), Island.texts().contains("Unlocked at level 6"));
	}

	@Test
	public void b_tapOnASignBuysTheLandWithDiamondsThenWithCash() throws Exception {
		Taps.play();
		Taps.raiseLevelTo(6);
		int executed = ExpansionDefinition.expansionsExecuted();
		ExpansionBlock block = sign(false);
		// The diamond price is 250 plus 50 for each step of expansionCostOffset in the game state:
		// offset 0 gives 250, offset 2 gives 350.
		assertEquals(250 + 50 * F.toLong(Game.dcm.getGameStateProperty("expansionCostOffset"), 0), block.getCostDiamonds());
		long diamondsPrice = block.getCostDiamonds();
		tapSign(block);
		assertTrue(BuyLand.isOpen());
		long diamonds = GameState.getAmountDiamonds();
		Island.click("button_diamonds");
		assertFalse(BuyLand.isOpen());
		assertEquals(diamonds - diamondsPrice, GameState.getAmountDiamonds());
		assertTrue(block.isUnlocked());
		assertFalse(block.isSignVisible());
		assertEquals(executed + 1, ExpansionDefinition.expansionsExecuted());
		// One bought block raises the diamond price of the next shown sign by 50.
		assertEquals(diamondsPrice + 50, sign(false).getCostDiamonds());

		block = sign(false);
		long cashPrice = block.getCostCash();
		assertTrue(cashPrice > 0);
		tapSign(block);
		long cash = GameState.getAmountCash();
		Island.click("button_cash");
		assertEquals(cash - cashPrice, GameState.getAmountCash());
		assertTrue(block.isUnlocked());
		assertEquals(executed + 2, ExpansionDefinition.expansionsExecuted());
		// Paying with cash leaves the diamond price where the diamond purchase left it.
		assertEquals(diamondsPrice, block.getCostDiamonds());
	}

	@Test
	public void c_waterLandWaitsForTheLevelOfTheFirstWaterObject() throws Exception {
		Taps.play();
		ExpansionBlock block = null;
		for (ExpansionBlock b : Grid.getBlocks())
			if (!b.isUnlocked() && water(b)) block = b;
		assertNotNull(block);
		java.lang.reflect.Field f = ExpansionBlock.class.getDeclaredField("firstLevelWithWaterObject");
		f.setAccessible(true);
		// The field is static, hence get(null).
		int waterLevel = (Integer) f.get(null);
		assertTrue(waterLevel > XpManager.getCurrentLevel());
		assertFalse(block.isAvailableToUnlock());
	}

	@Test
	public void d_theCashPriceRisesUpToTheLastStepOfItsTable() throws Exception {
		Taps.play();
		ExpansionBlock block = sign(false);
		long previous = 0;
		// Walks a 12 by 11 grid row by row, with x = i % 12 and y = i / 12 (i = 13 is (1, 1)),
		// skipping the watched block. It stops once 43 expansions are executed, or after all 132
		// cells.
		for (int i = 0; i < 12 * 11 && ExpansionDefinition.expansionsExecuted() < 43; i++) {
			if (i % 12 == block.getCoordX() && i / 12 == block.getCoordY()) continue;
			new ExpansionDefinition(i % 12, i / 12).execute();
			if (ExpansionDefinition.expansionsExecuted() == 42) previous = block.getCostCash();
		}
		assertTrue(previous > 0);
		// The cash price after the 43rd expansion must be above the price recorded after the 42nd.
		assertTrue(block.getCostCash() + " after " + previous, block.getCostCash() > previous);
	}
}

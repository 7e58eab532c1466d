/*
 * Checks treasure chests that stand on land still for sale. Below level 6 a tap shows the
 * unlocked_at text, and at level 6 it asks for the surrounding land to be bought. open unlocks the
 * block with diamonds, taps the chest and returns the diamond gain once the chest has left
 * GameState's units. Three chests must give 43, then 31, then 10 to 25, and the saved
 * treasureChestsOpened count must be 3.
 */
package objects;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import engine.Tile;
import game.Airside;
import game.ExpansionBlock;
import game.Game;
import game.GameState;
import game.Grid;
import game.Island;
import interfaces.Buildable;
import managers.XpManager;

@RunWith(RobolectricTestRunner.class)
public class TreasureChestTest {
	/** The block that holds the tile of the chest */
	private static ExpansionBlock blockOf(TreasureChest chest) {
		// Compares the chest's grid cell with the tiles of each expansion block and returns null
		// when no block holds it.
		for (ExpansionBlock block : Grid.getBlocks())
			for (Tile tile : block.getTiles())
				if (tile.getCoordX() == chest.getGridX() && tile.getCoordY() == chest.getGridY()) return block;
		return null;
	}

	/** A shown chest on land that is for sale, not yet bought */
	private static TreasureChest chestOnLandForSale() {
		for (Buildable unit : GameState.getUnits())
			if (unit instanceof TreasureChest && ((TreasureChest) unit).isVisible() && blockOf((TreasureChest) unit).isSignVisible())
				return (TreasureChest) unit;
		return null;
	}

	private static Callable<Boolean> shows(final int resId, final Object arg) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Matches the on-screen texts against the resource string, formatted with arg when
				// one is given.
				return Island.texts().contains(arg == null ? Game.string(resId) : Game.string(resId, arg));
			}
		};
	}

	/** Buys the chest's land, taps the chest and returns the diamonds it gave */
	private static long open(final TreasureChest chest) throws Exception {
		assertTrue(blockOf(chest).unlockWithDiamonds());
		Airside.settle();
		long diamonds = GameState.getAmountDiamonds();
		Island.tapOn(chest);
		// The gain is measured right after the tap, before the wait for the chest to leave the
		// units.
		long got = GameState.getAmountDiamonds() - diamonds;
		assertTrue(Island.until(new Callable<Boolean>() {
			public Boolean call() {
				return !GameState.getUnits().contains(chest);
			}
		}, 10000));
		return got;
	}

	@Test
	public void aChestGivesDiamondsFromLevelSixOnceItsLandIsBought() throws Exception {
		Island.start();
		Airside.settle();
		TreasureChest chest = chestOnLandForSale();
		assertNotNull(chest);
		long diamonds = GameState.getAmountDiamonds();
		assertTrue(XpManager.getCurrentLevel() < 6);
		Island.tapOn(chest);
		assertTrue(Island.until(shows(R.string.unlocked_at, 6), 3000));
		assertEquals(diamonds, GameState.getAmountDiamonds());

		while (XpManager.getCurrentLevel() < 6) GameState.addXP(XpManager.getTotalXpNeededToCompleteThisLevel());
		Airside.settle();
		diamonds = GameState.getAmountDiamonds();
		Island.tapOn(chest);
		assertTrue(Island.until(shows(R.string.buy_surrounding_land, null), 3000));
		assertEquals(diamonds, GameState.getAmountDiamonds());

		assertEquals(43, open(chest));
		assertEquals(31, open(chestOnLandForSale()));
		long third = open(chestOnLandForSale());
		assertTrue(third >= 10 && third <= 25);
		assertEquals(3, Long.parseLong(Game.dcm.getGameStateProperty("treasureChestsOpened")));
	}
}

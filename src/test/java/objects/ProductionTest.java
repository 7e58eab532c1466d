/*
 * Checks that production is collected on the running island. warpSeconds pushes an accommodation's
 * or a fuel pump's clock forward, the test waits for the collect icon, and a tap must move exactly
 * the expected cash or fuel into GameState. Amounts are read just before each tap, so the asserts
 * compare gains rather than absolute values.
 */
package objects;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Airside;
import game.GameState;
import game.Island;
import managers.XpManager;

@RunWith(RobolectricTestRunner.class)
public class ProductionTest {
	/**
	 * Builds a condition for Island.until that holds once the unit's icon shows exactly the given
	 * image path.
	 */
	private static Callable<Boolean> showsIcon(final GridObject unit, final String path) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return path.equals(unit.getIcon().getImagePath());
			}
		};
	}

	@Test
	public void collectsCashAndXpFromAnAccommodationOnceItsTimeIsUp() throws Exception {
		Island.start();
		Airside.settle();
		Accomodation motel = Airside.find(Accomodation.class);
		motel.warpSeconds(24 * 3600);
		assertTrue(Island.until(new Callable<Boolean>() {
			public Boolean call() {
				return motel.getIcon().getImagePath().startsWith("images/icon_cash_");
			}
		}, 5000));
		long cash = GameState.getAmountCash();
		// The expected gain is the base profit plus the bonus, read before the tap so the assert
		// can check the exact sum.
		long profit = motel.getCurrentProfitCash() + motel.getCurrentProfitCashBonus();
		long xp = XpManager.getXP();
		int level = XpManager.getCurrentLevel();
		assertTrue(profit > 0);

		Island.tapOn(motel);
		assertEquals(cash + profit, GameState.getAmountCash());
		// The OR also accepts a collection that crosses into a new level, where the XP value alone
		// is not compared.
		assertTrue(XpManager.getXP() > xp || XpManager.getCurrentLevel() > level);
		assertFalse(motel.isProfitCollectable());

		// nothing more until the next period is over
		Island.tapOn(motel);
		assertEquals(cash + profit, GameState.getAmountCash());
	}

	@Test
	public void pumpsFuelOnlyUpToWhatTheSilosHold() throws Exception {
		Island.start();
		Airside.settle();
		FuelPump pump = Airside.find(FuelPump.class);
		int max = FuelSilo.getMaxFuel();
		assertTrue(pump.getCurrentProfit() > 5);
		// Leaves the stock five below the silo limit: with fuel F and limit M it subtracts
		// F-(M-5), so a pump holding more than 5 can add only those 5.
		GameState.substractFuel(GameState.getAmountFuel() - (max - 5));

		pump.warpSeconds(3600);
		assertTrue(Island.until(showsIcon(pump, "images/icon_fuel.png"), 5000));
		Island.tapOn(pump);
		assertEquals(max, GameState.getAmountFuel());

		// a full silo takes nothing: the pump keeps its fuel
		pump.warpSeconds(3600);
		Island.wait(2500);
		assertFalse("images/icon_fuel.png".equals(pump.getIcon().getImagePath()));
		Island.tapOn(pump);
		assertEquals(max, GameState.getAmountFuel());
		// The refused fuel stays in the pump, so its profit is still collectable after the tap.
		assertTrue(pump.isProfitCollectable());
	}
}

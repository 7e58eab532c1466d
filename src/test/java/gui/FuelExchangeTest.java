/*
 * Empties the fuel store and sends the hangar's plane to Berlin so that FuelExchange opens, then
 * checks both outcomes. With one diamond, OK closes it in favour of the currencies shop and spends
 * nothing. With enough diamonds it charges 2 and adds exactly the trip's fuel cost.
 * pickBerlinWithoutFuel settles the airside before each try.
 */
package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Airside;
import game.Game;
import game.GameState;
import game.Island;
import objects.DestinationForPassengers;
import objects.Hangar;
import vehicles.OwnAirplane;

@RunWith(RobolectricTestRunner.class)
public class FuelExchangeTest {
	/** Taps the hangar and picks Berlin (second in the list) with an empty fuel store */
	private static void pickBerlinWithoutFuel(Hangar hangar) throws Exception {
		Airside.settle();
		// Removes the whole balance, so the Berlin trip lacks fuel.
		GameState.substractFuel(GameState.getAmountFuel());
		Island.tapOn(hangar);
		Airside.pick(1);
		Island.wait(300);
		assertTrue(FuelExchange.isOpen());
		assertTrue(hangar.getAirplane().isInHangar());
	}

	@Test
	public void buysTheMissingFuelWithDiamondsOrSendsThePlayerToTheShopWhenTheyAreShort() throws Exception {
		Island.start();
		Hangar hangar = Airside.find(Hangar.class);
		OwnAirplane plane = hangar.getAirplane();
		int fuelCost = new DestinationForPassengers("berlin").getFuelCost(plane);
		long diamonds = GameState.getAmountDiamonds();

		// too few diamonds: the currency shop opens and nothing is spent
		GameState.substractDiamonds(diamonds - 1);
		pickBerlinWithoutFuel(hangar);
		Island.click("exchange_ok");
		Island.wait(500);
		assertFalse(FuelExchange.isOpen());
		assertTrue(ShopMenu.isOpen());
		assertEquals(ShopMenu.Type.CURRENCIES, ShopMenu.getActiveType());
		assertEquals(1, GameState.getAmountDiamonds());
		assertEquals(0, GameState.getAmountFuel());
		GameState.addDiamonds(diamonds - 1);

		pickBerlinWithoutFuel(hangar);
		assertTrue(Island.texts().contains(Game.string(com.soldarix.cia2basis.R.string.you_need_more_fuel)));
		assertTrue(Island.texts().contains(String.valueOf(fuelCost)));
		// the small profit of Berlin costs the minimum of 2 diamonds
		assertEquals("2", ((android.widget.TextView) Island.game.getWindow().getDecorView().findViewById(com.soldarix.cia2basis.R.id.exchange_ok)).getText().toString());
		Island.click("exchange_ok");
		assertFalse(FuelExchange.isOpen());
		assertEquals(diamonds - 2, GameState.getAmountDiamonds());
		assertEquals(fuelCost, GameState.getAmountFuel());

		// Picking Berlin again now succeeds and uses up the bought fuel, leaving 0.
		Airside.pick(1);
		assertEquals("berlin", plane.getDestination().getKey());
		assertEquals(0, GameState.getAmountFuel());
	}
}

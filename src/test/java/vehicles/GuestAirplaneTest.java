/*
 * Plays a guest flight from the traffic tower's offers to take-off. land waits until the tower
 * holds offers and shows its airplane icon, taps it, picks the first offer and waits until the
 * matching GuestAirplane stands inbound on its runway, passing the offer back through a
 * one-element array. A runway tap then pays the offer's cash and takes its fuel cost. With no
 * fuel, the tap opens the fuel exchange instead, and diamonds buy exactly the missing fuel.
 */
package vehicles;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Airside;
import game.GameState;
import game.Island;
import gui.FuelExchange;
import gui.GuestFlightList;
import objects.GuestFlight;
import objects.TrafficTower;

@RunWith(RobolectricTestRunner.class)
public class GuestAirplaneTest {
	/**
	 * Holds only when the plane is in the named state and is also on its runway.
	 */
	private static Callable<Boolean> state(final Airplane plane, final String state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return plane.getStateName().equals(state) && plane.isOnRunway();
			}
		};
	}

	/** Opens the tower's offers, takes the first and waits until its plane stands on the runway */
	private static GuestAirplane land(GuestFlight[] offer) throws Exception {
		final TrafficTower tower = TrafficTower.get();
		assertTrue(Island.until(new Callable<Boolean>() {
			public Boolean call() {
				return tower.getFlights().size() > 0 && "images/icon_airplane.png".equals(tower.getIcon().getImagePath());
			}
		}, 60000));
		Island.tapOn(tower.getIcon());
		assertTrue(GuestFlightList.isOpen());
		offer[0] = tower.getFlights().get(0);
		Airside.pick(0);
		assertFalse(GuestFlightList.isOpen());
		assertFalse(tower.getFlights().contains(offer[0]));
		GuestAirplane plane = null;
		// Keeps the last guest airplane in the list; the next assert ties it to the offer by
		// airplane key.
		for (Airplane airplane : GameState.getAirplanes()) if (airplane instanceof GuestAirplane) plane = (GuestAirplane) airplane;
		assertEquals(offer[0].getAirplaneKey(), plane.getKey());
		assertTrue(Island.until(state(plane, "ON_RUNWAY_IN"), 30000));
		return plane;
	}

	@Test
	public void receivesAGuestFlightFromTheTowerAndSendsItOff() throws Exception {
		Island.start();
		Airside.settle();
		// Tops up fuel by 1000 before landing, so the unload tap has fuel to pay the cost.
		GameState.addFuel(1000, true);
		GuestFlight[] offer = new GuestFlight[1];
		final GuestAirplane plane = land(offer);

		long cash = GameState.getAmountCash();
		long fuel = GameState.getAmountFuel();
		Airside.tapRunway(plane.getRunway());
		assertEquals(cash + offer[0].getProfitCash(), GameState.getAmountCash());
		assertEquals(fuel - offer[0].getFuelCost(), GameState.getAmountFuel());
		assertEquals("LOADING", plane.getStateName());

		assertTrue(Island.until(state(plane, "ON_RUNWAY_OUT"), 20000));
		Airside.tapRunway(plane.getRunway());
		assertEquals("TAKING_OFF", plane.getStateName());
		assertTrue(Island.until(new Callable<Boolean>() {
			public Boolean call() {
				return !GameState.getAirplanes().contains(plane);
			}
		}, 20000));
		// Cash is unchanged from after the unload, so the take-off pays nothing more.
		assertEquals(cash + offer[0].getProfitCash(), GameState.getAmountCash());
	}

	@Test
	public void waitsOnTheRunwayUntilTheMissingFuelIsBought() throws Exception {
		Island.start();
		Airside.settle();
		GuestFlight[] offer = new GuestFlight[1];
		GuestAirplane plane = land(offer);
		// Fuel is emptied only after landing, so the shortage shows at the runway tap.
		GameState.substractFuel(GameState.getAmountFuel());

		long cash = GameState.getAmountCash();
		Airside.tapRunway(plane.getRunway());
		Island.wait(300);
		assertTrue(FuelExchange.isOpen());
		assertEquals(cash, GameState.getAmountCash());
		assertEquals("ON_RUNWAY_IN", plane.getStateName());
		assertTrue(Island.texts().contains(String.valueOf(offer[0].getFuelCost())));

		long diamonds = GameState.getAmountDiamonds();
		Island.click("exchange_ok");
		assertTrue(GameState.getAmountDiamonds() < diamonds);
		// From zero fuel, the exchange bought exactly the fuel cost, which the next tap spends
		// back down to 0.
		assertEquals(offer[0].getFuelCost(), GameState.getAmountFuel());

		Airside.tapRunway(plane.getRunway());
		assertEquals(cash + offer[0].getProfitCash(), GameState.getAmountCash());
		assertEquals(0, GameState.getAmountFuel());
		assertEquals("LOADING", plane.getStateName());
	}
}

/*
 * Flies the hangar's own airplane. Tapping the hangar opens the passenger destination list, and
 * picking the first entry loads the plane, charges fuel and records the destination in
 * DataManager.planes. Runway taps send the plane off, warpSeconds skips the flight time, and a
 * last tap at the inbound runway pays cash and XP, counts the destination and parks the plane in
 * the hangar. The second test sets the hangar to level 3, whose plane needs a type 2 runway, and
 * expects nothing spent and a message instead.
 */
package vehicles;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Airside;
import game.Game;
import game.GameState;
import game.Island;
import gui.DestinationListForPassengers;
import managers.DataManager;
import managers.XpManager;
import objects.DestinationForPassengers;
import objects.Hangar;
import objects.Runway;

@RunWith(RobolectricTestRunner.class)
public class OwnAirplaneTest {
	private static Callable<Boolean> state(final Airplane plane, final String state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The runway is checked only for states named ON_RUNWAY..., so the same condition
				// also serves IN_AIR.
				return plane.getStateName().equals(state) && (!state.startsWith("ON_RUNWAY") || plane.isOnRunway());
			}
		};
	}

	@Test
	public void fliesPassengersFromTheHangarToADestinationAndBack() throws Exception {
		Island.start();
		Airside.settle();
		Hangar hangar = Airside.find(Hangar.class);
		OwnAirplane plane = hangar.getAirplane();
		assertTrue(plane.isInHangar());
		assertEquals(1, GameState.countOwnAirplanes());
		long fuel = GameState.getAmountFuel();

		Island.tapOn(hangar);
		assertTrue(DestinationListForPassengers.isOpen());
		Airside.pick(0);
		DestinationForPassengers destination = (DestinationForPassengers) plane.getDestination();
		assertEquals("amsterdam", destination.getKey());
		assertFalse(DestinationListForPassengers.isOpen());
		assertEquals(fuel - destination.getFuelCost(plane), GameState.getAmountFuel());
		assertEquals("LOADING", plane.getStateName());
		assertEquals("amsterdam", DataManager.planes.getRecordById(String.valueOf(plane.getId())).getValue("destination"));
		Runway runway = plane.getRunway();
		assertTrue(runway.getLevel() >= plane.getMinimumRunwayLevel());

		assertTrue(Island.until(state(plane, "ON_RUNWAY_OUT"), 20000));
		Airside.tapRunway(runway);
		assertEquals("TAKING_OFF", plane.getStateName());
		assertTrue(Island.until(state(plane, "IN_AIR"), 20000));
		assertTrue(runway.isEmpty());

		// the flight time passes
		plane.warpSeconds(destination.getFlightTimeSeconds());
		assertTrue(Island.until(state(plane, "ON_RUNWAY_IN"), 30000));
		long cash = GameState.getAmountCash();
		// Profit, XP, level and the completed count are read before the tap, so the asserts
		// compare exact gains.
		long profit = destination.getProfitCash(plane) + destination.getProfitCashBonus(plane);
		long xp = XpManager.getXP();
		int level = XpManager.getCurrentLevel();
		int completed = destination.getAmountCompleted();
		Airside.tapRunway(plane.getRunway());
		assertEquals(cash + profit, GameState.getAmountCash());
		assertTrue(XpManager.getXP() > xp || XpManager.getCurrentLevel() > level);
		assertEquals(completed + 1, destination.getAmountCompleted());
		assertTrue(plane.isInHangar());
		assertNull(plane.getDestination());
		assertFalse(plane.isVisible());
		// After landing, the saved destination is the text "null", not a missing value.
		assertEquals("null", DataManager.planes.getRecordById(String.valueOf(plane.getId())).getValue("destination"));
	}

	@Test
	public void staysInTheHangarWithoutAFreeRunwayOfThePlanesLevel() throws Exception {
		Island.start();
		Airside.settle();
		Hangar hangar = Airside.find(Hangar.class);
		int level = hangar.getCurrentUpgradeLevel();
		// a level-3 hangar holds a plane that needs a runway of type 2; the island has type 1
		hangar.setCurrentUpgradeLevel(3);
		// The finally restores the hangar level even when an assert fails.
		try {
			OwnAirplane plane = hangar.getAirplane();
			assertEquals(2, plane.getMinimumRunwayLevel());
			long fuel = GameState.getAmountFuel();
			Island.tapOn(hangar);
			Airside.pick(0);
			assertTrue(plane.isInHangar());
			assertNull(plane.getDestination());
			assertEquals(fuel, GameState.getAmountFuel());
			// Waits 300 ms before the on-screen texts are searched for the message.
			Island.wait(300);
			assertTrue(Island.texts().contains(Game.string(com.soldarix.cia2basis.R.string.no_runway_of_type_n_or_higher_available, 2)));
		} finally {
			hangar.setCurrentUpgradeLevel(level);
		}
	}
}

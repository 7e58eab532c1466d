/*
 * Checks medals for passenger destinations. Each destination stores its completed flights as
 * <name>_completed and its medals as <name>_medals in the game state, and the overall count is
 * kept in totalMedals.
 */
package objects;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.F;
import game.Game;
import game.Island;

@RunWith(RobolectricTestRunner.class)
public class DestinationForPassengersTest {
	/**
	 * A missing total reads as 0.
	 */
	private static int totalMedals() {
		return F.toInt(Game.dcm.getGameStateProperty("totalMedals"), 0);
	}

	@Test
	public void aMedalComesAtFiveTenTwentyThirtyFiveAndFiftyFlights() throws Exception {
		Island.start();
		DestinationForPassengers berlin = new DestinationForPassengers("berlin");
		// Starting from 3 flights, one completion makes 4, which is four of the 5 needed, or 80 %.
		Game.dcm.setGameStateProperty("berlin_completed", 3);
		int total = totalMedals();

		berlin.completed();
		assertEquals(0, berlin.getMedals());
		assertEquals("4/5", berlin.getProgressUntilNextMedalAsString());
		assertEquals(80, berlin.getProgressUntilNextMedalAsPercentage());

		berlin.completed();
		assertEquals(1, berlin.getMedals());
		assertEquals(total + 1, totalMedals());
		// After the first medal, progress is the same total counted towards the next threshold,
		// 10.
		assertEquals("5/10", berlin.getProgressUntilNextMedalAsString());

		berlin.completed();
		assertEquals(1, berlin.getMedals());
		assertEquals(total + 1, totalMedals());

		// With 49 flights and 4 medals, the fiftieth flight gives the last medal, and progress
		// stays full at 50/50.
		Game.dcm.setGameStateProperty("berlin_completed", 49);
		Game.dcm.setGameStateProperty("berlin_medals", 4);
		berlin.completed();
		assertEquals(5, berlin.getMedals());
		assertTrue(berlin.hasAllMedals());
		assertEquals("50/50", berlin.getProgressUntilNextMedalAsString());
		assertEquals(100, berlin.getProgressUntilNextMedalAsPercentage());
	}

	@Test
	public void checkMedalsCountsTheMedalsOfEveryDestinationFromItsFlights() throws Exception {
		Island.start();
		for (String key : DestinationForPassengers.getListOfNames()) Game.dcm.setGameStateProperty(key + "_completed", 0);
		Game.dcm.setGameStateProperty("rome_completed", 20);
		Game.dcm.setGameStateProperty("athens_completed", 9);
		Game.dcm.setGameStateProperty("rome_medals", 0);

		// Rome's 20 flights pass 5, 10 and 20 for 3 medals, and Athens' 9 pass only 5. Every other
		// destination has 0, so the total is 4.
		DestinationForPassengers.checkMedals();
		assertEquals(3, new DestinationForPassengers("rome").getMedals());
		assertEquals(1, new DestinationForPassengers("athens").getMedals());
		assertEquals(4, totalMedals());
	}
}

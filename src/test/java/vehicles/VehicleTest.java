/*
 * Waits up to two minutes for a new car_1 vehicle to show its diamond balloon. It then taps the
 * balloon and expects 1 or 2 diamonds and a hidden balloon, and no further diamonds from a tap on
 * the car itself.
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

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
	@Test
	public void tappingTheDiamondBalloonOfACarGivesOneOrTwoDiamonds() throws Exception {
		Island.start();
		Airside.settle();
		final Vehicle car = new Vehicle("car_1");
		// the first balloon comes after half a minute to a minute
		assertTrue(Island.until(new Callable<Boolean>() {
			public Boolean call() {
				return car.getIcon().isVisible() && car.isVisible();
			}
		}, 120000));
		Airside.settle();
		long diamonds = GameState.getAmountDiamonds();
		// a tap in the balloon's middle
		Island.tapOn(car.getIcon());
		long got = GameState.getAmountDiamonds() - diamonds;
		// The gain is passed as the message, so a failure shows the amount.
		assertTrue(String.valueOf(got), got >= 1 && got <= 2);
		assertFalse(car.getIcon().isVisible());

		Island.tapOn(car);
		assertEquals(diamonds + got, GameState.getAmountDiamonds());
	}
}

/*
 * Builds a house from the city shop and waits for it to reach state 3. In destroy mode it then
 * marks that house and a road, both by tapping them, and confirms with ok. The road must be gone
 * at once with one fewer object row, while the house goes to state 5 and leaves only when its row
 * is deleted, all without changing cash.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Tile;
import objects.Road;
import objects.StaticUnit;
import interfaces.Buildable;

/** Destroy mode marks what is tapped; ok pulls roads down at once, buildings after their timer. */
@RunWith(RobolectricTestRunner.class)
public class DemolishTest {

	@Test
	public void markedRoadGoesAtOnceAndTheHouseAfterItsTimer() throws Exception {
		Chores.startPastTutorial();
		Chores.shop("option3", "House 1");
		Island.click("button_ok");
		final StaticUnit house = (StaticUnit) GameState.getDraggingObject();
		Chores.hud("button_ok");
		assertTrue(Chores.until(() -> house.getState() == 3));

		Road road = null;
		// Keeps the last road in the unit list; with no road, the next line throws a
		// NullPointerException.
		for (Buildable b : GameState.getUnits()) if (b instanceof Road) road = (Road) b;
		Tile roadTile = Game.grid.getTile(road.getGridX(), road.getGridY());
		long cash = GameState.getAmountCash();
		int rows = Game.dcm.getObjectCount();

		Chores.closeWindows();
		Island.click("button_destroy");
		Island.tapOn((objects.SpriteHolder) house);
		Island.tapScene(roadTile.getCenterPixelX(), roadTile.getCenterPixelY());
		assertTrue(house.isMarkedForDemolishing());
		assertTrue(road.isMarkedForDemolishing());
		Chores.hud("button_ok");
		Island.wait(300);

		assertNull(roadTile.getObject());
		assertEquals(5, house.getState());
		// One fewer row right away, for the road; the house row is still there until its timer
		// ends.
		assertEquals(rows - 1, Game.dcm.getObjectCount());
		assertTrue(Chores.until(() -> !Game.dcm.objectWithIdExists(house.getId())));
		assertFalse(GameState.getUnits().contains(house));
		assertEquals(cash, GameState.getAmountCash());
	}
}

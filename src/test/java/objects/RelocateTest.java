/*
 * Moves the house5 building on an island past the tutorial. A tap focuses it, its relocate bubble
 * switches to dragging mode, and the scene is dragged to the first valid tile 3 to 19 columns to
 * the right, rotated and confirmed. The asserts then check both tiles, the row saved through
 * Game.dcm (new gridX, mirrored "1", state "3") and that no cash was spent.
 */
package objects;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.SSActivity;
import engine.Tile;
import game.Chores;
import game.Game;
import game.GameState;
import game.Island;
import interfaces.Buildable;

/** A building moved through its relocate bubble and mirrored, then placed with ok. */
@RunWith(RobolectricTestRunner.class)
public class RelocateTest {

	@Test
	public void aHouseMovedAndMirroredIsSavedAtItsNewPlace() throws Exception {
		Chores.startPastTutorial();
		GridObject house = null;
		for (Buildable b : GameState.getUnits()) if ("house5".equals(((StaticUnit) b).getKey())) house = (GridObject) b;
		long cash = GameState.getAmountCash();
		Island.tapOn(house);
		assertSame(house, Game.focused);
		Island.tapOn(house.optionRelocate);
		assertEquals(SSActivity.Mode.DRAGGING, SSActivity.instance.getMode());

		Tile from = Game.grid.getTile(house.getGridX(), house.getGridY()), to = null;
		// Stops at the first valid column; to stays null if no column up to 19 tiles away is
		// valid, and the drag on the next lines then throws.
		for (int d = 3; d < 20 && to == null; d++) {
			if (house.isValidLocation(house.getGridX() + d, house.getGridY())) to = Game.grid.getTile(house.getGridX() + d, house.getGridY());
		}
		Chores.dragScene(from.getCenterPixelX(), from.getCenterPixelY(), to.getCenterPixelX(), to.getCenterPixelY());
		Island.click("button_rotate");
		Chores.hud("button_ok");

		assertSame(house, to.getObject());
		assertNull(from.getObject());
		HashMap<String, String> row = Game.dcm.getObjectProperties(house.getId());
		assertEquals(String.valueOf(to.getCoordX()), row.get("gridX"));
		assertEquals("1", row.get("mirrored"));
		assertEquals("3", row.get("state"));
		assertEquals(cash, GameState.getAmountCash());
	}
}

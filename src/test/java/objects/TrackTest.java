/*
 * Lays roads in road mode and checks that ok keeps them while cancel removes those laid in the
 * open session. The test counts road rows in Game.dcm before and after, taps the centres of tiles
 * from freeTiles, and expects cash unchanged after three kept roads.
 */
package objects;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Tile;
import game.Chores;
import game.Game;
import game.Island;

/** Roads laid by touching free tiles in road mode; ok keeps them, cancel takes them away. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	/**
	 * Scans rows 30 to 59, each from column 30 to 59, and returns up to n tiles that exist, hold
	 * no object and lie within bounds; fewer come back if the area lacks free tiles.
	 */
	private static ArrayList<Tile> freeTiles(int n) {
		ArrayList<Tile> out = new ArrayList<Tile>();
		for (int y = 30; y < 60 && out.size() < n; y++) {
			for (int x = 30; x < 60 && out.size() < n; x++) {
				Tile t = Game.grid.getTile(x, y);
				if (t != null && t.getObject() == null && Game.grid.isWithinBounds(x, y)) out.add(t);
			}
		}
		return out;
	}

	@Test
	public void okKeepsTheRoadsLaidAndCancelDemolishesThem() throws Exception {
		Chores.startPastTutorial();
		long cash = game.GameState.getAmountCash();
		int roads = Game.dcm.objectCount("road");
		Island.click("button_build_roads");
		ArrayList<Tile> kept = freeTiles(3);
		for (Tile t : kept) Island.tapScene(t.getCenterPixelX(), t.getCenterPixelY());
		Chores.hud("button_ok");
		assertEquals(roads + 3, Game.dcm.objectCount("road"));
		for (Tile t : kept) assertTrue(t.getObject() instanceof Road);
		assertEquals(cash, game.GameState.getAmountCash());

		Chores.closeWindows();
		Island.click("button_build_roads");
		// The three kept roads now occupy their tiles, so this scan skips them and returns the
		// next two free ones.
		ArrayList<Tile> dropped = freeTiles(2);
		for (Tile t : dropped) Island.tapScene(t.getCenterPixelX(), t.getCenterPixelY());
		assertEquals(roads + 5, Game.dcm.objectCount("road"));
		Chores.hud("button_cancel");
		assertEquals(roads + 3, Game.dcm.objectCount("road"));
		for (Tile t : dropped) assertNull(t.getObject());
	}
}

package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Game;
import game.Island;
import managers.DataManager;

/**
 * "New game" in the settings empties the saved game after a confirmation and ends the app; the
 * next start lays out a fresh island.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	@Test
	public void newGameEmptiesTheSaveAfterConfirming() throws Exception {
		Island.start();
		SettingsTest.openSettings();
		Island.click("button_newgame");
		assertTrue(Island.texts().contains(engine.SSActivity.string("option_start_new_game_confirm")));
		assertTrue(Game.dcm.getObjectCount() > 0);

		Island.click("dialog_ok");

		assertEquals(0, Game.dcm.getObjectCount());
		assertEquals(0, DataManager.planes.getAllRecords().size());
		assertNull(Game.dcm.getGameStateProperty("xp"));
		assertFalse(Game.hasFocus());
	}
}

/*
 * Starts the game and checks that the loading screen is gone, that the island holds more than ten
 * units, and that the HUD texts show the current cash, diamonds and XP level.
 */
package game;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.F;
import engine.SSActivity;
import managers.XpManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsIntoTheIslandWithTheHud() throws Exception {
		Island.start();
		Island.wait(1500);
		assertFalse(SSActivity.isLoadingscreenVisible());
		assertTrue(GameState.getUnits().size() > 10);
		List<String> texts = Island.texts();
		// The list of texts goes into the failure message, so a miss shows what was on screen.
		assertTrue(texts.toString(), texts.contains(F.numberFormat(GameState.getAmountCash(), false)));
		assertTrue(texts.toString(), texts.contains(F.numberFormat(GameState.getAmountDiamonds(), true)));
		assertTrue(texts.toString(), texts.contains(String.valueOf(XpManager.getCurrentLevel())));
	}
}

/*
 * Adds XP through SSActivity.game and checks the level, the carried-over XP, the saved xpLevel,
 * and the level-up window's texts and rewards. awaitLevelUp polls for up to 10 s and hides any
 * other focused window on each poll. close checks that a click in the first 1.5 s leaves the
 * window open and that a later one closes it. unlockNames lists the names of keys whose
 * unlockLevel is the given level and which are a destination or an existing object.
 */
package gui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import common.F;
import definitions.ObjectDefinition;
import engine.SSActivity;
import game.Game;
import game.GameState;
import game.Island;
import managers.ObjectManager;
import managers.WindowManager;
import managers.XpManager;

/** XP fills the level; the level-up window pays cash (diamonds when nothing unlocks) and shows the unlocks. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {
	private static void until(BooleanSupplier condition, int millis) throws Exception {
		assertTrue(Island.until(condition::getAsBoolean, millis));
	}

	/** Waits for the level-up window, closing other pop-ups as a player would. */
	private static void awaitLevelUp() throws Exception {
		until(() -> {
			Window w = WindowManager.getFocusedWindow();
			if (w != null && !(w instanceof LevelUp)) w.hide();
			return LevelUp.isOpen();
		}, 10000);
	}

	private static void close() throws InterruptedException {
		Island.click("close_message");
		assertTrue(LevelUp.isOpen()); // taps in the first 1.5 s do not count
		Island.wait(1500);
		Island.click("close_message");
		assertFalse(LevelUp.isOpen());
	}

	private static List<String> unlockNames(int level) {
		List<String> names = new ArrayList<String>();
		for (String key : ObjectDefinition.getKeysWithPropertyName("unlockLevel")) {
			if (F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) == level && (ObjectManager.isDestination(key) || ObjectManager.exists(key))) names.add(ObjectDefinition.getProperty(key, "name"));
		}
		return names;
	}

	@Test
	public void reachingALevelPaysCashAndShowsUnlocks() throws Exception {
		Island.start();
		Island.wait(1000);
		int level = XpManager.getCurrentLevel();
		long cash = GameState.getAmountCash(), diamonds = GameState.getAmountDiamonds();

		// 1000 XP over the threshold: next level, a fifth of the surplus carried over
		long needed = XpManager.getTotalXpNeededToCompleteThisLevel() - XpManager.getXP();
		SSActivity.game.addXP(needed + 1000);
		assertEquals(level + 1, XpManager.getCurrentLevel());
		assertEquals(200, XpManager.getXP());
		// The new level is also saved, as a string, in the xpLevel game-state property.
		assertEquals(String.valueOf(level + 1), Game.dcm.getGameStateProperty("xpLevel"));

		awaitLevelUp();
		List<String> texts = Island.texts();
		assertTrue(texts.contains(Game.string(R.string.you_have_reached_level, level + 1)));
		assertTrue(texts.contains(Game.string(R.string.you_have_received, F.numberFormat(50000, false) + " " + Game.string(R.string.cash))));
		List<String> unlocks = unlockNames(level + 1);
		// The test needs at least one unlock at the next level to check that its name is listed;
		// only the first name is looked for.
		assertFalse(unlocks.isEmpty());
		assertTrue(texts.contains(unlocks.get(0)));
		assertEquals(cash + 50000, GameState.getAmountCash());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		close();
		// After closing, the test waits up to 3 s for the new level number to appear among the
		// visible texts.
		until(() -> Island.texts().contains(String.valueOf(level + 1)), 3000);
	}

	@Test
	public void aLevelWithoutUnlocksAlsoPaysDiamonds() throws Exception {
		Island.start();
		Island.wait(1000);
		// Level 23 must have no unlocks for the diamonds reward to apply, so this is checked
		// first.
		assertTrue(unlockNames(23).isEmpty());
		XpManager.setMinimumXPlevel(22);
		long cash = GameState.getAmountCash(), diamonds = GameState.getAmountDiamonds();
		while (XpManager.getCurrentLevel() < 23) SSActivity.game.addXP(100);
		// The loop adds XP in steps of 100; this checks that it stopped at level 23 and not
		// beyond.
		assertEquals(23, XpManager.getCurrentLevel());
		awaitLevelUp();
		assertTrue(Island.texts().contains(F.numberFormat(50, false) + " " + Game.string(R.string.diamonds) + "!"));
		// Both rewards land: the same 50000 cash and, with nothing unlocked, 50 diamonds.
		assertEquals(cash + 50000, GameState.getAmountCash());
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		close();

		// exactly the XP the level needs: next level, nothing carried over
		SSActivity.game.addXP(XpManager.getTotalXpNeededToCompleteThisLevel() - XpManager.getXP());
		assertEquals(24, XpManager.getCurrentLevel());
		assertEquals(0, XpManager.getXP());
	}
}

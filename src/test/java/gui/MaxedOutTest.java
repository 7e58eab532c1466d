/*
 * Drives the game to its top level and checks what happens there: XP added afterwards is
 * discarded, level progress reads as full, and the level-up window is followed by the maxed-out
 * message. The message's showing is recorded in the game state, and it does not come back within
 * five seconds of being closed.
 */
package gui;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import engine.SSActivity;
import game.Game;
import game.Island;
import managers.WindowManager;
import managers.XpManager;

/** The last level maxes the player out: XP stops, the maxed-out message shows once. */
@RunWith(RobolectricTestRunner.class)
public class MaxedOutTest {
	/**
	 * Fails the test unless the condition holds within millis; the method reference hands the
	 * supplier's check to Island.until.
	 */
	private static void until(BooleanSupplier condition, int millis) throws Exception {
		assertTrue(Island.until(condition::getAsBoolean, millis));
	}

	@Test
	public void theLastLevelStopsXpAndShowsTheMaxedOutMessage() throws Exception {
		Island.start();
		Island.wait(1000);
		// Starting one level below the top keeps the loop short: it adds 1000 XP at a time until
		// the current level reaches MAX.
		XpManager.setMinimumXPlevel(XpManager.MAX - 1);
		while (XpManager.getCurrentLevel() < XpManager.MAX) SSActivity.game.addXP(1000);
		assertTrue(XpManager.isMaxedOut());
		assertEquals(0, XpManager.getXP());
		SSActivity.game.addXP(1000);
		assertEquals(0, XpManager.getXP());
		assertEquals(100, XpManager.getLevelProgress());

		// the level-up window first, then the maxed-out message
		until(() -> {
			Window w = WindowManager.getFocusedWindow();
			// Any other focused window is hidden so the queue can move on; a LevelUp or MaxedOut
			// window is left in place.
			if (w != null && !(w instanceof LevelUp) && !(w instanceof MaxedOut)) w.hide();
			return LevelUp.isOpen();
		}, 10000);
		assertTrue(Island.texts().contains(Game.string(R.string.you_have_reached_level, XpManager.MAX)));
		Island.wait(1600);
		Island.click("close_message");
		until(() -> {
			Window w = WindowManager.getFocusedWindow();
			if (w != null && !(w instanceof MaxedOut)) w.hide();
			return MaxedOut.isOpen();
		}, 10000);
		assertTrue(Island.texts().contains(Game.string(R.string.maxed_out_description_premium, Game.string(R.string.GAME_TITLE), "vip@studio.example")));
		assertNotNull(Game.dcm.getGameStateProperty("lastMaxedOutMessageShown"));
		Island.click("close");
		assertFalse(MaxedOut.isOpen());
		// The five-second wait checks that the window queue does not bring the message back after
		// it was closed.
		Island.wait(5000);
		assertFalse(MaxedOut.isOpen());
	}
}

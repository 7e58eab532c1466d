/*
 * Runs the live game against StandInServer and checks its traffic both ways. Settings put on the
 * server show up in the local data, and island changes reach a user's save on the server. The
 * tests reach the server's static maps under a lock on its class. They poll, because the game's
 * own timers do the sending.
 */
package managers;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Chores;
import game.Game;
import game.GameState;
import game.Island;
import interfaces.Buildable;
import objects.Road;
import objects.StaticUnit;
import server.StandInServer;

/**
 * The running game keeps the stand-in server up to date: it saves a changed island (every 10 s)
 * and takes the server's settings into apidata (every 30 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
	@Before
	public void start() throws Exception {
		Island.start();
	}

	/**
	 * Any road will do, so this takes the first unit that is one and fails the test if the island
	 * has none.
	 */
	private static Road aRoad() {
		for (Buildable unit : GameState.getUnits())
			if (unit instanceof Road) return (Road) unit;
		throw new AssertionError("no road");
	}

	/**
	 * Gives the first user whose save holds an island, or null before any save has arrived.
	 */
	private static Map<String, String> savedIsland() {
		synchronized (StandInServer.class) {
			for (StandInServer.User user : StandInServer.users.values())
				if (user.save.containsKey("island")) return user.save;
		}
		return null;
	}

	/** Saves made before the server handed out the user's key each went to a user of their own. */
	private static boolean anIslandSavedWith(String text) {
		// A user without an island save counts as empty text, so it never matches.
		synchronized (StandInServer.class) {
			for (StandInServer.User user : StandInServer.users.values())
				if (user.save.getOrDefault("island", "").contains(text)) return true;
		}
		return false;
	}

	/**
	 * The result of Island.until is not checked here; each caller asserts the condition itself
	 * afterwards.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
		Island.until(condition, seconds * 1000);
	}

	@Test
	public void serverSettingsLandInApidata() throws Exception {
		synchronized (StandInServer.class) {
			StandInServer.apiProperties.put("costpercentage", "80");
			StandInServer.apiProperties.put("property.terminal.constructionCash", "40000");
		}
		ApiManager.forceNextApiCallToServer();

		waitFor(() -> "80".equals(Game.dcm.getApiProperty("costpercentage")), 45);
		assertEquals("80", Game.dcm.getApiProperty("costpercentage"));
		// The server key property.terminal.constructionCash overrides the terminal's file value,
		// so it reads back as the terminal's object property.
		assertEquals("40000", Game.dcm.getObjectProperty("terminal", "constructionCash"));
		assertNotNull(Game.dcm.getGameStateProperty("userKey"));
	}

	@Test
	public void aChangedIslandIsSavedOnceTheServerAnswers() throws Exception {
		StandInServer.stop();
		XpManager.addXP(10); // earned since the last save
		Road road = aRoad();
		// This is the road's position as it appears in the island text, and the saved island must
		// no longer contain it.
		String gone = "{x:" + road.getX() + ",y:" + road.getY() + ",";
		road.demolish();
		assertTrue(GameState.islandChangedSinceLastSave());

		// unreachable: the change waits for the next try
		Island.wait(12000);
		// 12 s is longer than one save interval, so a save came due while the server was down, and
		// the change flag survived it.
		assertTrue(GameState.islandChangedSinceLastSave());

		// The server is restarted on port 8765, and the next save round both stores the island and
		// clears the change flag.
		StandInServer.start(8765);
		waitFor(() -> savedIsland() != null && !GameState.islandChangedSinceLastSave(), 20);
		Map<String, String> save = savedIsland();
		assertNotNull(save);
		assertTrue(save.get("island").contains("road"));
		assertFalse(save.get("island").contains(gone));
		// Level and XP are saved with the island as decimal strings.
		assertEquals(String.valueOf(XpManager.getCurrentLevel()), save.get("level"));
		assertEquals(String.valueOf(XpManager.getXP()), save.get("xp"));
		assertFalse(GameState.islandChangedSinceLastSave());
	}

	@Test
	public void aHouseBoughtInTheShopIsSavedByTheNextSaveTask() throws Exception {
		Chores.startPastTutorial();
		Chores.shop("option3", "House 1");
		Island.click("button_ok");
		StaticUnit house = (StaticUnit) GameState.getDraggingObject();
		// Confirming the drag places the house. Its position text must then appear in some user's
		// saved island within 12 s, just over one save interval.
		Chores.hud("button_ok");
		String saved = "{x:" + house.getX() + ",y:" + house.getY() + ",";
		waitFor(() -> anIslandSavedWith(saved), 12);
		assertTrue(anIslandSavedWith(saved));
	}
}

/*
 * Writes a save through a DataManager as an earlier run would, then starts the game and checks
 * that the saved hangar and plane come back with their fields and linked to each other. The save
 * has to be written before Island.start, because the start is what reads it back.
 */
package game;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.Database;
import interfaces.Buildable;
import managers.DataManager;
import objects.Hangar;
import objects.StaticUnit;
import vehicles.OwnAirplane;

/**
 * A game saved by an earlier run (its first-run island, a hangar built later and the plane in
 * it) comes back when the game starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
	@Test
	public void objectsAndPlanesOfAnEarlierRunComeBack() throws Exception {
		Database.setContext(RuntimeEnvironment.getApplication());
		DataManager earlier = new DataManager();
		earlier.init(RuntimeEnvironment.getApplication());
		earlier.setGameStateProperty("xp", 0);
		HashMap<String, String> hangar = new HashMap<String, String>();
		hangar.put("key", "hangar");
		// The state "3" stored here is expected back as StaticUnit.STATE_ACTIVE.
		hangar.put("state", "3");
		// Saved level 1 is expected back as upgrade level 2 by the assertion below.
		hangar.put("currentLevel", "1");
		hangar.put("mirrored", "1");
		hangar.put("gridX", "38");
		hangar.put("gridY", "22");
		earlier.saveObject("100", hangar);
		HashMap<String, String> plane = new HashMap<String, String>();
		plane.put("key", "plane2");
		// The plane names its hangar by the id "100" that the hangar row was saved under.
		plane.put("hangarId", "100");
		earlier.saveAirplane(7, plane);

		Island.start();

		Hangar restored = null;
		int terminals = 0;
		for (Buildable unit : GameState.getUnits()) {
			if (Integer.valueOf(100).equals(unit.getId())) restored = (Hangar) unit;
			if ("terminal".equals(unit.getKey())) terminals++;
		}
		// Exactly one terminal shows that the first-run island was not built a second time on top
		// of the restored save.
		assertEquals(1, terminals);
		assertNotNull(restored);
		assertEquals(38, restored.getGridX());
		assertEquals(22, restored.getGridY());
		assertEquals(2, restored.getCurrentUpgradeLevel());
		assertTrue(restored.isMirrored());
		assertEquals(StaticUnit.STATE_ACTIVE, restored.getState());

		OwnAirplane restoredPlane = null;
		for (OwnAirplane p : GameState.getOwnAirplanes())
			if (Integer.valueOf(7).equals(p.getId())) restoredPlane = p;
		assertNotNull(restoredPlane);
		assertSame(restored, restoredPlane.getHangar());
		assertSame(restoredPlane, restored.getAirplane());
	}
}

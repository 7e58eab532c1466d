/*
 * Exercises DataManager against the SQLite file and the object definitions in the assets. Most
 * tests write through one manager and read through a fresh one from reopen, so each check is on
 * what a new manager finds on the same file.
 */
package managers;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.DataCollection;
import data.Database;

/**
 * The local save: the game's tables in SQLite and the object definitions of
 * assets/files/objects.properties. Each test opens the database of a fresh app; reopening is a
 * new manager on the same file, as at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private DataManager dm;

	@Before
	public void open() {
		// Clearing the static instance before setting the context stops a Database from an earlier
		// test being reused.
		Database.instance = null;
		Database.setContext(RuntimeEnvironment.getApplication());
		dm = reopen();
		// the game stores its xp once the first run has started
		dm.setGameStateProperty("xp", 0);
	}

	/**
	 * Each call builds and initialises a new manager on the same application.
	 */
	private static DataManager reopen() {
		DataManager m = new DataManager();
		m.init(RuntimeEnvironment.getApplication());
		return m;
	}

	@Test
	public void savesChangesAndLoadsAnObject() {
		int id = dm.getNewIdForNewObject();
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("key", "hangar");
		props.put("state", "2");
		props.put("gridX", "50");
		props.put("gridY", "30");
		dm.saveObject(String.valueOf(id), props);

		// The whole map is saved again under the same id. This replaces state, adds currentLevel
		// and keeps gridX at 50.
		props.put("state", "3");
		props.put("currentLevel", "1");
		dm.saveObject(String.valueOf(id), props);

		DataManager next = reopen();
		HashMap<String, String> loaded = next.getObjectProperties(id);
		assertEquals("hangar", loaded.get("key"));
		assertEquals("3", loaded.get("state"));
		assertEquals("1", loaded.get("currentLevel"));
		assertEquals("50", loaded.get("gridX"));
		assertEquals(String.valueOf(id), loaded.get("id"));
		// The id counter is stored too, so after id was handed out the next manager gives id + 1.
		assertEquals(id + 1, next.getNewIdForNewObject());
	}

	@Test
	public void savesChangesAndLoadsTheGameState() {
		dm.setGameStateProperty("cash", 1000);
		// The later write wins, so cash reads back as 750.
		dm.setGameStateProperty("cash", 750);
		dm.setGameStateProperty("locale", (String) null);

		DataManager next = reopen();
		assertEquals("750", next.getGameStateProperty("cash"));
		// a stored null counts as missing
		assertEquals("de", next.getGameStateProperty("locale", "de"));
		assertNull(next.getGameStateProperty("never-set"));
	}

	@Test
	public void readsObjectDefinitionsFromTheAssets() {
		DataCollection definitions = DataCollection.fromPropertiesFile("files/objects.properties", "key");
		assertEquals("airport", definitions.getDataById("terminal").get("type"));
		// Records are keyed by the key column, so "terminal" is both the record id and the value
		// of key.
		assertEquals("terminal", definitions.getRecordById("terminal").getValue("key"));
		// The manager reads the same file: the terminal costs 50000 cash, and an unknown property
		// gives the supplied default.
		assertEquals("50000", dm.getObjectProperty("terminal", "constructionCash"));
		assertEquals("x", dm.getObjectProperty("terminal", "noSuchProperty", "x"));
		assertTrue(dm.getKeysWithPropertyAndValue("type", "airport").contains("traffictower"));

		// a server value property.<key>.<property> wins over the file
		dm.setApiProperty("property.terminal.constructionCash", "40000");
		assertEquals("40000", dm.getObjectProperty("terminal", "constructionCash"));
	}

	@Test
	public void firstRunLaysOutTheDefaultIslandOnce() {
		// Counted before reopening. The default layout has one terminal and one customs object and
		// sets SettingDiamondCostOnMaxBuild to 2.
		int objects = dm.getObjectCount();
		assertEquals(1, dm.objectCount("terminal"));
		assertEquals(1, dm.objectCount("customs"));
		assertEquals("2", dm.getGameStateProperty("SettingDiamondCostOnMaxBuild"));

		// A second start adds no objects, so the layout is written only once.
		assertEquals(objects, reopen().getObjectCount());
	}

	@Test
	public void planesSharingAHangarAreDroppedAtTheNextStart() {
		HashMap<String, String> plane = new HashMap<String, String>();
		plane.put("key", "plane1");
		plane.put("hangarId", "13");
		dm.saveAirplane(1, plane);
		dm.saveAirplane(2, plane);
		plane.put("hangarId", "40");
		dm.saveAirplane(3, plane);

		DataManager next = reopen();
		// Planes 1 and 2 both name hangar 13, and both are dropped, not just the later one, so
		// only plane 3 remains.
		assertEquals(1, next.getPlanes().size());
		assertEquals("3", next.getPlanes().get(0).getId());
	}

	@Test
	public void newGameEmptiesEveryTable() {
		HashMap<String, String> plane = new HashMap<String, String>();
		plane.put("hangarId", "13");
		dm.saveAirplane(1, plane);
		dm.setApiProperty("sale_cash", "1");
		dm.addPurchase("cash_100000", "order-1", null, null, "10", null, null, null, null, null, "3");

		// After this every table reads empty, including the game state and the api properties.
		dm.truncateAllData();

		assertEquals(0, dm.getObjectCount());
		assertEquals(0, dm.getPlanes().size());
		assertEquals(0, dm.getPurchases().size());
		assertNull(dm.getApiProperty("sale_cash"));
		assertNull(dm.getGameStateProperty("SettingDiamondCostOnMaxBuild"));
	}

	@Test
	public void purchasesAreKeptUntilRemoved() {
		dm.addPurchase("diamonds_100", "order-7", "{}", "sig", "500", "", null, null, null, null, "2");
		// This is read through a fresh manager, so the purchase was stored; gold was given no
		// value and reads back null.
		DataCollection.Record purchase = reopen().getPurchases().get(0);
		assertEquals("diamonds_100", purchase.getValue("sku"));
		assertEquals("500", purchase.getValue("cash"));
		assertNull(purchase.getValue("gold"));
		assertEquals("2", purchase.getValue("sessions"));

		// Removal goes by the record id, and afterwards no purchase is left on disk.
		dm.removePurchase(purchase.getId());
		assertEquals(0, reopen().getPurchases().size());
	}

	@Test
	public void apiPropertiesReplaceTheStoredOnesWithoutCorruptEntries() {
		dm.setApiProperty("old", "1");
		Properties fromServer = new Properties();
		fromServer.setProperty("costpercentage", "80");
		fromServer.setProperty("broken", "entry corrupt");
		dm.saveApiProperties(fromServer);
		// Saving null changes nothing, while the earlier save replaced the stored set. So "old" is
		// gone, costpercentage stays, and the broken entry was never stored.
		dm.saveApiProperties(null);

		DataManager next = reopen();
		assertEquals("80", next.getApiProperty("costpercentage"));
		assertNull(next.getApiProperty("broken"));
		assertEquals("gone", next.getApiProperty("old", "gone"));
	}

	@Test
	public void pricePointsFromTheServerOrTheDefaults() {
		// No server price points are stored at first, but the defaults are not empty.
		assertEquals(0, dm.getPricePoints().size());
		assertTrue(dm.getDefaultPricePoints().size() > 0);

		Properties pp = new Properties();
		// The pN.name entries list the SKUs, and each SKU's own entries give its price and cash
		// value; cash_value 100 reads back as cashAmount 100.
		pp.setProperty("p1.name", "cash_100");
		pp.setProperty("cash_100.dollar", "$0.99");
		pp.setProperty("cash_100.cash_value", "100");
		dm.savePricePoints(pp);
		// a list without names keeps the stored price points
		dm.savePricePoints(new Properties());

		assertEquals(1, reopen().getPricePoints().size());
		assertEquals(100, reopen().getPricePoints().get(0).cashAmount);
	}
}

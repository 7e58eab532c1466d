/*
 * Sets up the game's SQLite-backed data at startup. init creates the planes table, seeds a default
 * map into the objects collection on a first run, adds any of six unlockable buildings not yet
 * placed, then deletes planes that share a hangar. Disk access is allowed on the calling thread
 * only while the tables are written, and the earlier policy is restored afterwards. The other
 * methods read and write the static planes collection, which is set only once init has run.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import com.e3roid.util.IntPair;

import common.F;

import data.DataCollection;
import data.DataCollection.Record;
import data.Database;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Hangar;

import vehicles.OwnAirplane;

public class DataManager extends DataCollectionManager {

	/**
	 * Static, so every DataManager instance shares one planes collection; it stays null until init
	 * assigns it.
	 */
	public static DataCollection planes;
	
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@Override
	public void init(Context context) {
		super.init(context);
		
		// Allow disk access on this thread while the tables are set up
		StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
		// Builds on a copy of the current policy, so only the disk read and write checks are
		// relaxed; oldPolicy is put back after the unlockables are written.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskWrites().permitDiskReads().build());
	

		// CREATE TABLE IF NOT EXISTS makes this safe to run on every start, and "id" names the key
		// column that the collection uses for lookups and deletes.
		planes = DataCollection.fromSqLite(
				"planes",
				"id",
				"CREATE TABLE IF NOT EXISTS planes\t\t\t\n"
				+ "(\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t  id INTEGER PRIMARY KEY\t\t\t\t\n"
				+ "\t, key TEXT\t\t\t\t\t\t\t\t\n"
				+ "\t, departureTimeStamp TEXT\t\t\t\t\n"
				+ "\t, arrivalTimeStamp TEXT\t\t\t\t\t\n"
				+ "\t, destination TEXT\t\t\t\t\t\t\n" 
				+ "\t, hangarId TEXT\t\t\t\t\t\t\t\n"
				+ ")");
		
		// Maps each unlockable object key to its grid cell: getInt1 is used as gridX and getInt2
		// as gridY. HashMap iteration order is unspecified, so the order of insertion, and the ids
		// each key gets, is not fixed.
		HashMap<String, IntPair> unlockables = new HashMap<String, IntPair>();
		unlockables.put("small_passenger_terminal", new IntPair(37, 37));
		unlockables.put("customs", new IntPair(45, 37));
		unlockables.put("oil_refinery", new IntPair(61, 51));
		unlockables.put("watchtower", new IntPair(69, 43));
		unlockables.put("tourist_center", new IntPair(76, 35));
		unlockables.put("golfcourse", new IntPair(44, 52));

		// This is a first time run (no xp, cash or diamonds stored yet), prepare the default map.

		if (getGameStateProperty("xp") == null && getGameStateProperty("cash") == null && getGameStateProperty("diamonds") == null) {
			// Prepare default map:
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '1','road','3','40','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '2','road','3','41','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '3','road','3','42','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '4','road','3','43','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '5','road','3','44','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '6','road','3','45','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '7','road','3','46','18');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '8','road','3','47','18');");
			
			// Buildings also store currentLevel and mirrored; only the traffic tower starts
			// mirrored (1).
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ( '9','terminal','3','0','0','32','16');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('10','traffictower','3','0','1','34','16');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('11','fuelpump','3','0','0','32','20');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('12','fuelsilo','3','0','0','32','22');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('13','hangar','3','0','0','35','22');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('14','runway1','3','0','0','35','17');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('15','runway1','3','0','0','36','17');");
			
			// These three start at currentLevel 4 rather than 0.
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('16','03-souvenir_shop','3','4','0','40','16');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('17','03-motel','3','4','0','43','16');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('18','house5','3','4','0','46','16');");

			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '19','road','3','42','16');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '20','road','3','42','17');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '21','road','3','45','16');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '22','road','3','45','17');");

			
			// Ids 1 to 22 are taken by the rows above, so the six unlockables get ids 23 to 28.
			int newId = 23;
			for (String key : unlockables.keySet()) {
				int cellX = unlockables.get(key).getInt1();
				int cellY = unlockables.get(key).getInt2();
				F.debug("Adding: " + key);
				Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('" + newId + "','" + key + "','3','0','0','" + cellX + "','" + cellY + "');");
				newId++;
			}
			
			// A first run stores 2; getSettingDiamondCostOnMaxBuild falls back to 1 when nothing
			// is stored.
			setGameStateProperty("SettingDiamondCostOnMaxBuild", "2");

			// The inserts above go through raw SQL rather than the collections, so both caches are
			// reloaded afterwards.
			planes.collectCache();
			objects.collectCache();
			
		}

		
		// Add any unlockable object that is still missing from the map
		int newId = objects.getNewId();
		// After a first run all six keys already have rows and nothing is added. Otherwise each
		// key with no row gets the next id; for example, if getNewId returns 40 and customs and
		// golfcourse are missing, they become 40 and 41.
		for (String key : unlockables.keySet()) {
			if (objects.getAllRecordsWherePropertyIsValue("key", key).size() == 0) {
				int cellX = unlockables.get(key).getInt1();
				int cellY = unlockables.get(key).getInt2();
				F.debug("Adding: " + key);
				Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('" + newId + "','" + key + "','3','0','0','" + cellX + "','" + cellY + "');");
				newId++;
			}
		}
		objects.collectCache();
		

		// Restores the policy saved before the table setup; the plane cleanup below runs under it.
		StrictMode.setThreadPolicy(oldPolicy);
	
		// Search for duplicate hangar IDs set to more airplanes, if found, delete these:
		ArrayList<Record> delete = new ArrayList<Record>();
		ArrayList<Record> records = planes.getAllRecords();
		// Compares every pair of planes. If planes 1 and 2 both have hangarId "7", r1=1 queues 2
		// and r1=2 queues 1, so both are deleted. Planes with a null hangarId are never queued.
		for (Record r1 : records) {
			String hangarId = r1.getValue("hangarId");
			for (Record r2 : records) {
				if (!r2.getId().equals(r1.getId()) && r2.getValue("hangarId") != null 
						&& r2.getValue("hangarId").equals(hangarId)) {
					delete.add(r2);
				}
			}
		}
		for (Record r : delete) {
			F.debug("DELETE: " + r.toString());
			planes.delete(r.getId());
		}
		planes.collectCache();


		// Clean up temp objects:
		records.clear();
		delete.clear();
		

	}
	
	public int getSettingDiamondCostOnMaxBuild() {
		// The value read is written back, so the setting is stored after the first call even if it
		// was missing.
		int value = F.toInt(getGameStateProperty("SettingDiamondCostOnMaxBuild"), 1);
		setGameStateProperty("SettingDiamondCostOnMaxBuild", Integer.valueOf(value));
		return value;
	}

	public int getNewIdForNewPlane() {
		return planes.getNewId();
	}
	
	public ArrayList<Record> getPlanes() {
		return planes.getAllRecords();
	}
	
	/**
	 * Returns null for a null hangar or hangar id. The scan compares each plane's stored hangarId
	 * text with the hangar id as a string (id 5 matches "5"); if several planes match, the last
	 * one scanned wins.
	 */
	public Integer getAirplaneIdByHangar(Hangar hangar) {
		if (hangar == null || hangar.getId() == null) {
			return null;
		}
		Integer id = null;
		ArrayList<Record> airplaneIds = DataManager.planes.getAllRecords();
		for (Record a : airplaneIds) {
			if (a != null && a.getValue("hangarId") != null && a.getValue("hangarId").equals(String.valueOf(hangar.getId()))) {
				id = F.toInt(a.getId(), null);
			}
		}
		airplaneIds.clear();
		return id;
	}
	
	public void saveAirplane(int id, HashMap<String, String> properties) {
		// Wraps the properties in a Record keyed by the id as a string and passes it to update.
		Record record = new Record(String.valueOf(id), properties);
		planes.update(record);
	}
	
	public void removeAirplane(OwnAirplane airplane) {
		// A null airplane or one without an id is ignored.
		if (airplane != null && airplane.getId() != null) {
			planes.delete(String.valueOf(airplane.getId()));
		}
	}
	
	@Override
	public void truncateAllData() {
		// Clears the data handled by the parent class first, then empties the planes table.
		super.truncateAllData();
		DataManager.planes.truncateData();
	}

}

/*
 * Holds the player's cash, diamonds and fuel in static fields, mirrored through Game.dcm
 * game-state properties, together with the list of placed units and the list of airplanes. Unit
 * changes go through addUnit, removeUnit, clear and removeAllObjects, which set a flag that makes
 * getUnits rebuild its snapshot copy. Most scans in the class iterate that snapshot.
 * updateCityStats turns the units into jobs, happiness, population and boost percentages, and the
 * hourly profit methods then apply those boosts. init calls restoreVariables to load the currency
 * values from the store. Spending, earning and fuel changes update the field and the stored
 * property together.
 */
package game;

import common.F;

import data.DataCollection;

import drawables.Image;

import engine.SSActivity;
import engine.Scene;

import gui.HUD;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.RewardManager;
import managers.XpManager;

import objects.Accomodation;
import objects.Attraction;
import objects.Decoration;
import objects.FuelSilo;
import objects.GridObject;
import objects.House;
import objects.Icon;
import objects.MovingUnit;
import objects.StaticUnit;

import vehicles.Airplane;
import vehicles.OwnAirplane;

/**
 * The GameState class holds the player's resources, units and airplanes,
 * and the city stats derived from them.
 */

public class GameState {
	/**
	 * Per-key unit counts cached by countFacilities(String); addUnit and removeUnit empty it so
	 * the next call rescans.
	 */
	private static HashMap<String, Integer> FACILITIES;
	private static final int initCash			= 100100100;
	private static final int initDiamonds		= 100100100;
	private static final int initFuel			= 75;
	/**
	 * Set by every change to units so getUnits copies the list again on its next call.
	 */
	private static boolean unitsChanged			= false;
	/**
	 * Time and amount of the last cash and diamond subtraction, used to drop an identical
	 * subtraction repeated within 250 ms.
	 */
	private static long lastSubstractionCashTime      = 0, lastSubstractionDiamondsTime      = 0;
	private static long lastSubstractionCashAmount   = 0, lastSubstractionDiamondsAmount   = 0;
	/**
	 * Boost percentages are written only by updateCityStats and read by the hourly profit methods,
	 * so they are zero until that has run.
	 */
	private static long xpBoostForFlights		= 0, xpBoostForAccomodations		= 0;
	private static long cashBoostForFlights		= 0, cashBoostForAccomodations		= 0;
	private static long happinessBoost			= 0;
	private static long fuelBoost				= 0;
	/**
	 * Filled lazily by getUserKey from the stored "userKey" property.
	 */
	private static String userKey				= null;
	/**
	 * Cash, diamonds and fuel are written back to the store on each change; population, happiness
	 * and jobs are derived by updateCityStats.
	 */
	private static long cash = 0, diamonds = 0, fuel = 0;
	private static long population = 0, happiness = 0, jobs = 0;
	
	/**
	 * Snapshot handed out by getUnits; a change to units makes a new copy instead of touching this
	 * one, so a loop over an older snapshot is not disturbed.
	 */
	private static ArrayList<Buildable> unitsClone	= new ArrayList<Buildable>();
	private static ArrayList<Buildable> units		= new ArrayList<Buildable>();
	/**
	 * Live list with no snapshot: getAirplanes returns this same object.
	 */
	private static ArrayList<Airplane> airplanes	= new ArrayList<Airplane>();

	/**
	 * Used to identify a new session
	 */
	public static void init() {
		// The counter and stamp change only when no "lastsession" is stored or the difference
		// between it and now reaches 900. The stamp is not refreshed otherwise, so the gap is
		// measured from the start of the counted session, not from the last login.
		long now = F.getYYYYMMDDHHSS();
		long lastlogin = F.toLong(Game.dcm.getGameStateProperty("lastsession",null), 0);
		if (lastlogin == 0 || F.getSecondsDiff(lastlogin, now) >= 900) {
			int logincount = F.toInt(Game.dcm.getGameStateProperty("sessions", null), 0);
			Game.dcm.setGameStateProperty("sessions", logincount + 1);
			Game.dcm.setGameStateProperty("lastsession", ""+now);
		}
		// Currency is loaded only after the session bookkeeping, and the inactivity reward stamp
		// is reset to "0" on every init.
		restoreVariables();
		Game.dcm.setGameStateProperty("rewardForInactivityStamp","0");
	}

	/**
	 * The flag is stored as "1" or "0"; a missing value reads as "0", meaning unchanged.
	 */
	public static boolean islandChangedSinceLastSave() {
		return F.toInt(Game.dcm.getGameStateProperty("islandHasChanged", "0"), 0) == 1;
	}

	public static void islandSaved() {
	    Game.dcm.setGameStateProperty("islandHasChanged", "0");
	}

	public static void islandChanged() {
	    // Units added while loading do not mark the island as changed, because the flag is set
	    // only once loading has completed.
	    if (Game.isLoadingCompleted()) Game.dcm.setGameStateProperty("islandHasChanged","1");
	}

	public static long getXpBoostsForFlightsPercentage() {
	    return xpBoostForFlights;
	}

	public static long getXpBoostsForAccomodationsPercentage() {
	    return xpBoostForAccomodations;
	}

	public static long getCashBoostsForFlightsPercentage() {
	    return cashBoostForFlights;
	}

	public static long getCashBoostsForAccomodationsPercentage() {
	    return cashBoostForAccomodations;
	}

	public static long getHappinessBoostPercentage() {
	    return happinessBoost;
	}

	public static long getFuelBoostPercentage() {
	    return fuelBoost;
	}

	/**
	 * Static units with a sprite are grouped by the last "/" segment of their image asset path;
	 * "images/objects/house.png" gives the key "house.png". Each unit becomes
	 * "{x:..,y:..,z:..,s:state,m:1 or 0}". Each group is written as key(list) and groups are
	 * joined with ","; HashMap order leaves the group order unspecified.
	 */
	public static HashMap<String, String> toHashMap() {
	    HashMap<String, ArrayList<String>> temp = new HashMap<String, ArrayList<String>>();
	    ArrayList<Buildable> o = GameState.getUnits();
		for (Buildable b:o) {
		    if (b instanceof StaticUnit) {
			    StaticUnit sUnit = (StaticUnit)b;
			    if (sUnit.getSprite() != null) {
			        String data = String.format("{x:%s,y:%s,z:%s,s:%s,m:%s}", sUnit.getX(), sUnit.getY(),sUnit.getZindex(),sUnit.getState(),(sUnit.isMirrored() ? "1" : "0"));
			        String path = ((Image)sUnit.getSprite()).getAssetPath();
			        String[] split = path.split("/");
			        String key = split[split.length-1];
			        if (!temp.containsKey(key)) {
			            temp.put(key,new ArrayList<String>());
			        }
			        ArrayList<String> list = temp.get(key);
			        list.add(data);
			    }
		    }
		}
		int amount = 0;
		StringBuffer buf = new StringBuffer();
		for (String key:temp.keySet()) {
		    if (amount > 0) {
		        buf.append(",");
		    }
            buf.append(key + "(" + F.toString(temp.get(key), ",") + ")");
		    amount++;
		}
		String island = buf.toString();
	    HashMap<String, String> map = new HashMap<String, String>();
	    // Most values are copied as stored strings, "" when missing; note that "xp" comes from
	    // "xpValue" and the spent and earned keys differ in case.
	    map.put("userId", Game.dcm.getGameStateProperty("userId",""));
	    map.put("userKey", Game.dcm.getGameStateProperty("userKey",""));
	    map.put("level", ""+XpManager.getCurrentLevel());
	    map.put("cash", Game.dcm.getGameStateProperty("cash",""));
	    map.put("diamonds", Game.dcm.getGameStateProperty("diamonds",""));
	    map.put("xp", Game.dcm.getGameStateProperty("xpValue",""));
	    map.put("sessions", Game.dcm.getGameStateProperty("sessions",""));
	    map.put("cashspent", Game.dcm.getGameStateProperty("cashSpent",""));
	    map.put("cashearned", Game.dcm.getGameStateProperty("cashEarned",""));
	    map.put("diamondsspent", Game.dcm.getGameStateProperty("diamondsSpent",""));
	    map.put("fuel", Game.dcm.getGameStateProperty("fuel",""));
	    map.put("population", Game.dcm.getGameStateProperty("population",""));
	    map.put("profitperhour", ""+GameState.getHourlyCashProfit());
	    map.put("xpperhour", ""+GameState.getHourlyXPProfit());
	    // "minutesplayed" is only sent when positive and "island" only when at least one unit had
	    // a sprite.
	    long minutesPlayed = Game.getTotalMinutesPlayedStatic();
	    if (minutesPlayed > 0) {
	        map.put("minutesplayed", ""+minutesPlayed);
	    }
	    if (island != null && !island.trim().equals("")) {
		    map.put("island", island);
	    }
	    return map;
	}

	/**
	 * Sums the per-hour cash of each non-null airplane, looked up by its key, and of each
	 * Accomodation, then raises each sum by its boost. For example, 200 from planes with a 25
	 * percent flight boost gives 125*200/100 = 250. The new total is stored, but the larger of it
	 * and the previously stored value is returned.
	 */
	public static long getHourlyCashProfit() {
		double profitFromPlanes = 0,profitFromAccomodations = 0;
		// Works on clones of the lists, so changes to the live lists during the loops do not
		// affect the sums.
		ArrayList<Airplane> planes = (ArrayList<Airplane>)GameState.getAirplanes().clone();
		for (Airplane plane:planes) {
		    if (plane != null) {
		        profitFromPlanes += ObjectManager.getCashPerHour(plane.getKey());
		    }
		}
		planes.clear();
	    ArrayList<StaticUnit> units = (ArrayList<StaticUnit>) GameState.getUnits().clone();
        for (StaticUnit unit:units) {
        	if (unit instanceof Accomodation) {
        		profitFromAccomodations += ((Accomodation)unit).getCashProfitPerHour();
        	}
        }
        units.clear();
        profitFromPlanes 			= (100+GameState.getCashBoostsForFlightsPercentage())*profitFromPlanes/100;
        profitFromAccomodations 	= (100+GameState.getCashBoostsForAccomodationsPercentage())*profitFromAccomodations/100;
		long oldValue = F.toLong(Game.dcm.getGameStateProperty("HOURLY_CASH_PROFIT"), 0);
		long result	= ((long)Math.floor(profitFromPlanes+profitFromAccomodations));
		Game.dcm.setGameStateProperty("HOURLY_CASH_PROFIT", result);
		// Returns the maximum because the stored value is overwritten first. With 300 stored and a
		// new total of 250, this call returns 300 and the next call returns 250.
		return Math.max(result, oldValue);
	}

	/**
	 * Same sums as the cash version, but each XP boost counts half, using integer division. A 25
	 * percent boost gives 25/2 = 12, so 100 XP per hour from planes becomes 112. The live airplane
	 * list is iterated directly.
	 */
	public static long getHourlyXPProfit() {
		double profitFromPlanes = 0,profitFromAccomodations = 0;
		ArrayList<Airplane> planes = GameState.getAirplanes();
		for (Airplane plane:planes) {
		    if (plane != null) {
		        profitFromPlanes += ObjectManager.getXpPerHour(plane.getKey());
		    }
		}
        ArrayList<Buildable> units = GameState.getUnits();
        for (Buildable unit:units) {
        	if (unit instanceof Accomodation) {
        		profitFromAccomodations += ((Accomodation)unit).getXpProfitPerHour();
        	}
        }
        profitFromPlanes 			= (100+(GameState.getXpBoostsForFlightsPercentage()/2))*profitFromPlanes/100;
        profitFromAccomodations 	= (100+(GameState.getXpBoostsForAccomodationsPercentage()/2))*profitFromAccomodations/100;
		long oldValue = F.toLong(Game.dcm.getGameStateProperty("HOURLY_XP_PROFIT"), 0);
		long result	= ((long)Math.floor(profitFromPlanes+profitFromAccomodations));
		Game.dcm.setGameStateProperty("HOURLY_XP_PROFIT", result);
		return Math.max(result, oldValue);
	}

	/**
	 * Empties units and moving objects but leaves the airplane list and the FACILITIES cache as
	 * they are.
	 */
	public static void clear() {
		MovingUnit.clearAllObjects();
		units.clear();
		unitsChanged = true;
	}

	public static Integer getUserId() {
	    return F.toInt(Game.dcm.getGameStateProperty("userId"),null);
	}

	/**
	 * Re-reads the store while the cached key is null or empty, so a key stored later is still
	 * picked up.
	 */
	public static String getUserKey() {
	    String s = null;
		if (userKey == null || userKey.equals("")) {
			userKey = Game.dcm.getGameStateProperty("userKey",null);
		}
		return userKey == null ? s: userKey;
	}

	public static long getPopulation() {
		return population;
	}

	public static void restoreVariables() {
		// A new empty list replaces units; the unit list is rebuilt elsewhere after a restore.
		units			= new ArrayList<Buildable>();
		Game.dcm.setGameStateProperty("weMissYou", "");
		cash			= F.toLong(Game.dcm.getGameStateProperty("cash", null), 0);
		diamonds		= F.toLong(Game.dcm.getGameStateProperty("diamonds", null), 0);
		fuel			= F.toLong(Game.dcm.getGameStateProperty("fuel", null), 0);
		// All four values at zero is treated as a new player: store data is seeded if it holds no
		// objects, and the starting amounts are granted.
		if (cash == 0 && diamonds == 0 && XpManager.getXP() == 0 && fuel == 0) {
			if(Game.dcm.getObjectCount() == 0) {
				Game.dcm.initData();
			}
			cash = initCash;
			diamonds = initDiamonds;
			fuel = initFuel;
		}
		// Negative stored values are clamped to zero, and all three values are written back so the
		// store matches the fields.
		cash = Math.max(0,cash);
		diamonds = Math.max(0,diamonds);
		fuel = Math.max(0,fuel);
		Game.dcm.setGameStateProperty("cash",cash);		
		Game.dcm.setGameStateProperty("diamonds",diamonds);		
		Game.dcm.setGameStateProperty("fuel",fuel);		
	}

	public static void reset() {
		// Blanking the two properties makes restoreVariables read them as 0. The starting amounts
		// come back only if XP and fuel are also 0; otherwise cash and diamonds stay at 0.
		Game.dcm.setGameStateProperty("cash","");		
		Game.dcm.setGameStateProperty("diamonds","");		
		cash = 0; diamonds = 0;
		restoreVariables();
	}

	/**
	 * Is all profit collectable?
	 */
	public static boolean allProfitIsCollectable(int delayMinutes) {
		// Only accommodation records with a positive profit stamp count. A record is collectable
		// when its stamp lies before now minus delayMinutes*60 seconds. With six such
		// accommodations all older than the cutoff the result is true; with five it is false,
		// because more than five are required.
		long now 			= F.getYYYYMMDDHHSS();
		long timeInPast 	= F.reduceSeconds(now, delayMinutes*60);
		int total 			= 0;
		int collectable 	= 0;
		ArrayList<DataCollection.Record> records = Game.dcm.getObjects();
		for (DataCollection.Record record:records) {
			if (record != null && record.getValue("key") != null) {
				if (ObjectManager.isAccomodation(record.getValue("key"))) {
					long timeStamp 			= F.toLong(record.getValue("profitTimeStamp"), 0);
					if (timeStamp > 0) total++;
					if (timeStamp > 0 && timeStamp < timeInPast) collectable++;
				}
			}
		}
		records.clear();
		return (total > 5) && (total == collectable);
	}

	/**
	 * Are all airplanes ready?
	 */
	public static boolean allAirplanesAreReady(int delayMinutes) {
		// Needs at least two planes with a destination and a positive arrival stamp, all of them
		// before the cutoff; a single ready plane gives false.
		long now 			= F.getYYYYMMDDHHSS();
		long timeInPast 	= F.reduceSeconds(now, delayMinutes*60);
		// count the planes that are ready, and see if this equals total amount of known airplanes
		int total 			= 0;
		int collectable 	= 0;
		ArrayList<DataCollection.Record> records = DataManager.planes.getAllRecords();
		for (DataCollection.Record record:records) {
			long timeStamp 			= F.toLong(record.getValue("arrivalTimeStamp"), 0);
			String destination		= record.getValue("destination");
			// Ignore planes without a destination
			if (destination != null && !destination.trim().equals("")) {
				if (timeStamp > 0) total++;
				if (timeStamp > 0 && timeStamp < timeInPast) collectable++;
			}
		}
		records.clear();
		return (total > 1) && (total == collectable);
	}

	/**
	 * Toggle the upgrade labels for all units in the city
	 */
	public static void toggleUpgradeLabels() {
		// Leaves the surfaces view first, which makes buildings visible again, then switches
		// between the upgrades and default views.
		if (SSActivity.instance.getViewType() == SSActivity.ViewType.SURFACES) toggleBuildings();
		if (SSActivity.instance.getViewType() == SSActivity.ViewType.UPGRADES) SSActivity.instance.setViewType(SSActivity.ViewType.DEFAULT);
		else SSActivity.instance.setViewType(SSActivity.ViewType.UPGRADES);
	    ArrayList<Buildable> list 	= GameState.getUnits();
	    int len 					= list.size();
	    for (int i=0;i<len;i++) {
	    	Buildable o				= list.get(i);
	    	if (o instanceof StaticUnit) {
		    	StaticUnit object		= (StaticUnit)o;
		    	Icon icon				= object.getIcon();
				// If there's no icon, we skip this unit
				if (icon == null) continue;
				if (!object.mayShowUpgradeLabel()) continue;
				// Show icon if a level is available
				if (SSActivity.instance.getViewType() == SSActivity.ViewType.UPGRADES && (object.mayUpgrade() || object.getCurrentUpgradeLevel() != 0)) {
					if (object.getCurrentUpgradeLevel() >= 0) {
						icon.setImagePath("images/icon_level"+object.getCurrentUpgradeLevel()+".png");
					}
				}
				// Don't show icon
				else {
					icon.setImagePath("images/icon_transparent.png");
				}
	    	}
	    }
	}

	/**
	 * Toggle the visibility of buildings and airplanes for the surfaces view
	 */
	public static void toggleBuildings() {
		// Roads and units in state 1 are left alone; every other unit, and each airplane, is
		// hidden in the surfaces view and shown in any other view.
		if (SSActivity.instance.getViewType() == SSActivity.ViewType.SURFACES) SSActivity.instance.setViewType(SSActivity.ViewType.DEFAULT);
		else SSActivity.instance.setViewType(SSActivity.ViewType.SURFACES);
	    ArrayList<Buildable> list	= GameState.getUnits();
	    int len 					= list.size();
	    for (int i=0;i<len;i++) {
            Buildable o				= list.get(i);
            if (o instanceof StaticUnit) {
                StaticUnit object		= (StaticUnit)o;
                if (object.isRoad() || object.getState() == 1) continue;
                object.setVisible(SSActivity.instance.getViewType() != SSActivity.ViewType.SURFACES);
	        }
	    }
        int len2 					= airplanes.size();
        for (int i=0;i<len2;i++) {
        	if (airplanes.get(i) != null) airplanes.get(i).setVisible(SSActivity.instance.getViewType() != SSActivity.ViewType.SURFACES);
        }
	}

	/**
	 * Returns the first dragged unit, or null when none is found.
	 */
	public static Buildable getDraggingObject() {
		ArrayList<Buildable> dragging = getDraggingObjects();
		Buildable result = dragging != null && dragging.size() != 0 ? dragging.get(0) : null; 
		dragging.clear();
		return result;
	}

	/**
	 * Collects visible units in state 1, which addUnit treats as being dragged. Any exception ends
	 * the scan and returns the units found so far.
	 */
	public static ArrayList<Buildable> getDraggingObjects() {
	    ArrayList<Buildable> dragging = new ArrayList<Buildable>();
		try {
		    ArrayList<Buildable> list 	= GameState.getUnits();
		    int len 					= list.size();
		    for (int i=0;i<len;i++) {
		    	Buildable o				= list.get(i);
		    	if (o instanceof StaticUnit) {
			    	StaticUnit object		= (StaticUnit)o;
			        if (object == null || !object.isVisible()) continue;
			        if (object.getState() != 1) continue;
			        dragging.add(object);
		    	}
		    }
		}
		catch (Exception e) {
			F.debug(e);
		}
	    return dragging;
	}

	/**
	 * A dragged unit that has an old location is put back there. One without an old location was
	 * new, so it is removed.
	 */
	public static void releaseDraggedObjects() {
		if (SSActivity.instance.getMode() == SSActivity.Mode.DRAGGING) {
			SSActivity.instance.setMode(SSActivity.Mode.DEFAULT);
		}
		try {
		    // removeUnit makes a new snapshot rather than changing this one, so the loop keeps its
		    // own copy; a ConcurrentModificationException restarts the whole release.
		    ArrayList<Buildable> list 	= GameState.getUnits();
		    int len 					= list.size();
		    for (int i=0;i<len;i++) {
		    	Buildable o				= list.get(i);
		    	if (o instanceof StaticUnit) {
			    	StaticUnit object		= (StaticUnit)o;
	                if (object == null || object.getState() != 1) continue;
                    if (object.getOldLocation() != null) object.putBack();
	                else {
	                    removeUnit(object);
	                }
		    	}
		    }
		}
		catch(ConcurrentModificationException e) {
		    releaseDraggedObjects();
		}
	}

	/**
	 * What % of jobs are filled
	 */
	public static long getProfitPercentage() {
		// Population per job as a percentage. For example, 30 residents and 40 jobs give 75, 50
		// residents and 40 jobs give 125, and zero jobs or zero population give 0.
		return (jobs == 0 || population == 0) ? 0 : population*100/jobs;
	}

    /**
     * Recalculates jobs, happiness, population and the boost percentages
     * from the units in the city.
     */
    public static void updateCityStats() {
        // Counts units not in state 1, 2 or 5 that either have a road or for which checkForRoad is
        // false, and skips any whose disableOptions is true. An exception aborts before any field
        // is assigned, so all previous values stay.
        try {
            long jobs_counter = 0, population_counter = 0, happiness_counter = 0;
            long xpBoostsForFlights_percentage 			= 0, xpBoostsForAccomodations_percentage 		= 0;
            long cashBoostsForFlights_percentage 		= 0, cashBoostsForAccomodations_percentage 		= 0;
            long happinessBoosts_percentage 			= 0;
            long fuelBoosts_percentage 					= 0;
            ArrayList<Buildable> list 	= GameState.getUnits();
            int len 					= list.size();
            for (int i=0;i<len;i++) {
            	Buildable o				= list.get(i);
            	if (o instanceof StaticUnit) {
	                StaticUnit object		= (StaticUnit)o;
	                if (object == null) continue;
	                if (object.getState() == 2 || object.getState() == 5 || object.getState() == 1) continue;
	                // Accomodations add jobs and active GridObjects add every boost. Attractions
	                // add base plus bonus happiness, and decorations add their happiness, only
	                // when the base is positive. Houses add residents.
	                if(object.hasRoad() || !object.checkForRoad()) {
                        if (object.disableOptions()) {
                            continue;
                        }
                        if (object instanceof Accomodation)
                            jobs_counter 				+= ((Accomodation)object).getJobs();
                        if (object instanceof GridObject) {
                            GridObject building = ((GridObject)object);
                            if (building.isActive()) {
                                xpBoostsForFlights_percentage 		+= building.getXpBoostForFlights();
                                xpBoostsForAccomodations_percentage += building.getXpBoostForAccomodations();
                                cashBoostsForFlights_percentage 	+= building.getCashBoostForFlights();
                                cashBoostsForAccomodations_percentage += building.getCashBoostForAccomodations();
                                happinessBoosts_percentage 			+= building.getHappinessBoost();
                                fuelBoosts_percentage 				+= building.getFuelBoost();
                            }
                        }
                        if (object instanceof Attraction && ((Attraction)object).getHappiness() > 0)
                            happiness_counter 			+= (((Attraction)object).getHappiness() + ((Attraction)object).getBonusHappiness());
                        if (object instanceof Decoration && ((Decoration)object).getHappiness() > 0)
                            happiness_counter 			+= ((Decoration)object).getHappiness();
                        if (object instanceof House)
                            population_counter 			+= ((House)object).getResidents();
                    }
	            }
	        }
			// Update boost percentages
			xpBoostForFlights 			= xpBoostsForFlights_percentage;
			xpBoostForAccomodations 	= xpBoostsForAccomodations_percentage;
			cashBoostForFlights 		= cashBoostsForFlights_percentage;
			cashBoostForAccomodations 	= cashBoostsForAccomodations_percentage;
			happinessBoost 				= happinessBoosts_percentage;
			fuelBoost 					= fuelBoosts_percentage;
			// Update jobs, happiness and population
			if (jobs != jobs_counter) {
				jobs = jobs_counter;
				Game.dcm.setGameStateProperty("_jobs", ""+jobs);
			}
			if (happiness != happiness_counter) {
				happiness = happiness_counter;
				Game.dcm.setGameStateProperty("_happiness", ""+happiness);
				RewardManager.happinessUpdated(happiness);
			}
			if (population != population_counter) {
				population = population_counter;
				Game.dcm.setGameStateProperty("_population", ""+population);
				RewardManager.residentsUpdated(population);
			}
        }
        catch (Exception e) {
        	F.debug(e);
		}
    }

	/**
	 * Counts units with this key in state 2, 3 or 4. Before loading completes a cached count is
	 * returned if present; afterwards the count is always recomputed and cached again.
	 */
	public static int countFacilities(String key) {
	    if (FACILITIES == null) {
	    	FACILITIES = new HashMap<String, Integer>();
	    }
	    // Use the cached count while loading has not completed
	    if (FACILITIES.containsKey(key) && !Game.isLoadingCompleted()) {
	    	return FACILITIES.get(key);
	    }
	    int amount 					= 0;
	    ArrayList<Buildable> list	= GameState.getUnits();
	    int len 					= list.size();
	    for (int i=0;i<len;i++) {
	    	Buildable o					= list.get(i);
	    	if (o instanceof StaticUnit) {
		    	StaticUnit object			= (StaticUnit)o;
				if (object.getKey() == null) continue;
		        if (object.getKey().equals(key)) {
	                if (object.getState() == 3 || object.getState() == 4 || object.getState() == 2) {
	                    amount++;
	                }
		        }
	    	}
	    }
	    // Save value
	    FACILITIES.put(key,amount);
	    return amount;
	}

	/**
	 * Unlike countFacilities(String), this leaves out state 2, has no cache, and counts only
	 * states 3 and 4.
	 */
	public static int countActiveOrUpgradingFacilities(String key) {
	    int amount 					= 0;
	    ArrayList<Buildable> list 	= GameState.getUnits();
	    int len 					= list.size();
	    for (int i=0;i<len;i++) {
        	Buildable o				= list.get(i);
        	if (o instanceof StaticUnit) {
	        	StaticUnit object		= (StaticUnit)o;
				if (object.getKey() == null) continue;
		        if (object.getKey().equals(key)) {
		            if (object.getState() == 3 || object.getState() == 4) {
		                amount++;
		            }
		        }
        	}
	    }
	    return amount;
	}

	/**
	 * Compares exact class names, so a subclass instance does not count for its parent class;
	 * units in state 1 or 5 are excluded.
	 */
	public static int countFacilities(Class objectClass) {
	    int amount 					= 0;
	    ArrayList<Buildable> list 	= GameState.getUnits();
	    int len 					= list.size();
	    for (int i=0;i<len;i++) {
        	Buildable o				= list.get(i);
        	if (o instanceof StaticUnit) {
	        	StaticUnit object		= (StaticUnit)o;
		        if (object.getClass().getName().equals(objectClass.getName())) {
		            if (object.getState() != 1 && object.getState() != 5) {
		                amount++;
		            }
		        }
        	}
	    }
	    return amount;
	}

	public static int getAmountMedals() {
		return F.toInt(Game.dcm.getGameStateProperty("totalMedals"),0);
	}

	public static long getAmountCash() {
		return cash;
	}

	public static long getAmountXP() {
		return XpManager.getXP();
	}

	public static long getAmountDiamonds() {
		return diamonds;
	}

	public static long getAmountFuel() {
		return fuel;
	}

	public static long getHappiness() {
		return happiness;
	}

	public static long getJobs() {
		return jobs;
	}

	/**
	 * Update all units that are not roads and not being dragged
	 */
	public static void updateAllUnits() {
		// Calls updateAllUnits(true false) with force set to false.
		updateAllUnits(false);
	}

	/**
	 * Passes force to each unit's update; roads and units in state 1 are skipped.
	 */
	public static void updateAllUnits(boolean force) {
		ArrayList<Buildable> list	= GameState.getUnits();
		int len 					= list.size();
		for (int i=0;i<len;i++) {
	    	Buildable o				= list.get(i);
	    	if (o instanceof StaticUnit) {
		    	StaticUnit object		= (StaticUnit)o;
				if (object == null || object.isRoad() || object.getState() == 1) continue;
	            object.update(force);
	    	}
		}
	}

	/**
	 * Returns the same snapshot object until units changes, so all callers in between share one
	 * list.
	 */
	public static ArrayList<Buildable> getUnits() {
	    if (units == null) {
	    	return new ArrayList<Buildable>();
	    }
		else {
			if (unitsClone == null || unitsChanged) {
				unitsClone = (ArrayList<Buildable>)units.clone();
				unitsChanged = false;
			}
		    return unitsClone;
		}
	}

	/**
	 * A zero amount is ignored. When earned is set, the amount is also added to the stored
	 * "cashEarned" total before the HUD is told.
	 */
	public static void addCash(long amount, boolean earned) {
	    if (amount == 0) return;
		cash += amount;
		Game.dcm.setGameStateProperty("cash", cash);
		if (earned) {
			int cashEarned = F.toInt(Game.dcm.getGameStateProperty("cashEarned", null), 0);
			Game.dcm.setGameStateProperty("cashEarned", cashEarned+amount);
		}
		HUD.cashAdded(amount, cash);
	}

	/**
	 * Forwards to addDiamonds; the earned flag has no effect here.
	 */
	public static void addGold(long amount, boolean earned) {
		addDiamonds(amount);
	}

	public static void addDiamonds(long amount) {
	    if (amount == 0) return;
		diamonds += amount;
		Game.dcm.setGameStateProperty("diamonds", diamonds);
		HUD.diamondsAdded(amount, diamonds);
	}

	public static long addFuel(long amount) {
		return addFuel(amount, false);
	}

	/**
	 * Without allowMore, fuel is capped at FuelSilo.getMaxFuel and the amount actually added is
	 * returned. With a cap of 100, fuel 90 and an amount of 25, fuel becomes 100 and 10 is
	 * returned. At or above the cap, nothing changes and 0 is returned. With allowMore set, the
	 * full amount is added and returned.
	 */
	public static long addFuel(long amount, boolean allowMore) {
		// Cap the fuel at the silo capacity
		if (!allowMore) {
			long oldFuel = fuel;
			if (oldFuel >= FuelSilo.getMaxFuel()) {
				amount = 0;
			}
			else {
				fuel = Math.min(FuelSilo.getMaxFuel(), fuel+amount);
				Game.dcm.setGameStateProperty("fuel", fuel);
				amount = fuel-oldFuel;
			}
		}
		else {
			fuel += amount;
			Game.dcm.setGameStateProperty("fuel", fuel);
		}
		return amount;
	}

	public static void addXP(long amount) {
		XpManager.addXP(amount);
		HUD.xpAdded(amount);
	}

	/**
	 * A call with the same amount within 250 ms of the last applied one is dropped. Two calls of
	 * 50 at 0 and 100 ms apply once, while 60 at 100 ms applies. Cash is clamped at zero, but
	 * "cashSpent" grows by the full amount.
	 */
	public static void substractCash(long amount) {
		long time  = System.currentTimeMillis();
		if (time - lastSubstractionCashTime >=250 || lastSubstractionCashAmount != amount) {
		    lastSubstractionCashTime 	= time;
		    lastSubstractionCashAmount 	= amount;
		    cash -= amount;
		    cash = Math.max(0, cash);
		    long cashSpent = F.toLong(Game.dcm.getGameStateProperty("cashSpent", null), 0);
		    Game.dcm.setGameStateProperty("cashSpent", cashSpent+amount);
		    Game.dcm.setGameStateProperty("cash", cash);
		}
	}

	public static void substractGold(long amount) {
	}

	/**
	 * Same 250 ms rule as substractCash, using its own time and amount fields.
	 */
	public static void substractDiamonds(long amount) {
		long time  = System.currentTimeMillis();
		if (time - lastSubstractionDiamondsTime >=250 || lastSubstractionDiamondsAmount != amount) {
		    lastSubstractionDiamondsTime 		= time;
		    lastSubstractionDiamondsAmount 	= amount;
		    diamonds -= amount;
		    diamonds = Math.max(0, diamonds);
		    long diamondsSpent = F.toLong(Game.dcm.getGameStateProperty("diamondsSpent", null), 0);
		    Game.dcm.setGameStateProperty("diamondsSpent", diamondsSpent+amount);
		    Game.dcm.setGameStateProperty("diamonds", diamonds);
		}
	}

	/**
	 * Fuel subtraction has no repeat guard; it only clamps at zero.
	 */
	public static void substractFuel(long amount) {
		fuel -= amount;
		fuel = Math.max(0, fuel);
		Game.dcm.setGameStateProperty("fuel", fuel);
	}

	public static void substractXP(long amount) {
		XpManager.substractXP(amount);
	}

	public static void addAirplane(Airplane airplane) {
	    // No duplicate check: adding the same airplane twice lists it twice.
	    airplanes.add(airplane);
	}

	/**
	 * Iterates a copy because removeAirplane removes from the list being walked.
	 */
	public static void removeAllAirplanes() {
		if (airplanes != null) {
			ArrayList<Airplane> copy = new ArrayList<Airplane>();
			for (Airplane airplane:airplanes) {
				copy.add(airplane);
			}
			for (Airplane airplane:copy) {
				removeAirplane(airplane);
			}
			copy.clear();
		}
	}

	public static void removeAirplane(Airplane airplane) {
		// Removes the airplane from both the list and the scene.
		airplanes.remove(airplane);
		Scene.remove(airplane);
	}

	public static int countAirplanes() {
		return airplanes.size();
	}

	/**
	 * Both of these methods walk the live list; getOwnAirplanes builds a new list on each call.
	 */
	public static int countOwnAirplanes() {
		int result = 0;
		for (Airplane airplane:airplanes) { if (airplane instanceof OwnAirplane) result++; }
		return result;
	}

	public static ArrayList<Airplane> getAirplanes() {
	    return airplanes;
	}

	public static ArrayList<OwnAirplane> getOwnAirplanes() {
		ArrayList<OwnAirplane> result = new ArrayList<OwnAirplane>();
		for (Airplane airplane:airplanes) { if (airplane instanceof OwnAirplane) result.add((OwnAirplane)airplane); }
		return result;
	}

	/**
	 * Other dragged units are released before this one is added, so the new unit is not released
	 * itself. A unit added in state 1 then switches the activity into dragging mode.
	 */
	public static void addUnit(Buildable unit) {
		if (unit == null) return;
		addUnit(unit, true);
		if (unit.getState() == 1)
			SSActivity.instance.setMode(SSActivity.Mode.DRAGGING);
	}

	/**
	 * Marks the island as changed and invalidates both the snapshot and the FACILITIES cache.
	 */
	public static void addUnit(Buildable unit, boolean releaseOthers) {
		if (releaseOthers) releaseDraggedObjects();
		units.add(unit);
		islandChanged();
		unitsChanged = true;
		if (FACILITIES != null)
			FACILITIES.clear();
	}

    /**
     * Hides the unit, drops its sprite and removes it from the scene. A placed unit, one not in
     * state 1, also frees every tile in its footprint: a 2 by 3 unit at grid (4,5) clears x 4 to 5
     * and y 5 to 7, six tiles. Tiles outside the grid come back null and are skipped.
     */
    public static void removeUnit(Buildable object) {
        if (object == null) return;
        units.remove(object);
        islandChanged();
        if (object instanceof StaticUnit) {
	        StaticUnit unit = (StaticUnit)object;
	        if (unit.getIcon() != null) unit.getIcon().setImagePath("images/icon_transparent.png");
	        unit.setVisible(false);
	        unit.setSprite(null);
	        unit.clear();
	        Scene.remove(unit);
	        if (unit.getState() != 1) {
	            int blocksX = unit.getBlocksSizeX();
	            int blocksY = unit.getBlocksSizeY();
	            for (int x=unit.getGridX();x<unit.getGridX()+blocksX;x++) {
	                for (int y=unit.getGridY();y<unit.getGridY()+blocksY;y++) {
	                	if (Game.grid.getTile(x,y) != null)
	                		Game.grid.getTile(x,y).removeObject();
	                }
	            }
	        }
        }
        unitsChanged = true;
		if (FACILITIES != null)
			FACILITIES.clear();
    }
	
	/**
	 * Replaces the list without any scene or grid cleanup; older snapshots keep the previous
	 * units.
	 */
	public static void removeAllObjects() {
		units = new ArrayList<Buildable>();
		unitsChanged = true;
	}

}

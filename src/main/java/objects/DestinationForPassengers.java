/*
 * Tracks one passenger destination's unlock level and completed-flight count, and turns those
 * counts into medals using the thresholds in FLIGHTS_NEEDED_FOR_A_MEDAL. Counts and medal totals
 * live in the game-state store under the destination key plus "_completed" or "_medals", so
 * instances are cheap views built from a key. completed() bumps the count and hands newly earned
 * medals to RewardManager. getListOfNames caches every key that has a flight time, filtered by the
 * current variant and sorted, and checkMedals walks that list to rewrite each stored medal count
 * and "totalMedals".
 */
package objects;

import android.graphics.Bitmap;

import common.F;

import definitions.ObjectDefinition;

import game.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.RewardManager;
import managers.XpManager;

public class DestinationForPassengers extends Destination {
	/**
	 * Sorted key cache shared by all instances; null or empty means it must be rebuilt.
	 */
	private static ArrayList<String> list;
	private String country;
	/**
	 * Boxed so that null can mean the definition has not been read yet.
	 */
	private Integer unlockLevel;
	
	/**
	 * For medals
	 */
    
    public static final int[] FLIGHTS_NEEDED_FOR_A_MEDAL = {
    	5,
    	10,
    	20,
    	35,
    	50,
    };

	public DestinationForPassengers(String key) {
		super(key);
		
		this.country = ObjectDefinition.getProperty(this.getKey(), "country");
	}
	
	public String getCountry() {
		return this.country;
	}
	
	public Bitmap getBitmap() {
		return ResourceManager.getBitmapUnscaled("images/destinations/" + this.country + ".png");
	}

	public int getUnlockLevel() {
		if(this.unlockLevel == null) {
			// Read once and cached; a missing or unparsable property counts as level 0, so the
			// destination is open from the start.
			this.unlockLevel = F.toInt(ObjectDefinition.getProperty(this.getKey(), "unlockLevel"), 0);
		}
		
		return this.unlockLevel;
	}
	
	public boolean isUnlocked() {
		return XpManager.getCurrentLevel() >= this.getUnlockLevel();
	}
	
	/**
	 * Progress towards medal methods
	 */
	
	public int getAmountCompleted() {
		return F.toInt(Game.dcm.getGameStateProperty(this.getKey() + "_completed"), 0);
	}
	
	public boolean hasAllMedals() {
		// Uses the stored medal count, which completed() does not write itself, so this can lag
		// behind getAmountCompleted().
		return this.getMedals() >= FLIGHTS_NEEDED_FOR_A_MEDAL.length;
	}
	
	public int getProgressUntilNextMedalAsPercentage() {
		if(!this.hasAllMedals()) {
			int amountCompleted = this.getAmountCompleted();
			int amountNeededForNextLevel = 0;
			
			// Walking from the highest threshold down, each threshold above the count overwrites
			// the last, so the smallest one wins. With 12 flights, 50, 35 and 20 qualify, the
			// result is 20, and the percentage is 1200 / 20 = 60.
			for(int i = FLIGHTS_NEEDED_FOR_A_MEDAL.length - 1; i >= 0; i--) {
				if(FLIGHTS_NEEDED_FOR_A_MEDAL[i] > amountCompleted) {
					amountNeededForNextLevel = FLIGHTS_NEEDED_FOR_A_MEDAL[i];
				}
			}
			
			return (amountCompleted * 100) / amountNeededForNextLevel;
		}
		
		return 100;
	}
	
	public String getProgressUntilNextMedalAsString() {
		if(!this.hasAllMedals()) {
			int amountCompleted = this.getAmountCompleted();
			int amountNeededForNextLevel = 0;
			
			for(int i = FLIGHTS_NEEDED_FOR_A_MEDAL.length - 1; i >= 0; i--) {
				if(FLIGHTS_NEEDED_FOR_A_MEDAL[i] > amountCompleted) {
					amountNeededForNextLevel = FLIGHTS_NEEDED_FOR_A_MEDAL[i];
				}
			}
			
			// For example, 12 flights gives "12/20".
			return amountCompleted + "/" + amountNeededForNextLevel;
		}
		
		return
			FLIGHTS_NEEDED_FOR_A_MEDAL[FLIGHTS_NEEDED_FOR_A_MEDAL.length - 1] + "/" +
			FLIGHTS_NEEDED_FOR_A_MEDAL[FLIGHTS_NEEDED_FOR_A_MEDAL.length - 1];
	}
	
	public int getMedals() {
		return F.toInt(Game.dcm.getGameStateProperty(this.getKey() + "_medals"), 0);
	}

	@Override
	public void completed() {
		// Increment amount completed
		String name = this.getKey() + "_completed";
		int amountCompleted = F.toInt(Game.dcm.getGameStateProperty(name), 0);
		
		amountCompleted++;
		
		Game.dcm.setGameStateProperty(name, amountCompleted);
		
		// Refresh medal count
		int currentMedals = this.getMedals();
		// The medal count is rebuilt from the thresholds instead of adding one to the stored
		// value. Going from 9 to 10 flights gives 2 medals against a stored 1, so a medal is
		// awarded.
		int medals = 0;
		
		for(int amountNeededForMedal: FLIGHTS_NEEDED_FOR_A_MEDAL) {
			if(amountCompleted >= amountNeededForMedal) {
				medals++;
			}
		}
		
		// Award medal
		if(medals > currentMedals) {
			RewardManager.addMedal(this, amountCompleted);
		}
	}
	
	public static ArrayList<String> getListOfNames() {
		if(list == null || list.size() == 0) {
			// Orders keys by unlock level, then by flight time, both ascending; missing values
			// count as 0, and full ties compare equal.
			Comparator<String> comparator = new Comparator<String> () {
				public int compare(String arg0, String arg1) {
			    	int unlockLevel0 = F.toInt(ObjectDefinition.getProperty(arg0, "unlockLevel"), 0);
			    	int unlockLevel1 = F.toInt(ObjectDefinition.getProperty(arg1, "unlockLevel"), 0);

			    	int flightTime0 = F.toInt(ObjectDefinition.getProperty(arg0, "flightTimeSeconds"), 0);
			    	int flightTime1 = F.toInt(ObjectDefinition.getProperty(arg1, "flightTimeSeconds"), 0);

			    	int result = 0;

			    	if(unlockLevel0 > unlockLevel1) {
			    		result = 1;
			    	} else if(unlockLevel0 < unlockLevel1) {
			    		result = -1;
			    	} else { // Unlock levels are equal
			    		if(flightTime0 > flightTime1) {
			    			result = 1;
			    		} else if(flightTime0 < flightTime1) {
			    			result = -1;
			    		}
			    	}
			    	
			    	return result;
				}
			};
			
			ArrayList<String> _list = ObjectDefinition.getKeysWithPropertyName("flightTimeSeconds");
			ArrayList<String> remove = new ArrayList<String> ();
			
		    // In the Asia variant only keys starting with "asia_" are kept; otherwise those keys
		    // are dropped.
		    for(String item : _list){
		    	if(Game.ASIA_VARIANT && !item.startsWith("asia_")) {
		    		remove.add(item);
		    	}
		    	
		    	if(!Game.ASIA_VARIANT && item.startsWith("asia_")) {
		    		remove.add(item);
		    	}
		    }
		    
		    _list.removeAll(remove);
			
			Collections.sort(_list, comparator);

			// The cache is a new list, so later changes to the list returned by ObjectDefinition
			// cannot reach it.
			list = new ArrayList<String> ();
			list.addAll(_list);
			_list.clear();
		}
		
		
		// The cache may have been built under the other variant setting; any mismatching key
		// forces a rebuild. The recursive call filters by the current setting, so it passes this
		// check on the next pass.
		boolean isListCorrect = true;
	    for(String item : list){
	    	if(Game.ASIA_VARIANT && !item.startsWith("asia_")) {
	    		isListCorrect = false;
	    	}
	    	
	    	if(!Game.ASIA_VARIANT && item.startsWith("asia_")) {
	    		isListCorrect = false;
	    	}
	    }
	    
	    if(!isListCorrect) {
	    	F.debug("!isListCorrect");
	    	list.clear();
	    	list = null;
	    	
	    	return getListOfNames();
	    }
		
		return list;
	}
	
	/**
	 * Recalculates the stored medal count of every destination and the total medal count
	 */
	
	public static void checkMedals() {
		int totalNumberOfMedals = 0;
		ArrayList<String> list = getListOfNames();
		
		for(String item: list) {
			// Counts are derived only from completed flights, so stale stored medal values are
			// overwritten, and no rewards are granted here.
			int medals = 0;
			DestinationForPassengers destination = new DestinationForPassengers(item); 
			int amountCompleted = destination.getAmountCompleted();
			
			for(int amountNeededForMedal: FLIGHTS_NEEDED_FOR_A_MEDAL) {
				if(amountCompleted >= amountNeededForMedal) {
					medals++;
					totalNumberOfMedals++;
				}
			}
			
			Game.dcm.setGameStateProperty(item + "_medals", medals);
		}
		
		Game.dcm.setGameStateProperty("totalMedals", totalNumberOfMedals);
	}
}

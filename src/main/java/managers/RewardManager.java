/*
 * Translates game events into progress on reward counters kept by RewardDefinition. Level-based
 * rewards act as high-water marks: a stored value is replaced only when the new level or amount is
 * larger. Count-based rewards are raised by one through plusOne. checkUnit records an existing
 * unit's level with the three-argument setCurrentValue passing false, whereas the event methods
 * use the two-argument form. Building accommodation, attractions or houses also completes the
 * BUILD_SOMETHING tutorial step, and addMedal keeps per-destination and total medal counts in game
 * state.
 */
package managers;

import common.F;

import definitions.RewardDefinition;

import game.Game;

import gui.Tutorial;

import objects.Accomodation;
import objects.Attraction;
import objects.DestinationForPassengers;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.Hangar;
import objects.House;
import objects.Landmark;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

public class RewardManager {
	
	//generic functions
	public static void checkUnit(StaticUnit staticUnit) {
		
		// Each instanceof check below is independent, with no else, so a unit matching more than
		// one type updates every matching counter.
		long level = staticUnit.getCurrentUpgradeLevel();
		if(staticUnit instanceof Hangar) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_HANGAR");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_HANGAR", level, false);
			}
		}
		
		if(staticUnit instanceof FuelPump) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_FUEL_PUMP");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_FUEL_PUMP", level, false);
			}
		}
		
		if(staticUnit instanceof FuelSilo) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_FUEL_SILO");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_FUEL_SILO", level, false);
			}
		}
		
		if(staticUnit instanceof TrafficTower) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_TRAFFIC_TOWER");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_TRAFFIC_TOWER", level, false);
			}
		}
		
		if(staticUnit instanceof Terminal) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_TERMINAL");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_TERMINAL", level, false);
			}
		}
	}
	
	//events
	public static void objectUpgraded(GridObject gridObject) {
		
		// Uses one past the current level, so an object at level 2 records level 3 for its type.
		long level = gridObject.getCurrentUpgradeLevel() + 1;
		
		if(gridObject instanceof Hangar) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_HANGAR");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_HANGAR", level);
			}
		}
		
		if(gridObject instanceof FuelPump) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_FUEL_PUMP");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_FUEL_PUMP", level);
			}
		}
		
		if(gridObject instanceof FuelSilo) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_FUEL_SILO");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_FUEL_SILO", level);
			}
		}
		
		
		if(gridObject instanceof TrafficTower) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_TRAFFIC_TOWER");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_TRAFFIC_TOWER", level);
			}
		}
		
		if(gridObject instanceof Terminal) {
			long current = RewardDefinition.getCurrentValue("UPGRADE_TERMINAL");
			
			if(level > current) {
				RewardDefinition.setCurrentValue("UPGRADE_TERMINAL", level);
			}
		}	
		
		// Max-level counters fire only when that new level equals the maximum exactly; for
		// example, with a maximum of 5, an object at level 4 is counted once when it is upgraded.
		if(level == gridObject.getUpgradeMaxLevel()) {
			
			if(gridObject instanceof Attraction) {
				RewardDefinition.plusOne("UPGRADE_ATTRACTIONS");
			}
			
			if(gridObject instanceof Accomodation) {
				RewardDefinition.plusOne("UPGRADE_ACCOMMODATIONS");
			}
			
			if(gridObject instanceof House) {
				RewardDefinition.plusOne("UPGRADE_HOUSES");
			}
		}
	}
	
	/**
	 * Keeps the highest happiness seen; lower or equal amounts leave the stored value unchanged.
	 */
	public static void happinessUpdated(long amount) {
		
		long current = RewardDefinition.getCurrentValue("HAPPINESS");
		if(amount > current) {
			RewardDefinition.setCurrentValue("HAPPINESS", amount);
		}
	}
	
	public static void residentsUpdated(long amount) {
	}
	
	public static void objectBuilt(GridObject gridObject) {
		
		if(gridObject instanceof Hangar) {
			RewardDefinition.plusOne("BUILD_HANGARS");
		}
		
		if(gridObject instanceof Landmark) {
			RewardDefinition.plusOne("BUILD_LANDMARKS");
		}
		
		// Any of these three types completes the tutorial step, independently of the reward
		// counters above.
		if(gridObject instanceof Accomodation || gridObject instanceof Attraction || gridObject instanceof House) {
			Tutorial.stepCompleted("BUILD_SOMETHING");
		}
	}
	
	public static void roadsBuilt(int amount) {
	}
	
	public static void speedUpExecuted() {
	}
	
	public static void minutePlayed() {
	}
	
	public static void guestAirplaneReceived() {
		
		RewardDefinition.plusOne("RECEIVE_INCOMING_FLIGHTS");
	}
	
	public static void videoAdWatched() {
		
		RewardDefinition.plusOne("WATCH_VIDEOS2");
	}
	
	public static void addMedal(DestinationForPassengers destinationForPassengers, int value) {
		
		// Each destination has its own counter key, formed from its key plus "_medals"; 0 is
		// passed to F.toInt as the fallback for both reads.
		String destination = destinationForPassengers.getKey()+"_medals";
		String totalMedals = "totalMedals";
		int medals = F.toInt(Game.dcm.getGameStateProperty(destination), 0);
		int total = F.toInt(Game.dcm.getGameStateProperty(totalMedals), 0);
		
		// Each call adds exactly one to the destination count, the overall total and the
		// EARN_MEDALS reward.
		Game.dcm.setGameStateProperty(destination, medals+1);
		Game.dcm.setGameStateProperty(totalMedals, total+1);
		
		RewardDefinition.plusOne("EARN_MEDALS");
	}
}

/*
 * Holds one destination's definition key and flight time, and derives per-flight fuel, cash and XP
 * from per-hour rates taken from an Airplane or from a plane definition key. Each amount is the
 * rate times the seconds divided by 3600 in integer arithmetic. Bonus methods apply the current
 * flight boost percentages from GameState, and subclasses supply completed().
 */
package objects;

import common.F;

import definitions.ObjectDefinition;

import game.GameState;

import vehicles.Airplane;

public abstract class Destination {
	private String name;
	private String key;
	private Integer flightTimeSeconds; //Length of a flight to this destination (in seconds).

	public Destination(String key) {
		this.key = key;
		this.flightTimeSeconds = F.toInt( ObjectDefinition.getProperty(key, "flightTimeSeconds"), 0 );
	}
	
	public abstract void completed();
	
	public boolean isValid() {
		return ( (key != null) && (! key.trim().equals("")) ) && ( (getName() != null) && (! getName().trim().equals("")) );
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Loaded lazily and cached; a null result is looked up again on the next call.
	 */
	public String getName() {
		if (name == null) {
			name = ObjectDefinition.getProperty(key, "name");
		}
		return name;
	}
	
	public int getFlightTimeSeconds() {
		return flightTimeSeconds;
	}
	
	public int getFuelCost(Airplane plane) {
		// Multiplies before dividing to keep precision: 120 per hour over 1800 seconds gives 120 *
		// 1800 / 60 / 60 = 60.
		return plane.getFuelPerHour() * flightTimeSeconds / 60 / 60;
	}
	
	public int getFuelCost(String planeKey) {
		int fuelPerHour = F.toInt( ObjectDefinition.getProperty(planeKey, "fuelPerHour"), 0);
		return (flightTimeSeconds * fuelPerHour / 60 / 60);
	}

	public long getProfitCash(Airplane plane) {
		return plane.getCashPerHour() * flightTimeSeconds / 60 / 60;
	}
	
	public long getProfitCashBonus(Airplane plane) {
		long cash = getProfitCash(plane);
		if ( (cash > 0) && ( GameState.getCashBoostsForFlightsPercentage() != 0 ) ) {
			// Unlike the key-based bonus methods, this one applies no minimum of 1, so a small
			// bonus can truncate to 0.
			return ( GameState.getCashBoostsForFlightsPercentage() * cash / 100 );
		}
		return 0;
	}

	public long getProfitCash(String planeKey) {
		int cashPerHour = F.toInt( ObjectDefinition.getProperty(planeKey, "cashPerHour"), 0);
		return (flightTimeSeconds * cashPerHour / 60 / 60);
	}
	
	public long getProfitCashBonus(String planeKey) {
		long cash = getProfitCash(planeKey);
		if ( (cash > 0) && ( GameState.getCashBoostsForFlightsPercentage() != 0 ) ) {
			return Math.max(1, ( GameState.getCashBoostsForFlightsPercentage() * cash / 100 ) );
		}
		return 0;
	}	

	public long getProfitXP(Airplane plane) {
		return plane.getXpPerHour() * flightTimeSeconds / 60 / 60;
	}
	
	public long getProfitXPBonus(Airplane plane) {
		long xp = getProfitXP(plane);
		if ( (xp > 0) && ( GameState.getXpBoostsForFlightsPercentage() != 0 ) ) {
			// Raises tiny bonuses to 1: 15 XP at 5% gives 75 / 100 = 0, which is returned as 1.
			return Math.max(1, ( GameState.getXpBoostsForFlightsPercentage() * xp / 100 ) );
		}
		return 0;
	}
	
	public long getProfitXP(String planeKey) {
		int xpPerHour = F.toInt( ObjectDefinition.getProperty(planeKey, "xpPerHour"), 0);
		return (flightTimeSeconds * xpPerHour / 60 / 60);
	}
	
	public long getProfitXPBonus(String planeKey) {
		long xp = getProfitXP(planeKey);
		if ( (xp > 0) && ( GameState.getXpBoostsForFlightsPercentage() != 0 ) ) {
			return Math.max(1, ( GameState.getXpBoostsForFlightsPercentage() * xp / 100 ) );
		}
		return 0;
	}	
}

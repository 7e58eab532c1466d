/*
 * Represents runway grid objects whose level comes from the numeric suffix of their key, and finds
 * runways that can take an airplane. A runway is occupied when any airplane in GameState refers to
 * it. Static helpers search all units for runways in state 3 that are empty and meet a minimum
 * level, preferring the lowest such level, and report which larger runway the player could buy.
 */
package objects;

import common.F;

import definitions.ObjectDefinition;

import engine.SSActivity;

import game.GameState;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ObjectManager;

import vehicles.Airplane;

public class Runway extends GridObject {
	public static final String KEY = "runway";

	public static String whichBiggerRunwayCanBePurchased() {
		// Checks runway4, runway3 and runway2 in that order and returns the first the player can
		// afford and whose terminal level is met.
		for(int i=4; i>1; i--) {
			String key = "runway"+i;
			// The search stops with null at the first key that is not defined or already has a
			// facility built, so a smaller key is only tried when the larger one is defined and
			// unbuilt.
			if(!ObjectManager.exists(key) || GameState.countFacilities(key) != 0) {
				return null;
			}
			int cash = F.toInt(ObjectDefinition.getProperty(key, "constructionCash"), 0);
			if(cash > 0 && cash <= GameState.getAmountCash()) {
				int terminalLevel = F.toInt(ObjectDefinition.getProperty(key, "terminalLevel"), 0);
				if(Terminal.get() != null && Terminal.get().getCurrentUpgradeLevel() >= terminalLevel) {
					return key;
				}
			}
		}
		return null;
	}
	
	
	
	private int level = 1;

	public Runway(Integer id, String key, int state) {
		super(id, key, state);
		// The level is the key with "runway" removed, parsed by F.toInt with 1 as the second
		// argument, e.g. runway3 gives 3.
		this.level = F.toInt(key.replace(KEY, ""), 1);		
	}
	
	public boolean infoAvailable() {
		return false;
	}
	
	public boolean allowUpgrades() {
		return false;
	}
	
	public boolean mayShowUpgradeLabel() {
		return false;
	}
	
	public int getLevel() {
		return level;
	}	
	
	public boolean isEmpty() {
		return getAirplane() == null;
	}
	
	public Airplane getAirplane() {
		// Iterates a clone of the airplane list; the first airplane whose runway is this one is
		// returned.
		ArrayList<Airplane> planes = (ArrayList<Airplane>) GameState.getAirplanes().clone();
		for(Airplane plane : planes) {
			if(plane != null && plane.getRunway() != null && plane.getRunway() == this) {
				return plane;
			}
		}
		planes.clear();
		return null;
	}	
	
	public static String getConstructionDetails() {
		return null;
	}
	
	public boolean click() {
		final Airplane airplane = getAirplane();
		
		// The click is always reported as handled; the airplane is selected only when it is on the
		// runway and the mode is neither destroy nor relocate.
		if(airplane != null && airplane.isOnRunway()) {
			if(SSActivity.instance.getMode() == SSActivity.Mode.DESTROY || 
			   SSActivity.instance.getMode() == SSActivity.Mode.RELOCATE) {
				
				// do not select the airplane
			} else {
				cooldownFocus();
				airplane.click();
			}
		}
		return true;
	}
	
	public void mirror() {		
	}	
	
	public static boolean isFree() {
		ArrayList<Buildable> units = GameState.getUnits();
		for(Buildable object : units) {
			if(object instanceof Runway) {
				// Only runways in state 3 are considered, the same filter getFree uses.
				if(object.getState() == 3) {
					if(((Runway)object).isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static Runway getFree(Airplane airplane) {
		return getFree(airplane.getMinimumRunwayLevel());
	}	
	
	public static Runway getFree(long minimumRunwayLevel) {
		
		// Orders runways by ascending level.
		Comparator<Runway> sortComparator = new Comparator<Runway>() {
			@Override
			public int compare(Runway a, Runway b) {
				if(a.getLevel() < b.getLevel()) {
					return -1;
				} else if(a.getLevel() == b.getLevel()) {
					return 0;
				}
				return 1;
			}
		};
		
		ArrayList<Runway> runways = new ArrayList<Runway>();
		ArrayList<Buildable> units = GameState.getUnits();
		for(Buildable object : units) {
			if(object instanceof Runway) {
				if(object.getState() == 3) {
					Runway runway = (Runway)object;
					if(runway.isEmpty() && runway.getLevel() >= minimumRunwayLevel) {
						runways.add(runway);
					}
				}
			}
		}
		
		if(runways.size() == 0) {
			return null;
		}
		
		Collections.sort(runways, sortComparator);
		
		// Returns the lowest qualifying level, e.g. free runways of level 3 and 2 with minimum 2
		// yield the level 2 runway.
		return runways.get(0);
	}
}

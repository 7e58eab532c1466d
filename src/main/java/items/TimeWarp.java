/*
 * An item that advances every unit in the game once by its LENGTH_SECONDS parameter and then
 * deletes itself.
 */
package items;

import common.F;

import engine.SSActivity;

import interfaces.Buildable;

import java.util.ArrayList;

public class TimeWarp extends Item {
	private static final String LENGTH_SECONDS = "LENGTH_SECONDS";

	public TimeWarp(Integer id, String parameters) {
		super(id, TimeWarp.class.getSimpleName(), parameters);
	}
	
	public void use() {
		long seconds = getLengthInSeconds();
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Buildable i : SSActivity.game.getUnits()) {
			if (i != null) {
				Integer id = i.getId();
				if (id == null) {
					// Units without an id get a key from their grid cell, so (12, 34) gives
					// 120034, and each unit or cell is warped only once.
					id = i.getGridX() * 10000 + i.getGridY();
				}
				
				if (!list.contains(id)) {
					i.warpSeconds(seconds);
					list.add(id);
				}
			}
		}
		
		list.clear();
		
		delete();
	}
	
	public long getLengthInSeconds() {
		return F.toLong(getParameter(LENGTH_SECONDS), 0);
	}

	public static TimeWarp get(int lengthSeconds) {
		return new TimeWarp(0, LENGTH_SECONDS + "=" + lengthSeconds);
	}
}

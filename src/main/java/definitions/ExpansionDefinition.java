/*
 * Tracks which cells of an expansion grid are unlocked and persists each unlock as a game state
 * property. The static grid `unlocked` is indexed [y][x] and shared by every instance.
 * `checkExpansions` reloads it from stored properties, and `execute` writes one cell to both the
 * store and the grid. Instances are cheap handles on one cell, and their property names are cached
 * in a shared map.
 */
package definitions;

import common.F;

import game.Game;

import java.util.HashMap;

public class ExpansionDefinition {

	static {

		// Eleven rows of twelve columns, with five cells already set; `expansionsExecuted`
		// subtracts exactly those five.
		unlocked = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	}

	public static final int SIZE = 8;

	private int x;
	private int y;

	private String dbName;

	public static int[][] unlocked;

	/**
	 * Cache of property names keyed by x * 1000 + y.
	 */
	private static HashMap<Integer, String> DBNAMES = new HashMap<Integer, String>();

	public static final String COST_CASH = "costCash";
	public static final String COST_DIAMONDS = "costDiamonds";
	private static int INITIAL_BLOCKS_UNLOCKED = 5;

	// Constructor

	public ExpansionDefinition(int x, int y) {
		// Clamping can yield x == 12 or y == 11, one past the grid; `mayExecute` then returns
		// false for that handle.
		this.x = Math.min(x, unlocked[0].length);
		this.y = Math.min(y, unlocked.length);
		if (DBNAMES == null) {
			DBNAMES = new HashMap<Integer, String>();
		}
		// For example, (4, 2) gives key 4002 and name "expansion[4,2]".
		int key = this.x * 1000 + this.y;
		this.dbName = DBNAMES.get(key);
		if (this.dbName == null) {
			this.dbName = ExpansionDefinition.toGameStatePropertyName(this.x, this.y);
			DBNAMES.put(key, dbName);
		}
	}

	public static int expansionsExecuted() {
		// Starts at minus the five preset cells, so only unlocks made beyond them are counted; the
		// result is floored at zero.
		int ret = -INITIAL_BLOCKS_UNLOCKED;
		for (int y = 0; y < unlocked.length; y++) {
			for (int x = 0; x < unlocked[y].length; x++) {
				if (new ExpansionDefinition(x, y).isAlreadyExecuted()) {
					ret++;
				}
			}
		}
		return Math.max(0, ret);
	}

	public static void checkExpansions() {
		for (int y = 0; y < unlocked.length; y++) {
			for (int x = 0; x < unlocked[y].length; x++) {
				// Only a stored value parsing to 1 sets a cell; cells are never cleared here, and
				// missing or unparseable values read as 0.
				if (F.toInt(Game.dcm.getGameStateProperty(ExpansionDefinition.toGameStatePropertyName(x, y), "0"), 0) == 1) {
					unlocked[y][x] = 1;
				}
			}
		}
	}

	public boolean execute() {
		boolean ret = true;
		if (mayExecute()) {
			// Persists first, then marks the grid, so the count below already includes this cell.
			Game.dcm.setGameStateProperty(dbName, 1);
			unlocked[this.y][this.x] = 1;
			int expansionsExecuted = expansionsExecuted();
			Game.trackGameEvent("Expansion", "#" + expansionsExecuted);
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean mayExecute() {
		// True only for an in-range cell that is still 0.
		return (this.y < unlocked.length && this.x < unlocked[this.y].length && unlocked[this.y][this.x] == 0);
	}

	public boolean isAlreadyExecuted() {
		return !mayExecute();
	}

	public String getName() {
		return this.dbName;
	}

	public static String toGameStatePropertyName(int x, int y) {
		return "expansion[" + x + "," + y + "]";
	}

}

/*
 * Fuel silo building whose storage, upgrade price, upgrade duration and required traffic tower
 * level all come from a per-level table. A shared static total of storage across the silos is
 * cached. Any state change clears it, and getMaxFuel rebuilds it on demand. Upgrades can start
 * only from state 3, cost cash and need a high enough traffic tower level. While the silo is idle,
 * update draws a fuel bar comparing the player's fuel to that shared total.
 */
package objects;

import android.view.View;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.Progressbar;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.ConstructionOption;
import gui.Dependency;

import interfaces.Buildable;

import java.util.ArrayList;

import managers.RewardManager;
import managers.WindowManager;

public class FuelSilo extends GridObject {

	public static final String KEY = "fuelsilo";
	/**
	 * Cached sum of the storage of all counted silos; 0 means it has not been computed yet, so
	 * getMaxFuel rebuilds it on the next call.
	 */
	public static int TOTAL_STORAGE = 0;

	/**
	 * <STORAGE, PRICE, DURATION, REQUIRED TRAFFIC TOWER LEVEL>
	 */
	public static final int CONFIG[][] = {
		/* Lvl 00 */ { 100, 	 	 0, 			30, 	1 },
		/* Lvl 01 */ { 100, 	 10000, 		45, 	1 },
		/* Lvl 02 */ { 165, 	 10000, 		60, 	2 },
		/* Lvl 03 */ { 230, 	 15000, 		90, 	2 },
		/* Lvl 04 */ { 295, 	 20000, 		120, 	3 },
		/* Lvl 05 */ { 360, 	 25000, 		150, 	4 },
		/* Lvl 06 */ { 425, 	 30000, 		180, 	4 },
		/* Lvl 07 */ { 490, 	 35000, 		210, 	5 },
		/* Lvl 08 */ { 555, 	 40000, 		240, 	5 },
		/* Lvl 09 */ { 620, 	 50000, 		270, 	6 },
		/* Lvl 10 */ { 685, 	 55000, 		300, 	6 },
		/* Lvl 11 */ { 750, 	 65000, 		330, 	7 },
		/* Lvl 12 */ { 815, 	 75000, 		360, 	8 },
		/* Lvl 13 */ { 880, 	 85000, 		390, 	9 },
		/* Lvl 14 */ { 945, 	 95000, 		420, 	10 },
		/* Lvl MAX*/ { 1000, 	105000, 		0, 		0 },
	};

	public static int getMinStorage() {
		return CONFIG[0][0];
	}

	public static int getMaxStorage() {
		// The last row is level 15 with 1000 storage; its zero duration and tower level are never
		// used for an upgrade, because mayUpgrade stops at this level.
		return CONFIG[CONFIG.length - 1][0];
	}

	public static int getMaxUpgradeLevel() {
		return CONFIG.length - 1;
	}

	public FuelSilo(Integer id, String position, int state) {
		super(id, position, state);
	}

	private Progressbar pbar = new Progressbar(this);

	@Override
	public void setState(int state) {
		// The cached total is cleared only when the state really changes, so setting the same
		// state again keeps it.
		int stateBefore = getState();
		super.setState(state);
		int stateAfter = getState();
		if (stateBefore != stateAfter)
			recalculateTotalFuelStorage();
	}

	public static void recalculateTotalFuelStorage() {
		// The total is cleared here rather than summed, which defers the walk over all units to
		// the next getMaxFuel call.
		TOTAL_STORAGE = 0;
	}

	public static int getMaxFuel() {
		// Only silos in state 3 or 4 add their storage, so a silo in state 4 still counts with its
		// current level's storage. If the sum stays 0, every call walks the units again.
		if (TOTAL_STORAGE <= 0) {
			ArrayList<Buildable> units = GameState.getUnits();
			for (Buildable build : units) {
				if (build instanceof FuelSilo) {
					if (build.getState() == 3 || build.getState() == 4)
						TOTAL_STORAGE += ((FuelSilo)build).getStorage();
				}
			}
			return TOTAL_STORAGE;
		}
		else {
			return TOTAL_STORAGE;
		}
	}

	@Override
	public int getUpgradeMaxLevel() {
		return CONFIG.length - 1;
	}

	@Override
	public long getUpgradeCostCash() {
		// Level 15 has no next step, so it costs 0; otherwise the current level's row holds the
		// price of the next step, e.g. level 3 costs 15000.
		if (getCurrentUpgradeLevel() >= getUpgradeMaxLevel())
			return 0;
		else
			return CONFIG[getCurrentUpgradeLevel()][1];
	}
	
	public int getStorage() {
		return CONFIG[getCurrentUpgradeLevel()][0];
	}

	public int getUpgradeStorage() {
		// Reads the next row, so the silo must be below the maximum level.
		return CONFIG[getCurrentUpgradeLevel()+1][0];
	}
	
	@Override
	public long getUpgradeTime() {
		// The table holds minutes and the result is seconds, e.g. level 4: 120 * 60 = 7200.
		return CONFIG[getCurrentUpgradeLevel()][2] * 60;
	}
	
	public int getTrafficTowerLevelNeededForUpgrade() {
		return CONFIG[getCurrentUpgradeLevel()][3];
	}

	@Override
	public boolean areUpgradeDependenciesCleared() {
		TrafficTower tt = TrafficTower.get();
		// Without a traffic tower the dependencies never clear.
		return (tt != null && tt.getCurrentUpgradeLevel() >= getTrafficTowerLevelNeededForUpgrade());
	}

	@Override
	public void showUpgradeDependencies() {
		Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_upgrade_this_building));
		TrafficTower tt = TrafficTower.get();
		// Clicking the entry focuses the existing tower, or opens traffic tower construction when
		// there is none.
		Dependency.setDependency(Game.string(R.string.required_traffic_tower_level, getTrafficTowerLevelNeededForUpgrade()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.closeAll();
				if (tt != null) {
					tt.focus(true);
					Game.focused = tt;
				}
				else {
					ConstructionOption.open("traffictower");
				}
			}
		});
		Dependency.open();
	}

	@Override
	public String getDescription() {
		if (checkForRoad() && !hasRoad())
			return Game.string(R.string.building_needs_road);
		else
			return "";
	}

	@Override
	public String[] getPropertyNames() {
		return new String[] { "",
								Game.string(R.string.property_fuel_storage),
								"",
								Game.string(R.string.property_total_fuel_storage),
								};
	}

	@Override
	public String[] getPropertyValues() {
		return new String[] { "",
								F.numberFormat(getStorage(), false),
								"",
								F.numberFormat(getMaxFuel(), false),
								};
	}

	@Override
	public Integer[] getPropertyIcons() {
		return new Integer[] { null,
								R.drawable.fuel_small,
								null,
								R.drawable.fuel_small,
								};
	}

	@Override
	public String[] getUpgradePropertyNames() {
		return new String[] { "",
								Game.string(R.string.property_fuel_storage),
								};
	}

	@Override
	public String[] getUpgradePropertyValues() {
		return new String[] { "",
								F.numberFormat(getStorage(), false),
								};
	}

	@Override
	public String[] getUpgradePropertyBonusValues() {
		// Storage gained by the next level, e.g. at level 1: 165 - 100 = 65.
		return new String[] { "",
								F.numberFormat(CONFIG[getCurrentUpgradeLevel()+1][0] - CONFIG[getCurrentUpgradeLevel()][0], false),
								};
	}

	@Override
	public Integer[] getUpgradePropertyIcons() {
		return new Integer[] { null,
								R.drawable.fuel_small,
								};
	}

	@Override
	public boolean mayUpgrade() {
		return getState() == 3 && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	@Override
	public boolean mayDemolish() {
		return true;
	}

	public static String getConstructionDetails() {
		return null;
	}

	@Override
	public boolean startUpgrade() {
		// Sets the expiry timer, then moves to state 4, which clears the cached total. Cash and
		// diamonds are charged after that, at the still-current level's price.
		if (getState() == 3 && mayUpgrade()) {
			upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
			setState(4);
			GameState.substractCash(getUpgradeCostCash());
			GameState.substractDiamonds(getUpgradeCostDiamonds());
			activateUpdateIcon();
			Sfx.construction();
			RewardManager.objectUpgraded(this);
			return true;
		}
		return false;
	}

	@Override
	public String getKeyWithLevel(int level) {
		return KEY;
	}

	@Override
	public void update(boolean forceUpdate) {
		if (Game.isLoadingCompleted() || forceUpdate) {
			// During upgrade, demolition, construction or any non-default view, the bar is hidden
			// and the parent class handles the update.
			if (isUpgrading() || isDestroying() || isConstructing() || SSActivity.instance.getViewType() != SSActivity.ViewType.DEFAULT) {
				pbar.setVisible(false);
				super.update(forceUpdate);
			}
			else {
				long amount = GameState.getAmountFuel();
				long max = getMaxFuel();
	
				// Fuel as a percentage of total capacity, clamped to 0..100, e.g. 50 of 200 gives
				// 25; at 100 the red bar image is used.
				int percentage = Math.max(0, Math.min(100, (int)amount * 100 / (int)max));
				pbar.setValue(percentage >= 100 ? Image.fromCache("images/fuel_red_bar.png") : Image.fromCache("images/fuel_bar.png"), percentage);
				// The label shows this silo's share at that fill level, e.g. 25% of 100 storage
				// gives 25.
				pbar.setText(String.valueOf((int)getStorage() * percentage / 100));
				
				pbar.setVisible(!isUpgrading() && !isDestroying() && !isConstructing());
			}
		}
	}

	
}

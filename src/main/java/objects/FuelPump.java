/*
 * Runs a fuel pump building that yields fuel on a repeating timer and can be upgraded through the
 * rows of CONFIG, where the row index is the current upgrade level. update() keeps profitTimer in
 * step with the building state: it starts a timer in state 3, drops it in states 2 and 4, and
 * switches the overhead icon between ready, full and hidden images. click() collects only while
 * the ready icon shows, and collectProfit() adds fuel and restarts the timer. warpSeconds() moves
 * the timer forward, and the expiry stamp is saved through getObjectProperties() and restored with
 * setProfitTimeStamp().
 */
package objects;

import android.view.View;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.ConstructionOption;
import gui.Dependency;

import java.util.ArrayList;
import java.util.HashMap;

import managers.RewardManager;
import managers.WindowManager;

public class FuelPump extends GridObject {
	public static final String KEY = "fuelpump";

	/**
	 * Timers
	 */
	protected Alert profitTimer;
	
	/**
	 * True until the first update() that finds a timer, so a freshly created timer is saved once.
	 */
	private boolean saveToDB = true;
	
	/**
	 * Time in minutes, profit, upgrade cost in cash, upgrade time in minutes, required tower level
	 */
	public static final int[][] CONFIG = {
		{   1,   20,      0,   5,  1 }, // level 0 -> level 1
		{   1,   20,  20000,  15,  1 }, // level 1 -> level 2
		{   2,   40,  30000,  30,  2 }, // etc
		{   3,   60,  40000,  45,  2 },
		{   5,  100,  80000,  60,  3 },
		{  10,  150, 120000,  90,  4 },
		{  15,  210, 160000, 120,  4 },
		{  20,  260, 190000, 150,  5 },
		{  25,  300, 230000, 180,  5 },
		{  30,  350, 270000, 210,  6 },
		{  35,  380, 310000, 240,  6 },
		{  40,  410, 340000, 270,  7 },
		{  45,  440, 380000, 300,  8 },
		{  50,  470, 420000, 330,  9 },
		{  55,  500, 460000, 360, 10 },
		{  60,  530,      0,   0,  0 }, // last level
	};
	
	public static int getInitialProfit() {
		return CONFIG[0][1];
	}
	
	public static int getMinProfit() {
		return CONFIG[0][1];
	}
	
	public static int getMinProfitTime() {
		return CONFIG[0][0];
	}
	
	public static int getMaxProfit() {
		return CONFIG[CONFIG.length - 1][1];
	}
	
	public static int getMaxProfitTime() {
		return CONFIG[CONFIG.length - 1][0];
	}
	
	public static int getMaxUpgradeLevel() {
		return CONFIG.length - 1;
	}

	public FuelPump(Integer id, String name, int state) {
		super(id, name, state);
	}
	
	public long warpSeconds(long warpDuration) {
		// Only the part of the warp that super.warpSeconds reports using is taken off; the rest
		// goes to the profit timer.
		long remainingWarpDuration = warpDuration - super.warpSeconds(warpDuration);
		// A forced update runs even during loading and makes sure the state and timer are current
		// before the speed-up is applied.
		this.update(true);
		
		if(this.getState() == 3) {
			if(this.profitTimer == null) {
				this.profitTimer = Alert.setRelativeExpirationSeconds(this.getProfitTime());
			}
			
			this.profitTimer.speedUpSeconds(remainingWarpDuration);
			this.saveToDb();
		}
		
		return remainingWarpDuration;
	}
	
	public int getUpgradeMaxLevel() {
		return 15;
	}
	
    public long getUpgradeCostCash() {
    	// At level 15 or higher the cost is 0; below that the cash comes from column 2 of the
    	// current row, for example 20000 at level 1.
    	return this.getCurrentUpgradeLevel() >= this.getUpgradeMaxLevel() ? 0 : FuelPump.CONFIG[this.getCurrentUpgradeLevel()][2];
    }
	
	public long getCurrentProfit() {
		return FuelPump.CONFIG[this.getCurrentUpgradeLevel()][1];
	}
	
	public long getCurrentProfitBonus() {
    	// Integer division can round small boosts down to 0, so any positive boost gives at least
    	// 1. Profit 20 at 3% gives 60 / 100 = 0, raised to 1; profit 150 at 10% gives 15.
    	return
			this.getCurrentProfit() > 0 && GameState.getFuelBoostPercentage() > 0 ? 
				Math.max(1, (this.getCurrentProfit() * GameState.getFuelBoostPercentage()) / 100) : 0;
	}
	
	public long getUpgradeProfit() {
		return FuelPump.CONFIG[this.getCurrentUpgradeLevel() + 1][1];
	}
	
	public long getUpgradeProfitTime() {
		return FuelPump.CONFIG[this.getCurrentUpgradeLevel() + 1][0] * 60;
	}
	
	public long getUpgradeTime() {
		return FuelPump.CONFIG[this.getCurrentUpgradeLevel()][3] * 60;
	}
	
	public int getTrafficTowerLevelNeededForUpgrade() {
		return FuelPump.CONFIG[this.getCurrentUpgradeLevel()][4];
	}
	
	public Alert getProfitTimer() {
		return this.profitTimer;
	}
	
	public void setProfitTimer(Alert profitTimer) {
		this.profitTimer = profitTimer;
	}
	
	public long getProfitTime() {
		return FuelPump.CONFIG[this.getCurrentUpgradeLevel()][0] * 60;
	}
	
	public Long getProfitExpirationTimeStamp() {
		// No stamp is returned in states 2 and 4, which update() also treats as timer-less, so no
		// stale expiry is saved.
		return this.profitTimer == null || this.getState() == 4 || this.getState() == 2 ?
			null : this.profitTimer.getExpirationTimeStamp(); 
	}
	
	public void setProfitTimeStamp(Long profitTimeStamp) {
		// A null stamp leaves any existing timer in place; update() then creates one if the pump
		// is in state 3.
		if(profitTimeStamp != null) {
			this.profitTimer = new Alert(profitTimeStamp);
		}
	}
	
	private boolean isProfitIconVisible() {
		// The ready state is read from the icon's image path, and any error while checking counts
		// as not visible. The "full" icon does not match, so a pump cannot be collected while
		// storage shows as full.
		boolean isProfitIconVisible = false;
		
		try {
			isProfitIconVisible =
				this.icon != null &&
				this.icon.isVisible() &&
				this.icon.getImagePath() != null &&
				this.icon.getImagePath().equalsIgnoreCase("images/icon_fuel.png");
		} catch (Exception e) {}
		
		return isProfitIconVisible;
	}
	
	public boolean click() {
		if(this.isProfitIconVisible()) {
			// cooldownFocus runs whenever collectProfit returns true, which also covers the case
			// where no fuel was actually added.
			if(this.collectProfit()) {
				this.cooldownFocus();
			}
		}
		
		return true;
	}
	
	public boolean collectProfit() {
		long profit = this.getCurrentProfit() + this.getCurrentProfitBonus();
		
		// Profit is base plus boost. Collection needs state 3 but does not check the timer itself;
		// click() relies on the icon for that.
		if(profit <= 0 || this.getState() != 3) {
			return false;
		}
		
		ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel> ();
		long actualProfit = GameState.addFuel(profit);
		
		// If addFuel reports nothing added, the timer, icon and saved data stay unchanged, so the
		// pump stays ready.
		if(actualProfit > 0) {
			profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_fuel.png"), actualProfit));
			
			this.profitTimer = Alert.setRelativeExpirationSeconds(this.getProfitTime());
		
			if(profitLabels.size() > 0) {
				this.createLabels(profitLabels);
				this.animateProfitLabels();
			}
			
			this.icon.setImagePath("images/icon_transparent.png");
			Sfx.collect();
			
			this.saveToDb();
		}
		
		return true;
	}
	
	public String timeUntilProfit() {
		// Without a timer the full interval is shown; the time left can be zero or negative once
		// profit is ready.
		return F.timeFormat(this.profitTimer == null ?
			this.getProfitTime() :
			this.profitTimer.getTimeLeftSeconds());
	}
	
	/**
	 * Upgrade methods
	 */
	
	@Override
	public boolean areUpgradeDependenciesCleared() {
		TrafficTower tt = TrafficTower.get();
		
		// With no traffic tower, upgrades stay blocked.
		return tt != null && tt.getCurrentUpgradeLevel() >= this.getTrafficTowerLevelNeededForUpgrade();
	}
	
	@Override
	public void showUpgradeDependencies() {
		Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_upgrade_this_building));
		// The tower is looked up once when the window opens, and the click handler uses that
		// captured value.
		final TrafficTower tt = TrafficTower.get();

		Dependency.setDependency(
			Game.string(R.string.required_traffic_tower_level, getTrafficTowerLevelNeededForUpgrade()),
			new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					WindowManager.closeAll();

					// If a tower exists, it gets the focus; otherwise the construction option for
					// building one opens.
					if(tt != null) {
						tt.focus(true);
						Game.focused = tt;
					} else {
						ConstructionOption.open("traffictower");
					}
				}
			}
		);
		
		Dependency.open();
	}
	
	@Override
	public String getDescription() {
		return this.checkForRoad() && !this.hasRoad() ? Game.string(R.string.building_needs_road) : "";
	}
	
	@Override
	public String[] getPropertyNames() {
		return new String[] {
			"",
			Game.string(R.string.property_profit_fuel),
			Game.string(R.string.property_time_to_collect),
		};
	}
	
	@Override
	public String[] getPropertyValues() {
		return new String[] {
			"",
			F.numberFormat(this.getCurrentProfit(), false),
			this.timeUntilProfit(),
		};
	}
	
	@Override
	public String[] getPropertyBonusValues() {
		return new String[] {
			"",
			 GameState.getFuelBoostPercentage() <= 0 ? "" : GameState.getFuelBoostPercentage() + "%",
		};
	}
	
	@Override
	public Integer[] getPropertyIcons() {
		// Slot 0 stays null to match the empty first entry of the property names and values.
		Integer[] icons = new Integer[3];
		icons[1] = R.drawable.fuel_small;
		icons[2] = R.drawable.clock;
		
		return icons;
	}
	
	@Override
	public String[] getUpgradePropertyNames() {
		return new String[] {
			"",
			Game.string(R.string.property_profit_fuel),
			Game.string(R.string.property_time_to_collect),
		};
	}
	
	@Override
	public String[] getUpgradePropertyValues() {
		return new String[] {
			"",
			F.numberFormat(this.getCurrentProfit(), false),
			F.timeFormat(FuelPump.CONFIG[this.getCurrentUpgradeLevel()][0] * 60),
		};
	}
	
	@Override
	public String[] getUpgradePropertyBonusValues() {
		return new String[] {
			"",
			F.numberFormat(FuelPump.CONFIG[this.getCurrentUpgradeLevel() + 1][1] - FuelPump.CONFIG[this.getCurrentUpgradeLevel()][1], false),
			F.timeFormat((FuelPump.CONFIG[this.getCurrentUpgradeLevel() + 1][0] * 60) - (FuelPump.CONFIG[this.getCurrentUpgradeLevel()][0] * 60)),
		};
	}
	
	@Override
	public Integer[] getUpgradePropertyIcons() {
		Integer[] icons = new Integer[3];
		icons[1] = R.drawable.fuel_small;
		icons[2] = R.drawable.clock;
		
		return icons;
	}
	
	/**
	 * Overrides
	 */
	
	public boolean isProfitCollectable() {
		// True only once a timer exists and has reached or passed its expiry.
		return this.profitTimer != null && this.profitTimer.getTimeLeftSeconds() <= 0;
	}
	
	@Override
	public void update(boolean doForce) {
		// Before loading completes, updates are skipped unless forced, as warpSeconds does.
		if(!(Game.isLoadingCompleted() || doForce)) {
			return;
		}

		// States 2 and 4 clear the timer; the upgrade in startUpgrade sets state 4, so a new timer
		// starts when the pump returns to state 3.
		if(this.getState() == 3 && this.profitTimer == null) {
			this.profitTimer = Alert.setRelativeExpirationSeconds(this.getProfitTime());
			
			this.saveToDb();
		} else if(this.getState() == 4 || this.getState() == 2) {
			this.profitTimer = null;
		}
		
		// Save now if needed
		if(this.saveToDB && this.profitTimer != null) {
			this.saveToDb();
			this.saveToDB = false;
		}
		
		super.update(doForce);
		
		// Only show the profit in the default view while collecting
		if(this.getState() != 3 || this.isMarkedForDemolishing() ||
				SSActivity.instance.getViewType() != SSActivity.ViewType.DEFAULT) {
			return;
		}
		
		// Skip showing the profit if not connected to a road
		if(this.checkForRoad() && !this.hasRoad()) {
			return;
		}
		
		if(this.isProfitCollectable()) {
			if(this.profitTimer == null) {
				this.profitTimer = Alert.setRelativeExpirationSeconds(this.getProfitTime());
			}

			// Only show label when not in upgrades mode
			if(this.getCurrentProfit() > 0 && SSActivity.instance.getViewType() != SSActivity.ViewType.UPGRADES) {
				long fuelAmount = GameState.getAmountFuel();
				int fuelStorage = FuelSilo.getMaxFuel();
				
				// The icon shows as full when the stored fuel has reached the silo limit; click()
				// then will not collect.
				if(fuelAmount >= fuelStorage) {
					this.icon.setImagePath("images/icon_fuel_full.png");
				} else {
					this.icon.setImagePath("images/icon_fuel.png");
				}
			} else if(
					(this.profitTimer == null || this.profitTimer.getTimeLeftSeconds() >= 0) &&
					this.isProfitIconVisible()) { // No profit
						this.icon.setImagePath("images/icon_transparent.png");
			}
		} else {
			this.icon.setImagePath("images/icon_transparent.png");
		}
	}
	
	@Override
	public boolean mayDemolish() {
		return true;
	}
	
	/**
	 * @return Some text with details about the construction of this building.
	 */
	public static String getConstructionDetails() {
		return null;
	}
	
	@Override
	public boolean startUpgrade() {
		// Upgrades need state 3 and whatever mayUpgrade requires; state 4 then marks the upgrade
		// in progress.
		if(this.getState() != 3 || !this.mayUpgrade()) {
			return false;
		}
		
		// The duration comes from the current row, for example 15 minutes, or 900 seconds, going
		// from level 1 to 2.
		this.upgradeTimer = Alert.setRelativeExpirationSeconds(this.getUpgradeTime());
		this.setState(4);
		
		GameState.substractCash(this.getUpgradeCostCash());
		GameState.substractDiamonds(this.getUpgradeCostDiamonds());
		
		this.activateUpdateIcon();
		Sfx.construction();
		
		RewardManager.objectUpgraded(this);
		
		return true;
	}
	
	@Override
	public String getKeyWithLevel(int level) {
		// Every level maps to the same key, so the level does not change which definition is used.
		return KEY;
	}

	/**
	 * Save methods
	 */
	
	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> objectProperties = super.getObjectProperties();
		// String concatenation turns a missing stamp into the text "null".
		objectProperties.put("profitTimeStamp", "" + this.getProfitExpirationTimeStamp());
		
		return objectProperties;
	}

}

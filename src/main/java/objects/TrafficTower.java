package objects;

import android.view.View;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;

import definitions.Variables;

import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.Buy;
import gui.ConstructionOption;
import gui.Dependency;
import gui.Dialog;
import gui.ErrorMessage;
import gui.GuestFlightList;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import managers.WindowManager;
import managers.XpManager;

/**
 * There is one tower per game, held in a static instance. The guest flight list is static and
 * shared.
 */
public class TrafficTower extends GridObject {

	private static TrafficTower instance;
	
	/**
	 * Rows are indexed by the current upgrade level, 0 to 10. Row 10 is only read for time,
	 * terminal level and hangars at the maximum level.
	 */
	private final static int[][] CONFIG = {
//  cost     upgrade time    required			max
//  factor   (hours)         terminal level		hangars
	{0,			0,				1,				2},		
	{1,			1,				1,				2},
	{1,			2,				2,				2},
	{2,			3,				3,				3},
	{2,			4,				4,				4},
	{3,			6,				6,				4},
	{3,			8,				8,				5},
	{4,			10,				10,				6},
	{4,			12,				12,				6},
	{5,			16,				14,				7},
	{0,			24,				14,				8},
	};
	public final static String KEY = "traffictower";

	/** XP level required before the traffic tower can be upgraded */
	private final static int MINIMUM_REQUIRED_XP_LEVEL_FOR_UPGRADING = 8;
	
	/** show a new guestflight every few random seconds */
	private static Alert alert = null;
	
	/** contains all traffic tower flights (at most 5) */
	private static ArrayList<GuestFlight> flights = new ArrayList<GuestFlight>();

	/**
	 * Checks if the tower is built, a higher level than the current level exists,
	 * there is enough cash to pay for it and all dependencies have been cleared (in this case terminal level)
	 */
	public static boolean isUpgradeAvailableAndDependenciesClearedAndHasEnoughCash() {
		// Cash must be strictly greater than the cost; equal cash does not qualify.
		return instance!=null && instance.getState()==3 && instance.getCurrentUpgradeLevel() < instance.getUpgradeMaxLevel() && instance.getUpgradeCostCash() < GameState.getAmountCash() && instance.areUpgradeDependenciesCleared();
	}
	
	public TrafficTower(Integer id, String imageName, int state) {
		super(id, imageName, state);
		
		// check() is static and does not read instance, so calling it before the assignment below
		// is fine.
		check();
		
		instance = this;
	}
	
	@Override
	public void setState(int state) {
		super.setState(state);
		// In DESTROY mode, state changes leave the icon and the gray tint alone.
		if (SSActivity.instance.getMode()!=SSActivity.Mode.DESTROY) {
			if (state==2) {
				icon.setImagePath("images/icon_construction.png");
				makeGray();
			}
	        	//demolishing
	        else if (state==5 || state==4) {
	        	makeGray();
			}
	        	//built
			else if (state==3) {
				icon.setImagePath("images/icon_transparent.png");
				restoreOriginal();
			}
		}
	}
	
	@Override
	public boolean checkClick(int x, int y) {
		boolean b = false;
		
		// Clicks are handled only in DEFAULT mode outside the SURFACES view; otherwise this
		// returns false.
		if (SSActivity.instance.getMode()==SSActivity.Mode.DEFAULT) {
			if (SSActivity.instance.getViewType()!=SSActivity.ViewType.SURFACES) {
				if (icon.getImagePath()!=null && icon.getImagePath().equalsIgnoreCase("images/icon_airplane.png")) {
					int x_on_icon = x - icon.getX();
					int y_on_icon = y - icon.getY();
						//click on airplane
					if (x_on_icon>0 && x_on_icon<icon.getWidth() && y_on_icon>0 && y_on_icon<icon.getHeight()) {
						GuestFlightList.open();
						cooldownFocus();
						b = true; //click handled
					}
					else {
						b = super.checkClick(x, y);
					}
				}
				else {
					b = super.checkClick(x, y);
				}
			}
		}
		
		return b;
	}

	public ArrayList<GuestFlight> getFlights() {
		return flights;
	}

	public boolean isUpgradeAvailable() {
		return getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	public int getUpgradeMaxLevel() {
		return 10;
	}

	public long getUpgradeCostCash() {
		long r = 0;
		if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
			String gspCostCashUpgradeLevel = "trafficTowerUpgradeUpgradeCostCash_" + getCurrentUpgradeLevel();
    		long c = F.toLong(Game.dcm.getGameStateProperty(gspCostCashUpgradeLevel), 0);
    		// The price is cached per level in game state, so later profit changes do not alter
    		// it. A result of 0 or less is recomputed on every call, as at level 0 where the
    		// factor is 0.
    		if (c <= 0) {
    			//71% of the hourly cash profit, times the cost factor of the current level
				c = Variables.roundNice((CONFIG[getCurrentUpgradeLevel()][0])*GameState.getHourlyCashProfit()*71L/100L);
				Game.dcm.setGameStateProperty(gspCostCashUpgradeLevel, c);
			}
			// Worked example: at level 2 with an hourly profit of 100000, c is about 71000.
			// max(90000, 47333) then gives 90000 before rounding. At the maximum level the cost is
			// 0.
			r = Variables.roundNice(Math.max(45000*getCurrentUpgradeLevel(), c*2/3));
		}
		return r;
	}

	@Override
	public long getUpgradeTime() {
		// Hours to seconds, e.g. level 3 gives 3*3600 = 10800.
		return CONFIG[getCurrentUpgradeLevel()][1]*60*60;
	}
	
	public int getTerminalLevelNeededForUpgrade() {
		return CONFIG[getCurrentUpgradeLevel()][2];
	}
	
	/** the maximum number of hangars at the current upgrade level */
	public int getMaxHangars() {
		return CONFIG[getCurrentUpgradeLevel()][3];
	}

	/** the maximum number of hangars after the next upgrade */
	public int getUpgradeMaxHangars() {
		// This reads the next row, so it is only valid below the maximum level; getDescription
		// calls it only there.
		return CONFIG[getCurrentUpgradeLevel()+1][3];
	}
	
	public boolean areUpgradeDependenciesCleared() {
		boolean b = false;
		// Both checks must pass: XP level at least 8, and an existing terminal at or above the
		// level in CONFIG.
		if (XpManager.getCurrentLevel() >= MINIMUM_REQUIRED_XP_LEVEL_FOR_UPGRADING) {
			Terminal t = Terminal.get();
			if (t!=null && t.getCurrentUpgradeLevel() >= getTerminalLevelNeededForUpgrade()) {
				b = true;
			}
		}
		return b;
	}
	
	@Override
	public void showUpgradeDependencies() {
	        
		if (XpManager.getCurrentLevel() < MINIMUM_REQUIRED_XP_LEVEL_FOR_UPGRADING) {
			ErrorMessage.show(Game.string(R.string.unlocked_at,MINIMUM_REQUIRED_XP_LEVEL_FOR_UPGRADING));
		}
		else { //terminal level dependency
				
			final Terminal t = Terminal.get();
			
			Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_upgrade_this_building));
			// t is captured when the dialog opens. The listener focuses that terminal, or opens
			// the terminal construction option when there is none.
			Dependency.setDependency(Game.string(R.string.required_terminal_level, getTerminalLevelNeededForUpgrade()), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WindowManager.closeAll();
					if (t!=null) {
						t.focus(true);
						Game.focused = t;
					}
					else {
						ConstructionOption.open("terminal");
					}
				}
			});
	        	    
			Dependency.open();
		}
	}
	
	/**
	 * Demolishing the traffic tower is not possible
	 */
	public boolean mayDemolish() {
		return false;
	}
	

	@Override
	public boolean mayUpgrade() {
		return getState()==3 && getCurrentUpgradeLevel()<getUpgradeMaxLevel();
	}


	public static String getConstructionDetails() {
		return null;
	}
	
	/**
	 * Removes the given flight from the guest flight list
	 * @param flight_to_remove
	 */
	public static void removeFromGuestFlightList(GuestFlight flight_to_remove){
		flights.remove(flight_to_remove);
	}
	/**
	 * Removes all guest flights from the list
	 */
	public static void clearGuestFlightList() {
		if (flights!=null)
		{
			flights.clear();
		}
	}
	
	/**
	 * Removes traffic tower flights that are not possible due to too small runways
	 */
	public static void removeUnavailable() {
		try {
			if (flights!=null) {
				// Flights are collected first and removed afterwards, so the list is not changed
				// while it is being iterated.
				ArrayList<GuestFlight> remove = new ArrayList<GuestFlight>();
				for (GuestFlight g : TrafficTower.flights) {
					//no free runway of the required level for this flight
					if (Runway.getFree(g.getMinimumRunwayLevel()) == null) {
						remove.add(g);
					}
				}
				if (remove.size()>0) {
					TrafficTower.flights.removeAll(remove);
				}
				remove.clear();
				
				// If every flight was dropped, one new flight is attempted.
				if (TrafficTower.flights.size()==0) {
					check(); //create a flight
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates new traffic tower flights for the guest airplane list
	 */
	public static void check() {
		// The list is capped at 5. A flight is added only when a runway is free and the new flight
		// reports itself valid.
		if (flights.size()<5) { //do not create instances when there are too much flights
			if (Runway.isFree()) { //create instances when there is a free runway available. the instance should already have been checked if it can be fulfilled	
				GuestFlight gf = new GuestFlight();
				if (gf != null && gf.isValid()) {
					flights.add(gf);
				}
			}
		}
	}


	@Override
	public void update(boolean extraUpdates) {
		
		if (Game.isLoadingCompleted() || extraUpdates) {	
			
			super.update(extraUpdates);
		
			if (!WindowManager.isAnyWindowVisible()) {
					//clear departing flights from LIST reserved for TRAFFIC tower
				if (!Runway.isFree()) {
					if (flights!=null) {
						flights.clear();
					}
				}
				try {
					// Removing shifts the next flight into index i, so an expired flight right
					// after a removed one is skipped now and caught on a later update.
					for (int i=0; i < flights.size(); i++) {
						if (flights.get(i)!=null){
	// "clear" instances that are out-of-date (expired)
							if (flights.get(i).isExpired()) {
								flights.remove(flights.get(i));
							}
						}
					}
				}
				catch (ConcurrentModificationException e) {
						// do nothing - we can ignore it, as we retry later
				}
	
				// Each time the timer expires, one new flight is attempted, and the timer is then
				// reset to 10 to 20 seconds.
				if (alert!=null){
					if (alert.isExpired()) {
						check();
					}
				}
				
					//if no alerts yet, or if alert has expired, set alert again for random number of seconds
				if (alert==null || alert.isExpired()) { 
					alert = Alert.setRelativeExpirationSeconds(F.getRandom(10,20));
				}
			}
		}
	}

	/**
	 * @return traffic tower instance
	 */
	public static TrafficTower get() {
		// The tower is looked up lazily. If several exist, the last TrafficTower in the list wins;
		// if none exist, this returns null.
		if (instance==null) {
			ArrayList<Buildable> units = GameState.getUnits();
			for (Buildable b : units) {
				if (b instanceof TrafficTower) {
					instance = (TrafficTower)b;
				}
			}
			return instance;
		}
		else {
			return instance;
		}
	}


	public void upgradeOptionPressed() {
		final TrafficTower tower = this;
		// The price is fixed when the dialog opens, so the amount charged and tracked matches the
		// one shown.
		final long cash = getUpgradeCostCash();
		
		Dialog.setTitle(Game.string(R.string.traffic_tower_upgrade_question,getCurrentUpgradeLevel()+1,F.numberFormat(cash, false)));
		Dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses are ignored unless the dialog has focus. Dependencies are checked again
				// at press time.
				if (WindowManager.hasFocus(Dialog.class.getName())) {
					if (!tower.areUpgradeDependenciesCleared()) {
						tower.showUpgradeDependencies();
					}
					else {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								tower.startUpgrade();
									//track
								Game.trackCashEvent("Upgrade",cash); 
								
								WindowManager.closeAll();
							}
						};
						Buy.exec(Variables.Currency.CASH, cash, r);
					}
				}
			}
		});
		Dialog.open();
		
	}

	
	@Override
	public String getDescription() {
		String s = "";
		
		if (getCurrentUpgradeLevel() >= getUpgradeMaxLevel()) {
			s = Game.string(R.string.building_current_upgrade_level, getCurrentUpgradeLevel(), getUpgradeMaxLevel());
		}
		else {
			// The extra-hangar text is used when the next level raises the cap, e.g. from level 2
			// to 3 the cap goes from 2 to 3.
			if (getUpgradeMaxHangars() > getMaxHangars()) {
				s = Game.string(R.string.traffic_tower_explanation_extra_hangar, getCurrentUpgradeLevel()+1, getUpgradeMaxHangars(), getMaxHangars());
			}
			else {
				s = Game.string(R.string.traffic_tower_explanation, getCurrentUpgradeLevel()+1);
			}
		}
		
		return s;
	}
	
	@Override
	public String[] getPropertyNames() {
		return null;
	}

	@Override
	public String[] getPropertyBonusValues() {
		return null;
	}

	@Override
	public String[] getPropertyValues() {
		return null;
	}

	@Override
	public Integer[] getPropertyIcons() {
		return null;
	}
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		
		if ((state==5 || state==4)) {
			makeGray();
		}
		
		// The airplane icon shows whenever flights are pending, except in the UPGRADES view.
		if (getState()==3 && SSActivity.instance.getViewType()!=SSActivity.ViewType.UPGRADES) {
			if (flights.size()==0) {
				icon.setImagePath("images/icon_transparent.png");
			}
			else {
				icon.setImagePath("images/icon_airplane.png");
			}
		}
	}
}

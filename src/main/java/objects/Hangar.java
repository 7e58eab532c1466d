/*
 * A grid building that holds one own airplane, whose type follows the building's upgrade level and
 * which needs runways and a traffic tower before each upgrade. getAirplane looks the plane up in
 * GameState or creates and saves one, then checkAirplaneType re-levels it, so most methods call
 * getAirplane rather than reading the field. update sets the door image, status icon and flight
 * progress bar, and caches the upgrade-dependency check that onSceneUpdate reads for its upgrade
 * badge. Upgrade cost, duration and the required tower level come from the CONFIG row for the
 * current level, and the demolish and removal overrides drop the plane as well.
 */
package objects;

import android.view.View;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.Progressbar;

import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.ConstructionOption;
import gui.Dependency;
import gui.DestinationListForPassengers;
import gui.ErrorMessage;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.WindowManager;
import managers.XpManager;

import vehicles.OwnAirplane;

public class Hangar extends GridObject {
  public static final String KEY = "hangar";
  /**
   * Cached plane, null until getAirplane first runs and again after removeAirplane; isEmpty reads
   * only this field.
   */
  private OwnAirplane airplane;

  /**
   * Indexed by the current upgrade level, so row 0 prices the step from level 0 to 1; the middle
   * column is multiplied by 60 in getUpgradeTime.
   */
  public static final int[][] CONFIG = { // { {cash, time, minimum traffic tower level} }
      {25000, 5, 1},
      {50000, 15, 2},
      {75000, 30, 3},
      {100000, 45, 4},
      {150000, 60, 5},
      {225000, 120, 6},
      {300000, 180, 7},
      {450000, 240, 8},
      {600000, 300, 9},
      {850000, 360, 10},};
  
  private Progressbar pbar;
  /**
   * Result of the dependency check taken in update, read by onSceneUpdate so the badge test does
   * not repeat the runway and tower lookups.
   */
  private boolean areUpgradeDependenciesClearedFromCache;

  public Hangar(final Integer id, final String name, final int state) {
    super(id, name, state);
    // The plane is not looked up here; that waits for the first getAirplane call.
    setDoorsClosed();
    
    this.pbar = new Progressbar(this);
  }

  /**
   * Values above 10 set level 10. After the image refresh, a plane already loaded is re-levelled
   * to match; one not yet loaded is matched when getAirplane next runs.
   */
  @Override
  public void setCurrentUpgradeLevel(final int upgradeLevel) {
    this.currentUpgradeLevel = Math.min(upgradeLevel, getUpgradeMaxLevel());
    Game.unfocus();
    clearCache();
    updateImage();
    
    if(airplane != null)
      airplane = checkAirplaneType(airplane);
  }
  
  @Override
  public boolean allowUpgrades() {
    return true;
  }

  @Override
  public int getUpgradeMaxLevel() {
    return 10;
  }

  /**
   * At level 10 the cost is 0; otherwise it is the cash column of the current row, e.g. level 3
   * gives 100000.
   */
  @Override
  public long getUpgradeCostCash() {
    return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : getCurrentUpgradeLevel() < CONFIG.length ? CONFIG[getCurrentUpgradeLevel()][0] : CONFIG[0][0];
  }

  /**
   * There is no top-level check here: level 2 gives 30 * 60 = 1800, while level 10 falls back to
   * row 0 and gives 300.
   */
  @Override
  public long getUpgradeTime() {
    return getCurrentUpgradeLevel() < CONFIG.length ? CONFIG[getCurrentUpgradeLevel()][1] * 60 : CONFIG[0][1] * 60;
  }
  
  public int getTrafficTowerLevelNeededForUpgrade() {
    // Level 0 needs tower level 1; level 9 needs tower level 10.
    return getCurrentUpgradeLevel() < CONFIG.length ? CONFIG[getCurrentUpgradeLevel()][2] : CONFIG[0][2];
  }
  
  public boolean isEmpty() {
    return airplane == null;
  }

  /**
   * Synchronized, so two first calls on the same hangar cannot both create a plane. When several
   * planes in GameState point at this hangar, the last one in the list is kept because the loop
   * does not stop at a match.
   */
  public synchronized OwnAirplane getAirplane() {
    if (airplane == null) {
      ArrayList<OwnAirplane> ownPlanes = GameState.getOwnAirplanes();
      
      for (OwnAirplane ownPlane : ownPlanes) {
        if (ownPlane.getHangar() == this) {
          airplane = ownPlane;
        }
      }
      
      // no plane assigned to this hangar yet, create a new one:
      if (airplane == null) {
        // The new plane stores this hangar's id as a property and gets the key "plane" plus the
        // current level, e.g. "plane4" at level 4, so checkAirplaneType finds nothing to change.
        // It is put in the hangar and saved before the planes cache is collected.
        HashMap<String, String> objectProperties = new HashMap<String, String>();
        objectProperties.put("hangarId", "" + getId());
        int airplaneId = DataManager.planes.getNewId();
        airplane = new OwnAirplane(airplaneId, "plane" + getCurrentUpgradeLevel(), objectProperties);
        airplane.setHangar(this);
        airplane.putInHangar();
        airplane.saveToDb();
        setDoorsClosed();

        DataManager.planes.collectCache();

        F.debug("plane (" + airplane.getId() + ") added in hangar (" + getId() + ")");
      }
      
      return checkAirplaneType(airplane);
      
    } else
      return checkAirplaneType(airplane);
  }
  
  /**
   * Only the key's ending is compared with the level: key "plane2" at level 3 does not end in "3",
   * so the plane is set to level 3 and the planes cache is collected; otherwise the plane is
   * returned untouched.
   */
  private OwnAirplane checkAirplaneType(OwnAirplane ownPlane) {
    if(ownPlane.getKey().endsWith("" + getCurrentUpgradeLevel()) == false) {
      ownPlane.setUpgradeLevel(getCurrentUpgradeLevel());
      F.debug("plane upgraded");
      
      DataManager.planes.collectCache();
    }
    
    return ownPlane;
  }

  /**
   * The plane is saved only if it is already loaded; this never creates one.
   */
  @Override
  public void saveToDb() {
    super.saveToDb();
    
    if(airplane != null) {
      airplane.saveToDb();
      DataManager.planes.collectCache();
    }
  }

  /**
   * Shared by demolish, startDemolish, removeFromDb and clear; the field is reset afterwards.
   */
  private void removeAirplane() {
    if (airplane != null) {
      // The plane leaves the database and GameState before the field is cleared, so a later
      // getAirplane call would create a new plane.
      airplane.removeFromDb();
      airplane.clear();
      GameState.removeAirplane(airplane);
      airplane = null;
    }
  }

  @Override
  public void demolish() {
    removeAirplane();
    super.demolish();
  }

  /**
   * The plane is removed only when the base class accepts the demolition; a refused start leaves
   * it in place.
   */
  @Override
  public boolean startDemolish() {
    if (super.startDemolish()) {
      removeAirplane();
      return true;
    } else
      return false;
  }
  
  @Override
  public void removeFromDb() {
    removeAirplane();
    super.removeFromDb();
  }
  
  @Override
  public void clear() {
    removeAirplane();
    super.clear();
  }
  
  public void setDoorsOpen() {
    setImageIndex(1);
  }
  
  public void setDoorsClosed() {
    setImageIndex(0);
  }

  @Override
  public void update(boolean fullUpdate) {
    // While loading, or while the loading screen shows, nothing changes, not even the progress
    // bar.
    if (Game.isLoadingCompleted() && Game.isLoadingscreenVisible() == false) {
      super.update(fullUpdate);
      boolean pbarVisible = false;
      
      // Recomputed on every update for onSceneUpdate; it calls getAirplane and so may create the
      // plane.
      this.areUpgradeDependenciesClearedFromCache = areUpgradeDependenciesClearedSafe();
      
      // Outside the default view neither branch runs and the final call hides the bar.
      if (SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT) {
        // In state 3, a plane at home opens the doors, shows the zzz icon and hides the bar.
        if (getState() == 3 && getAirplane().isInHangar()) {
          setDoorsOpen();
          icon.setImagePath("images/icon_zzz.png");
          
          pbar.setVisible(false);
        }
        if (getState() == 3 && getAirplane().isInHangar() == false) {
          setDoorsClosed();
          icon.setImagePath("images/icon_transparent.png");
          
          // flight in air progress:
          OwnAirplane plane = getAirplane();
          if (plane.isInAir()) {
            long secondsLeft = plane.getArrivalTimeSecondsLeft();
            if (secondsLeft > 0) {
              long totalSeconds = plane.getDestination().getFlightTimeSeconds();
              
              // Share of the flight time already used, e.g. 900 seconds left of 3600 gives 100 -
              // 25 = 75.
              long percFlown = 100 - (100 * secondsLeft / totalSeconds);
              
              // clamp to 0..100:
              percFlown = Math.max(0, percFlown);
              percFlown = Math.min(100, percFlown);
              
              pbar.setValue(Image.fromCache("images/airplane_bar.png"), (int) percFlown);
              pbar.setText(F.timeFormat(plane.getArrivalTimeSecondsLeft()));
              
              pbarVisible = true;
            }
          }
        }
      }
      
      // The bar is shown only when the in-flight branch set the flag; every other case hides it.
      pbar.setVisible(pbarVisible);
    }
  }

  /**
   * True only if the plane is at home, a runway at or above the level the next plane type needs
   * exists, and a traffic tower has reached the level CONFIG requires. The next type is
   * getType()+1, e.g. type 2 looks up "plane3" and its minRunwayType (0 when missing); with 2,
   * runway2 through runway5 are checked.
   */
  private boolean areUpgradeDependenciesClearedSafe() {
    boolean upgradeDependenciesCleared = false;
    
    if(getAirplane().isInHangar()) {
      int requiredRunwayLevel = F.toInt(ObjectDefinition.getProperty("plane" + (getAirplane().getType()+1), "minRunwayType"), 0);
      boolean hasOneRunway = false;
      
      for (int i=requiredRunwayLevel; i <= 5; i++) {
        if (GameState.countFacilities("runway" + i) > 0)
          hasOneRunway = true;
      }
      
      if(hasOneRunway) {
        TrafficTower tower = TrafficTower.get();
        if(tower != null) {
          if(tower.getCurrentUpgradeLevel() >= getTrafficTowerLevelNeededForUpgrade()) {
            upgradeDependenciesCleared = true;
          }
        }
      }
    }
    
    return upgradeDependenciesCleared;
  }
  
  @Override
  public boolean areUpgradeDependenciesCleared() {
    return areUpgradeDependenciesClearedSafe();
  }
  
  @Override
  public void showUpgradeDependencies() {
    // A plane that is away stops the list with an error. Otherwise one dependency is shown: the
    // runway when none fits, else the traffic tower, which is listed even when its level is
    // already enough.
    if(getAirplane().isInHangar() == false) {
      ErrorMessage.show(Game.string(R.string.cant_upgrade_hangar_plane_is_away));
    } else {
      Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_upgrade_this_building));
      
      final int requiredRunwayLevel = F.toInt(ObjectDefinition.getProperty("plane" + (getAirplane().getType()+1), "minRunwayType"), 0);
  
      // Any runway from the required level up to 5 is counted here.
      int runwayLevelsOwned = 0;
      for (int i = requiredRunwayLevel; i <= 5; i++)
        runwayLevelsOwned += GameState.countFacilities("runway" + i);
      if(runwayLevelsOwned == 0) {
        // Clicking closes all windows and opens construction for the exact required runway level,
        // not a higher one.
        Dependency.setDependency(Game.string(R.string.need_bigger_runway), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            WindowManager.closeAll();
            ConstructionOption.open("runway" + requiredRunwayLevel);
          }
        });
      } else {
        final TrafficTower tower = TrafficTower.get();
        Dependency.setDependency(Game.string(R.string.required_traffic_tower_level, getTrafficTowerLevelNeededForUpgrade()), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            WindowManager.closeAll();
            // The tower is looked up when the list is built; if there was none then, the click
            // opens tower construction instead.
            if(tower != null) {
              tower.focus(true);
              Game.focused = tower;
            } else {
              ConstructionOption.open("traffictower");
            }
          }
        });
      }
      
      Dependency.open();
    }
  }
  
  /**
   * Tries levels from the plane's minimum runway level up to 9 and returns the first empty hangar
   * at the lowest such level, or null if none is found.
   */
  public static Hangar getFree(OwnAirplane ownAirplane) {
    Hangar result = null;
    for (int i = ownAirplane.getMinimumRunwayLevel(); i < 10; i++) {
      result = getFree(i);
      if (result != null) {
        break;
      }
    }
    return result;
  }

  public static Hangar getFree() {
    Hangar result = null;
    for (int i = 0; i < 10; i++) {
      result = getFree(i);
      if (result != null) {
        break;
      }
    }
    return result;
  }

  /**
   * Matches units whose key starts with "hangar" and casts them; the first empty one at exactly
   * this level wins. Emptiness is read from the cached field alone.
   */
  public static Hangar getFree(int level) {
    Hangar result = null;
    
    ArrayList<Buildable> units = GameState.getUnits();
    for (Buildable unit : units) {
      if(unit.getKey().startsWith(KEY)) {
        Hangar hangar = (Hangar) unit;
        if(hangar.isEmpty() && hangar.getCurrentUpgradeLevel() == level) {
          result = hangar;
          break;
        }
      }
    }
    
    return result;
  }

  /**
   * Handled only in default mode, in state 3, and when the plane has no destination; then the
   * destination list opens and true is returned.
   */
  @Override
  public boolean click() {
    boolean fullfillsClickRequirements = false;
    
    if(SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT && this.getState() == 3) {
      OwnAirplane airplane = getAirplane();
      if(airplane != null) {
        Destination destination = airplane.getDestination();
        if(destination == null) {
          DestinationListForPassengers.open(airplane);
          fullfillsClickRequirements = true;
        }
      }
    }
    
    return fullfillsClickRequirements;
  }
  
  /**
   * The road notice comes first; at level 10 the text is empty.
   */
  @Override
  public String getDescription() {
    if(checkForRoad() && hasRoad() == false) {
      return Game.string(R.string.building_needs_road);
    } else if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
      return Game.string(R.string.hangar_explanation);
    } else {
      return "";
    }
  }

  /**
   * Names, values and icons switch together on whether the plane has a destination: four entries
   * in flight, three at home, matched by index. The bonus arrays are one entry shorter.
   */
  @Override
  public String[] getPropertyNames() {
    OwnAirplane airplane = getAirplane();
    Destination destination = airplane.getDestination();
    if (destination != null) {
      String[] names = new String[4];
      names[0] = Game.string(R.string.property_destination);
      names[1] = Game.string(R.string.property_profit_cash);
      names[2] = Game.string(R.string.property_profit_xp);
      names[3] = Game.string(R.string.property_time_to_collect);
      return names;
    } else {
      String[] names = new String[3];
      names[0] = Game.string(R.string.property_cash_per_hour);
      names[1] = Game.string(R.string.property_xp_per_hour);
      names[2] = Game.string(R.string.property_fuel_per_hour);
      return names;
    }
  }

  @Override
  public String[] getPropertyValues() {
    OwnAirplane airplane = getAirplane();
    Destination destination = airplane.getDestination();
    if (destination != null) {
      String[] values = new String[4];
      values[0] = destination.getName();
      values[1] = F.numberFormat(destination.getProfitCash(airplane), false);
      values[2] = F.numberFormat(destination.getProfitXP(airplane), false);
      values[3] = F.timeFormat(getAirplane().getArrivalTimeSecondsLeft());
      return values;
    } else {
      String[] values = new String[3];
      String key = getAirplane().getKey();
      // Hourly rates come from the definition of the plane's current key, 0 when missing.
      int cph = F.toInt(ObjectDefinition.getProperty(key, "cashPerHour"), 0);
      int xph = F.toInt(ObjectDefinition.getProperty(key, "xpPerHour"), 0);
      int fph = F.toInt(ObjectDefinition.getProperty(key, "fuelPerHour"), 0);
      values[0] = F.numberFormat(cph, false);
      values[1] = F.numberFormat(xph, false);
      values[2] = F.numberFormat(fph, false);
      return values;
    }
  }
  
  @Override
  public String[] getPropertyBonusValues() {
    OwnAirplane airplane = getAirplane();
    Destination destination = airplane.getDestination();
    if(destination != null) {
      String[] values = new String[3];
      values[0] = "";
      // A boost of 15 shows "15%"; zero or negative shows blank. The first slot, beside the
      // destination name, is always blank.
      values[1] = GameState.getCashBoostsForFlightsPercentage() <= 0 ? "" : "" + GameState.getCashBoostsForFlightsPercentage() + "%";
      values[2] = GameState.getXpBoostsForFlightsPercentage() <= 0 ? "" : "" + GameState.getXpBoostsForFlightsPercentage() + "%";
      return values;
    } else {
      String[] values = new String[2];
      values[0] = GameState.getCashBoostsForFlightsPercentage() <= 0 ? "" : "" + GameState.getCashBoostsForFlightsPercentage() + "%";
      values[1] = GameState.getXpBoostsForFlightsPercentage() <= 0 ? "" : "" + GameState.getXpBoostsForFlightsPercentage() + "%";
      return values;
    }
  }

  @Override
  public Integer[] getPropertyIcons() {
    OwnAirplane airplane = getAirplane();
    Destination destination = airplane.getDestination();
    if (destination != null) {
      return new Integer[] { R.drawable.flights_completed, R.drawable.cash_small, R.drawable.xp_small, R.drawable.clock };
    } else {
      return new Integer[] { R.drawable.cash_small, R.drawable.xp_small, R.drawable.fuel_small };
    }
  }

  @Override
  public String[] getUpgradePropertyNames() {
    String[] names = new String[3];
    names[0] = Game.string(R.string.property_cash_per_hour);
    names[1] = Game.string(R.string.property_xp_per_hour);
    names[2] = Game.string(R.string.property_fuel_per_hour);
    return names;
  }
  
  @Override
  public String[] getUpgradePropertyValues() {
    String key = getAirplane().getKey();
    int cph = F.toInt(ObjectDefinition.getProperty(key, "cashPerHour"), 0);
    int xph = F.toInt(ObjectDefinition.getProperty(key, "xpPerHour"), 0);
    int fph = F.toInt(ObjectDefinition.getProperty(key, "fuelPerHour"), 0);

    String[] values = new String[3];
    values[0] = F.numberFormat(cph, false);
    values[1] = F.numberFormat(xph, false);
    values[2] = F.numberFormat(fph, false);
    return values;
  }
  
  /**
   * Each bonus is the next plane type's rate minus the current one, e.g. 100 cash per hour now and
   * 150 for type+1 shows 50.
   */
  @Override
  public String[] getUpgradePropertyBonusValues() {
    String key = getAirplane().getKey();
    int cph = F.toInt(ObjectDefinition.getProperty(key, "cashPerHour"), 0);
    int xph = F.toInt(ObjectDefinition.getProperty(key, "xpPerHour"), 0);
    int fph = F.toInt(ObjectDefinition.getProperty(key, "fuelPerHour"), 0);
    
    int cphn = F.toInt(ObjectDefinition.getProperty("plane" + (getAirplane().getType() + 1), "cashPerHour"), 0);
    int xphn = F.toInt(ObjectDefinition.getProperty("plane" + (getAirplane().getType() + 1), "xpPerHour"), 0);
    int fphn = F.toInt(ObjectDefinition.getProperty("plane" + (getAirplane().getType() + 1), "fuelPerHour"), 0);

    String[] bvalues = new String[3];
    bvalues[0] = F.numberFormat(cphn - cph, false);
    bvalues[1] = F.numberFormat(xphn - xph, false);
    bvalues[2] = F.numberFormat(fphn - fph, false);
    return bvalues;
  }

  @Override
  public Integer[] getUpgradePropertyIcons() {
    return new Integer[] { R.drawable.cash_small, R.drawable.xp_small, R.drawable.fuel_small };
  }
  
  @Override
  public void onSceneUpdate() {
    super.onSceneUpdate();

    // The badge uses the dependency result cached by update. It also needs player level 8 or more,
    // a level below 10, and enough cash for getUpgradeCostCash.
    if(upgradeAvailable != null) {
      upgradeAvailable.setVisible(XpManager.getCurrentLevel() >= 8 && this.mayUpgrade() && areUpgradeDependenciesClearedFromCache && this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel() && this.getUpgradeCostCash() <= GameState.getAmountCash());
    }

    if(optionUpgrade != null) {
      // The upgrade option is hidden while the plane is in the air.
      optionUpgrade.setVisible(mayUpgrade() && allowUpgrades() && getCurrentUpgradeLevel() < getUpgradeMaxLevel() && getAirplane().isInAir() == false);
    }
    if(optionRelocate != null) {
      // Relocate and info are hidden in states 2, 4 and 5, the same states in which speedup shows;
      // speedup also shows during a flight.
      optionRelocate.setVisible(mayRelocate() && state != 4 && state != 2 && state != 5);
    }
    if(optionInfo != null) {
      optionInfo.setVisible(infoAvailable() && state != 4 && state != 2 && state != 5);
    }
    if(optionSpeedup != null) {
      optionSpeedup.setVisible(state == 4 || state == 2 || state == 5 || getAirplane().isInAir());
    }
  }
  
}

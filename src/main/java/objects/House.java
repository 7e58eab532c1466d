/*
 * A grid building whose resident count grows with its upgrade level. The constructor builds, once,
 * a resident table and an upgrade cash table from the object definition. getResidents and
 * getUpgradeResidents read the resident table for the info and upgrade panels, and
 * getUpgradeCostCash reads the cost table by current level.
 */
package objects;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;
import definitions.Variables;

import game.Game;
import game.GameState;

public class House extends GridObject {
  /**
   * Indexed by level 0 to 5; levels 0 and 1 hold the same base count.
   */
  private long[] residents;
  private long[] upgradeCostCash;

  public House(Integer id, String name, int state) {
    super(id, name, state);

    int maxLevel = getUpgradeMaxLevel();
    this.residents = new long[maxLevel + 1];

    this.upgradeCostCash = new long[maxLevel + 1];

    // Base count comes from "people", 5 when missing.
    this.residents[0] = F.toLong(ObjectDefinition.getProperty(key, "people"), 5);
    this.residents[1] = this.residents[0];

    // Growth per level is the base divided by (max level minus one), at least 1; e.g. 20 people
    // gives 5, so levels 0 to 5 hold 20, 20, 25, 30, 35, 40.
    long stepsper = Math.max(1, this.residents[0] / (getUpgradeMaxLevel() - 1));

    for (int l = 2; l <= maxLevel; l++) {
      this.residents[l] = this.residents[l - 1] + stepsper;
    }

    // upgrade cash cost:
    long cashcost = F.toLong(Game.dcm.getObjectProperty(key, "constructionCash"), 0);
    // Cash per resident, truncated: constructionCash 2000 over 20 gives 100, so each upgrade from
    // level 1 to 4 costs ceil(5 * 100 * UPGRADE_MULTIPLIER[l]). Entries 0 and 5 stay 0, so both
    // the first and the top level report no cost.
    long perpeople = cashcost / this.residents[0];
    for (int l = 1; l < maxLevel; l++) {
      this.upgradeCostCash[l] = (long) Math.ceil((stepsper * perpeople) * Variables.UPGRADE_MULTIPLIER[l]);
    }
  }

  /**
   * Reports 0 while constructing or demolishing.
   */
  public long getResidents() {
    return this.isConstructing() || this.isDestroying() ? 0 : this.residents[getCurrentUpgradeLevel()];
  }

  @Override
  public boolean allowUpgrades() {
    return true;
  }

  @Override
  public int getUpgradeMaxLevel() {
    return 5;
  }

  /**
   * 0 at the top level, and also 0 from level 0 because levels 0 and 1 share the base count.
   */
  public long getUpgradeResidents() {
    return getCurrentUpgradeLevel() == getUpgradeMaxLevel() ? 0 : this.residents[getCurrentUpgradeLevel() + 1] - this.residents[getCurrentUpgradeLevel()];
  }

  @Override
  public long getUpgradeCostCash() {
    return this.upgradeCostCash[getCurrentUpgradeLevel()];
  }

  @Override
  public String getDescription() {
    if(checkForRoad() && hasRoad() == false) {
      return Game.string(R.string.building_needs_road);
    } else {
      return Game.string(R.string.houses_explanation);
    }
  }

  /**
   * The blank middle entry matches the null icon, keeping the three arrays aligned.
   */
  @Override
  public String[] getPropertyNames() {
    String[] names = new String[3];
    names[0] = Game.string(R.string.property_workers);
    names[1] = "";
    names[2] = Game.string(R.string.property_city_population);
    return names;
  }

  @Override
  public String[] getPropertyValues() {
    String[] values = new String[3];
    values[0] = F.numberFormat(getResidents(), false);
    values[1] = "";
    values[2] = F.numberFormat(GameState.getPopulation(), false);
    return values;
  }

  @Override
  public Integer[] getPropertyIcons() {
    return new Integer[] { R.drawable.worker_small, null, R.drawable.worker_small };
  }

  @Override
  public String[] getUpgradePropertyNames() {
    String[] names = new String[2];
    names[0] = "";
    names[1] = Game.string(R.string.property_workers);
    return names;
  }

  @Override
  public String[] getUpgradePropertyValues() {
    String[] values = new String[2];
    values[0] = "";
    values[1] = F.numberFormat(getResidents(), false);
    return values;
  }

  @Override
  public String[] getUpgradePropertyBonusValues() {
    String[] values = new String[2];
    values[0] = "";
    values[1] = F.numberFormat(getUpgradeResidents(), false);
    return values;
  }

  @Override
  public Integer[] getUpgradePropertyIcons() {
    return new Integer[] { null, R.drawable.worker_small };
  }
  
  /**
   * Removes through Game.dcm only; the base removeFromDb is not called.
   */
  @Override
  public void removeFromDb() {
    Game.dcm.removeObject(this);
  }
  
}

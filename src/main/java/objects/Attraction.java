/*
 * Models a placed attraction whose happiness output grows over five upgrade levels and whose
 * upgrade prices come from its construction cash. The constructor fills two per-level tables once.
 * The getters then index them by the current upgrade level, and happiness reads as zero while the
 * attraction is constructing or destroying. Description and property arrays feed display code from
 * the same definition key.
 */
package objects;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;
import definitions.Variables;

import game.Game;
import game.GameState;

public class Attraction extends GridObject {
	/**
	 * Happiness per upgrade level, from index 0 to getUpgradeMaxLevel(); indexes 0 and 1 both hold
	 * the base value.
	 */
	protected long[] happiness;
	/**
	 * Cash needed to upgrade from each level; the constructor never writes index 0, so it stays 0.
	 */
	private long[] upgradeCostCash;
	
	public Attraction(Integer id, String key, int state) {
		super(id, key, state);
		
		int maxLevel = getUpgradeMaxLevel();
		happiness = new long[maxLevel + 1];
		upgradeCostCash = new long[maxLevel + 1];
		
		//Set happiness at levels
		happiness[0] = F.toLong( ObjectDefinition.getProperty(key, "happiness"), 5);
		happiness[1] = happiness[0];
		// Spreads the base over the levels: a base of 20 with max level 5 steps by 20 / 4 = 5,
		// giving 20, 20, 25, 30, 35, 40; a base below 4 still steps by 1.
		long happinessPerLevel = Math.max(1, (happiness[0] / (getUpgradeMaxLevel() - 1)));
		for (int l = 2; l <= maxLevel; l++) {
			happiness[l] = happiness[l-1] + happinessPerLevel;
		}

		//Set upgrade costs
		long constructionCostCash = F.toLong( Game.dcm.getObjectProperty(key, "constructionCash"), 0 );
		// Integer division, so construction cash 1000 with base 20 gives 50 per point; the base
		// must be nonzero, since long division by zero throws.
		long costPerPoint = constructionCostCash / happiness[0];
		for (int l = 1; l <= maxLevel; l++) {
			// With a step of 5 and 50 per point, this is 250 times the level's UPGRADE_MULTIPLIER
			// entry, rounded up; that table must have at least maxLevel + 1 entries.
			upgradeCostCash[l] = (long) Math.ceil(happinessPerLevel * costPerPoint * Variables.UPGRADE_MULTIPLIER[l]);
		}
	}

	public long getHappiness() {
		return (isConstructing() || isDestroying()) ? 0 : happiness[getCurrentUpgradeLevel()];
	}
	
	public long getBonusHappiness() {
		long boost = GameState.getHappinessBoostPercentage();
		// Whole-percent share of current happiness, truncated: 30 happiness with a boost of 10
		// gives 3.
		return (boost > 0) ? getHappiness() * boost / 100 : 0;
	}

	@Override
	public int getUpgradeMaxLevel() {
		return 5;
	}

	public long getUpgradeHappiness() {
		// Gain from the next upgrade, or 0 at the top level, where level + 1 would fall outside
		// the table.
		return (getCurrentUpgradeLevel() == getUpgradeMaxLevel()) ? 0 : happiness[getCurrentUpgradeLevel() + 1] - happiness[getCurrentUpgradeLevel()];
	}

	@Override
	public long getUpgradeCostCash() {
		return upgradeCostCash[ getCurrentUpgradeLevel() ];
	}
	
	@Override
	public boolean allowUpgrades() {
		// Attractions whose definition has a positive boostPercentage cannot be upgraded.
		return ( F.toLong( ObjectDefinition.getProperty(key, "boostPercentage"), 0 ) > 0 ) ? false : true;
	}
	
	@Override
	public String getDescription() {
		if ( checkForRoad() && (! hasRoad()) ) {
			return Game.string( R.string.building_needs_road );
		} else {
			long boostPercentage = F.toLong( ObjectDefinition.getProperty(key, "boostPercentage"), 0 );
			
			// The boost type is matched case-insensitively, and an unknown type falls through to
			// the generic attraction text.
			if (boostPercentage > 0) {
				String boost = ObjectDefinition.getProperty(key, "boost");
				boolean isXpBoostForFlights = boost.equalsIgnoreCase("xp_flights");
				boolean isXpBoostForAccomodations = boost.equalsIgnoreCase("xp_buildings");
				boolean isCashBoostForFlights = boost.equalsIgnoreCase("cash_flights");
				boolean isCashBoostForAccomodations = boost.equalsIgnoreCase("cash_buildings");
				boolean isHappinessBoost = boost.equalsIgnoreCase("happiness");
				boolean isFuelBoost = boost.equalsIgnoreCase("fuel");
				
				if (isXpBoostForFlights) {
					return Game.string( R.string.landmark_xp_boost_flights, boostPercentage + "%");
				} else if (isXpBoostForAccomodations) {
					return Game.string( R.string.landmark_xp_boost_accommodations, boostPercentage + "%");
				} else if (isCashBoostForFlights) {
					return Game.string( R.string.landmark_cash_boost_flights, boostPercentage + "%");
				} else if (isCashBoostForAccomodations) {
					return Game.string( R.string.landmark_cash_boost_accommodations, boostPercentage + "%");
				} else if (isHappinessBoost) {
					return Game.string( R.string.landmark_happiness_boost, boostPercentage + "%");
				} else if (isFuelBoost) {
					return Game.string( R.string.landmark_fuel_boost, boostPercentage + "%");
				}
			}
			return Game.string( R.string.attractions_explanation );
		}
	}
	
	@Override
	public String[] getPropertyNames() {
		// Entries line up by index with the values, bonus values and icons arrays, and the first
		// slot is left blank with a null icon.
		return new String[] { "", Game.string( R.string.property_happiness ) };
	}

	@Override
	public String[] getPropertyValues() {
		return new String[] { "", F.numberFormat(getHappiness(), false) };
	}
	
	@Override
	public String[] getPropertyBonusValues() {
		return new String[] { "", (GameState.getHappinessBoostPercentage() <= 0) ? "" : (GameState.getHappinessBoostPercentage() + "%") };
	}	

	@Override
	public Integer[] getPropertyIcons() {
		return new Integer[] { null, R.drawable.happiness_small };
	}
	
	@Override
	public String[] getUpgradePropertyNames() {
		return new String[] { "", Game.string( R.string.property_happiness ) };
	}

	@Override
	public String[] getUpgradePropertyValues() {
		return new String[] { "", F.numberFormat(getHappiness(), false) };
	}
	
	@Override
	public String[] getUpgradePropertyBonusValues() {
		return new String[] { "", F.numberFormat(happiness[getCurrentUpgradeLevel() + 1] - happiness[getCurrentUpgradeLevel()], false) };
	}	

	@Override
	public Integer[] getUpgradePropertyIcons() {
		return new Integer[] { null, R.drawable.happiness_small };
	}
}

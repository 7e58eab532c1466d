/*
 * Models a building that pays cash and XP on a repeating timer of profitTime seconds, with jobs
 * and cash per upgrade level precomputed in the constructor from its object definition. update
 * drives the timer and the icon that shows whether profit is waiting. A click on a visible profit
 * icon calls collectProfit, which pays through GameState, restarts the timer and saves. Payouts
 * scale with GameState's profit percentage, capped at 100, plus boost percentages. The timer's
 * expiration is saved through getObjectProperties as profitTimeStamp and can be set again with
 * setProfitTimeStamp.
 */
package objects;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;
import definitions.Variables;

import drawables.Image;
import drawables.ProfitLabel;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.HashMap;

import managers.XpManager;

public class Accomodation extends GridObject {
	protected Alert profitTimer;
	private long profitTime = 0l;
	/**
	 * Lets update save the timer only the first time one exists for this instance.
	 */
	private boolean saveToDB = true;
	/**
	 * Set false for the duration of collectProfit; a call arriving while it is false pays nothing.
	 */
	private boolean enableCollecting = true;
	
	private long profitXP;
	/**
	 * Indexed by upgrade level 0..getUpgradeMaxLevel(); indices 0 and 1 both hold the definition's
	 * base values.
	 */
	private long[] jobs;
	private long[] profitCash;
	
	public Accomodation(Integer id, String name, int state) {
		super(id, name, state);
		int maxLevel = getUpgradeMaxLevel();
		
		// Pull profit and upgrade values
		profitTime = F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0);
		profitXP = F.toLong(ObjectDefinition.getProperty(key, "profitXP"), 0);
		
		// Arrays are sized from getUpgradeMaxLevel(), which gives 6 entries for the 5 levels here.
		jobs = new long[maxLevel+1];
		profitCash = new long[maxLevel+1];
		
		jobs[0] = F.toLong(ObjectDefinition.getProperty(key, "jobs"), 5);
		profitCash[0] = F.toLong(ObjectDefinition.getProperty(key, "profitCash"), 0);
		
		jobs[1] = jobs[0];
		profitCash[1] = profitCash[0];
		
		// Example: 8 jobs and 400 cash give cashPerJob 50 and extraJobs 8/4 = 2. Level 2 then has
		// 10 jobs and 500 + 10*1*50/5/3 = 533 cash, and level 3 has 12 jobs and 600 + 1200/5/3 =
		// 680. Both values are floored at 1 so that small definitions still grow.
		long cashPerJob = Math.max( 1, profitCash[0]/jobs[0] );
		long extraJobs = Math.max( 1, jobs[0] / ( getUpgradeMaxLevel() - 1 ) );
		for (int upgradeLevel = 2; upgradeLevel <= maxLevel; upgradeLevel++) {
			// jobs grow linearly per upgrade level
			jobs[upgradeLevel] = jobs[upgradeLevel-1] + extraJobs;
			// cash grows with the jobs plus an extra share per upgrade level
			profitCash[upgradeLevel] = jobs[upgradeLevel]  * cashPerJob + ( (jobs[upgradeLevel] * (upgradeLevel-1)) * cashPerJob / getUpgradeMaxLevel() / 3);
		}
	}
	
	@Override
	public long warpSeconds(long seconds) {
		// Subtracts what the superclass returns, then forces update so that a timer exists before
		// the rest is applied to it; the remaining seconds are returned.
		seconds -= super.warpSeconds(seconds);
		update(true);
		
		if (getState() == 3) {
			// Pass remaining seconds (if any) onto the timer
			if (profitTimer == null) profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
			profitTimer.speedUpSeconds(seconds); 
			
			saveToDb();
		}
		return seconds;
	}
	
	@Override
	public int getUpgradeMaxLevel() {
		return 5;
	}
	
	public long getCashProfitPerHour(){
		// profitTime is in seconds, so 533 cash every 1800 s gives 3600*533/1800 = 1066 per hour.
		return 60 * 60 * getProfitCash() / profitTime;
	}
	
	public long getXpProfitPerHour(){
		return 60 * 60 * getProfitXP() / profitTime;
	}
	
	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public void setProfitTimer(Alert timer) {
		profitTimer = timer;
	}
	
	public long getProfitCash() {
		return profitCash[getCurrentUpgradeLevel()];
	}
	
	public long getProfitCashBonus(){
		// Unlike getCurrentProfitCashBonus this has no floor of 1: 533 at 10% gives 53, and 5 at
		// 10% gives 0.
		return ( profitCash[getCurrentUpgradeLevel()] * GameState.getCashBoostsForAccomodationsPercentage() ) / 100l;
	}
	
	public long getProfitXP() {
		return profitXP;
	}
	
	public long getProfitXPBonus(){
		return ( profitXP * GameState.getXpBoostsForAccomodationsPercentage() ) / 100l;
	}
	
	public long getJobs() {
		return jobs[getCurrentUpgradeLevel()];
	}
	
	public long getUpgradeJobs() {
		// Jobs gained by the next upgrade; 0 at the last level, where level+1 would leave the
		// array.
		return getCurrentUpgradeLevel()==getUpgradeMaxLevel() ? 0 : jobs[getCurrentUpgradeLevel()+1] - jobs[getCurrentUpgradeLevel()] ;
	}
	
	@Override
	public long getProfitTime() {
		return profitTime;
	}
	
	public Long getProfitExpirationTimeStamp() {
		// Null when no timer exists, or in state 4 or 2, where update drops the timer.
		return ((profitTimer != null) && (getState() != 4) && (getState() != 2)) ? profitTimer.getExpirationTimeStamp() : null;
	}
	
	@Override
	public long getUpgradeXP() {
		return 0;
	}
	
	@Override
	public long getUpgradeCostCash() {
		// Cost is the cash gained by the next upgrade times the multiplier for the current upgrade
		// level.
		return ( long ) Math.ceil( getUpgradeProfitCash() * Variables.UPGRADE_MULTIPLIER_ACCOMODATIONS[ getCurrentUpgradeLevel() ] );
	}
	
	public long getUpgradeProfitCash() {
		return getCurrentUpgradeLevel()==getUpgradeMaxLevel() ? 0 : profitCash[getCurrentUpgradeLevel()+1] - profitCash[getCurrentUpgradeLevel()];
	}
	
	public long getCurrentProfitCash() {
		return getProfitCash() > 0 ? ( getProfitCash() * getEfficiency() ) / 100l : 0;
	}
	
	public long getCurrentProfitCashBonus() {
		// Rounds a positive boost up to at least 1, so 5 cash at a 10% boost still gives 1.
		return (( getProfitCash() > 0 ) && ( GameState.getCashBoostsForAccomodationsPercentage() > 0 )) ? Math.max( 1, ( getProfitCash() * GameState.getCashBoostsForAccomodationsPercentage() ) / 100l ) : 0;
	}
	
	public long getCurrentProfitXP() {
		return getProfitXP() > 0 ? ( getProfitXP() * getEfficiency() ) / 100l : 0;
	}
	
	public long getCurrentProfitXPBonus() {
		return (( getProfitXP() > 0 ) && ( GameState.getXpBoostsForAccomodationsPercentage() > 0 )) ? Math.max( 1, ( getProfitXP() * GameState.getXpBoostsForAccomodationsPercentage() ) / 100l ) : 0;
	}
	
	public void setProfitTimeStamp( Long yyyymmddhhmmss ) {
		// A null stamp keeps whatever timer is already set.
		if( yyyymmddhhmmss != null ) {
			profitTimer = new Alert( yyyymmddhhmmss );
		}
	}
	
	protected boolean isProfitIconVisible() {
		boolean visible = false;
		try {
			// Only the three collectable profit icons count; a null icon, the no-employees icon or
			// any exception while reading it means not visible.
			if (( icon != null ) && ( icon.isVisible() ) && ( icon.getImagePath() != null ) && (( icon.getImagePath().equalsIgnoreCase( "images/icon_cash_red.png" ) ) || ( icon.getImagePath().equalsIgnoreCase( "images/icon_cash_green.png" ) ) || ( icon.getImagePath().equalsIgnoreCase( "images/icon_gold.png" ) ) ) ) {
				visible = true;
			}
		}
		catch( Exception e ) {}
		return visible;
	}
	
	@Override
	public boolean click() {
		if( isProfitIconVisible() ) {
			if( collectProfit() ) {
				cooldownFocus();
			}
		}
		return true;
	}
	
	/**
	 * Returns false without side effects when collecting is disabled, nothing is due or the state
	 * is not 3.
	 */
	public boolean collectProfit() {
		boolean collected = true;
		long cashToCollect = getCurrentProfitCash() + getCurrentProfitCashBonus();
		long xpToCollect = getCurrentProfitXP() + getCurrentProfitXPBonus();
		if( enableCollecting && cashToCollect + xpToCollect > 0 && ( getState() == 3 ) ) {
			enableCollecting = false;
			ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
			
			// The cash label is always added, even for 0 cash. The XP label is added only when XP
			// is due and the level is not maxed, though addXP is called either way.
			pairs.add( new ProfitLabel( Image.fromCache( "images/icon_cash.png" ), cashToCollect ) );
			if( ( xpToCollect > 0 ) && ( ! XpManager.isMaxedOut() ) ) {
				pairs.add( new ProfitLabel( Image.fromCache( "images/icon_xp.png" ), xpToCollect ) );
			}
			
			GameState.addCash( cashToCollect, true );
			GameState.addXP( xpToCollect );
			
			// Restarts a full cycle from now; the icon stays cleared until update finds the timer
			// expired.
			profitTimer = Alert.setRelativeExpirationSeconds( profitTime );
			icon.setImagePath( "images/icon_transparent.png" );
			
			if( pairs.size() > 0 ) {
				createLabels( pairs );
				animateProfitLabels();
			}
			Sfx.collect();
			
			enableCollecting = true;
			saveToDb();
		}
		else {
			collected = false;
		}
		return collected;
	}
	
	public long getEfficiency() {
		// Caps the game-wide profit percentage at 100, so payouts do not exceed the base values.
		return Math.min( 100l, GameState.getProfitPercentage() );
	}
	
	public String timeUntilProfit() {
		return F.timeFormat(profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
	}
	
	@Override
	public String getDescription() {
		// Road first, then occupancy
		return ( checkForRoad() && ( ! hasRoad() ) ) ? Game.string( R.string.building_needs_road ) : (( getEfficiency() < 100 ) ? Game.string( R.string.accommodation_not_full ) : "" );
	}
	
	@Override
	public String[] getPropertyNames() {
		return new String[]{Game.string(R.string.property_profit_cash), Game.string(R.string.property_profit_xp), Game.string(R.string.property_time_to_collect), Game.string(R.string.property_workers)};
	}
	
	@Override
	public String[] getPropertyValues() {
		// Workers are shown as the efficiency share of jobs: 80% of 10 jobs shows 8 (80%).
		return new String[]{F.numberFormat(getCurrentProfitCash(),false), F.numberFormat(getCurrentProfitXP(), false), timeUntilProfit(), F.numberFormat(( getEfficiency() * getJobs() ) / 100l, false) + " (" + getEfficiency() + "%)"};
	}
	
	@Override
	public String[] getPropertyBonusValues() {
		return new String[]{ GameState.getCashBoostsForAccomodationsPercentage() <= 0 ? "" : GameState.getCashBoostsForAccomodationsPercentage() + "%", GameState.getXpBoostsForAccomodationsPercentage() <= 0 ? "" : GameState.getXpBoostsForAccomodationsPercentage() + "%", "", "" };
	}
	
	@Override
	public Integer[] getPropertyIcons() {
		return new Integer[]{R.drawable.cash_small, R.drawable.xp_small, R.drawable.clock, R.drawable.worker_small};
	}
	
	@Override
	public String[] getUpgradePropertyNames() {
		return new String[]{Game.string(R.string.property_profit_cash), Game.string(R.string.property_profit_xp), Game.string(R.string.property_time_to_collect), Game.string(R.string.property_workers)};
	}
	
	@Override
	public String[] getUpgradePropertyValues() {
		return new String[]{F.numberFormat(profitCash[getCurrentUpgradeLevel()],false), F.numberFormat(profitXP,false), F.timeFormat(profitTime), F.numberFormat(jobs[getCurrentUpgradeLevel()],false)};
	}
	
	@Override
	public String[] getUpgradePropertyBonusValues() {
		return new String[]{F.numberFormat(profitCash[getCurrentUpgradeLevel()+1] - profitCash[getCurrentUpgradeLevel()],false), "", "", F.numberFormat(jobs[getCurrentUpgradeLevel()+1] - jobs[getCurrentUpgradeLevel()],false)};
	}
	
	@Override
	public Integer[] getUpgradePropertyIcons() {
		return new Integer[]{R.drawable.cash_small, R.drawable.xp_small, R.drawable.clock, R.drawable.worker_small};
	}
	
	@Override
	public void removeFromDb() {
		Game.dcm.removeObject(this);
	}
	
	public boolean isProfitCollectable() {
		return( profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 );
	}
	
	@Override
	public void update(boolean force) {
		// Runs once loading is complete or when forced, and is skipped for state 3 while the
		// upgrades view is shown.
		if( ( Game.isLoadingCompleted() || force ) && ( ( SSActivity.instance.getViewType() != SSActivity.ViewType.UPGRADES ) || ( getState() != 3 ) ) ) {
			// State 3 needs a running timer; states 4 and 2 drop it.
			if( getState() == 3 && profitTimer == null ) profitTimer = Alert.setRelativeExpirationSeconds( profitTime );
			else if( getState() == 4 || ( getState() == 2 ) ) profitTimer = null;
			
			// Save the profitTimer to DB
			if( saveToDB && profitTimer != null ) {
				saveToDb();
				saveToDB = false;
			}
			
			super.update(force);
			
			// Icons change only in state 3, when the building is not marked for demolishing and
			// the road rule is met.
			if( getState() == 3 && icon != null && ! isMarkedForDemolishing() && ( ! checkForRoad() || hasRoad() ) ) {
				// Getting profit
					if( isProfitCollectable() ) {
						if( profitTimer == null ) profitTimer = Alert.setRelativeExpirationSeconds( profitTime );
						
						// With efficiency 0 both current profits are 0, so the no-employees icon
						// stays and the branches below do not replace it with a cash icon.
						if( getEfficiency() == 0 ) {
							icon.setImagePath( "images/icon_no_employees.png" );
						}
						if( getCurrentProfitCash() + getCurrentProfitXP() > 0 ) {
							// Below 95% efficiency the icon is red, for example at 94; at 95 or
							// more it is green.
							if( getEfficiency() < 95 ) {
								icon.setImagePath( "images/icon_cash_red.png" );
							}
							else {
								icon.setImagePath( "images/icon_cash_green.png" );
							}
						}
						else if( ( profitTimer == null || ( profitTimer.getTimeLeftSeconds() >= 0 ) ) && isProfitIconVisible() ) {
							// Remove the profit icon when there is nothing to collect
							icon.setImagePath( "images/icon_transparent.png" );
						}
					}
					else {
						if( getEfficiency() == 0 ) {
							icon.setImagePath( "images/icon_no_employees.png" );
						}
						else{
							icon.setImagePath( "images/icon_transparent.png" );
						}
					}
			}
		}
	}
	
	/**
	 * Creates a hashmap with essential details of this object
	 * 
	 * @return Map with the properties of this object
	 */
	@Override
	public HashMap<String,String> getObjectProperties() {
		HashMap<String,String> props = super.getObjectProperties();
		// With no timer the concatenation stores the string "null".
		props.put( "profitTimeStamp", ( "" + getProfitExpirationTimeStamp() ) );
		return props;
	}
}

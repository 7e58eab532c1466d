/*
 * Tracks tiered achievement goals. Each instance holds a table of thresholds with a diamond payout
 * per tier, a persisted counter and the highest tier reached. Callers raise the counter through
 * plusOne or setCurrentValue, often through the static key-based helpers that search the lazily
 * built registry. setCurrentValue stores the value, climbs every tier whose threshold it meets,
 * hands each tier to Reward.add and recomputes a percent progress toward the next tier. Counter,
 * tier and per-tier shown flags live as game state properties in Game.dcm, so the constructor
 * restores them. For the rewards window, available entries are de-duplicated by key, sorted by
 * priority then progress, and cached until some counter changes.
 */
package definitions;

import android.graphics.Bitmap;
import android.view.View;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.GridViewQuests;
import gui.Reward;
import gui.Tutorial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import managers.ResourceManager;

import objects.DestinationForPassengers;
import objects.GridObject;
import objects.Terminal;
import objects.TrafficTower;

public class RewardDefinition implements interfaces.RewardDefinition {

	
	public static final String BUILD_HANGARS = "BUILD_HANGARS";
	public static final String BUILD_LANDMARKS = "BUILD_LANDMARKS";
	public static final String EARN_MEDALS = "EARN_MEDALS";
	public static final String RECEIVE_INCOMING_FLIGHTS = "RECEIVE_INCOMING_FLIGHTS";
	public static final String UPGRADE_ACCOMMODATIONS = "UPGRADE_ACCOMMODATIONS";
	public static final String UPGRADE_ATTRACTIONS = "UPGRADE_ATTRACTIONS";
	public static final String UPGRADE_FUEL_PUMP = "UPGRADE_FUEL_PUMP";
	public static final String UPGRADE_FUEL_SILO = "UPGRADE_FUEL_SILO";
	public static final String UPGRADE_HANGAR = "UPGRADE_HANGAR";
	public static final String UPGRADE_HOUSES = "UPGRADE_HOUSES";
	public static final String UPGRADE_TERMINAL = "UPGRADE_TERMINAL";
	public static final String UPGRADE_TRAFFIC_TOWER = "UPGRADE_TRAFFIC_TOWER";
	public static final String THANK_YOU = "THANK_YOU";
	public static final String HAPPINESS = "HAPPINESS";
	/**
	 * The key string ends in 2, unlike the constant's name; get and the derived storage and
	 * resource names use the string.
	 */
	public static final String WATCH_VIDEOS = "WATCH_VIDEOS2";
	
	
	/**
	 * Registry filled once by createAll; get and getAll search it in insertion order.
	 */
	protected static ArrayList<RewardDefinition> all = new ArrayList<RewardDefinition>();
	/**
	 * Cache returned by getAllSorted; the same list object is cleared and refilled on rebuild.
	 */
	private static ArrayList<RewardDefinition> sorted = new ArrayList<RewardDefinition>();
	/**
	 * Dirty flag for the sort cache: starts true so the first getAllSorted builds it, set by
	 * setCurrentValue when a value differs, cleared on rebuild.
	 */
	private static boolean hasChanged = true;
	/**
	 * Set before the registry is built, so the body of createAll runs once.
	 */
	private static boolean created = false;
	/**
	 * Formatted names keyed by threshold narrowed to int, filled lazily by getName(long).
	 */
	private HashMap<Integer, String> names;
	private String key;

	/**
	 * Resource id looked up from "reward_" plus the lowercased key; zero or below makes getName
	 * fall back to the key.
	 */
	private int stringResId;
	/**
	 * State property for the counter; the same name with ".level" appended stores the tier.
	 */
	private String dbProperty;
	private String fileName = null;
	private boolean isShown = false;
	/**
	 * Row 0 is the zero row added by the constructor; row i is {threshold, diamonds} for tier i.
	 */
	private long[][] definition;// Neccessary value           
	/**
	 * Raw counter, not capped; getCurrentValue caps it at the next threshold.
	 */
	private long value = 0;
	/**
	 * Index into definition of the highest tier reached; 0 means none.
	 */
	private int level = 0;
	/**
	 * Percent toward the next tier, set at the end of setCurrentValue and used as the secondary
	 * sort key.
	 */
	private int progress;
	/**
	 * Null means no prerequisites.
	 */
	private ArrayList<RewardDefinition> finishThisFirst;
	
	/**
	 * Availability is evaluated on every call, and for duplicate keys the first available entry in
	 * registry order wins.
	 */
	public static ArrayList<RewardDefinition> getAll(){
		createAll();
		ArrayList<RewardDefinition> list = new ArrayList<RewardDefinition>();
		ArrayList<String> tmp = new ArrayList<String>();
		for ( RewardDefinition reward : all){
			if (reward.isAvailable() && !tmp.contains(reward.getKey())){
				list.add(reward);
				tmp.add(reward.getKey());
			}
		}
		return list;
	}
	public static ArrayList<RewardDefinition> getAllSorted(){
		// The rebuild only runs when the registry already has entries, so before createAll has run
		// this returns the empty cache; between value changes the cached list comes back without
		// rechecking availability.
		if((hasChanged || sorted.size() == 0) && all.size() > 0){
			ArrayList<RewardDefinition> list = getAll();
			hasChanged = false;
			sorted.clear();
			Collections.sort(list, comparator);
			for (RewardDefinition reward : list){
				sorted.add(reward);
			}
		}
		return sorted;
	}
	
	/**
	 * Visibility is checked on each call over the cached order; by default it is the same test as
	 * isAvailable.
	 */
	public static ArrayList<RewardDefinition> getAllSortedAndVisible(){
		ArrayList<RewardDefinition> sorted = getAllSorted();
		ArrayList<RewardDefinition> list = new ArrayList<RewardDefinition>();
		for (RewardDefinition reward : sorted){
			if(reward.isVisibleInRewardsListWindow()){
				list.add(reward);
			}
		}
		return list;
	}
	
	/**
	 * Case-insensitive linear search; an unknown key gives null, so the static helpers below do
	 * nothing for it and getCurrentValue(String) returns 0.
	 */
	public static RewardDefinition get(String key){
		createAll();
		for (int i = 0; i < all.size(); i++) {
			RewardDefinition def = all.get(i);
			if (def.getKey().equalsIgnoreCase(key)) {
				return def;
			}
		}
		return null;
	}
	
	@Override
	public boolean isShown() {
		return isShown;
	}

	//call when user see reward finish
	@Override
	public void setShown(boolean isShown) {
		// Only true is acted on; false leaves both the field and the stored flag as they were. The
		// flag is stored per tier, so a later tier starts unshown.
		if(isShown){
			this.isShown = true;
			Game.dcm.setGameStateProperty(key+"_level_" + getCurrentLevel() +"_isShown", 1);
			GridViewQuests.clear();
		}
	}

	@Override
	public void onHide() { }

	/**
	 * Replaces any earlier prerequisite list rather than adding to it.
	 */
	public void setRewardToFinishFirst(RewardDefinition... finishThisFirst){
		this.finishThisFirst = new ArrayList<RewardDefinition>();
		for (RewardDefinition rd : finishThisFirst)
			this.finishThisFirst.add(rd);
	}
	public boolean isVisibleInRewardsListWindow(){
		return isAvailable();
	}
	private static Comparator<RewardDefinition> comparator = new Comparator<RewardDefinition>() {
		
		@Override
		public int compare(RewardDefinition r1, RewardDefinition r2) {
			// Higher priority sorts first, then higher progress; for equal priority, progress 80
			// against 30 returns -1, putting 80 first, and equal progress returns 0.
			int i = -1;
			if(r1.getPriority() <= r2.getPriority())
				if(r1.getPriority() < r2.getPriority())
		     		i = 1;
				else if(r1.getProgress() <= r2.getProgress())
					i = r1.getProgress() < r2.getProgress() ? 1 : 0;
			return i;	
		}
	};
	
	/**
	 * Every definition in this file keeps priority 0, so their order comes from progress alone.
	 */
	public int getPriority(){
		return 0;
	}
	
	/**
	 * A prerequisite blocks while it is still available or not yet finished; null entries are
	 * ignored.
	 */
	public boolean dependanciesFinished(){
		if(finishThisFirst != null)
			for(RewardDefinition rd : finishThisFirst)
				if(rd != null && (rd.isAvailable()  || !rd.isFinished()) )
					return false;
		return true;
	}
	
	/**
	 * Because getCurrentValue is capped at the next threshold, once setCurrentValue has levelled
	 * up past every met threshold this only holds at the top tier, where the next threshold is the
	 * last one.
	 */
	public boolean isFinished(){
		return getCurrentValue() >= getNextValue();
	}
	public boolean isAvailable(){
		// The overrides in createAll either replace this test entirely or extend it through super.
		return getCurrentValue() < definition[definition.length - 1][0] && dependanciesFinished() && !isFinished();
	}
	public void checkValue(){
		// Reloads the stored counter with rewards on, so tiers reached since the stored tier are
		// granted and the value is written back.
		if(dbProperty != null)
			setCurrentValue(F.toInt(Game.dcm.getGameStateProperty(this.dbProperty, null), 0));
	}
	public String getKey(){
		return key;
	}	
	public static void plusOne(String key) {
		RewardDefinition def = get(key);
		if (def != null) {
			def.plusOne();
		}
	}

	public static void setCurrentValue(String key, long value) {
		RewardDefinition def = get(key);
		if (def != null) {
			def.setCurrentValue(value);
		}
	}

	public static void setCurrentValue(String key, long value, boolean addReward) {
		RewardDefinition def = get(key);
		if (def != null) {
			def.setCurrentValue(value, addReward);
		}
	}
	public String getName() {
		// Names the threshold of the next tier.
		return getName(RewardDefinition.this.getNextValue());
	}

	protected String getName(long v) {
		if (stringResId <= 0) {
			return RewardDefinition.this.key;
		}
		if (names == null) {
			names = new HashMap<Integer, String>();
		}

		// The threshold is narrowed to int both as cache key and as the format argument passed to
		// Game.string.
		int valueKey = Long.valueOf(v).intValue();
		if (!names.containsKey(valueKey) || names.get(valueKey) == null) {
			names.put(valueKey, Game.string(stringResId, new Object[] { Integer.valueOf(valueKey) }));
		}

		return names.get(valueKey);
	}

	public String getButtonText() {
		return null;
	}

	public View.OnClickListener getButtonListener() {
		return null;
	}

	public static long getCurrentValue(String key) {
		RewardDefinition def = get(key);
		if (def != null) {
			return def.getCurrentValue();
		}
		return 0;
	}
	
	public long getCurrentValue(){
		// Capping keeps displays at the target, e.g. a raw value of 9 against a next threshold of
		// 6 reads as 6.
		return Math.min(this.value, this.getNextValue());
	}

	public long getNextValue() {
		return this.getValue(getNextLevel());
	}
	public long getPreviousValue() {
		return this.getValue(getPreviousLevel());
	}

	public long getValue(int level) {
		// No bounds check; valid levels run from 0 to getMaxLevel.
		long returnValue = this.definition[level][0];
		return returnValue;
	}

	public int getCurrentLevel() {
		return level;
	}

	public int getPreviousLevel(){
		// Clamps level minus one into range, so tier 0 and tier 1 both give index 0 and a
		// threshold of 0.
		return Math.min(definition.length - 1, Math.max(0, level - 1));
	}
	public int getNextLevel() {
		// At the top tier this equals the current tier, so getNextValue stays at the last
		// threshold.
		return Math.min(RewardDefinition.this.getMaxLevel(), RewardDefinition.this.getCurrentLevel() + 1);
	}

	@Override
	public long getNextLevelDiamonds() {
		return this.getDiamondReward(getNextLevel());
	}
	
	public long getNextLevelGold(){
		return 0;
	}
	
	public long getNextLevelCash(){
		return 0;
	}
	
	public long getNextLevelXP(){
		return 0;
	}
	
	public long getDiamondReward(int level) {
		return definition[level][1];
	}

	public long getValueNeededForNextReward(int level) {
		return definition[level][0];
	}

	public int getMaxLevel() {
		return definition.length - 1;
	}

	/**
	 * A table of n rows is placed behind a zero row, giving getMaxLevel() == n. The stored counter
	 * is loaded with rewards and storage writes both off, which restores the tier from ".level"
	 * and silently advances it past thresholds already met; then the shown flag of that tier is
	 * read. Game.dcm must be ready before any definition is built.
	 */
	public RewardDefinition(String key, long[][] definition) {
		this.key = key;
		this.stringResId = Game.getStringResourceID("reward_" + key.toLowerCase());
		this.dbProperty = "reward_" + key.toLowerCase() + "_value";
		this.definition = new long[definition.length + 1][];
		
		this.fileName = key.toLowerCase()+".png";
		this.definition[0] = new long[2];
		// Row arrays are assigned by reference, so they are shared with the caller's table.
		for(int i = 0; i < definition.length; i++)
			this.definition[i+1] = definition[i];
		
		if (this.dbProperty != null) {
			this.setCurrentValue(F.toInt(Game.dcm.getGameStateProperty(this.dbProperty, null), 0), false, false);
		}
		this.isShown = F.toInt(Game.dcm.getGameStateProperty(key+"_level_" + getCurrentLevel() +"_isShown", null), 0) == 1;
	}
	/**
	 * Clears the counter, the tier and every per-tier shown flag in both the fields and stored
	 * state, writing through GameActivity.dcm.
	 */
	public void reset(){
		level = 0;
		progress = 0;
		value = 0;
		isShown = false;
		GameActivity.dcm.setGameStateProperty(dbProperty, 0);
		for (int l = 0; l <= getMaxLevel(); l++)
			GameActivity.dcm.setGameStateProperty(key+"_level_" + l +"_isShown", 0);
		GameActivity.dcm.setGameStateProperty(dbProperty+".level", 0);
		GridViewQuests.clear();
	}
	
	public void plusOne() {
		// Builds on the capped value, so at the top tier repeated calls leave the counter at the
		// last threshold plus one.
		this.setCurrentValue(this.getCurrentValue() + 1);
	}

	public String getProgressAsString() {
		long val1 = getCurrentValue();
		long val2 = getNextValue();
		// Values above 1000 go through F.numberFormat; smaller ones print as plain digits.
		return String.format("%s/%s", (val1 > 1000 ? F.numberFormat(val1, false) : String.valueOf(val1)), (val2 > 1000 ? F.numberFormat(val2, false) : String.valueOf(val2)));
	}
	public int getCompareProgressRelative() {
		long val1 = Long.valueOf(getCurrentValue());
		long val2 = Long.valueOf(getNextValue());
		// Integer division gives 0 until the current value reaches the next threshold and 1 after,
		// so the result is 0 or 5: 5 of 6 gives 0, 6 of 6 gives 5.
		return ((int)(val1 == 0 || val2 == 0 ? 0 : val1 / val2)) * 5;
	}
	
	public int getCompareProgressAbsolute() {
		long val1 = Long.valueOf(getCurrentValue());
		long val2 = Long.valueOf(getNextValue());
		// Amount still missing, e.g. 5 of 6 gives 1.
		return (int) (val2 - val1); 
	}
	        
	public int getProgressRelative(long max) {
		long val1 = Long.valueOf(getCurrentValue());
		long val2 = Long.valueOf(getNextValue());
		// Scales to max, e.g. 5 of 6 with max 100 gives 83; a zero on either side gives 0 without
		// dividing.
		long val = (val1 == 0 || val2 == 0 ? 0 : val1 * max / val2);
		return (int) val;
	}
	
	public void setCurrentValue(long value){
		// The public path always grants rewards and persists the value.
		setCurrentValue(value, true);
	}
	
	private void setCurrentValue(long value, boolean addReward){
		setCurrentValue(value, addReward, true);
	}
	
	private void setCurrentValue(long value, boolean addReward, boolean updateValueInDb) {

		if (this.dbProperty != null) {
			// Marks the sort cache dirty only when the value differs; the flag stays set until
			// getAllSorted rebuilds.
			hasChanged = hasChanged || this.value != value;
			
			this.value = value;

			if (updateValueInDb){
				Game.dcm.setGameStateProperty(this.dbProperty, value);
			}
			
			// The tier is reread from storage each time and the loop starts above it, so tiers
			// already granted are not granted again.
			this.level = F.toInt(Game.dcm.getGameStateProperty(this.dbProperty + ".level"), 0);
			int prevLevel = this.level;
			int maxLevel = getMaxLevel();
			if (this.level < maxLevel) {
				// Climbs one tier at a time and stops at the first unmet threshold: the terminal
				// table at tier 0 with value 5 grants thresholds 2, 3, 4 and 5 (tiers 1 to 4),
				// each paying its own diamonds, and stops at 6.
				for (int l = level + 1; l <= maxLevel; ++l) {
					if (value >= getValueNeededForNextReward(l)) {
						if (addReward) {
							long diamonds = getDiamondReward(l);
							// This runs before level is set to l, so getName and getNextValue
							// resolve to tier l's threshold.
							Reward.add(RewardDefinition.this, this.getName(), this.getBitmap(), l, 0, 0, diamonds, 0, Tutorial.isFinished());
							if (diamonds > 0) {
								Game.diamondsReceivedFromReward(key+": "+getNextValue(), diamonds);
							}
						}
						level = l;
						// Only the field is reset here; the stored flag for the new tier is left
						// as it is.
						this.isShown = false;
					} else {
						break;
					}
				}
			}
			// The tier is written only when it moved.
			if (prevLevel != this.level) {
				Game.dcm.setGameStateProperty(dbProperty + ".level", level);
			}
			int prev = (int) getPreviousValue();
			int curr = (int) getCurrentValue();
			int next = (int) getNextValue();

			// prev is the threshold one tier below the current one: the terminal at value 5 and
			// tier 4 gives prev 4, curr 5, next 6, so progress is (5-4)*100/(6-4) = 50; landmarks
			// at tier 2 with value 2 give (2-1)*100/(2-1) = 100.
			if(curr != 0 && next != 0){
				if(prev == curr)
					progress = curr * 100 / next;
				else
					progress = (curr - prev) * 100	/ (next - prev);				
			}else{
				progress = 0;
			}
		}
	}
	
	private long getMaxValue(){
		return definition[definition.length - 1][0];
	}
	
	public void skip() {
		// Jumps to the final threshold with no rewards granted, but the value and tier are still
		// stored.
		this.setCurrentValue(this.getMaxValue(), false);
	}
	
	protected int getProgress(){
		return progress;
	}

	public Bitmap getBitmap() {
		// Path is "images/rewards/" plus the lowercased key and ".png".
		return ResourceManager.getBitmapUnscaled("images/rewards/" + fileName);
	}
	 
	public Bitmap getSmallBitmap(){
		return getBitmap();
	}

	/**
	 * Each anonymous subclass below overrides isAvailable; the others keep the base test.
	 */
	public static void createAll(){
		if(!created){
			created = true;
			//						reward   diamonds
			ArrayList<RewardDefinition> rewards = new ArrayList<RewardDefinition>();
			rewards.add(new RewardDefinition(UPGRADE_TERMINAL, new long[][] { { 2, 15 }, { 3, 15 }, { 4, 15 }, { 5, 15 }, { 6, 15 }, { 7, 15 }, { 8, 15 }, { 9, 15 }, { 10, 15 }, { 11, 15 }, { 12, 15 }, { 13, 15 }, { 14, 15 } }){
				public boolean isAvailable(){
					// Replaces the base test: available while the terminal exists and is below its
					// upgrade maximum, regardless of counter or prerequisites.
					return Terminal.get() != null && Terminal.get().getCurrentUpgradeLevel() < Terminal.get().getUpgradeMaxLevel();
				}
			});

			rewards.add(new RewardDefinition(UPGRADE_TRAFFIC_TOWER, new long[][] { { 2, 10 }, { 3, 10 }, { 4, 10 }, { 5, 10 }, { 6, 10 }, { 7, 10 }, { 8, 10 }, { 9, 10 }, { 10, 10 } }){
				public boolean isAvailable(){
					return TrafficTower.get() != null && TrafficTower.get().getCurrentUpgradeLevel() < TrafficTower.get().getUpgradeMaxLevel();
				}
			});

			// Plain entries like this use the base isAvailable.
			rewards.add(new RewardDefinition(UPGRADE_FUEL_PUMP, new long[][] { { 2, 10 }, { 3, 10 }, { 4, 10 }, { 5, 10 }, { 6, 10 }, { 7, 10 }, { 8, 10 }, { 9, 10 }, { 10, 10 }, { 11, 10 }, { 12, 10 }, { 13, 10 }, { 14, 10 }, { 15, 10 } }));

			rewards.add(new RewardDefinition(UPGRADE_FUEL_SILO, new long[][] { { 2, 10 }, { 3, 10 }, { 4, 10 }, { 5, 10 }, { 6, 10 }, { 7, 10 }, { 8, 10 }, { 9, 10 }, { 10, 10 }, { 11, 10 }, { 12, 10 }, { 13, 10 }, { 14, 10 }, { 15, 10 } }));
   		
			rewards.add(new RewardDefinition(UPGRADE_HANGAR, new long[][] { { 2, 15 }, { 3, 10 }, { 4, 10 }, { 5, 10 }, { 6, 10 }, { 7, 10 }, { 8, 10 }, { 9, 10 }, { 10, 10 } }));
			
			rewards.add(new RewardDefinition(UPGRADE_ATTRACTIONS, new long[][] { { 2, 10 }, { 5, 10 }, { 10, 10 }, { 25, 10 }, { 50, 10 }, { 75, 10 }, { 100, 10 }, { 150, 10 }, { 200, 10 }, { 250, 10 }, { 300, 10 }, { 350, 10 }, { 400, 10 }, { 450, 10 }, { 500, 10 } }));
                
			rewards.add(new RewardDefinition(UPGRADE_ACCOMMODATIONS, new long[][] { { 2, 10 }, { 5, 10 }, { 10, 10 }, { 25, 10 }, { 50, 10 }, { 75, 10 }, { 100, 10 }, { 150, 10 }, { 200, 10 }, { 250, 10 }, { 300, 10 }, { 350, 10 }, { 400, 10 }, { 450, 10 }, { 500, 10 } }));
					                                                                 
			rewards.add(new RewardDefinition(UPGRADE_HOUSES, new long[][] { { 2, 10 }, { 5, 10 }, { 10, 10 }, { 25, 10 }, { 50, 10 }, { 75, 10 }, { 100, 10 }, { 150, 10 }, { 200, 10 }, { 250, 10 }, { 300, 10 }, { 350, 10 }, { 400, 10 }, { 450, 10 }, { 500, 10 } }));
			
			rewards.add(new RewardDefinition(BUILD_HANGARS, new long[][] { { 2, 10 }, { 3, 10 }, { 4, 10 }, { 5, 10 }, { 6, 10 }, { 7, 10 }, { 8, 10 } }){
				public boolean isAvailable(){
					// Available while fewer than 8 hangars are counted, which is also where this
					// table tops out.
					return GameState.countFacilities("hangar") < 8;
				}
			});

			rewards.add(new RewardDefinition(BUILD_LANDMARKS, new long[][] { { 1, 20 }, { 2, 15 } }){
				public boolean isAvailable(){
					// Adds a cap to the base test: with one landmark key the tier with threshold 2
					// is hidden.
					return super.isAvailable() && this.getNextValue() <= GridObject.getLandmarkKeys().size();
				}
			});
			
			rewards.add(new RewardDefinition(EARN_MEDALS, new long[][] { {
				2, 25			 },
			 {
				 5, 25			 },
			 {
				 10, 25			 },
			 {
				 15, 25			 },
			 {
				 20, 25			 },
			 {
				 25, 25			 },
			 {
				 30, 25			 },
			 {
				 35, 25			 },
			 {
				 40, 25			 },
			 {
				 45, 25			 },
			 {
				 50, 25			 },
			 {
				 55, 25			 },
			 {
				 60, 25			 },
			 {
				 65, 25			 },
			 {
				 70, 25			 },
			 {
				 75, 25			 },
			 {
				 80, 25			 },
			 {
				 85, 25			 },
			 {
				 90, 25			 },
			 {
				 95, 25			 },
			 {
				 100, 25			 },
			 {
				 105, 25			 },
			 {
				 110, 25			 },
			 {
				 115, 25			 },
			 {
				 120, 25			 },
			 {
				 125, 25			 },
			 {
				 130, 25			 },
			 {
				 135, 25			 },
			 {
				 140, 25			 },
			 {
				 145, 25			 },
			 {
				 150, 25			 },
		 }){ 
				public boolean isAvailable(){
					// Replaces the base test: the next threshold must not exceed destination keys
					// times the length of FLIGHTS_NEEDED_FOR_A_MEDAL, so with 4 destinations and 3
					// entries the limit would be 12.
					return getNextValue() <= GridObject.getDestinationKeys().size() * DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL.length;
				}
			});
			
			rewards.add(new RewardDefinition(RECEIVE_INCOMING_FLIGHTS, new long[][] { 
			 { 5, 10 }, 
			 { 10, 10 }, 
			 { 25, 10 }, 
			 { 50, 10 }, 
			 { 100, 10 }, 
			 { 150, 10 }, 
			 { 200, 10 }, 
			 { 250, 10 }, 
			 { 300, 10 }, 
			 { 350, 10 }, 
			 { 400, 10 }, 
			 { 450, 10 }, 
			 { 500, 10 }, 
			 { 550, 10 }, 
			 { 600, 10 }, 
			 { 650, 10 }, 
			 { 700, 10 }, 
			 { 750, 10 }, 
			 { 800, 10 }, 
			 { 850, 10 }, 
			 { 900, 10}, 
			 { 950, 10}, 
			 { 1000, 10}, 
			 { 1050, 10}, 
			 { 1100, 10}, 
			 { 1150, 10}, 
			 { 1200, 10}, 
			 { 1250, 10}, 
			 { 1300, 10}, 
			 { 1350, 10}, 
			 { 1400, 10}, 
			 { 1450, 10}, 
			 { 1500, 10}, 
			 { 1550, 10}, 
			 { 1600, 10}, 
			 { 1650, 10}, 
			 { 1700, 10}, 
			 { 1750, 10}, 
			 { 1800, 10}, 
			 { 1850, 10}, 
			 { 1900, 10}, 
			 { 1950, 10}, 
			 { 2000, 10}, 
			 { 2050, 10}, 
			 { 2100, 10}, 
			 { 2150, 10}, 
			 { 2200, 10}, 
			 { 2250, 10}, 
			 { 2300, 10}, 
			 { 2350, 10}, 
			 { 2400, 10}, 
			 { 2450, 10}, 
			 { 2500, 10}, 
			 { 2550, 10}, 
			 { 2600, 10}, 
			 { 2650, 10}, 
			 { 2700, 10}, 
			 { 2750, 10}, 
			 { 2800, 10}, 
			 { 2850, 10}, 
			 { 2900, 10}, 
			 { 2950, 10}, 
			 { 3000, 10}, 
			 { 3050, 10}, 
			 { 3100, 10}, 
			 { 3150, 10}, 
			 { 3200, 10}, 
			 { 3250, 10}, 
			 { 3300, 10}, 
			 { 3350, 10}, 
			 { 3400, 10}, 
			 { 3450, 10}, 
			 { 3500, 10}, 
			 { 3550, 10}, 
			 { 3600, 10}, 
			 { 3650, 10}, 
			 { 3700, 10}, 
			 { 3750, 10}, 
			 { 3800, 10}, 
			 { 3850, 10}, 
			 { 3900, 10}, 
			 { 3950, 10}, 
			 { 4000, 10}, 
			 { 4050, 10}, 
			 { 4100, 10}, 
			 { 4150, 10}, 
			 { 4200, 10}, 
			 { 4250, 10}, 
			 { 4300, 10}, 
			 { 4350, 10}, 
			 { 4400, 10}, 
			 { 4450, 10}, 
			 { 4500, 10}, 
			 { 4550, 10}, 
			 { 4600, 10}, 
			 { 4650, 10}, 
			 { 4700, 10}, 
			 { 4750, 10}, 
			 { 4800, 10}, 
			 { 4850, 10}, 
			 { 4900, 10}, 
			 { 4950, 10}, 
			 { 5000, 10}, 
		 }));
			rewards.add(new RewardDefinition(HAPPINESS, new long[][] { 
					{ 200, 15 }, 
					{ 500, 15 }, 
					{ 1000, 15 }, 
					{ 1500, 15 }, 
					{ 2000, 15 }, 
					{ 2500, 15 }, 
					{ 3000, 15 }, 
					{ 3500, 15 }, 
					{ 4000, 15 }, 
					{ 4500, 15 }, 
					{ 5000, 15 }, 
					{ 5500, 15 }, 
					{ 6000, 15 }, 
					{ 6500, 15 }, 
					{ 7000, 15 }, 
					{ 7500, 15 }, 
					{ 8000, 15 }, 
					{ 8500, 15 }, 
					{ 9000, 15 }, 
					{ 9500, 15 }, 
					{ 10000, 15 }, 
					{ 10500, 15 }, 
					{ 11000, 15 }, 
					{ 11500, 15 }, 
					{ 12000, 15 }, 
					{ 12500, 15 }, 
					{ 13000, 15 }, 
					{ 13500, 15 }, 
					{ 14000, 15 }, 
					{ 14500, 15 }, 
					{ 15000, 15 }, 
					{ 15500, 15 }, 
					{ 16000, 15 }, 
					{ 16500, 15 }, 
					{ 17000, 15 }, 
					{ 17500, 15 }, 
					{ 18000, 15 }, 
					{ 18500, 15 }, 
					{ 19000, 15 }, 
					{ 19500, 15 }, 
					{ 20000, 15 },
			}));
			
			rewards.add(new VideoAdReward());
			for (RewardDefinition rd : rewards){
				// Stops the same instance from being added twice; get and getAll still match by
				// key.
				if(!all.contains(rd)){
					all.add(rd);
				}
			}
		}
	}

}

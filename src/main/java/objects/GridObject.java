package objects;

import android.graphics.Bitmap;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;
import definitions.Variables;

import drawables.Image;
import drawables.ProfitLabel;

import engine.Engine;
import engine.IsometricShape;
import engine.SSActivity;
import engine.Viewport;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.Building;
import gui.Buy;
import gui.Speedup;
import gui.Upgrade;

import interfaces.Grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ObjectManager;
import managers.RewardManager;
import managers.SoundManager;
import managers.WindowManager;
import managers.XpManager;

/**
 * Base for placeable buildings. It keeps the boost values read from the object definition, cached
 * and sorted key lists per building type, and the bubbles drawn over the focused object: info,
 * speedup, relocate and upgrade.
 */
public class GridObject extends StaticUnit
{
	//last time stamp for a time when this GridObject's focus was reset and not allowed to be re-focused for some time
	private long focusCooldownStamp = 0;
	
	private static ArrayList<String> CITY;
	private static ArrayList<String> DECORATION;
	private static ArrayList<String> AIRPLANE;
	private static ArrayList<String> AIRPORT;
	private static ArrayList<String> HOUSE;
	private static ArrayList<String> ACCOMODATION;
	private static ArrayList<String> ATTRACTION;
	private static ArrayList<String> LANDMARK;
	private static ArrayList<String> DESTINATION;
	private static ArrayList<String> BOOST;
	
	private boolean isTree;
	
	protected String boost;
	protected boolean isXpBoostForFlights;
	protected boolean isXpBoostForAccomodations;
	protected boolean isCashBoostForFlights;
	protected boolean isCashBoostForAccomodations;
	protected boolean isHappinessBoost;
	protected boolean isFuelBoost;
	protected long boostPercentage;
	
	protected SpriteHolder upgradeAvailable;
	
	protected SpriteHolder optionInfo;
	protected SpriteHolder optionSpeedup;
	protected SpriteHolder optionRelocate;
	protected SpriteHolder optionUpgrade;
	
	public static final String[] PREMIUM = new String[0];
	
	/**
	 * Constructor
	 * 
	 * @param _id
	 *            Unique Id
	 * @param _key
	 *            Object definition key
	 * @param _state
	 *            Initial state
	 */	
	public GridObject(final Integer _id, final String _key, final int _state) 
	{
		super(_id, _key, _state);
		
		isTree = _key.startsWith("tree");

		// The boost property is matched without regard to case. The six values are distinct, so at
		// most one boost flag is true. Any other value sets none of them.
		this.boost = ObjectDefinition.getProperty(_key, "boost");
		if (this.boost != null)
		{
			this.isXpBoostForFlights = this.boost.equalsIgnoreCase("xp_flights");
			this.isXpBoostForAccomodations = this.boost.equalsIgnoreCase("xp_buildings");
			this.isCashBoostForFlights = this.boost.equalsIgnoreCase("cash_flights");
			this.isCashBoostForAccomodations = this.boost.equalsIgnoreCase("cash_buildings");
			this.isHappinessBoost = this.boost.equalsIgnoreCase("happiness");
			this.isFuelBoost = this.boost.equalsIgnoreCase("fuel");
			// The boost percentage is only read when a boost property exists. Otherwise it stays
			// 0, and every boost getter below returns 0.
			this.boostPercentage = F.toLong(ObjectDefinition.getProperty(_key, "boostPercentage"), 5);
		}
		
		// The anonymous sprite holders below read the enclosing object through this alias.
		final GridObject gridObject = this;
		
		// The "upgrade available" marker is centred on the footprint and sits flush with the
		// object's bottom edge, one z-step above it.
		upgradeAvailable = new SpriteHolder()
		{
			@Override
			public int getX() 
			{
				return gridObject.getX() + gridObject.getBlocksSizeX()*IsometricShape.TILE_WIDTH / 2 - this.getWidth()/2;
			}
	
			@Override
			public int getY()
			{
				return gridObject.getY() + gridObject.getHeight() - this.getHeight();
			}
			
			@Override
			public int getZindex() 
			{
				return gridObject.getZindex()+1;
			}
			
			@Override
			public boolean isVisible()
			{
				 return super.isVisible() && Game.viewType != SSActivity.ViewType.SURFACES && gridObject.isVisible();
			}
		};
		upgradeAvailable.setSprite(Image.fromCache("images/upgrade_available.png"));
		
		// Bubbles sit in a row, left to right: info, speedup, relocate, upgrade. Each one counts
		// the visible bubbles and its own slot so the whole row stays centred over the footprint.
		// Bubbles created later are still null while earlier ones are being built, hence the null
		// checks.
		optionInfo = new SpriteHolder()
		{
			@Override
			public int getX() 
			{
				int images = 1;
				if (optionRelocate != null && optionRelocate.isVisible()) { ++images; }
				if (optionUpgrade != null && optionUpgrade.isVisible()) { ++images; }
				if (optionSpeedup != null && optionSpeedup.isVisible()) { ++images; }
				// The expression reads as (width * images) / 2, so an odd count keeps the half
				// width. With width 40 and three bubbles, the row starts 60 left of the footprint
				// centre.
				return gridObject.getX() + gridObject.getBlocksSizeX()*IsometricShape.TILE_WIDTH/2 - this.getWidth() * images/2;
			}
	
			@Override
			public int getY()
			{
				// Only a quarter of the bubble's height overlaps the object; the rest hangs below
				// its bottom edge.
				return gridObject.getY() + gridObject.getHeight() - this.getHeight()/4;
			}

			@Override
			public boolean isVisible()
			{
				// The bubble is shown only on the focused object, in default mode and outside the
				// SURFACES view. The base visibility is set each frame by onSceneUpdate().
				return Game.mode == SSActivity.Mode.DEFAULT && Game.viewType != SSActivity.ViewType.SURFACES && Game.focused == gridObject && super.isVisible();
			}
		};
		optionInfo.setSprite(Image.fromCache("images/option_info.png"));
		
		optionSpeedup = new SpriteHolder()
		{
			@Override
			public int getX() 
			{
				int images = 1;
				int position = 0;
				// A visible info bubble moves speedup one slot right. Relocate and upgrade only
				// add to the width because they come later in the row.
				if (optionInfo != null && optionInfo.isVisible()) { ++images; ++position; }
				if (optionRelocate != null && optionRelocate.isVisible()) { ++images; }
				if (optionUpgrade != null && optionUpgrade.isVisible()) { ++images; }
				return gridObject.getX() + gridObject.getBlocksSizeX()*IsometricShape.TILE_WIDTH/2 - this.getWidth() * images/2 + this.getWidth() * position;
			}
	
			@Override
			public int getY()
			{
				return gridObject.getY() + gridObject.getHeight() - this.getHeight()/4;
			}
			
			@Override
			public boolean isVisible()
			{
				return Game.mode == SSActivity.Mode.DEFAULT && Game.viewType != SSActivity.ViewType.SURFACES && Game.focused == gridObject && super.isVisible();
			}
		};
		optionSpeedup.setSprite(Image.fromCache("images/option_speedup.png"));
		
		optionRelocate = new SpriteHolder()
		{
			@Override
			public int getX() 
			{
				int images = 1;
				int position = 0;
				if (optionInfo != null && optionInfo.isVisible()) { ++images; ++position; }
				if (optionSpeedup != null && optionSpeedup.isVisible()) { ++images; ++position; }
				if (optionUpgrade != null && optionUpgrade.isVisible()) { ++images; }
				return gridObject.getX() + gridObject.getBlocksSizeX()*IsometricShape.TILE_WIDTH/2 - this.getWidth() * images/2 + this.getWidth() * position;
			}
	
			@Override
			public int getY()
			{
				return gridObject.getY() + gridObject.getHeight() - this.getHeight()/4;
			}
			
			@Override
			public boolean isVisible()
			{
				return Game.mode == SSActivity.Mode.DEFAULT && Game.viewType != SSActivity.ViewType.SURFACES && Game.focused == gridObject && super.isVisible();
			}
		};
		optionRelocate.setSprite(Image.fromCache("images/option_relocate.png"));
		
		optionUpgrade = new SpriteHolder()
		{
			@Override
			public int getX() 
			{
				int images = 1;
				int position = 0;
				if (optionInfo != null && optionInfo.isVisible()) { ++images; ++position; }
				if (optionRelocate != null && optionRelocate.isVisible()) { ++images; ++position; }
				if (optionSpeedup != null && optionSpeedup.isVisible()) { ++images; ++position; }
				return gridObject.getX() + gridObject.getBlocksSizeX()*IsometricShape.TILE_WIDTH/2 - this.getWidth() * images/2 + this.getWidth() * position;
			}
	
			@Override
			public int getY()
			{
				return gridObject.getY() + gridObject.getHeight() - this.getHeight()/4;
			}
			
			@Override
			public boolean isVisible()
			{
				// Besides the usual focus and mode checks, the upgrade bubble needs an upgradable
				// level. For a Hangar it also needs the hangar's airplane on the ground.
				return SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT && SSActivity.instance.getViewType() != SSActivity.ViewType.SURFACES && Game.focused == gridObject && GridObject.this.mayUpgrade() && GridObject.this.allowUpgrades() && GridObject.this.getCurrentUpgradeLevel() < GridObject.this.getUpgradeMaxLevel() && (!(gridObject instanceof Hangar) || !((Hangar)gridObject).getAirplane().isInAir());
			}
		};
		optionUpgrade.setSprite(Image.fromCache("images/option_upgrade.png"));
		
		super.setEnableGlTextureDelete(false);
	}

	/**
	 * Collects the keys of all given types and sorts them. Keys whose unlockLevel is above 90 are
	 * left out. Unknown types add nothing.
	 */
	private static ArrayList<String> getKeys(String ...buildingTypes)
	{
		// Sort order: unlockLevel ascending, then happiness descending, then construction cash
		// ascending, then medals ascending.
		Comparator<String> comparator = new Comparator<String>()
		{
			@Override
			public int compare(String key1, String key2)
			{
				// LESS THAN 0 - OBJECT 1 IS FIRST
				// 0 - OBJECTS ARE EQUAL
				// GREATER THAN 0 - OBJECT 2 IS FIRST
				
				int result;
				int unlocklevel1 = F.toInt(Game.dcm.getObjectProperty(key1, "unlockLevel"), 0);
				int unlocklevel2 = F.toInt(Game.dcm.getObjectProperty(key2, "unlockLevel"), 0);
				if (unlocklevel1 > unlocklevel2)
				{
					result = 1;
				}
				else if (unlocklevel1 < unlocklevel2)
				{
					result = -1;
				}
				else
				{
					int happiness1 = F.toInt(Game.dcm.getObjectProperty(key1, "happiness"), 0);
					int happiness2 = F.toInt(Game.dcm.getObjectProperty(key2, "happiness"), 0);
					if (happiness1 > happiness2)
					{
						result = -1;
					}
					else if (happiness1 < happiness2)
					{
						result = 1;
					}
					else
					{
						int cashCost1 = F.toInt(Game.dcm.getObjectProperty(key1, "constructionCash"), 0);
						int cashCost2 = F.toInt(Game.dcm.getObjectProperty(key2, "constructionCash"), 0);
						if (cashCost1 > cashCost2)
						{
							result = 1;
						}
						else if (cashCost1 < cashCost2)
						{
							result = -1;
						}
						else
						{
							int medals1 = F.toInt(Game.dcm.getObjectProperty(key1, "medalsNeeded"), 0);
							int medals2 = F.toInt(Game.dcm.getObjectProperty(key2, "medalsNeeded"), 0);
							if (medals1 > medals2)
							{
								result = 1;
							}
							else if (medals1 < medals2)
							{
								result = -1;
							}
							else
							{
								// Falling back to the key name gives a total order, so the sorted
								// list is the same on every run.
								result = key1.compareTo(key2);
							}
						}
					}
				}
				
				return result;
			}
		};
		
		ArrayList<String> list = new ArrayList<String>();
		for (String bt : buildingTypes)
		{
			ArrayList<String> tmp = ObjectDefinition.getKeysWithPropertyAndValue("type", bt);
			for (String key : tmp)
			{
				// Keys whose unlockLevel is above 90 never appear in any list built here.
				if (F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) <= 90)
				{
					list.add(key);
				}
			}
			tmp.clear();
		}
		
		Collections.sort(list, comparator);
		
		return list;
	}
	
	/**
	 * Fills the type caches ahead of use. The boost and destination lists are not filled here;
	 * they are built on first request.
	 */
	public static void generateBuildingList()
	{
		GridObject.getAirplaneKeys();
		GridObject.getAirportKeys();
		GridObject.getCityKeys();
		GridObject.getHouseKeys();
		GridObject.getAccomodationKeys();
		GridObject.getAttractionKeys();
		GridObject.getDecorationKeys();
		GridObject.getLandmarkKeys();
	}
	
	public static ArrayList<String> getCityKeys()
	{
		// Each cache is rebuilt while it is null or empty, so an empty result is queried again on
		// every call. Callers get the cached list itself, so changing it changes the cache.
		if (GridObject.CITY == null || GridObject.CITY.size() == 0)
		{
			GridObject.CITY = getKeys("houses", "accomodations", "attractions");
		}
		return GridObject.CITY;
	}
	
	public static ArrayList<String> getDecorationKeys()
	{
		if (GridObject.DECORATION == null || GridObject.DECORATION.size() == 0)
		{
			GridObject.DECORATION = getKeys("decorations");
		}
		return GridObject.DECORATION;
	}
	
	public static ArrayList<String> getAirplaneKeys()
	{
		if (GridObject.AIRPLANE == null || GridObject.AIRPLANE.size() == 0)
		{
			GridObject.AIRPLANE = getKeys("airplanes");
		}
		return GridObject.AIRPLANE;
	}

	public static ArrayList<String> getBoostBuildingKeys()
	{
		if (GridObject.BOOST == null || GridObject.BOOST.size() == 0)
		{
			GridObject.BOOST = getKeys("boost");
		}
		return GridObject.BOOST;
	}

	public static ArrayList<String> getAirportKeys()
	{
		if (GridObject.AIRPORT == null || GridObject.AIRPORT.size() == 0)
		{
			// These nine keys always lead the list in this fixed order, whatever their
			// unlockLevel.
			GridObject.AIRPORT = new ArrayList<String>();
			GridObject.AIRPORT.add("terminal");
			GridObject.AIRPORT.add("traffictower");
			GridObject.AIRPORT.add("runway1");
			GridObject.AIRPORT.add("hangar");
			GridObject.AIRPORT.add("runway2");
			GridObject.AIRPORT.add("fuelpump");
			GridObject.AIRPORT.add("runway3");
			GridObject.AIRPORT.add("fuelsilo");
			GridObject.AIRPORT.add("runway4");

			ArrayList<String> rest = getKeys("airport");
			for (String k : rest)
			{
				// Remaining airport keys follow in sorted order, skipping any key already in the
				// fixed list.
				if (!GridObject.AIRPORT.contains(k))
				{
					GridObject.AIRPORT.add(k);
				}
			}
		}
		return GridObject.AIRPORT;
	}
	
	public static ArrayList<String> getHouseKeys()
	{
		if (GridObject.HOUSE == null || GridObject.HOUSE.size() == 0)
		{
			GridObject.HOUSE = getKeys("houses");
		}
		return GridObject.HOUSE;
	}
	
	public static ArrayList<String> getAccomodationKeys()
	{
		if (GridObject.ACCOMODATION == null || GridObject.ACCOMODATION.size() == 0)
		{
			GridObject.ACCOMODATION = getKeys("accomodations");
		}
		return GridObject.ACCOMODATION;
	}
	
	public static ArrayList<String> getAttractionKeys()
	{		
		if (GridObject.ATTRACTION == null || GridObject.ATTRACTION.size() == 0)
		{
			GridObject.ATTRACTION = getKeys("attractions");
		}
		return GridObject.ATTRACTION;
	}

	public static ArrayList<String> getLandmarkKeys()
	{		
		if (GridObject.LANDMARK == null || GridObject.LANDMARK.size() == 0)
		{
			GridObject.LANDMARK = getKeys("landmarks");
		}
		return GridObject.LANDMARK;
	}

	public static ArrayList<String> getDestinationKeys()
	{		
		if (GridObject.DESTINATION == null || GridObject.DESTINATION.size() == 0)
		{
			GridObject.DESTINATION = getKeys("destinations");
		}
		return GridObject.DESTINATION;
	}

	public long getBoostPercentage()
	{
		return this.boostPercentage;
	}
	
	/**
	 * Each boost getter returns the percentage only when the boost matches its type, so a building
	 * reports one boost at most.
	 */
	public long getXpBoostForFlights()
	{
		return this.isXpBoostForFlights ? this.boostPercentage : 0;
	}
	
	public long getXpBoostForAccomodations()
	{
		return this.isXpBoostForAccomodations ? this.boostPercentage : 0;
	}
	
	public long getCashBoostForFlights()
	{
		return this.isCashBoostForFlights ? this.boostPercentage : 0;
	}
	
	public long getCashBoostForAccomodations()
	{
		return this.isCashBoostForAccomodations ? this.boostPercentage : 0;
	}

	public long getHappinessBoost()
	{
		return this.isHappinessBoost ? this.boostPercentage : 0;
	}

	public long getFuelBoost()
	{
		return this.isFuelBoost ? this.boostPercentage : 0;
	}
	
	public int getCurrencyImageResource()
	{
		// XP boosts are checked first, then happiness, then fuel. Cash boosts and buildings
		// without a boost all get the cash icon.
		return (this.isXpBoostForAccomodations || this.isXpBoostForFlights) ? R.drawable.xp_small : this.isHappinessBoost ? R.drawable.happiness_small : this.isFuelBoost ? R.drawable.fuel_small : R.drawable.cash_small;
	}
	
	/**
	 * Indicates whether the building is upgrading
	 * @return True if the building is upgrading, otherwise false
	 */
	public boolean isUpgrading()
	{
		return getState() == 4;
	}
	
	/**
	 * Indicates whether the building is under construction
	 * @return True if the building is under construction, otherwise false
	 */
	public boolean isConstructing()
	{
		return getState() == 2;
	}

	/**
	 * Indicates whether the building is demolishing
	 * @return True if the building is demolishing, otherwise false
	 */
	public boolean isDestroying()
	{
		return getState() == 5;
	}

	/**
	 * Indicates whether the dependencies to upgrading are cleared or not
	 * @return True if depdendencies have been cleared, otherwise false
	 */
	public boolean areUpgradeDependenciesCleared()
	{
		return true;
	}

	public boolean isActive()
	{
		return true;
	}

	/**
	 * Shows the unit's upgrade dependencies
	 */
	public void showUpgradeDependencies()
	{
	}

	/**
	 * Indicates whether the dependencies to activating units are cleared or not
	 * @return True if depdendencies have been cleared, otherwise false
	 */
	public boolean areActivationDependenciesCleared()
	{
		return true;
	}

	/**
	 * Shows the unit's activation dependencies
	 */
	public void showActivationDependencies()
	{
	}

	/**
	 * Gets the current upgrade level of the item.
	 * 
	 * @return An integer representing the upgrade level of the item
	 */
	public int getCurrentUpgradeLevel()
	{
		// One is added to the superclass level. Every comparison with getUpgradeMaxLevel() in this
		// class uses the shifted value.
		return super.getCurrentUpgradeLevel()+1;
	}
	
	/**
	 * Switches the icon to the "upgrade available" state.
	 */
	public void activateUpdateIcon()
	{
		icon.setImagePath("images/icon_upgrade.png", 3);
	}

	/**
	 * Switches the icon to the "demolish" state.
	 */
	public void activateDemolishIcon()
	{
		icon.setImagePath("images/icon_demolish.png", 4);
	}
	
	@Override
	public void finalize()
	{
		try
		{
			super.finalize();
		}
		catch (Throwable tw)
		{

		}
	}
	
	public Bitmap getBitmap()
	{
		// The bitmap is the unscaled image for the current level, swapped left to right when the
		// object is mirrored.
		Bitmap bitmap = ObjectManager.getBitmapUnscaled(this.key, this.getCurrentUpgradeLevel());  
		if (this.isMirrored())
		{
			bitmap = F.mirrorImage(bitmap);
		}
		return bitmap;
	}
	
	public boolean isTree()
	{
		return this.isTree;
	}
	
	/**
	 * Updates the image of the unit, unless it is currently focused.
	 */
	@Override
	protected void updateImage()
	{
		// While this object is focused, image refreshes are skipped. A level change made by
		// setCurrentUpgradeLevel() then only shows after the object loses focus and updateImage()
		// runs again.
		if (Game.focused != this)
		{
			super.updateImage();
		}
	}
	
	public boolean mayFocus()
	{
		// A stamp of 0 means no cooldown was ever set. Otherwise focus is allowed again more than
		// 500 ms after cooldownFocus(); a stamp at 1000 allows focus from 1501.
		return this.isActive() && (this.focusCooldownStamp == 0 || System.currentTimeMillis() - this.focusCooldownStamp > 500);
	}
	
	public void cooldownFocus()
	{
		this.focusCooldownStamp = System.currentTimeMillis();
	}
	
	/**
	 * Gets whether the building has information available to show the (i)nformation option.
	 * 
	 * @return True if information is available, otherwise false
	 */
	public boolean infoAvailable()
	{
		return true;
	}
	
	/**
	 * Indicates whether this objects location is within the interior bounds of the grid
	 * @return True if this objecs location is within the interior (not-border) of the world, otherwise false
	 */
	public boolean isWithinBounds()
	{
		return Game.grid.isWithinBounds(gridX, gridY);
	}

	@Override
	public boolean mayUpgrade()
	{
		// Only state 3 can upgrade, the state build() sets when an object is placed with no
		// construction time left.
		return this.allowUpgrades() && this.getState() == 3 && this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel();		
	}
	
	@Override
	public long getSpeedUpCostCash()
	{
		return 0;
	}
	
	@Override
	public long getSpeedUpCostGold()
	{
		return 0;
	}
	
	public long getSpeedUpCostDiamonds()
	{
		final int state = this.getState();
		long seconds = 0;
		long originalSeconds = 0;
		// The timer is chosen by state: 2 construction, 4 upgrade, 5 demolition. The original
		// duration is passed along with the remaining seconds.
		if (state == 2 && this.constructionTimer != null && this.constructionTimer.getTimeLeftSeconds() > 0)
		{
			seconds = this.constructionTimer.getTimeLeftSeconds();
			originalSeconds = this.getConstructionTime();
		}
		else if (state == 4 && this.upgradeTimer != null && this.upgradeTimer.getTimeLeftSeconds() > 0)
		{
			seconds = this.upgradeTimer.getTimeLeftSeconds();
			originalSeconds = this.getUpgradeTime();
		}
		else if (state == 5 && this.demolishTimer != null && this.demolishTimer.getTimeLeftSeconds() > 0)
		{
			seconds = this.demolishTimer.getTimeLeftSeconds();
			originalSeconds = this.getDemolishTime();
		}

		// With no running timer or no time left, speeding up costs nothing.
		return seconds > 0 ? Variables.getSpeedUpCostDiamonds(seconds, originalSeconds) : 0;
	}
	
	/**
	 * Gets the upgrade time for the current upgrade.
	 * 
	 * @return A long integer representing the upgrade time in seconds for this item at its current upgrade level
	 */
	@Override
	public long getUpgradeTime()
	{
		// The construction time, increased by 25% for every level above 2.
		return this.getConstructionTime() * ((this.getCurrentUpgradeLevel()-2)*25 + 100) / 100;
	}

	/**
	 * Activates the drawable entity.
	 * 
	 * @param newstate
	 *            Integer representing the new state
	 */
	@Override
	public void setState(final int newstate)
	{	
		super.setState(newstate);
		// In DESTROY mode the state changes but the icon and tint stay as they are. State 4 never
		// changes them here; startUpgrade() sets its own icon.
		if (SSActivity.instance.getMode() != SSActivity.Mode.DESTROY)
		{
			if (newstate == 2)
			{            	
				icon.setImagePath("images/icon_construction.png");		//SET TO CONSTRUCTION (CRANE) ICON
				makeGray();
			}
			else if (newstate == 5) //demolish
			{            	
				makeGray();
			}
			else if (newstate == 3)
			{            	
				icon.setImagePath("images/icon_transparent.png");			//SET TO TRANSPARENT ICON
				restoreOriginal();
			}
		}
	}
	
	/**
	 * Checks whether one of the option bubbles was clicked and handles it.
	 * 
	 * @param scene_x Scene x-position of the click
	 * @param scene_y Scene y-position of the click
	 * @return True if an option has been clicked, otherwise false
	 */
	public boolean checkOptionsClick(final int scene_x, final int scene_y)
	{
		boolean result = false;
		
		// Nothing is handled while a window is open. Only the first bubble hit counts, checked in
		// the order info, upgrade, relocate, speedup.
		if (!(WindowManager.isAnyWindowVisible()))
		{
			//Checking the (i)nfo-option
			if (optionInfo.isVisible() && optionInfo.getNonScaledBounds().contains(scene_x, scene_y))
			{
				infoOptionPressed();
				result = true;
			}
			else if (optionUpgrade.isVisible() && optionUpgrade.getNonScaledBounds().contains(scene_x, scene_y))
			{
				upgradeOptionPressed();
				result = true;
			}
			else if (optionRelocate.isVisible() && optionRelocate.getNonScaledBounds().contains(scene_x, scene_y))
			{
				relocateOptionPressed();
				result = true;
			}
			else if (optionSpeedup.isVisible() && optionSpeedup.getNonScaledBounds().contains(scene_x, scene_y))
			{
				Speedup.open(this);
				result = true;						
			}
		}
		
		return result;
	}
	
	/**
	 * Checks whether the building was clicked. If yes, the right action is executed.
	 * 
	 * @param scene_x Screen x-position of the click
	 * @param scene_y Screen y-position of the click
	 * @return True if the click has been processed, otherwise false
	 */
	@Override
	public boolean checkClick(final int scene_x, final int scene_y)
	{
		boolean result;
		
		if (!(WindowManager.isAnyWindowVisible()))
		{
			boolean clicked = false;
			
			//Did the user click the icon?
			if (this.icon != null && this.icon.isVisible())
			{
				// The icon is hit-tested by its rectangle. The comparisons are strict, so its edge
				// pixels do not count.
				int icon_x = scene_x - this.icon.getX();
				int icon_y = scene_y - this.icon.getY();
				if (icon_x > 0 && icon_x < this.icon.getWidth() && icon_y > 0 && icon_y < this.icon.getHeight())
				{
					clicked = true;
				}
			}
			
			//Did the user click the object?
			int x = scene_x - this.getX();
			int y = scene_y - this.getY();
			if ((x > 0) && (x < this.getWidth()) && (y > 0) && (y < this.getHeight()))
			{
				Bitmap bmp = getAlphaBitmap();
				// Clicks on the object count only on a pixel that is not fully zero in the alpha
				// bitmap, so transparent corners of the image fall through.
				if (bmp != null && !bmp.isRecycled() && x < bmp.getWidth() && y < bmp.getHeight() && bmp.getPixel(x, y) != 0)
				{
					bmp.recycle();
					clicked = true;
				}
			}
			
			if (clicked)
			{
				if (SSActivity.instance.getMode() == SSActivity.Mode.DESTROY && this.getState() == 3 && this.isVisible() && (this.mayDemolish() || this.isMarkedForDemolishing())) //destroy mode for static
				{
					// Here the result only carries the new demolish mark, which flips on each
					// click. It is set to true below once the click is handled.
					if (!this.isMarkedForDemolishing())
					{
						result = true;
					}
					else
					{
						result = false;
					}
					this.setMarkForDemolishing(result);
				}
				else
				{
					// Objects that do not qualify for demolishing, even in DESTROY mode, get the
					// speedup window while a timer runs and click() otherwise.
					if (this.isVisible() && (this.isConstructing() || this.isUpgrading() || this.isDestroying())) //under construction or upgrade
					{
						Speedup.open(this);
					}
					else
					{
						this.click();
					}
				}
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{	
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Handles the (i)nfo-bubble-click
	 */
	public void infoOptionPressed()
	{
	    // Windows must be opened on the UI thread
        final GridObject gridObject = this;
		Game.executeOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Building.open(gridObject);
			}
		});
	}	
	
	/**
	 * Handles the (u)pdate-bubble-click
	 */
	public void upgradeOptionPressed()
	{
		final GridObject gridObject = this;
		// As with the info window, the upgrade window is opened on the UI thread.
		Game.executeOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Upgrade.open(gridObject);
			}
		});
	}	
	
	/**
	 * Handles the re(l)ocate-bubble-click
	 */
	public void relocateOptionPressed()
	{
		// A green tint is applied once relocation has started.
		relocate();
		makeGreen();
	}	
	
	/**
	 * Gets the description of the building which is later shown in the Info-window.
	 * 
	 * @return The building's description.
	 */
	public String getDescription()
	{
		return null;
	}
	
	/**
	 * Gets the name (id) of properties that are shown in the building's Info-window.
	 * 
	 * @return String Array of property names that should be shown in the Info-window.
	 */
	public String[] getPropertyNames()
	{
		return null;
	}
	
	/**
	 * Gets the values of properties that are shown in the Info-window and match the property names.
	 * 
	 * @return String Array of values of given properties.
	 */
	public String[] getPropertyValues()
	{
		return null;
	}
	
	/**
	 * Gets the additional "bonus"-values of properties that are shown in the Info-window and match the property names.
	 * 
	 * @return String Array of bonus values.
	 */
	public String[] getPropertyBonusValues()
	{
		return null;
	}
	
	/**
	 * The icons that are shown before property values.
	 * 
	 * @return Integer Array of icon ID's
	 */
	public Integer[] getPropertyIcons()
	{
		return null;
	}
	
	/**
	 * Gets the names (id) of upgrade properties that are shown in the building's Info-window.
	 * 
	 * @return String Array of property names, or null if there are none
	 */
	public String[] getUpgradePropertyNames()
	{
		return null;
	}
	
	/**
	 * Gets the values of upgrade properties that match the property names from getUpgradePropertyNames().
	 * 
	 * @return String Array of values of given properties, or null if there are none
	 */
	public String[] getUpgradePropertyValues()
	{
		return null;
	}

	/**
	 * Gets the bonus values of upgrade properties that are shown in the Info-window and match the property names.
	 * 
	 * @return String Array of values of given properties.
	 */
	public String[] getUpgradePropertyBonusValues()
	{
		return null;
	}
	
	/**
	 * The icons that are shown before upgrade property values.
	 * 
	 * @return Integer Array of icon ID's
	 */
	public Integer[] getUpgradePropertyIcons()
	{
		return null;
	}
	
	/**
	 * Finds a suitable build spot for this object, searching outwards from its current location.
	 */
	@Override
	public void findSuitableBuildSpot()
	{
		// The first try is the viewport centre. Only if that spot is invalid does the search
		// spread outward from the object's grid position.
		centerOnViewport();
		if (isValidLocation())
		{
			 // The default location is usable
		}
		else
		{
			Integer gridX = getGridX(); // Initial grid x
			Integer gridY = getGridY(); // Initial grid y
			if (gridX == null || gridY == null)
			{
				// With no grid position, the search starts so the footprint ends at 96 by 88. A
				// 2x2 object starts at (94, 86).
				gridX = 96 - this.getBlocksSizeX(); //initial x
				gridY = 88 - this.getBlocksSizeY(); //initial y
			}
	
			// Rings at growing distance j are tried, so the nearest valid cell wins. The search is
			// clamped to x 0..96 and y 0..88. If no ring has a valid cell, the coordinates stay
			// where centring put them.
			outerloop:
			for (int j = 1, steps = Math.max(96, 88) + 1; j <= steps; ++j)
			{
				for (int i = Math.max(0, gridX - j); i <= Math.min(96, gridX + j); ++i)
				{
					for (int k = Math.max(0, gridY - j); k <= Math.min(88, gridY + j); ++k)
					{
						// Only cells on the outer edge of ring j are tested, because the smaller
						// rings were already checked.
						if ((i == (gridX - j) || i == (gridX + j) || k == (gridY - j) || k == (gridY + j)) && isValidLocation(i, k))
						{
							gridX = i;
							gridY = k;
							setCoordinates(gridX, gridY);
							focus(false);
							break outerloop;
						}
					}
				}
			}	
		}
	}

	@Override
	public boolean startDemolish()
	{
		boolean result;
		
		// The object is focused and the demolition reported only when the superclass actually
		// started it.
		if (super.startDemolish())
		{
			Game.focused = this;
			Game.buildingDestroyed(this.getKey());
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Fires a Timer to indicate the construction
	 * of a GridObject. This should only be called once
	 * when constructing.
	 */
	@Override
	public void startConstruction()
	{
		super.startConstruction();
		Game.focused = this;
	}

	/**
	 * Starts upgrading this unit if it is in the persisted state.
	 * 
	 * @return True if the upgrade has been started, otherwise false
	 */
	@Override
	public boolean startUpgrade()
	{
		boolean result;
		
		if (this.getState() == 3)
		{
			// The upgrade time is taken before the state changes, so it uses the current level.
			this.upgradeTimer = Alert.setRelativeExpirationSeconds(this.getUpgradeTime());
			this.setState(4);
			if (this.getUpgradeXP() > 0)
			{
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), this.getUpgradeXP()));
				this.createLabels(pairs);
				this.animateProfitLabels();
			}
			// XP is added even when it is 0. The floating label only appears for a positive
			// amount.
			GameState.addXP(this.getUpgradeXP());
			if (this.icon != null)
			{
				this.activateUpdateIcon();
			}
			Sfx.construction();
			RewardManager.objectUpgraded(this);
			Game.buildingUpgraded(this.getKey());
			Game.focused = this;
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	 * Gets a summary of the unit's current activity.
	 * 
	 * @return The summary text, or an empty string if there is nothing to report
	 */
	@Override
	public String getSummary()
	{
		// Summary priority: construction, upgrade, demolition, then a missing road. Otherwise the
		// result is an empty string.
		if (this.getState() == 2)
		{
			return Game.string(R.string.construction_time_left, new Object[]{F.timeFormat(this.getConstructionTimeLeftSeconds())});
		}
		else if (this.getState() == 4)
		{
			return Game.string(R.string.upgrading_to_level, new Object[]{Integer.valueOf(this.getCurrentUpgradeLevel() + 1)}) + "\n\n"
					+ Game.string(R.string.upgrade_time_left, new Object[]{F.timeFormat(this.getUpgradeTimeLeftSeconds())});
		}
		else if (this.getState() == 5)
		{
			return Game.string(R.string.destroy_time_left, new Object[]{F.timeFormat(this.getDemolishTimeLeftSeconds())});
		}
		else if (this.checkForRoad() && !this.hasRoad())
		{
			return Game.string(R.string.building_needs_road);
		}
		return "";
	}

	public long getProfitTime()
	{
		return 0;
	}

	public Alert getProfitTimer()
	{
		return null;
	}

	public void setProfitTimer(final Alert timer)
	{
	}

	/**
	 * Centers the viewport on this unit at the default zoom.
	 */
	@Override
	public void focus()
	{
		Viewport viewport = Engine.viewport;
		if (viewport != null)
		{
			// Focusing always resets the zoom to the default before centring.
			viewport.setZoom(Viewport.DEFAULT_ZOOM);
			viewport.setCenter(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2);
		}
	}
	
	/**
	 * Indicates whether the player can afford the building
	 * 
	 * @return True if the player has at least the same currency as the building's construction cost
	 */
	@Override
	public boolean iCanAffordToBuildThis()
	{
		boolean result = false;
		
		int medals = ObjectManager.medalsNeededToBuild(this.key);
		// A medal requirement of 0 or less counts as met. Once the facility limit is reached, only
		// the diamond price is checked.
		if (medals <= 0 || medals <= GameState.getAmountMedals()) //finally, test for medals!
		{
			//maximum facilities for object type reached?
			if (ObjectManager.maximumFacilitiesReached(key))
			{
				final long diamonds = ObjectManager.getDiamondsCostWhenMaximumReached(key);
				if (diamonds <= GameState.getAmountDiamonds())
				{
					result = true;
				}
			}
			else //normal facility
			{
				result = super.iCanAffordToBuildThis();
			}
		}
		
		return result;
	}

	/**
	 * Gets the diamonds on construction for this unit 
	 * @return A long integer indicating the amount of diamonds for construction of this unit
	 */
	@Override
	public long getConstructionDiamonds()
	{
		// Once the facility limit is reached, construction is priced in diamonds. build() relies
		// on this to pick the currency.
		return this.maximumFacilitiesReached() ? ObjectManager.getDiamondsCostWhenMaximumReached(getKey()) : super.getConstructionDiamonds();		
	}
	
	/**
	 * Builds the dragged object if any.
	 * 
	 * @return True if the object has been built
	 */
	@Override
	public boolean build()
	{
		Grid grid = Game.game.getGrid();
		final GridObject gridObject = this;
		
		Integer gridX = getGridX();
		Integer gridY = getGridY();
		
		boolean result;
		
		if (gridX != null && gridY != null)
		{			
			// An object with an old location, or one whose construction is complete, is being
			// moved. It is re-placed for free, with no purchase.
			if (this.getOldLocation() != null || this.constructionComplete) // This is a moved not created object.
			{
				if (this.isValidLocation())
				{
					this.setState(3); //switch state-switches icon to UNLOCKED
					for (int x = gridX; x < gridX + this.getBlocksSizeX(); ++x)
					{
						for (int y = gridY; y < gridY + this.getBlocksSizeY(); ++y)
						{
							// Tiles outside the grid are skipped when re-registering a moved
							// object.
							if (grid.getTile(x, y) != null)
							{
								grid.getTile(x, y).placeObject(this);
							}
						}
					}
					// Set z-index so this object displays correctly after having been built
					this.setZindex();
					
					result = true;
				}
				else
				{
					this.putBack();
					result = false;
				}
			}
			else // This is a new object.
			{
				if (isValidLocation() && !isLocked())
				{
					// Costs are read before the purchase, so tracking reports the amount that was
					// charged.
					final long diamondsCost = getConstructionDiamonds();
					final long cashCost = getConstructionCash();
					
					// Spend the cash and provide feedback to the player by adding XP to the labels
					final Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							if (getConstructionXP() > 0)
							{
								ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
								pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getConstructionXP()));
								createLabels(pairs);
								animateProfitLabels();
							}
							Game.game.addXP(getConstructionXP());
							if (diamondsCost > 0)
							{
								Game.trackDiamondsEvent(getKey(), diamondsCost);
								Game.diamondsSpentOnConstruction(getKey(), diamondsCost);
							}
							else if (cashCost > 0)
							{
								Game.trackCashEvent(getKey(), cashCost);
							}
							Game.buildingConstructed(getKey());
							
							// Set ownership for the tile underneath
							for (int x = gridX; x < gridX + getBlocksSizeX(); ++x)
							{
								for (int y = gridY; y < gridY + getBlocksSizeY(); ++y)
								{
									grid.getTile(x, y).placeObject(gridObject);
								}
							}
							
							setVisible(true);
							updateImage();
							// With no construction time the object goes straight to state 3, with
							// no timer and no gray tint.
							if (getConstructionTime() > 0)
							{
								SoundManager.playSfx("build");
								startConstruction();
								setState(2);
								gridObject.makeGray();
							}
							else
							{
								setState(3);	
							}
							
							// Set z-index so this object displays correctly after having been built
							setZindex();

							// Building rewards are granted only for objects that were never placed
							// before.
							if (getOldLocation() == null && !isConstructionCompleted() )
							{
								RewardManager.objectBuilt(gridObject);
							}
							
							// Saving comes last so the stored record has the final state, tiles
							// and z-index.
							saveToDb();
						}
					};
					
					// If the purchase fails, the dragged object is released, removed from the
					// database and cleared.
					final Runnable error = new Runnable()
					{
						public void run()
						{
							GameState.releaseDraggedObjects();
							
							if (gridObject != null)
							{
								gridObject.removeFromDb();
								gridObject.clear();
							}
						}
					};
					
			    	// Diamonds take precedence: cash is charged only when there is no diamond
			    	// cost.
			    	if (diamondsCost > 0)
			    	{
			    		Buy.exec(Variables.Currency.DIAMONDS, diamondsCost, runnable, error);
			    	}
			    	else
			    	{
			    		Buy.exec(Variables.Currency.CASH, cashCost, runnable, error);
			    	}
			    	// True only means the purchase was handed to Buy.exec. Placement happens in
			    	// the runnable above.
			    	result = true;
				}
				else
				{
					// Remove the dragged object.
					GameState.removeUnit(this);
					
					result = false;
				}
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	@Override
	public void clear()
	{
		// Unfocus comes first so the bubbles stop drawing before their sprites are dropped.
		if (Game.focused == this)
		{	
			Game.unfocus();
		}
		
		if (this.upgradeAvailable != null)
		{
			this.upgradeAvailable.setVisible(false);
			this.upgradeAvailable.setSprite(null);
		}
		if (this.optionInfo != null)
		{
			this.optionInfo.setVisible(false);
			this.optionInfo.setSprite(null);
		}
		if (this.optionSpeedup != null)
		{
			this.optionSpeedup.setVisible(false);
			this.optionSpeedup.setSprite(null);
		}
		if (this.optionRelocate != null)
		{
			this.optionRelocate.setVisible(false);
			this.optionRelocate.setSprite(null);
		}
		if (this.optionUpgrade != null)
		{
			this.optionUpgrade.setVisible(false);
			this.optionUpgrade.setSprite(null);
		}
		
		super.clear();
	}
	
	@Override
	public long getUpgradeXP()
	{
		return 0;
	}
	
	/**
	 * Sets the current upgrade level
	 * from outside the class
	 * 
	 * @param level An integer representing the new upgrade level
	 */
	public void setCurrentUpgradeLevel(final int level)
	{
		final int oldLevel = this.currentUpgradeLevel;                                                                                                                                                        
		// The stored level is capped at getUpgradeMaxLevel(). The frame count is only reloaded
		// when the level actually changes.
		this.currentUpgradeLevel = Math.min(level, this.getUpgradeMaxLevel());
		if (this.currentUpgradeLevel != oldLevel)
		{
			String keyToUse = this.key;
			String keyWithLevel = this.getKeyWithLevel(this.currentUpgradeLevel);
			String testValue = Game.dcm.getObjectProperty(keyWithLevel, "unlockLevel");
			// The level-specific key is used only when its unlockLevel is set and not empty;
			// otherwise the base key gives the frame count.
			if (testValue != null && !testValue.equals(""))
			{
				keyToUse = keyWithLevel;
			}

			int defaultFrames = 1; 
			
			// Roads and rivers always use a single frame
			this.frameCount = this.isRoad || this.isRiver ? defaultFrames : F.toInt(Game.dcm.getObjectProperty(keyToUse, "frames"), defaultFrames);
		}
		// Since the image that is loaded depends on the "unlockLevel" property, clear the cache to make sure that
		// when readImage() is called (as a result of calling updateImage()) the latest available image is loaded
		this.clearCache();
		this.updateImage();
	}
	
	@Override
    public String getImageFileName(final Integer upgradeLevel, final Integer variation, final Integer frame, final boolean previewOrLibrary, final boolean demolition)
    {
    	// The file name depends only on the key, level, variation and frame. The preview and
    	// demolition flags are not used.
    	return ObjectManager.getImageFileName(this.key, upgradeLevel, variation, frame);
    }
    
	/**
	 * Call back when the scene has updated its sprite holders.
	 * Used to position and update the visibility of the object options.
	 */
	@Override
	public void onSceneUpdate()
	{
		super.onSceneUpdate();
		if (this.upgradeAvailable != null)
		{
			// The marker needs player level 8, or an airport tile. It also needs an allowed
			// upgrade and enough cash for the upgrade cost.
			this.upgradeAvailable.setVisible((XpManager.getCurrentLevel() >= 8 || (this.tileType != null && this.tileType.equals("airport"))) && this.mayUpgrade() && this.areUpgradeDependenciesCleared() && this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel() && this.getUpgradeCostCash() <= GameState.getAmountCash() && this.isVisible());					
		}
		
		if (this.optionUpgrade != null)
		{
			this.optionUpgrade.setVisible(this.mayUpgrade() && this.allowUpgrades() && this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel() && this.isVisible());		    
		}
		
		if (this.optionRelocate != null)
		{
			// Info and relocate are hidden while a timer runs (states 2, 4, 5). Speedup shows only
			// then, so it never shares the row with them.
			this.optionRelocate.setVisible(this.mayRelocate() && this.state != 4 && this.state != 2 && this.state != 5 && this.isVisible());		    			    
		}
		
		if (this.optionInfo != null)
		{
			this.optionInfo.setVisible(this.infoAvailable() && this.state != 4 && this.state != 2 && this.state != 5 && this.isVisible());
		}
		
		if (this.optionSpeedup != null)
		{			
			this.optionSpeedup.setVisible((this.state == 4 || this.state == 2 || this.state == 5) && this.isVisible());
		}
	}
	
}

/*
 * Models a boost building that is placed inactive and becomes active through its single step to
 * level 2, priced and timed from its construction properties. Placement is checked tile by tile
 * against the building's terrain type, with a separate rule for shoreline sites. While inactive it
 * shows a gray semi-transparent sprite and a question-mark icon, and a tap in the default mode
 * opens the activation dialog instead of the usual handling. Its single boost property takes its
 * label and icon from the boost type flags.
 */
package objects;

import com.e3roid.drawable.texture.AssetTexture;
import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.Constants.TileType;
import engine.SSActivity;
import engine.SSActivity.Mode;
import engine.SSActivity.ViewType;

import game.Game;

import gui.Activate;

import interfaces.Grid;

public class BoostBuilding extends GridObject {
	private Image inactiveSprite;
    /**
     * Field initializers run after super(...) returns, so these read key as the superclass
     * constructor left it; activation costs the construction cash and takes the construction time.
     */
    private long upgradeCost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
    private long upgradeTime = F.toLong(ObjectDefinition.getProperty(key, "constructionTime"), 0);
	
	public BoostBuilding(Integer id, String name, int state) {
		super(id, name, state);
	}

	@Override
	public boolean isValidLocation(int xCoordOnGrid, int yCoordOnGrid) {
		Grid grid = SSActivity.game.getGrid();

		boolean isAtLeastOnBeachOTile = false;
		boolean isAtLeastOnLandOTile = false;
		// A null anchor tile rejects the site before any footprint tile is examined.
		if ( grid.getTile(xCoordOnGrid, yCoordOnGrid) != null ) {
			int tilesCorrect = 0; // tiles on right terrain
			//Check if tiles on the map is correctly available
			for (int xOffset = xCoordOnGrid; xOffset < xCoordOnGrid + getBlocksSizeX(); xOffset++) {
				for (int yOffset = yCoordOnGrid; yOffset < yCoordOnGrid + getBlocksSizeY(); yOffset++) {
					// Locked expansion tiles count as in bounds only before activation, while the
					// current level is at most 1.
					if ( (! grid.isWithinBounds(xOffset, yOffset, (getCurrentUpgradeLevel() <= 1)) ) || 
							  grid.isOccupied(xOffset, yOffset) || 
							  grid.isUnavailable(xOffset, yOffset) ) {
							return false;
					} else { //Tile is within bounds and free
						if ( grid.getTile(xOffset, yOffset).getType() == tileType) {
							tilesCorrect++;
						} else if ( (tileType == TileType.LAND) && 
								( (grid.getTile(xOffset, yOffset).getType() == TileType.CITY) || (grid.getTile(xOffset, yOffset).getType() == TileType.AIRPORT) ) ) 
						{
							tilesCorrect++; //A city/airport tile is also compatible with land tile type
						}
						
						// Beach and land tiles are recorded whatever the required type is; only
						// the shoreline rule below reads these flags.
						if ( (grid.getTile(xOffset, yOffset).getType() == TileType.BEACH) ) {
							isAtLeastOnBeachOTile = true;
						}
						if ( (grid.getTile(xOffset, yOffset).getType() == TileType.LAND)) {
							isAtLeastOnLandOTile = true;
						}
					}
				}
			}

			if (tileType == TileType.SHORE) {
				//Construction on the shoreline needs enough shore tiles and no beach or land tiles
				return (tilesCorrect >= Math.max(2, Math.max(getBlocksSizeX(), getBlocksSizeY()) - 2)) && !isAtLeastOnBeachOTile && !isAtLeastOnLandOTile;  
			} else { //All tiels must have the correct terrain now that the correct terrain type isn't the shoreline
				return (tilesCorrect == (getBlocksSizeX() * getBlocksSizeY()));
			}
		}
		
		return false;
	}
	
	@Override
	public boolean isActive() {
		// With a maximum level of 2, active means the activation step reached level 2 and the
		// building lies within bounds.
		return (getCurrentUpgradeLevel() > 1) && isWithinBounds();
	}

	@Override
	public boolean checkForRoad() {
		return false;
	}
	
	@Override
	public int getUpgradeMaxLevel() {
		return 2;
	}
	
	@Override
	public boolean allowUpgrades() {
		// Normal upgrades are turned off; an inactive building is activated through the dialog
		// that click() opens.
		return false;
	}
	
	@Override
	public boolean mayShowUpgradeLabel() {
		return false;
	}
	
	@Override
	public boolean mayDemolish() {
		return false;
	}
	
	@Override
	public long getUpgradeCostCash() {
		return upgradeCost;
	}
	
	@Override
	public long getUpgradeTime() {
		return upgradeTime;
	}
	
	@Override
	public boolean click() {
		// An inactive building takes over the tap only in the default mode and view; every other
		// case goes to the superclass.
		if ( (SSActivity.instance.getMode() == Mode.DEFAULT) && 
				 (SSActivity.instance.getViewType() == ViewType.DEFAULT) && 
				 (! isActive()) ) 
			{
			Activate.open(this);
			return true;
		}
		
		return super.click();
	}
	
	@Override
	protected void updateImage() {
		if (! isActive()) {
			// The gray sprite is built once from frame 1 and kept in the field for later calls.
			if (inactiveSprite == null) {
				inactiveSprite = Image.fromCache( getImageFileName(0, imageIndex, 1, false, true) );
				inactiveSprite = inactiveSprite.applyFilter(AssetTexture.Filter.GRAY_SEMI_TRANSPARENT);
			}
			setSprite(inactiveSprite);
			// This branch skips super.updateImage(), so it runs the location check itself.
			checkLocation();
		} else {
			super.updateImage();
		}
	}
	
	public String getInActiveDescription() {
		// Returns an empty string when no boost flag is set; the flags are checked in the same
		// order as in getDescription.
		return isXpBoostForFlights ? Game.string( R.string.landmark_inactive_xp_boost_flights ) :
				isXpBoostForAccomodations ? Game.string( R.string.landmark_inactive_xp_boost_accommodations ) : 
					isCashBoostForFlights ? Game.string( R.string.landmark_inactive_cash_boost_flights ) : 
						isCashBoostForAccomodations ? Game.string( R.string.landmark_inactive_cash_boost_accommodations ) :
							isHappinessBoost ? Game.string( R.string.landmark_inactive_happiness_boost ) :
								isFuelBoost ? Game.string( R.string.landmark_inactive_fuel_boost ) : "";
	}
	
	@Override
	public String getDescription() {
		// checkForRoad() returns false in this class, so unless a subclass overrides it the boost
		// text is returned.
		if ( checkForRoad() && (! hasRoad()) && isActive() ) {
			return Game.string( R.string.building_needs_road );
		} else {
			return isXpBoostForFlights ? Game.string( R.string.landmark_xp_boost_flights, boostPercentage + "%") :
				isXpBoostForAccomodations ? Game.string( R.string.landmark_xp_boost_accommodations, boostPercentage + "%") : 
					isCashBoostForFlights ? Game.string( R.string.landmark_cash_boost_flights, boostPercentage + "%") : 
						isCashBoostForAccomodations ? Game.string( R.string.landmark_cash_boost_accommodations, boostPercentage + "%") :
							isHappinessBoost ? Game.string( R.string.landmark_happiness_boost, boostPercentage + "%") :
								isFuelBoost ? Game.string( R.string.landmark_fuel_boost, boostPercentage + "%") : "";
		}
	}
	
	@Override
	public String[] getPropertyNames() {
		// Both XP kinds share the XP label, and any type not matched earlier, including both cash
		// kinds, gets the cash label.
		return (isXpBoostForAccomodations || isXpBoostForFlights) ? new String[] { Game.string( R.string.property_xp ) } : 
			isHappinessBoost ? new String[] { Game.string( R.string.property_happiness ) } : 
				isFuelBoost ? new String[] { Game.string( R.string.property_fuel ) } : 
					new String[] { Game.string( R.string.property_cash ) };
	}

	@Override
	public String[] getPropertyValues() {
		return new String[] { "+" + boostPercentage + "%" };
	}

	@Override
	public Integer[] getPropertyIcons() {
		return (isXpBoostForAccomodations || isXpBoostForFlights) ? new Integer[] { R.drawable.xp_small } : 
			isHappinessBoost ? new Integer[] { R.drawable.happiness_small } :
				 isFuelBoost ? new Integer[] { R.drawable.fuel_small } : 
					new Integer[] { R.drawable.cash_small };
	}
	
	@Override
	public void update(boolean force) {
		if ( force || isVisible() || Game.isLoadingCompleted() ) {
			// In the upgrades view a building in state 3 is skipped entirely. Otherwise the
			// superclass update runs first, and then the icon is chosen from the active flag.
			if ( (SSActivity.instance.getViewType() != ViewType.UPGRADES) || (getState() != 3) ) {
				super.update(force);
				if ( isVisible() && (getState() == 3) ) {
					if (! isActive()) {
						icon.setImagePath("images/icon_question_mark.png");
					} else {
						icon.setImagePath("images/icon_transparent.png");    	        			
					}
				}
			}
		}
 	}
	
    @Override
    public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
        // Only key and frame shape the path: key_fN.png when there are several frames and key.png
        // otherwise; level, image index, preview and gray are ignored.
        return (frameCount > 1) ? "images/boost/" + key + "_f" + frame + ".png" : "images/boost/" + key + ".png";
    }
}

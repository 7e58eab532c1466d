/*
 * Models a placed decoration with a fixed happiness value read once from its definition, with no
 * upgrades and no upgrade label. Placement needs every footprint tile to be in bounds, unoccupied
 * and available, and on land, beach, city or airport terrain.
 */
package objects;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.Constants.TileType;
import engine.SSActivity;

import game.Game;

import interfaces.Grid;

public class Decoration extends GridObject {
	protected long happiness; 
	
	public Decoration(Integer id, String name, int state) {
		super(id, name, state);
		// Falls back to 0, the default passed to F.toLong, and stays fixed for the object's life.
		happiness = F.toLong( ObjectDefinition.getProperty(key, "happiness"), 0);
	}
	
	@Override
	public boolean mayShowUpgradeLabel() {
		return false;
	}
	
	@Override
	public boolean isValidLocation(int xCoordOnGrid, int yCoordOnGrid) {
		Grid grid = SSActivity.game.getGrid();
		
		// A null anchor tile rejects the site at once.
		if ( grid.getTile(xCoordOnGrid, yCoordOnGrid) != null) {
			for (int xOffset = xCoordOnGrid; xOffset < xCoordOnGrid + getBlocksSizeX(); xOffset++) {
				for (int yOffset = yCoordOnGrid; yOffset < yCoordOnGrid + getBlocksSizeY(); yOffset++) {
					// mayBuildOnLockedExpansion() decides whether locked expansion tiles count as
					// in bounds.
					if ( (! grid.isWithinBounds(xOffset, yOffset, mayBuildOnLockedExpansion()) ) || grid.isOccupied(xOffset, yOffset) || grid.isUnavailable(xOffset, yOffset) ) {
						return false;
					} else {
						//Check if tiles on the map is correctly available
						TileType type = grid.getTile(xOffset, yOffset).getType(); 
						// Any other tile type, such as shore, rejects the whole footprint.
						if ( (type != TileType.LAND) && (type != TileType.BEACH) && (type != TileType.CITY) && (type != TileType.AIRPORT) ) {
							return false;
						}
					}
				}
			}
			
			// Reached only after every footprint tile has passed both checks.
			return true;
		}
		return false;
	}	
	
	@Override
	public boolean allowUpgrades() {
		return false;
	}
	
	public long getHappiness() {
		return happiness;
	}
	
	@Override
	public String getDescription() {
		if ( checkForRoad() && (! hasRoad()) ) {
			return Game.string( R.string.building_needs_road );
		} else {
			return Game.string( R.string.decorations_explanation );
		}
	}	
	
	@Override
	public String[] getPropertyNames() {
		return new String[] { "", Game.string( R.string.property_happiness ) };
	}

	@Override
	public String[] getPropertyValues() {
		return new String[] { "", F.numberFormat(happiness, false) };
	}

	@Override
	public Integer[] getPropertyIcons() {
		return new Integer[] { null, R.drawable.happiness_small };
	}	
}

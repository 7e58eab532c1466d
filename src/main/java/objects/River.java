/*
 * Renders a river tile as a Track whose sprite is picked from which of its four sides connect to
 * neighbouring tracks. Building or demolishing it asks the objects on adjacent grid tiles to run
 * performRoadCheck so they can react to the change. checkImage chooses one of sixteen numbered
 * images and can refresh the neighbouring tracks one level deep.
 */
package objects;

import common.Constants;

import drawables.Image;

import engine.SSActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class River extends Track {
	public static final String KEY = "river";
	
	public River(Integer id) {
		super(id, KEY, "river");
	}
	
	public void demolish() {
		super.demolish();
		
		// After the base demolish, every object on a neighbouring grid tile re-runs its road
		// check.
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if(neighbours != null) {
			for(TileNeighbour neighbour : neighbours) {
				if(neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					neighbour.getTile().getObject().performRoadCheck();
				}
			}
		}
	}
	
	public boolean build() {
		// Neighbours are notified only when the base build succeeded; a failed build returns false
		// with no side effects here.
		if(!super.build()) {
			return false;
		}
		
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if(neighbours != null) {
			for(TileNeighbour neighbour : neighbours) {
				if(neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					neighbour.getTile().getObject().performRoadCheck();
				}
			}
		}
		return true;
		
	}
	
	@Override
	public synchronized void checkImage(boolean recursive) {    
		// Neighbours are recomputed first so the direction flags below reflect the current grid.
		checkNeighbours();
		
		boolean update = true;
		
		// A river marked for demolishing is hidden and its red overlay shown instead of its image.
		if(isMarkedForDemolishing()) {
			update = false;						
		}
		
		if(update) {
			setVisible(true);
			red.setVisible(false);
			
			final int currentIndex = this.currentIndex;
			
			int index = 16;
			
			boolean north = false;
			boolean south = false;
			boolean east = false;
			boolean west = false;
	
			ArrayList<TrackNeighbour> neighbours = getNeighbours();
	
			for(int i=0, len=neighbours.size(); i<len; i++) {
				if(neighbours.get(i).getDirection() == Constants.Direction.NORTH) {
					north = true;
				} else if(neighbours.get(i).getDirection() == Constants.Direction.SOUTH) {
					south = true;
				} else if(neighbours.get(i).getDirection() == Constants.Direction.EAST) {
					east = true;
				} else if(neighbours.get(i).getDirection() == Constants.Direction.WEST) {
					west = true;
				}
			}
	
			// Connection sets map to image numbers, e.g. north and south only give 2 and the file
			// images/ + imageName + 2.png; four sides give 7 and none gives 16.
			if(neighbours == null || neighbours.size() == 0) {
				index = 16;
			} else if(north && east && south && west) {
				index = 7;
			} else if(east && south && west) {
				// NO NORTH
				index = 8;
			} else if(north && east && west) {
				// NO SOUTH
				index = 9;
			} else if(north && south && west) {
				// NO EAST
				index = 10;
			} else if(north && east && south) {
				// NO WEST
				index = 11;
			} else if(south && west) {
				// NOT NORTH, NOT EAST
				index = 3;
			} else if(north && east) {
				// NOT SOUTH, NOT WEST
				index = 4;
			} else if(east && south) {
				// NOT NORTH, NOT WEST
				index = 5;
			} else if(north && west) {
				// NOT SOUTH, NOT EAST
				index = 6;
			} else if(north && south) {
				// NOT EAST, NOT WEST
				index = 2;
			} else if(north) {
				// NOT SOUTH, NOT EAST, NOT WEST
				index = 14;
			} else if(south) {
				// NOT NORTH, NOT EAST, NOT WEST
				index = 12;
			} else if(west && east) {
				// NOT NORTH, NOT SOUTH
				index = 1;
			} else if(west) {
				// NOT NORTH, NOT SOUTH, NOT EAST
				index = 15;
			} else if(east) {
				// NOT NORTH, NOT SOUTH, NOT WEST
				index = 13;
			} else {
				index = 7;
			}
	
			// The sprite is reloaded only when the chosen number differs from the one already
			// shown.
			if(index != currentIndex) {
				setSprite(Image.fromCache("images/"+imageName+index+".png"));
				this.currentIndex = index;
			}
			
			// Neighbours are refreshed with recursive false, so the update spreads one tile
			// outward and cannot loop back.
			if(recursive) {
				int recursiveCount = neighbours.size();
				for(int i = 0; i < recursiveCount; i++) {
					if(!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
						Track t = neighbours.get(i).getTrack();
						t.neighboursChanged = true;
						t.checkImage(false);
					}
				}
			}		
		} else {
			setVisible(false);
			red.setVisible(true);
		}
	}	
}

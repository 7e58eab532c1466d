/*
 * A track piece fills one grid tile and picks its sprite from which of its four sides touch tracks
 * with the same image name. checkNeighbours rebuilds a cached neighbour list from the grid tile
 * whenever neighboursChanged is set. checkImage reads that list to choose a numbered image and can
 * make its neighbours recompute theirs. build places the track, marks its neighbours stale and
 * refreshes images recursively, while demolish refreshes the neighbours after removal. A separate
 * red "_delete" sprite at the same location replaces the normal sprite while the track is marked
 * for demolishing.
 */
package objects;

import common.F;

import drawables.Image;

import engine.Constants;
import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.TileNeighbour;

import interfaces.Buildable;
import interfaces.Grid;
import interfaces.Tile;

import java.util.ArrayList;

public class Track extends StaticUnit {
	protected ArrayList<TrackNeighbour> neighbours;
	/**
	 * Starts true so the first access builds the list; build and demolish set it on neighbours to
	 * force a rebuild from the grid.
	 */
	protected boolean neighboursChanged = true;
	/**
	 * checkImage never chooses 0, so its first call on an unmarked track always loads a sprite.
	 */
	protected int currentIndex = 0;
	protected String imageName;
	protected SpriteHolder red;
	
	public class TrackNeighbour {
		private common.Constants.Direction direction;
		private Track track;
		public TrackNeighbour(common.Constants.Direction d, Track neighbour) {
			direction = d;
			track = neighbour;
		}
		public common.Constants.Direction getDirection() {
			return direction;
		}
		public Track getTrack() {
			return track;
		}
	}
	
	@Override
	public void finalize() {
		try {
			if (neighbours!=null) {
				neighbours.clear();
			}
			neighbours = null;
			super.finalize();
		}
		catch (Throwable t) {}
	}
	
	/**
	 * Tracks connect only when their image names are equal, so adjacent tracks of different kinds
	 * stay unconnected.
	 */
	private boolean isSameTrackType(Track t) {
		return imageName.equals(t.imageName);
	}
	
	public Track(Integer id, String name, String image) {
		super(id, name, 3, false);
		imageName = image;
		// No sprite until checkImage picks one; updateImage is a no-op so nothing else replaces
		// it.
		setSprite(null);
		red = new SpriteHolder();
		red.setSprite(Image.fromCache("images/" + image + "_delete.png"));
		red.setVisible(false);
	}
	
	@Override
	public void updateImage() {
		//do nothing, the sprite is set by checkImage
	}
	
	public int getWidth() {
		return IsometricShape.TILE_WIDTH;
	}
	
	public int getHeight() {
		return IsometricShape.TILE_HEIGHT;
	}
	
	@Override
	public void setLocation(int x, int y) {
		// The null check covers calls made before the constructor has assigned red.
		if (red!=null) {
			red.setLocation(x, y);
		}
		super.setLocation(x, y);
	}

	@Override
	public void setMarkForDemolishing(boolean b) {
		// The mark is applied only on an in-bounds tile whose type is not UNAVAILABLE; otherwise
		// the call does nothing.
		if (SSActivity.game.getGrid().isWithinBounds(getGridX(),getGridY()) && SSActivity.game.getGrid().getTile(getGridX(),getGridY()).getType()!=Constants.TileType.UNAVAILABLE) {
			super.setMarkForDemolishing(b);
		}
	}

	/**
	 * Returns true only in DESTROY mode, where each click toggles the mark and checkImage swaps
	 * between the normal and red sprites; other modes return false so the caller handles the
	 * click.
	 */
	public boolean click() {
		boolean b = true;
		if (GameActivity.instance.getMode() == SSActivity.Mode.DESTROY) {
			this.setMarkForDemolishing(!isMarkedForDemolishing());
			checkImage(false);
		}
		else {
			b = false;
		}
		return b;
	}
		
	@Override
	public int getZindex() {
		return 0;
	}

	@Override
	public int getZpriority() {
		return 0;
	}
	
	public int getCenterPixelX() {
		return getX() + getWidth()/2;
	}
	
	public int getCenterPixelY() {
		return getY() + getHeight()/2;
	}
	
	public boolean hasNeighbours() {
		checkNeighbours();
		return neighbours.size() > 0;
	}
	
	public ArrayList<TrackNeighbour> getNeighbours() {
		checkNeighbours();
		return neighbours;
	}
	
	public void checkNeighbours() {
		// A missing tile leaves the rebuilt list empty, and the flag is cleared before the scan.
		if (neighboursChanged || neighbours==null) {
			neighboursChanged = false;
			neighbours = new ArrayList<TrackNeighbour>();
			Tile tile = SSActivity.game.getGrid().getTile(getGridX(), getGridY());
			if (tile!=null) {
				ArrayList<TileNeighbour> nb = tile.getNeighbours();
				int len = nb.size();
				for (int i=0; i < len; i++) {
					TileNeighbour n = nb.get(i);
					// Only tiles holding a Track of the same type are kept, each with the
					// direction reported by its TileNeighbour.
					if (n.getTile()!=null) {
						if (n.getTile().getObject()!=null && n.getTile().getObject() instanceof Track) {
							if (isSameTrackType((Track)n.getTile().getObject())) {
								neighbours.add(new TrackNeighbour(n.getDirection(), (Track) n.getTile().getObject()));
							}
						}
					}
				}
			}
		}
	}
	
	public Track getNeighbour(common.Constants.Direction direction) {
		checkNeighbours();
		Track t = null;
		// The loop stops at the first match, so with a repeated direction the earliest entry wins;
		// null means no neighbour that way.
		for (int i=0, len=neighbours.size(); i < len && t == null; i++) {
			TrackNeighbour neighbour = neighbours.get(i);
			if (neighbour.getDirection() == direction) {
				t = neighbour.getTrack();
			} else if (neighbour.getDirection() == direction) {
				t = neighbour.getTrack();
			} else if (neighbour.getDirection() == direction) {
				t = neighbour.getTrack();
			} else if (neighbour.getDirection() == direction) {
				t = neighbour.getTrack();
			}
		}
		return t;
	}
	
	public void checkImage(boolean recursive) {
		checkNeighbours();
		if (!isMarkedForDemolishing()) {
			setVisible(true);
			red.setVisible(false);
			
			int index = 0;
			
			int prev = currentIndex;
			boolean neighbourNorth = false;
			boolean neighbourSouth = false;
			boolean neighbourEast = false;
			boolean neighbourWest = false;
			
			// This is the same list that checkNeighbours refreshed just above, so nb is never null
			// here.
			ArrayList<TrackNeighbour> nb = getNeighbours();
			for (int i=0, len=nb.size(); i < len; i++) {
				if (nb.get(i).getDirection() == common.Constants.Direction.NORTH) {
					neighbourNorth = true;
				} else if (nb.get(i).getDirection() == common.Constants.Direction.SOUTH) {
					neighbourSouth = true;
				} else if (nb.get(i).getDirection() == common.Constants.Direction.EAST) {
					neighbourEast = true;
				} else if (nb.get(i).getDirection() == common.Constants.Direction.WEST) {
					neighbourWest = true;
				}
			}

			// Three- and four-way sets are tested before pairs so they are not taken as corners.
			// For example, north and east gives 4, north, south and west gives 10, and north alone
			// falls through to 2.
			if (nb==null || nb.size()==0) {
					//no neighbours at all 
				index = 1;
			}
			else if (neighbourNorth && neighbourEast && neighbourSouth && neighbourWest) { 
				//all four neighbours
				index = 7; 
			}
			else if (neighbourEast && neighbourSouth && neighbourWest) { 
				//three neighbours
				index = 8; 
			}
			else if (neighbourNorth && neighbourEast && neighbourWest) { 
				//three neighbours
				index = 9; 
			}
			else if (neighbourNorth && neighbourSouth && neighbourWest) { 
				//three neighbours
				index = 10; 
			}
			else if (neighbourNorth && neighbourEast && neighbourSouth) { 
				//three neighbours
				index = 11; 
			}
			else if (neighbourSouth && neighbourWest) {
				//south west
				index = 3; 
			}
			else if (neighbourNorth && neighbourEast) { 
				//north east
				index = 4; 
			}
			else if (neighbourEast && neighbourSouth) { 
				//east south
				index = 5; 
			}
			else if (neighbourNorth && neighbourWest) { 
				//west north
				index = 6; 
			}
			else if (!(neighbourNorth || neighbourSouth)) {
					//no north or south neighbours
				if (neighbourWest || neighbourEast) {
					// A lone east or west link, or both together, uses the same image as no
					// neighbours at all.
					index = 1;
				}
				else {
					// This is reached only when the list holds directions other than the four
					// checked here.
					index = 7; //neighbours in none of the four directions
				}
			}
			else { 
					//only north and/or south neighbours
				index = 2; 
			}
			
			// The sprite reloads only when the index changes. For example, imageName "rail" with
			// index 4 loads "images/rail4.png".
			if (index!=currentIndex) {
				setSprite(Image.fromCache("images/" + imageName + index + ".png"));
				currentIndex = index;
			}
			// Neighbours are refreshed with recursive false, so the update stops after one step.
			// Marked neighbours are skipped so they keep their red sprite.
			if (recursive) {
				for (int i=0, len=nb.size(); i < len; i++) {
					if (!nb.get(i).getTrack().isMarkedForDemolishing()) {
						nb.get(i).getTrack().neighboursChanged = true;
						nb.get(i).getTrack().checkImage(false);
					}
				}
			}
		}
		else {
			// currentIndex is left unchanged, so unmarking reloads the sprite only if the shape
			// has changed.
			setVisible(false);
			red.setVisible(true);
		}
	}
	
	@Override
	public String getImageFileName(Integer quality, Integer type, Integer position, boolean fixed, boolean unavailable) {
		return "images/" + imageName + ".png";
    }
	
	@Override
	public boolean isValidLocation() {
		Grid grid = SSActivity.game.getGrid();
		// The tile must be unoccupied, in bounds, and of type LAND, AIRPORT or CITY.
		return	!grid.isOccupied(getGridX(), getGridY())
				&& grid.isWithinBounds(getGridX(), getGridY())
				&& (grid.getTile(getGridX(), getGridY()).getType() == Constants.TileType.LAND
					|| grid.getTile(getGridX(), getGridY()).getType() == Constants.TileType.AIRPORT
					|| grid.getTile(getGridX(), getGridY()).getType() == Constants.TileType.CITY
				);
	}

	public boolean allowUpgrades() {
		return false;
	}
	
	@Override
	public void demolish() {
		super.setVisible(false);
		red.setVisible(false);
		
		setSprite(null);
		
		// The neighbour list is cached before super.demolish so the tracks that touched this one
		// can still be refreshed afterwards.
		checkNeighbours();
		super.demolish();
		
		for (int i=0, len=neighbours.size(); i < len; i++) {
			// Each neighbour rebuilds its list from the grid and picks a new sprite.
			neighbours.get(i).getTrack().neighboursChanged = true;
			neighbours.get(i).getTrack().checkImage(false);
		}
	}
	
	@Override
	public boolean build() {
		if (isValidLocation()) {
			// The track is placed on its tile before the neighbour scan, so neighbours that
			// rebuild their lists find it.
			SSActivity.game.getGrid().getTile(getGridX(), getGridY()).placeObject(this);
			setState(3);
			saveToDb();
			
			checkNeighbours();
			for (int i=0, len=neighbours.size(); i < len; i++) {
				neighbours.get(i).getTrack().neighboursChanged = true;
			}
			// Refreshes this track's sprite and, through recursion, the sprite of each unmarked
			// neighbour.
			checkImage(true);
			
			return true;
		}
		else {
			return false;
		}
	}
	
	public static Track getRandom(Class c) {
		ArrayList<Track> list = new ArrayList<Track>();
		ArrayList<Buildable> units = SSActivity.game.getUnits();
		for (int i=0, len=units.size(); i < len; i++) {
			if (units.get(i) instanceof Track) {
				// The runtime class must equal c exactly, so subclasses are not matched; the
				// method returns null when no unit qualifies.
				if (units.get(i).getClass().equals(c)) {
					list.add((Track) units.get(i));
				}
			}
		}
		Track out = null;
		if (list.size()==0) {
			out = null;
		}
		else {
			out = list.get(F.getRandom(0, list.size() - 1));
		}
		return out;
	}
	
	/**
	 * Recomputes every track's sprite without recursion, since each track in the unit list is
	 * visited anyway.
	 */
	public static void checkImages() {
		ArrayList<Buildable> buildables = SSActivity.game.getUnits();
		for (int i=0, len=buildables.size(); i < len; i++) {
			if (buildables.get(i) instanceof Track) {
				if (buildables.get(i) instanceof Track) {
					((Track)buildables.get(i)).checkImage(false);
				}
			}
		}
	}
}

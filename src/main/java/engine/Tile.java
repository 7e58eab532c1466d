package engine;

import common.Point;

import interfaces.Buildable;
import interfaces.Grid;

import java.util.ArrayList;

import managers.ResourceManager;

/**
 * Class representing a single tile
 */
public class Tile extends IsometricShape implements interfaces.Tile {

	private ArrayList<TileNeighbour> neighbours;

	// Tile drawing colour
	public enum Color {
		DEFAULT,
		GREEN,
	};	

	// Object placed on the tile
	protected Buildable object;
	protected Constants.TileType type;
	
	private int coordX, coordY;
	
	protected boolean unlocked = false;
	
	// Private constructor that is used to set up sprites
	private Tile(int coordX, int coordY, int x, int y, int size_x, int size_y) {
		// Grid coordinates must not be negative, because they index the tile type array directly.
		super(x, y, size_x, size_y);

		this.coordX = coordX;
		this.coordY = coordY;
		
		this.type = Constants.TileType.UNAVAILABLE;
		
		// The array is indexed [y][x], and every row is assumed to be as long as row 0.
		int[][] grid_types = SSActivity.game.getGridTileTypes();
		
		// Only read the type if the coordinates are within the tile types array
		if (coordY < grid_types.length && coordX < grid_types[0].length) {
			int type_index = grid_types[coordY][coordX];
			
			// Values 0 to 5 map to types; any other value, or coordinates outside the array, leave
			// the tile UNAVAILABLE.
			if (type_index == 0) {
				this.type = Constants.TileType.WATER;
			} else if (type_index == 1) {
				this.type = Constants.TileType.SHORE;
			} else if (type_index == 2) {
				this.type = Constants.TileType.BEACH;
			} else if (type_index == 3) {
				this.type = Constants.TileType.LAND;
			} else if (type_index == 4) {
				this.type = Constants.TileType.CITY;
			} else if (type_index == 5) {
				this.type = Constants.TileType.AIRPORT;
			}
		}

		int bgWidth = GameActivity.getBackgroundTotalWidth();
		int bgHeight = GameActivity.getBackgroundTotalHeight();
		
		// Set up the surface if the tile is available and lies within the background
		if (this.type != Constants.TileType.UNAVAILABLE && x < bgWidth && x > -TILE_WIDTH && y < bgHeight && y > -TILE_WIDTH) {
			new SurfaceTile(this);
			
			// If the asset manager has a available_tile asset, then load that
			if (ResourceManager.assetExists("images/tile_available.png")) {
				new AvailableTile(this);
			} else {
				new GreenTile(this);	
			}
		}
	}
	
	public Tile(int _coordX, int _coordY) {
		// Isometric projection from the grid's top corner. Example: TILE_WIDTH 64, TILE_HEIGHT 32,
		// top corner (0,0), tile (3,1) gives x 32 and y 64.
		this(_coordX, _coordY, SSActivity.game.getGrid().getTopCorner().x + (_coordX - _coordY) * TILE_WIDTH / 2 - (TILE_WIDTH / 2), SSActivity.game.getGrid().getTopCorner().y + ((_coordX + _coordY) * TILE_HEIGHT / 2),
			1, 1);
	}
	
	public boolean isUnlocked() {
		return this.unlocked;
	}
	
	public void setUnlocked(boolean value) {
		this.unlocked = value;
	}

	// Get a reference to the object placed on the tile
	@Override
	public Buildable getObject() {
		return object;
	}
	
	// Get the grid coordinates of the tile
	@Override
	public Point getCoordinates() {
		return new Point(coordX, coordY);
	}
	
	@Override
	public int getCoordX() {
		return coordX;
	}
	
	@Override
	public int getCoordY() {
		return coordY;
	}
	
	@Override
	public Constants.TileType getType() {
		return this.type;
	}
	
	// Whenever a building is placed on the tile,
	//   place a reference into the tile
	@Override
	public void placeObject(Buildable _object) {

		// Let a newly placed object check its road connection
		if (this.object != _object && _object != null) {
			_object.performRoadCheck();
		}
		
		this.object = _object;
		// Passing null throws here; use removeObject to clear a tile.
		_object.setZindex();
	}
	
	// Remove the reference to a building on the tile
	@Override
	public void removeObject() {
		this.object = null;
	}
	
    // Converts a tile's map coordinates to absolute pixel position on the map
    public static int getX(int _coordX, int _coordY) {
		// This measures from half the grid width rather than the top corner, and without the
		// constructor's half-tile shift. Example: width 1000 and TILE_WIDTH 64, tile (2,0) gives
		// 564.
		return (SSActivity.game.getGrid().getWidth() / 2 + _coordX * TILE_WIDTH / 2 - _coordY * TILE_WIDTH / 2);
    }
    
    public static int getY(int _coordX, int _coordY) {
		// Example: TILE_HEIGHT 32, tile (2,3) gives 80.
		return (_coordX + _coordY) * TILE_HEIGHT / 2;
    }
    
    public int getCenterPixelX() {
    	return (x + TILE_WIDTH / 2);
    }
    
    public int getCenterPixelY() {
    	return (y + TILE_HEIGHT / 2);
    }
    
    @Override
    public ArrayList<TileNeighbour> getNeighbours() {
    	// Neighbours are cached after the first build, but an empty cached list is rebuilt on
    	// every call.
    	if (neighbours == null || neighbours.size() == 0) {
    	
    		Grid grid = SSActivity.game.getGrid();
    	
	    	neighbours = new ArrayList<TileNeighbour>();

	    	int maxX = grid.getTileCountX();
	    	int maxY = grid.getTileCountY();

	    	if (coordY > 0) {
		    	// Neighbours are added in the order north, east, south, west, and whatever
		    	// grid.getTile returns is stored.
		    	neighbours.add(new TileNeighbour(common.Constants.Direction.NORTH, grid.getTile(coordX, coordY - 1)));
	    	}
	    	
	    	if (coordX < maxX - 1) {
		    	neighbours.add(new TileNeighbour(common.Constants.Direction.EAST, grid.getTile(coordX + 1, coordY)));
	    	}
	    	
	    	if (coordY < maxY - 1) {
		    	neighbours.add(new TileNeighbour(common.Constants.Direction.SOUTH, grid.getTile(coordX, coordY + 1)));
	    	}
	    	
	    	if (coordX > 0) {
		    	neighbours.add(new TileNeighbour(common.Constants.Direction.WEST, grid.getTile(coordX - 1, coordY)));
	    	}
	    	
    	}
    	return neighbours;
    }
    
    @Override
    public String toString() {
    	return "[" + coordX + "," + coordY + "]";
    }
}

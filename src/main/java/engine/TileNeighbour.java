package engine;

import interfaces.Tile;

/**
 * A neighbouring tile and the direction it lies in. The tile is null when the neighbour lies
 * outside the grid.
 */
public class TileNeighbour {
	private common.Constants.Direction direction;
	private Tile tile;
	
	public TileNeighbour(common.Constants.Direction d, Tile neighbour) {
		direction = d;
		tile = neighbour;
	}
	
	public common.Constants.Direction getDirection() {
		return direction;
	}
	
	public Tile getTile() {
		return tile;
	}
}

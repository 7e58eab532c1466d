package engine;

public class Constants {

	/**
	 * Terrain of a tile, decoded from the grid's tile type codes 0 to 5 (see Tile)
	 */
	public enum TileType {
		UNAVAILABLE,
		WATER,
		SHORE,
		BEACH,
		LAND,
		CITY,
		AIRPORT
	}

}

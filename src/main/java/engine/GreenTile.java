package engine;

import drawables.BitmapSprite;
import drawables.Sprite;

import objects.SpriteHolder;

/**
 * Overlay that marks a tile green while a building is dragged, when the tile is free, unlocked and
 * of a surface the building may stand on. It registers itself with the Scene.
 */
public class GreenTile extends SpriteHolder {
	
	// Surface of the dragged building, null when unknown
	private static Constants.TileType tileType;
	private static BitmapSprite green;
	
	protected Tile tile;
	
	public GreenTile(Tile tile) {
		this.tile = tile;
		// Drawn over the background and the surface overlay, under every unit
		setZpriority(2);
		setLocation(tile.x, tile.y);
		setSprite(getTileSprite());
	}
	
	/**
	 * Set whenever a building starts being dragged (Game.setTileTypeOfDraggedBuilding)
	 */
	public static void setTileType(Constants.TileType type) {
		tileType = type;
	}
	
	protected Sprite getTileSprite() {
		synchronized (GreenTile.class) {
			if (green == null) {
				green = new BitmapSprite(SurfaceTile.createTileBitmap(0x8000FF00), "/tile_green", false);
			}
			return green;
		}
	}
	
	@Override
	public boolean isVisible() {
		return SSActivity.mode == SSActivity.Mode.DRAGGING
				&& tile.getObject() == null
				&& fits(tile.getType())
				&& SSActivity.game.getGrid().isWithinBounds(tile.getCoordX(), tile.getCoordY())
				&& super.isVisible();
	}
	
	/**
	 * Same surface rule as StaticUnit's location check: land buildings may also stand on city and
	 * airport tiles
	 */
	private static boolean fits(Constants.TileType type) {
		Constants.TileType dragged = tileType;
		return dragged == null
				|| type == dragged
				|| (dragged == Constants.TileType.LAND && (type == Constants.TileType.CITY || type == Constants.TileType.AIRPORT));
	}
	
}

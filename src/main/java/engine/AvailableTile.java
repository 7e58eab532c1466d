package engine;

import drawables.Image;
import drawables.Sprite;

/**
 * GreenTile drawn with the game's own "images/tile_available.png"
 */
public class AvailableTile extends GreenTile {
	
	public AvailableTile(Tile tile) {
		super(tile);
	}
	
	@Override
	protected Sprite getTileSprite() {
		return Image.fromCache("images/tile_available.png");
	}
	
}

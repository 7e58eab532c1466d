package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import drawables.BitmapSprite;

import java.util.HashMap;

import objects.SpriteHolder;

/**
 * Overlay that shows the terrain type of a tile in the surfaces view. It registers itself with the
 * Scene; all tiles of one type share one sprite.
 */
public class SurfaceTile extends SpriteHolder {
	
	private static HashMap<Constants.TileType, BitmapSprite> sprites = new HashMap<Constants.TileType, BitmapSprite>();
	
	public SurfaceTile(Tile tile) {
		// Drawn over the background, under every unit
		setZpriority(1);
		setLocation(tile.x, tile.y);
		setSprite(getSurfaceSprite(tile.getType()));
	}
	
	@Override
	public boolean isVisible() {
		return SSActivity.viewType == SSActivity.ViewType.SURFACES && super.isVisible();
	}
	
	private static synchronized BitmapSprite getSurfaceSprite(Constants.TileType type) {
		BitmapSprite sprite = sprites.get(type);
		if (sprite == null) {
			sprite = new BitmapSprite(createTileBitmap(getColor(type)), "/tile_surface_" + type.name().toLowerCase(), false);
			sprites.put(type, sprite);
		}
		return sprite;
	}
	
	private static int getColor(Constants.TileType type) {
		switch (type) {
			case WATER:		return 0x800060FF;
			case SHORE:		return 0x8000C0FF;
			case BEACH:		return 0x80FFE080;
			case LAND:		return 0x8040C040;
			case CITY:		return 0x80A0A0A0;
			case AIRPORT:	return 0x80505050;
			default:		return 0x00000000;
		}
	}
	
	/**
	 * A tile sized bitmap with the tile's diamond filled in the colour
	 */
	static Bitmap createTileBitmap(int color) {
		int w = IsometricShape.TILE_WIDTH;
		int h = IsometricShape.TILE_HEIGHT;
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		Path diamond = new Path();
		diamond.moveTo(w / 2f, 0);
		diamond.lineTo(w, h / 2f);
		diamond.lineTo(w / 2f, h);
		diamond.lineTo(0, h / 2f);
		diamond.close();
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawPath(diamond, paint);
		
		return bitmap;
	}
	
}

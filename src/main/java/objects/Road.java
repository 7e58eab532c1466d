/*
 * Renders road tiles as Tracks, notifying objects on adjacent grid tiles through performRoadCheck
 * after a successful build or a demolish. Clicks are tested against the road image's alpha mask so
 * only visible pixels select the road; the mask bitmap is shared by all roads.
 */
package objects;

import android.graphics.Bitmap;

import engine.IsometricShape;
import engine.SSActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

import managers.ResourceManager;

public class Road extends Track {
	public static final String KEY = "road";
	private static Bitmap ALPHA = null;
	
	public Road(Integer id) {
		super(id, KEY, "road");
	}
	
	public void demolish() {
		super.demolish();
		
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
	
	public void makeRed() {
		// do not make Road red when marked for demolishing
	}
	
	/**
	 * Restores the road by re-running image selection for this tile only.
	 */
	public void restoreOriginal() {
		checkImage(false);
	}	
	
	public boolean checkClick(int scene_x, int scene_y) { 
  		int x = scene_x-getX();
  		int y = scene_y-getY();
  		
  		// Coordinates are relative to the road's top-left corner and must fall strictly inside one
  		// isometric tile box.
  		if(x > 0 && x < IsometricShape.TILE_WIDTH && y > 0 && y < IsometricShape.TILE_HEIGHT) {
  			Bitmap bmp = getAlphaBitmap();
  			// A pixel value of 0 counts as transparent, so a click on the empty corners of the
  			// tile box is not a hit.
  			if(bmp != null && !bmp.isRecycled() && x < bmp.getWidth() && y < bmp.getHeight() && bmp.getPixel(x, y) != 0) {
  				bmp.recycle();
  				return click();
  			}	
  		}
  		return false;
  	}
	
	public Bitmap getAlphaBitmap() {
		// The shared mask is loaded on first use and reloaded whenever it has been recycled.
		if(ALPHA == null || ALPHA.isRecycled()) {
			ALPHA = ResourceManager.getAlphaBitmapUnscaled("images/road.png");
		}
		return ALPHA;
	}	
}

/*
 * Makes a walkway track refresh the road state around it: when the walkway is built or removed,
 * the object on each neighbouring tile reruns performRoadCheck().
 */
package objects;

import engine.SSActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class Walkway extends Track {

	public static final String KEY = "walkway"; 
	
	public Walkway(Integer itemId) {
		super(itemId, KEY, "walkway");
	}

	@Override
	public boolean build() {
		
		boolean rv = false;

		// Neighbours are rechecked only when the base build succeeds, and the result mirrors that
		// success.
		if (super.build()) {
			
			ArrayList<TileNeighbour> n = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
			if (n != null) {
				for (TileNeighbour tn : n) {
					if (tn.getTile() != null && tn.getTile().getObject() != null) {
						tn.getTile().getObject().performRoadCheck();
					}
				}
			}

			rv = true;
		}

		return rv;
	}

	@Override
	public void demolish() {
		// The neighbour pass runs after super.demolish(), so each neighbour checks against the
		// state the demolish leaves behind.
		super.demolish();
		ArrayList<TileNeighbour> n = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if (n != null) {
			for (TileNeighbour tn : n) {
				if (tn.getTile() != null && tn.getTile().getObject() != null) {
					tn.getTile().getObject().performRoadCheck();
				}
			}
		}
	}
	
}

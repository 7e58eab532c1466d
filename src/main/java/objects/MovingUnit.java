/*
 * Runs a sprite that wanders over a network of Track tiles, choosing a random neighbouring track
 * each time its current move ends. Every instance is registered in a static list so all units can
 * be removed together. onSceneUpdate drives the behaviour: once the inherited moveModifier
 * finishes, it picks the next track, turns the sprite to face it and starts a new MoveModifier
 * between the two track positions, or takes the unit off the scene when no move is possible. A
 * companion icon sprite follows the unit's position and counts as part of its click area.
 */
package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.Scene;
import engine.Tile;

import java.util.ArrayList;
import java.util.Collections;

public class MovingUnit extends SpriteHolder {
	/**
	 * Registry of every constructed unit; the constructor adds to it and clearAllObjects empties
	 * it.
	 */
	private static ArrayList<MovingUnit> INSTANCES = new ArrayList<MovingUnit>();
	
	private Track currentTrack;
	private SpriteHolder icon;

	private Constants.Direction direction = Constants.Direction.NORTH;
	private boolean isValid = false;
	private boolean updateImageOnChangeOfDirection = true;	
	private int speed;
	private Class track;
	
	private String imageNorth;
	private String imageEast;
	private String imageSouth;
	private String imageWest;
	
	public static void clearAllObjects() {
		if(INSTANCES != null) {
			// Exceptions from removing a unit are swallowed so the list is still cleared
			// afterwards.
			try {				
				for(int i=0; i<INSTANCES.size(); i++) {
					MovingUnit unit = INSTANCES.get(i);
					if(unit != null) {
						unit.removeFromScene();
					}
				}
			} catch(Exception e) {				
			}
			INSTANCES.clear();
		}
	}
	
	public static ArrayList<MovingUnit> getAllObjects() {
		if(INSTANCES == null) {
			INSTANCES = new ArrayList<MovingUnit>();
		}
		
		return INSTANCES;
	}
		
	public MovingUnit(String imagePath, int speed, Class track) {
		this(imagePath, 1f, speed, track);
	}
	
	public MovingUnit(String imagePath, float scale, int speed, Class track) {
		super();
		
		if(INSTANCES == null) {
			INSTANCES = new ArrayList<MovingUnit>();
		}
		INSTANCES.add(this);
		this.speed = speed;
		this.track = track;
		
		final MovingUnit movingUnit = this;
		
		// The icon computes its position from the unit each time: centred horizontally over the
		// unit, with its bottom edge one third of the way down the unit's height.
		icon = new SpriteHolder() {
			public int getX() {
				return movingUnit.getX()+(movingUnit.getWidth()/2)-MovingUnit.this.icon.getWidth()/2;
			}
			
			public int getY() {
				return movingUnit.getY()+(movingUnit.getHeight()/3)-MovingUnit.this.icon.getHeight();
			}
			
			public boolean isVisible() {
				if(SSActivity.viewType != SSActivity.ViewType.DEFAULT) {
					return false;
				}
				return super.isVisible();
			}
		};
		icon.setVisible(false);
		icon.setSprite(Image.fromCache("images/icon_exclamation_mark.png"));
		
		setVisible(false);
		
		if(imagePath != null) {
			// Suffixes 1 to 4 map to south, east, north and west; setDirection picks among these
			// paths.
			imageSouth = "images/"+imagePath+"_1.png";
			imageEast = "images/"+imagePath+"_2.png";
			imageNorth = "images/"+imagePath+"_3.png";
			imageWest = "images/"+imagePath+"_4.png";
			
			if(scale != 1f) {
				scale(scale, scale);
			}

			// The unit starts with the west image even though direction starts as NORTH, until
			// setDirection is called.
			setSprite(Image.fromCache(imageWest));
		}
	}
	
	public boolean isVisible() {
		// Units are hidden in the SURFACES view; the icon additionally hides in any view other
		// than DEFAULT.
		if(SSActivity.viewType == SSActivity.ViewType.SURFACES) {
			return false;
		}
		return super.isVisible();
	}
	
	public SpriteHolder getIcon() {
		return icon;
	}
	
	public Constants.Direction getDirection() {
		return direction;
	}
	
	public boolean isMoving() {
		// True only while a modifier exists and has not reached 100 percent; a unit with no
		// modifier is neither moving nor finished.
		return moveModifier != null && moveModifier.getProgress() < 100;
	}
	
	public boolean isFinishedMoving() {
		return moveModifier != null && moveModifier.isFinished();
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public boolean isDriving() {
		return isMoving();
	}
	
	public Track getCurrentTrack() {
		return currentTrack;
	}
	
	public void updateZindex() {
	}
		
	public void enableImageOnChangeOfDirection() {
		updateImageOnChangeOfDirection = true;
	}
	
	public void disableImageOnChangeOfDirection() {
		updateImageOnChangeOfDirection = false;
	}
	
	public void setDirection(Constants.Direction direction) {
		this.direction = direction;
		// When the flag is off only the direction changes; a direction whose image path is null
		// also leaves the sprite unchanged.
		if(updateImageOnChangeOfDirection) {
			if(direction == Constants.Direction.WEST && imageWest != null) {
				setSprite(Image.fromCache(imageWest));
			} else if(direction == Constants.Direction.NORTH && imageNorth != null) {
				setSprite(Image.fromCache(imageNorth));
			} else if(direction == Constants.Direction.SOUTH && imageSouth != null) {
				setSprite(Image.fromCache(imageSouth));
			} else if(direction == Constants.Direction.EAST && imageEast != null) {
				setSprite(Image.fromCache(imageEast));
			}
		}
	}
	
	public void removeFromScene() {
		Scene.remove(this);
		if(icon != null) {
			icon.setVisible(false);
			icon.setSprite(null);
		}
		setVisible(false);
		setSprite(null);
	}
	
	public boolean isCLicked(int scene_x, int scene_y) {
		try {
			// Clicks are ignored in the SURFACES view and while dragging.
			if(SSActivity.viewType == SSActivity.ViewType.SURFACES || SSActivity.mode == SSActivity.Mode.DRAGGING) {
				return false;
			}
			
			int x=getX(), y=getY(), w=getWidth(), h=getHeight();
			
			// The body hit test includes the edges, so a point at exactly x + w still counts.
			if(scene_x >= x && scene_x <= x+w && scene_y >= y && scene_y <= y+h) {
				return true;
			} else {
				SpriteHolder icon = getIcon();
				if(icon != null && icon.isVisible()) {
					int margin = 15;
					int icon_x = scene_x - icon.getX() + margin;
					int icon_y = scene_y - icon.getY() + margin;
					
					
					// For an icon at x 100 and width 20, this accepts scene_x from 86 to 134.
					if(icon_x > 0 && icon_x < icon.getWidth()+(margin*2) && icon_y > 0 && icon_y < icon.getHeight()+(margin*2)) {					
						return true;
					}
				}
			}
		} catch(Exception e) {
			return false;
		}
		
		return false;
	}	
	
	
	/**
	 * Clears the icon before the base class handling so it does not stay on screen after the unit
	 * leaves.
	 */
	public void onRemoveFromScene() {
		if(icon != null) {
			icon.setSprite(null);
			icon.setVisible(false);
		}	
		super.onRemoveFromScene();
	}	
	
	
	private boolean isOppositeDirection(Constants.Direction d1, Constants.Direction d2) {
		if( (d1 == Constants.Direction.NORTH && d2 == Constants.Direction.SOUTH) ||
			(d1 == Constants.Direction.SOUTH && d2 == Constants.Direction.NORTH) ||
			
			(d1 == Constants.Direction.EAST && d2 == Constants.Direction.WEST) ||
			(d1 == Constants.Direction.WEST && d2 == Constants.Direction.EAST)) {
			
			return true;
		}
		return false;
	}
	
	public void onSceneUpdate() {
		
		if(GameActivity.isLoadingCompleted()) {
			// A new leg is planned only before the first move or after the previous one reached
			// 100 percent; otherwise the current move keeps running.
			if(moveModifier == null || moveModifier.isFinished()) {
				
				// If a moveModifier exists, 
				if(moveModifier != null) {
					// correct position
					if(moveModifier.getDistanceX() > Tile.TILE_WIDTH ) {
						moveModifier.finish();
					}
					if(moveModifier.getDistanceY() > Tile.TILE_HEIGHT) {
						moveModifier.finish();
					}
				}
				
				boolean checkOppositeDirection = true;
				
				// The first leg starts on a random track of the configured class and skips the
				// opposite-direction rule, since no heading exists yet.
				if(currentTrack == null) {
					this.currentTrack = Track.getRandom(track);
					checkOppositeDirection = false;
				}
				
				try {
					// With no track available the method returns without removing the unit, so it
					// tries again on the next update.
					if(this.currentTrack == null) {
						return;
					}
					ArrayList<Track.TrackNeighbour> neighbours = currentTrack.getNeighbours();
					if(neighbours.size() > 0) {
						Track.TrackNeighbour neighbour = null;
						// Shuffling the returned list in place makes the first acceptable
						// neighbour a random one.
						Collections.shuffle(neighbours);
						
						for(int i=0; i<neighbours.size(); i++) {
							neighbour = neighbours.get(i);
							
							// skip neighbours lying opposite to the current direction; the last one is used if all do
							if(!(checkOppositeDirection && isOppositeDirection(neighbour.getDirection(), this.getDirection()))) {
								break;
							}
						}
						
						if(neighbour != null) {
							Track nextTrack = neighbour.getTrack();

							setDirection(neighbour.getDirection());
							
							// Places the sprite horizontally centred on the track and with its
							// bottom on the tile's bottom, e.g. centre x 200 and width 40 give
							// startX 180.
							int startX = currentTrack.getCenterPixelX()-(this.getWidth()/2);
							int startY = currentTrack.getY()+IsometricShape.TILE_HEIGHT - this.getHeight();
							
							int endX = nextTrack.getCenterPixelX()-(this.getWidth()/2);
							int endY = nextTrack.getY()+IsometricShape.TILE_HEIGHT - this.getHeight();
							
							setLocation(startX, startY);
							
							updateZindex();
							
							// The speed value is passed as the duration in milliseconds, so a
							// larger speed means a slower move.
							setMoveModifier(new MoveModifier(startX, startY, endX, endY, speed));							
							
							this.currentTrack = nextTrack;
							setVisible(true);
							return;
						}
					}
				} catch(Exception e) {
					F.debug(e);
				}
				
				// Reached when the track has no neighbours or an exception was logged above.
				removeFromScene();
			}
		}
	}
}

/*
 * Handles touch input on the isometric scene. A short press that neither zooms nor drags is passed
 * to onSceneTap, two fingers pinch-zoom the viewport, and one finger either pans the viewport or
 * moves the object returned by game.getDraggingObject() one tile step at a time. When mode is
 * BUILD_TRACK and a track type is set, each finger-down on a free tile builds one track piece.
 * Those pieces are collected in a static list until buildTracks settles them. All gesture state is
 * static, so it is shared by every instance and carries over from one touch event to the next.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.F;
import common.Point;

import interfaces.Buildable;
import interfaces.Tile;

import java.util.ArrayList;

import managers.WindowManager;

import objects.River;
import objects.Road;
import objects.Track;
import objects.Walkway;

public abstract class IsometricGame extends GameActivity {
	/**
	 * World position of the last updated touch: the viewport offset plus the event position scaled
	 * to camera size.
	 */
	private static Point mouse;
	/**
	 * Set on every finger-up and cleared on finger-down; while it is set, ACTION_MOVE events are
	 * swallowed.
	 */
	private static boolean cancelDragging = false;
	/**
	 * Decides at finger-up whether the gesture was a tap, and is the value returned for that up
	 * event.
	 */
	private static boolean wasZoomingOrDragging = false;
	private static Buildable dragging;
	private static Tile currentTouchedTile;
	private static Tile previousTouchedTile;
	private static Point currentEventPosition;
	private static Point previousEventPosition;
	private static float lastFingerDistance;
	private static String trackType;
	/**
	 * Path length in screen pixels of one-finger moves since the last finger-down or finger-up.
	 */
	private static double lastDraggingDistance = 0;
	
	/**
	 * Track pieces built by touches and not yet settled by buildTracks; created on the first
	 * build.
	 */
	private static ArrayList<Track> tracks;
	
	// A touch that went down and up again without zooming or dragging
	protected abstract void onSceneTap(MotionEvent ev);
	
	public Point getMouse() {
		return mouse;
	}
	
	public static String getTrackType() {
		return trackType;
	}
	
	public static void setTrackType(String trackType) {
		// Only null, "road", "walkway" or "river" are stored; any other string is ignored and the
		// previous type stays.
		if (trackType == null || trackType.equals("road") || trackType.equals("walkway") || trackType.equals("river")) IsometricGame.trackType = trackType;
	}
	
	public void updateMousePosition(MotionEvent ev) {
		updateMousePosition((int) ev.getX(), (int) ev.getY());
	}
	
	public void updateMousePosition(int eventX, int eventY) {
		Camera cam;
		if (mEngine == null || mEngine.getCamera() == null) return;

		cam = mEngine.getCamera();
		// Scales from engine pixels to camera units, e.g. camera width 800, engine width 1600,
		// eventX 400 gives 200.
		Point currentEventPosition = new Point(cam.getWidth() * eventX / mEngine.getWidth(), cam.getHeight() * eventY / mEngine.getHeight());
		
		mouse = new Point(Engine.viewport.x + currentEventPosition.x, Engine.viewport.y + currentEventPosition.y);
	}
	
	@SuppressLint("FloatMath")
	private float getZoomDistance(MotionEvent ev) {
		float value;
		
		value = 0.0F;
		
		try {
			// Distance between the first two pointers; if reading pointer 1 throws, the catch
			// returns 0 and lastFingerDistance is left unchanged.
			float currentFingerDistance = (float) Math.sqrt(Math.pow(ev.getX(0) - ev.getX(1), 2) + Math.pow(ev.getY(0) - ev.getY(1), 2));
			// Ratio of previous to current spread: fingers moving apart from 200 to 250 px give
			// 0.8, pinching from 250 to 200 gives 1.25. The first move after a reset returns 0.
			if (lastFingerDistance > 0.0F) value = lastFingerDistance / currentFingerDistance;
			lastFingerDistance = currentFingerDistance;
		}
		catch (Exception e) {
		}

		return value;
	}
	
	/**
	 * With pay true it returns the number of pending pieces and keeps them built. With pay false
	 * it demolishes each piece and returns 0. Both cases empty the list, and a null list returns
	 * 0.
	 */
	public static int buildTracks(boolean pay) {
		int trackCount = 0;
		
		if (tracks != null) {
			if (pay) {
				trackCount = tracks.size();
			}
			else {
				for (Track track : tracks) {
					track.demolish();
				}
			}
			
			tracks.clear();
		}
	
		return trackCount;
	}
	
	@Override
	public synchronized boolean onSceneTouchEvent(MotionEvent ev) {
		int fingers;
		boolean returnValue = false;
		
		// While loading or while a window is open, the event is reported as consumed and nothing
		// else runs.
		if (!mLoadingCompleted || WindowManager.isAnyWindowVisible()) return true;
		
		if (Engine.viewport == null || ev == null) return false;
		
		try {
			fingers = ev.getPointerCount();
		
			if (game.getGrid() == null || Engine.viewport == null) return false;
			// Masking drops the pointer-index bits, so POINTER_UP and POINTER_DOWN match for any
			// finger.
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
	
			if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
				mIsFingerDown = false;
				dragging = null;
				// The result comes from the gesture just ended, and onSceneTap fires only on the
				// last finger's ACTION_UP when there was no zoom or drag.
				returnValue = wasZoomingOrDragging;
				if (!returnValue && action == MotionEvent.ACTION_UP) onSceneTap(ev);
				cancelDragging = true;
				// When one of two fingers lifts, the flag stays true, so the remaining finger's
				// later ACTION_UP is not taken as a tap.
				wasZoomingOrDragging = fingers == 2;
				lastFingerDistance = 0;
				lastDraggingDistance = 0;
				previousTouchedTile = currentTouchedTile = null;
			}
			else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
				mIsFingerDown = true;
				dragging = game.getDraggingObject();
				cancelDragging = false;
				
				// A second finger going down marks the gesture as a zoom before any movement.
				if (fingers == 2) {
					wasZoomingOrDragging = true;
					returnValue = true;
				}
				else {
					lastFingerDistance = 0;
					lastDraggingDistance = 0;
					previousEventPosition = new Point(ev.getX(), ev.getY());
					
					// Precalculate the current tile
					previousTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(ev));
	
					// In track-building mode, each finger-down places at most one piece, on the
					// touched tile.
					if (trackType != null && mode == Mode.BUILD_TRACK && previousTouchedTile != null) {
						// Check if there is room
						Buildable object = previousTouchedTile.getObject();
	
						int tileX = previousTouchedTile.getCoordinates().x;
						int tileY = previousTouchedTile.getCoordinates().y;
						
						boolean otherDraggingObjectInTheHole = false;
						
						// Look if there is already a movable object located in this coordinates. If yes, do not build the track here.
						ArrayList<Buildable> toCheck = game.getDraggingObjects();
	
						int len = toCheck.size();
						// Stops at the first movable object already standing on the touched grid
						// coordinates.
						for (int i = 0; i < len && !otherDraggingObjectInTheHole; i++) {
							if (toCheck.get(i).getGridX() == tileX && toCheck.get(i).getGridY() == tileY) otherDraggingObjectInTheHole = true;
						}
						
						// A piece is built only on an empty, in-bounds tile that no dragging
						// object occupies.
						if (!otherDraggingObjectInTheHole && object == null && game.getGrid().isWithinBounds(previousTouchedTile.getCoordX(), previousTouchedTile.getCoordY())) {
							if (tracks == null) tracks = new ArrayList<Track>();
							
							Track track = null;
							if (trackType.equals("road")) track = new Road(null);
							else if (trackType.equals("walkway")) track = new Walkway(null);
							else if (trackType.equals("river")) track = new River(null);
							
	
							// The piece must be snapped to the tile before build() checks the
							// placement.
							track.snapToTile(previousTouchedTile);
							
							// A failed build removes the unit and clears its sprite, so nothing of
							// it is left on the scene.
							if (track.build()) {
								game.addUnit(track);
								tracks.add(track);
								returnValue = true;
							}
							else {
								game.removeUnit(track);
								track.setSprite(null);
								track.clear();
								returnValue = false;
							}
						}
					}
				}
			}
			else if (action == MotionEvent.ACTION_MOVE) {
				mIsFingerDown = true;
				// Moves after a finger-up, including from the finger left after a pinch, are
				// ignored until the next finger-down.
				if (cancelDragging) return true;
				
				returnValue = false;
				
				if (fingers == 2) {
					wasZoomingOrDragging = true;
					
					float zoomDistance = getZoomDistance(ev);
										
					// A ratio of 0 means no earlier finger distance, so the zoom is left as it is.
					if (zoomDistance > 0.0F) Engine.viewport.setZoom(Engine.viewport.getZoom() * zoomDistance);
					
					return true;
				}
				else if (fingers == 1) {
					currentEventPosition = new Point(ev.getX(), ev.getY());
	
					// Fallback when no finger-down was recorded, so the first move gives a zero
					// delta.
					if (previousEventPosition == null) previousEventPosition = ((Point) currentEventPosition).clone();
					
					int width = MetaData.getScreenWidthPixels(this);
					int height = MetaData.getScreenHeightPixels(this);

					// Move the viewport center according to the dragging event
					float diff_x = (currentEventPosition.x - previousEventPosition.x) * Engine.viewport.getWidth() / width;
					float diff_y = (currentEventPosition.y - previousEventPosition.y) * Engine.viewport.getHeight() / height;
					
					lastDraggingDistance = (double) (lastDraggingDistance +  Math.sqrt(Math.pow(Math.abs(currentEventPosition.x - previousEventPosition.x), 2) + Math.pow(Math.abs(currentEventPosition.y - previousEventPosition.y), 2)));

					// Under 20 px of total travel, the move neither pans nor consumes the event,
					// so a slightly shaky press still counts as a tap.
					if (lastDraggingDistance > 20) {
						wasZoomingOrDragging = true;
						returnValue = true;
					}
					
					previousEventPosition = ((Point) currentEventPosition).clone();
					
					// Dragging an object replaces panning; in BUILD_TRACK mode the viewport pans
					// instead.
					if (dragging != null && mode != Mode.BUILD_TRACK) {
						currentTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(ev));
	
						if (dragging != null && !(dragging instanceof Road) && previousTouchedTile != null && currentTouchedTile != null) {
							// Add the difference to the dragging object
							int tile_x_diff = currentTouchedTile.getCoordX() - previousTouchedTile.getCoordX();
							int tile_y_diff = currentTouchedTile.getCoordY() - previousTouchedTile.getCoordY();
							
							// Avoid too large block/tile dragging changes
							tile_x_diff = Math.max(-3, tile_x_diff);
							// Limits a jump to 3 tiles per axis for each move event.
							tile_x_diff = Math.min( 3, tile_x_diff);
		
							tile_y_diff = Math.max(-3, tile_y_diff);
							tile_y_diff = Math.min( 3, tile_y_diff);
		
							if (dragging != null) {
								returnValue = true;
								Tile tile = game.getGrid().getTile(dragging.getGridX() + tile_x_diff, dragging.getGridY() + tile_y_diff);
	
								// A target off the grid leaves the object where it is.
								if (tile != null) {
									dragging.snapToTile(tile);
	
		                            // The viewport offset is negated to get the visible area in
		                            // scene coordinates.
		                            int viewportLeftBoundary		= Engine.viewport.x * -1;
		                            int viewportRightBoundary		= Engine.viewport.x * -1 + Engine.viewport.getWidth();
		                            int viewportTopBoundary			= Engine.viewport.y * -1;
		                            int viewportBottomBoundary		= Engine.viewport.y * -1 + Engine.viewport.getHeight();
												
									int moveX = 0;
									int moveY = 0;
									// Scrolls by a tenth of a tile when the snapped tile leaves
									// the view. If both edges on one axis are crossed, the right
									// or bottom check wins because it runs last.
									if (tile.getX() < viewportLeftBoundary)										moveX =  IsometricShape.TILE_WIDTH / 10;
									if (tile.getX() + IsometricShape.TILE_WIDTH > viewportRightBoundary)		moveX = -IsometricShape.TILE_WIDTH / 10;
									if (tile.getY() < viewportTopBoundary)										moveY =  IsometricShape.TILE_HEIGHT / 10;
									if (tile.getY() + IsometricShape.TILE_HEIGHT > viewportBottomBoundary)		moveY = -IsometricShape.TILE_HEIGHT / 10;
									
									if (moveX != 0 || moveY != 0) Engine.viewport.move(moveX, moveY, false);
								}
							}
						}
	
						// Tracking the last touched tile makes each tile delta incremental rather
						// than relative to the finger-down.
						previousTouchedTile = currentTouchedTile;
					}
					else {
						// Pans only once the drag threshold has been passed.
						if (returnValue) Engine.viewport.move(diff_x, diff_y, false);
					}
				}
			}
		}
		catch (Exception ex) {
			// Any failure is logged and the event is reported as not handled.
			F.debug(ex);
			returnValue = false;
		}
		
		return returnValue;
	}
}

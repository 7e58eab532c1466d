/*
 * Tracks which part of the scene is on screen and how far it is zoomed. The inherited x and y hold
 * the negated scene position of the view's top-left corner, kept between minus the spare scene
 * size and 0. setZoom copies width and height from the engine camera. The constructor derives the
 * zoom limits from the screen's physical diagonal and then applies the default zoom.
 */
package engine;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.Point;
import common.Rectangle;

public class Viewport extends Rectangle {
	
	public static double DEFAULT_ZOOM;
	public static double MIN_ZOOM;
	public static double MAX_ZOOM;
	
	private static double zoomfactor = 1.0f;
	
	private static int screenWidth;
	private static int screenHeight;
	
	private static int sceneWidth;
	private static int sceneHeight;
		
	private static long mLastMoveTime;

	public Viewport(int _screenWidth, int _screenHeight, int _sceneWidth, int _sceneHeight) {	
		super(0, 0, MetaData.getScreenWidthPixels(GameActivity.instance), MetaData.getScreenHeightPixels(GameActivity.instance));
		
		sceneWidth = _sceneWidth;
		sceneHeight = _sceneHeight;
		screenWidth = _screenWidth;
		screenHeight = _screenHeight;
		
		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		// screen diagonal, converted from inches to centimeters
		double screenCentimeter = Math.sqrt(x+y) * 2.54;
		
		double pixelsPerCentimer = 70;
		double xPixelsOnMinZoom = screenCentimeter * pixelsPerCentimer;
		// The view spans 70 scene pixels per centimetre of diagonal: a 10 cm diagonal on a
		// 1280-pixel-wide screen gives 700/1280, about 0.55, so at this zoom the view is 700 scene
		// pixels wide.
		MIN_ZOOM = xPixelsOnMinZoom / MetaData.getScreenWidthPixels(GameActivity.instance);
		
		if(screenCentimeter >= 20){
			MAX_ZOOM = 2.1f * MIN_ZOOM;
			DEFAULT_ZOOM = 1.3f * MIN_ZOOM;
		} else if(screenCentimeter > 16){
			MAX_ZOOM = 2.25f * MIN_ZOOM;
			DEFAULT_ZOOM = 1.45f * MIN_ZOOM;
		} else if(screenCentimeter > 12){
			MAX_ZOOM = 2.45f * MIN_ZOOM;
			DEFAULT_ZOOM = 1.7f * MIN_ZOOM;
		} else if(screenCentimeter <= 12){
			MAX_ZOOM = 2.75f * MIN_ZOOM;
			DEFAULT_ZOOM = 1.95f * MIN_ZOOM;
		}
		setDefaultZoom();
		
		mLastMoveTime = SystemClock.uptimeMillis();
		
	}
	
	public Rectangle getAbsoluteBounds(){
		return new Rectangle(Math.abs(x), Math.abs(y), width, height);
	}
		
	public void move(float x, float y){
		move(x, y, true);
	}
	
	/**
	 * With checkTimer set, the move applies only if more than 150 ms passed since the previous
	 * timed call, and every timed call restarts that gap, even a rejected one. The clamp keeps the
	 * view inside the scene.
	 */
	public void move(float move_x, float move_y, boolean checkTimer){
		boolean move = checkTimer?false:true;
		if(!move){
			long now = System.currentTimeMillis();
			move = (now - mLastMoveTime > 150);
			mLastMoveTime = now;
		}		
			
			if(move){
				x = (int)Math.max(Math.min(0f, x + move_x), ((sceneWidth - width) * -1));
				y = (int)Math.max(Math.min(0f, y + move_y), ((sceneHeight - height)* -1));
		}
	}
	
	public void setCenter(int x, int y){
		this.x = Math.max(Math.min(0, (x - (width/2))* -1 ), (sceneWidth - width)* -1);
		this.y = Math.max(Math.min(0, (y - (height/2)) * -1 ), (sceneHeight - height)* -1);
	}
	
	public Point getPoint(MotionEvent e, int index){
		return getPoint((int)e.getX(index), (int)e.getY(index));
	}
	
	public Point getPoint(MotionEvent e){
		return getPoint((int)e.getX(), (int)e.getY());
	}
		
	public Point getPoint(Point p){
		return getPoint(p.x,p.y);
	}
	
	/**
	 * Scales screen pixels by view size over screen size, then adds the view offset: with x =
	 * -300, width 2560 and screenWidth 1280, pixel 100 maps to 300 + 200 = 500.
	 */
	public Point getPoint(int p_x, int p_y){
		return new Point(x * -1 + width*p_x / screenWidth , 
				y * -1+ height*p_y / screenHeight);
	}
	
	public double getZoom(){
		return zoomfactor;
	}

	public boolean setDefaultZoom(){
		return setZoom(DEFAULT_ZOOM);
	}
	
	public boolean setZoom(double zoom) {
		
		boolean returnValue = false;
		if(GameActivity.instance != null 
				&& GameActivity.mEngine != null 
				&& GameActivity.mEngine.getCamera() != null){
			Camera cam = GameActivity.mEngine.getCamera();
			zoom = Math.min(MAX_ZOOM, zoom);
			zoom = Math.max(MIN_ZOOM, zoom);
			
			// The caps keep the screen aspect ratio: 1280x720 at zoom 2 wants 2560x1440, and a
			// 2000-wide scene cuts that to 2000x1125, while zoomfactor still records 2.
			int new_width = (int)(screenWidth*zoom);
			int new_height = (int)(screenHeight*zoom);
			
			/* not zooming outside game island */ 
			if(new_width > sceneWidth){	
				new_width = sceneWidth;
				new_height = (int)sceneWidth * screenHeight / screenWidth;
			}
			if(new_height > sceneHeight){
				new_height = sceneHeight;
				new_width = (int)sceneHeight * screenWidth / screenHeight;				
			}
			
			int old_width = cam.getWidth();
			int old_height = cam.getHeight();
	

			zoomfactor = zoom;
			cam.setView(new_width,new_height);
			width = cam.getWidth();
			height = cam.getHeight();
			
			// Shifting by half the size change keeps the view centre fixed; false bypasses the
			// timer so the shift is never dropped.
			move((new_width - old_width)/2, (new_height-old_height)/2, false);	
			
			returnValue = true;
		}
		return returnValue;
	}

	public void centerCamera(){
		if(SSActivity.game.getGrid() != null){
			// Puts the grid's top corner at the horizontal middle; these values are clamped only
			// when setZoom reaches move.
			x = -SSActivity.game.getGrid().getTopCorner().x + (width/2);
			y = -SSActivity.game.getGrid().getTopCorner().y - (IsometricShape.TILE_HEIGHT * 8);
			setZoom(DEFAULT_ZOOM);
		}
	}

	
}

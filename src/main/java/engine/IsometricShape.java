/*
 * Models the diamond footprint of size_x by size_y tiles in an isometric grid, with (x, y) as the
 * top-left of its bounding box. Width, height and the four corners come from the tile dimensions,
 * and getShape builds a polygon from them. That polygon is cached until setLocation moves the
 * shape.
 */
package engine;

import common.Point;
import common.Polygon;

import java.util.ArrayList;

public class IsometricShape {
	/**
	 * Tile dimensions are read from integer resources once, when the class is loaded.
	 */
	public final static int TILE_WIDTH = SSActivity.integer("TILE_WIDTH");
	public final static int TILE_HEIGHT = SSActivity.integer("TILE_HEIGHT");
	
	private Polygon shape;
	public int x;
	public int y;
	private int size_x;
	private int size_y;

	protected int width;
	protected int height;

	
	public IsometricShape (Point location, int size) {
		this(location.x, location.y, size);
	}
	
	public IsometricShape (Point location, int size_x, int size_y) {
		this(location.x, location.y, size_x, size_y);
	}
	
	public IsometricShape (int x, int y, int size) {
		this(x, y, size, size);
	}
	
	public IsometricShape (int x, int y, int size_x, int size_y) {
		this(x, y, size_x, size_y, true);
	}
	
	public IsometricShape (int x, int y, int size_x, int size_y, boolean isDrawable) {
		this.x = x;
		this.y = y;
		this.size_x = size_x;
		this.size_y = size_y;

		// Calculate the width and the height
		width = (size_x + size_y) * TILE_WIDTH / 2;
		height = (size_x + size_y) * TILE_HEIGHT / 2;
	}
	
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	
	public Point getTopCorner() {
		// With 2 by 1 tiles of 64 by 32, the corners are: top (x+32, y), left (x, y+16), right
		// (x+96, y+32) and bottom (x+64, y+48).
		return new Point(x + size_y * TILE_WIDTH / 2, y);
	}
	
	public Point getLeftCorner() {
		return new Point(x, y + size_y * TILE_HEIGHT / 2);
	}
	
	public Point getRightCorner() {
		return new Point(x + (size_x + size_y) * TILE_WIDTH / 2, y + size_x * TILE_HEIGHT / 2);
	}
	
	public Point getBottomCorner() {
		return new Point(x + size_x * TILE_WIDTH / 2, y + (size_x + size_y) * TILE_HEIGHT / 2);
	}
	
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public Point getLocation() {
		// The left corner's x is always x, so this returns (x, y).
		return new Point(getLeftCorner().x, y);
	}
	
	public void setLocation(Point p) {
		setLocation(p.x, p.y);
	}
	
	public void setLocation(float x, float y) {
		setLocation((int) x, (int) y);
	}
	
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		// Clearing the cache makes the next getShape rebuild the polygon at the new corners.
		shape = null;
	}
	
	
	public Polygon getShape() {
		// Built from the four corners and cached until setLocation moves the shape.
		if (shape == null) {
			ArrayList<Point> vertexes = new ArrayList<Point>();
			vertexes.add(getTopCorner());
			vertexes.add(getLeftCorner());
			vertexes.add(getBottomCorner());
			vertexes.add(getRightCorner());
			
			shape = new Polygon();
			
			int len = vertexes.size();
			for (int i = 0; i < len; i++) shape.addPoint(vertexes.get(i).x, vertexes.get(i).y);
	        
			vertexes.clear();
		}
		
        return shape;
	}
	
}

/*
 * Axis-aligned integer rectangle with public fields and matching getters.
 */
package common;

public class Rectangle {
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	// the right and bottom edges are outside
	public boolean contains(int px, int py) {
		// With x 10 and width 5, columns 10 to 14 are inside and 15 is not.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

/*
 * Mutable integer point with public fields; clone gives an independent copy.
 */
package common;

public class Point implements Cloneable {
	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(float x, float y) {
		// Casts truncate toward zero: (2.9f, -1.7f) gives (2, -1).
		this((int) x, (int) y);
	}

	@Override
	public Point clone() {
		return new Point(x, y);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}

package common;

import java.util.ArrayList;

public class Polygon {
	private final ArrayList<Point> points = new ArrayList<Point>();

	public Polygon() {
	}

	public void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}

	// even-odd rule: a ray from the point crosses the outline an odd number of times when inside
	public boolean contains(Point p) {
		boolean inside = false;
		int n = points.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = points.get(i), b = points.get(j);
			if ((a.y > p.y) != (b.y > p.y)
					&& p.x < (double) (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x)
				inside = !inside;
		}
		return inside;
	}
}

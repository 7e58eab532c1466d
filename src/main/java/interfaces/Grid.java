/*
 * Tile grid contract: tiles by coordinates, tile counts per axis, occupancy, availability and
 * bounds checks, the tile under a mouse point, and its top corner and width.
 */
package interfaces;

import common.Point;

public interface Grid {

	public Tile getTile(int x, int y);

	public int getTileCountX();

	public int getTileCountY();

	public boolean isOccupied(int x, int y);

	public boolean isUnavailable(int x, int y);

	public boolean isWithinBounds(int x, int y);

	public boolean isWithinBounds(int x, int y, boolean mayBuildOnLockedExpansion);

	public Tile inside(Point mouse);

	public Point getTopCorner();

	public int getWidth();
}

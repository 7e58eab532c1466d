/*
 * Grid tile contract: coordinates as a Point or separate values, its type, neighbours, x and y,
 * and a Buildable that can be placed on it and removed.
 */
package interfaces;

import java.util.ArrayList;

import common.Point;
import engine.Constants;
import engine.TileNeighbour;

public interface Tile {

	public Buildable getObject();

	public Point getCoordinates();

	public int getCoordX();

	public int getCoordY();

	public Constants.TileType getType();

	public void placeObject(Buildable object);

	public void removeObject();

	public ArrayList<TileNeighbour> getNeighbours();

	public int getX();

	public int getY();
}

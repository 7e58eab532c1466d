/*
 * Declares what a placeable unit exposes: grid position, key, id, state, upgrade level, hit
 * testing in scene coordinates, snapping to a Tile, mirroring and skipping time.
 */
package interfaces;

public interface Buildable {

	public boolean build();

	public boolean checkClick(int scene_x, int scene_y);

	public int getCurrentUpgradeLevel();

	public int getGridX();

	public int getGridY();

	public Integer getId();

	public String getKey();

	public int getState();

	public void mirror();

	public void performRoadCheck();

	public void removeFromDb();

	public void setZindex();

	public void snapToTile(Tile tile);

	public long warpSeconds(long seconds);
}

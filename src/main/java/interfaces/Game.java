/*
 * Declares game-wide operations: adding and subtracting cash, diamonds and gold, adding XP,
 * keeping the units and the dragged objects, reaching the grid, answering player-progress queries,
 * and starting, quitting and queueing tasks. Most add methods take an earned flag with the amount,
 * and addDiamonds also has an overload without it.
 */
package interfaces;

import java.util.ArrayList;

import android.content.res.AssetManager;
import engine.Constants.TileType;

public interface Game {

	public void addCash(long amount, boolean earned);

	public void addDiamonds(long amount);

	public void addDiamonds(long amount, boolean earned);

	public void addGold(long amount, boolean earned);

	public void addXP(long amount);

	public void addUnit(Buildable unit);

	public void removeUnit(Buildable unit);

	public void substractCash(long amount);

	public void substractDiamonds(long amount);

	public void substractGold(long amount);

	public long getAmountCash();

	public long getAmountDiamonds();

	public long getAmountGold();

	public long getAmountCashInStartersPack();

	public long getAmountDiamondsInStartersPack();

	public long getAmountGoldInStartersPack();

	public AssetManager getAssetManager();

	public String[] getAvailableLanguages();

	public int getCloudAmount();

	/**
	 * getDraggingObject returns one dragged unit and getDraggingObjects a list;
	 * releaseDraggedObjects and setTileTypeOfDraggedBuilding act on what is being dragged.
	 */
	public Buildable getDraggingObject();

	public ArrayList<Buildable> getDraggingObjects();

	public void releaseDraggedObjects();

	public void setTileTypeOfDraggedBuilding(TileType type);

	public Grid getGrid();

	public int[][] getGridTileTypes();

	public ArrayList<Buildable> getUnits();

	public int countFacilities(String key);

	public String getObjectProperty(String key, String property);

	public long getMinutesPlayedInThisSession();

	public long getTotalMinutesPlayed();

	public String getUserKey();

	public int getUserLevel();

	public boolean isPlayerMaxedOut();

	public boolean isTutorialFinished();

	public boolean mayShowInterstital();

	public void clearQuests();

	public void addTask(Runnable task);

	public void playApplauseSound();

	public void postScoreToGameLeaderboard();

	public void quit();

	public void resetViewport();

	public void runThreadedTask();

	public void startUp();

	public void videoAdWatched();

	public void onVideoAvailabilityChanged();
}

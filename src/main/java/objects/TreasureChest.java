/*
 * Places, shows and collects a one-tile grid object that pays out diamonds and cannot be focused,
 * moved or upgraded. addTreasureChestsToTheIsland seeds one chest into each locked expansion block
 * that has enough valid tiles and no boost building, and it strips chests from locked blocks that
 * hold one. Each constructed chest joins a static list that check() walks to cache the chest's
 * block and set its visibility from that block's state. click() pays out only when the player's
 * level and the land under the chest allow it, then demolishes the chest and removes it from the
 * game state and scene two seconds later.
 */
package objects;

import android.os.Handler;

import com.soldarix.cia2basis.R;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.Constants;
import engine.SSActivity;
import engine.Scene;
import engine.Tile;

import game.ExpansionBlock;
import game.Game;
import game.GameState;
import game.Grid;
import game.Sfx;

import gui.ErrorMessage;

import java.util.ArrayList;

import managers.XpManager;

/* The treasure chest is visible once its expansion block is unlocked or shows its sign */
public class TreasureChest extends GridObject {

	public static final String KEY = "treasure_chest";
	private ExpansionBlock block;
	/**
	 * Each chest built through the constructor is appended here, and check() iterates this list to
	 * update visibility.
	 */
	private static ArrayList<TreasureChest> chests = new ArrayList<TreasureChest>();

	public TreasureChest(Integer itemId, int state) {
		super(itemId, KEY, state);

		// default building dimensions
		blocksX = 1;
		blocksY = 1;
		imageFilename = "images/treasure_chest.png";
		updateImage();
		// Starts hidden, and check() later decides whether the block around it allows the chest to
		// be seen.
		setVisible(false);
		
		// all chests will be checked for their status, whether they should be visible or not
		chests.add(this);
	}
	
	@Override
	public boolean infoAvailable() {
		// no info icon
		return false;
	}

	@Override
	public boolean mayFocus() {
		// can't focus on it
		return false;
	}

	@Override
	public boolean mayRelocate() {
		// can't move it
		return false;
	}

	@Override
	public boolean mayUpgrade() {
		// no upgrades
		return false;
	}

	@Override
	public boolean mayShowUpgradeLabel() {
		// no upgrade icon
		return false;
	}

	private String imageFilename;
	/**
	 * Set on the first accepted tap to block a second payout while the demolish is pending. It is
	 * cleared again only when the land is still locked.
	 */
	private boolean clicked = false;

	/**
	 * Does nothing until loading is done and the default view is active. For each chest without a
	 * cached block, it searches for the block whose tile list has a tile at the chest's grid
	 * coordinates and keeps that block, so the search repeats only until a match is found. A chest
	 * with no block stays hidden. Otherwise it is shown when the block is unlocked, the block's
	 * sign is visible, or the chest's state equals 5.
	 */
	public static void check() {
		if (Game.isLoadingCompleted() && Game.viewType == SSActivity.ViewType.DEFAULT) {
			for (TreasureChest chest : chests) {
				if (chest.block == null) {
					ArrayList<ExpansionBlock> blocks = Grid.getBlocks();

					for (ExpansionBlock block : blocks) {
						ArrayList<Tile> tiles = block.getTiles();

						if (tiles != null) {

							for (Tile tile : tiles) {
								if (tile.getCoordX() == chest.gridX && tile.getCoordY() == chest.gridY) {
									chest.block = block;
								}
							}
						}
						tiles.clear();
					}
				}

				if (chest.block == null) {
					chest.setVisible(false);

				} else {
					chest.setVisible(chest.block.isUnlocked() || chest.block.isSignVisible() || chest.getState() == 5);
				}
			}
		}
	}
	
	@Override
	public boolean isValidLocation() {
		// this object can be anywhere
		boolean validLocation = true;
		return validLocation;
	}
	
	@Override
	protected void updateImage() {
		// imageFilename is null until the constructor assigns it, so a call made before then only
		// runs checkLocation().
		if (imageFilename != null) {
			setSprite(Image.fromCache(imageFilename));
		}
		checkLocation();
	}

	/* Collect diamonds once the land under the chest is unlocked */
	@Override
	public boolean click() {
		boolean handledClick = false;

		// A tap counts only once, only on a visible chest, and only in the default activity mode.
		// Otherwise false is returned.
		if (!clicked && isVisible() && SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT) {

			// Players below level 6 get the unlock message, and the click still reports false.
			if (XpManager.getCurrentLevel() >= 6) {
				clicked = true;
				// The chest counts as closed unless some block that owns the chest's tile is
				// unlocked.
				boolean closed = true;

				ArrayList<ExpansionBlock> blocks = Grid.getBlocks();

				for (ExpansionBlock block : blocks) {
					ArrayList<Tile> tiles = block.getTiles();

					if (tiles != null) {

						for (Tile tile : tiles) {
							if (tile.getCoordX() == gridX && tile.getCoordY() == gridY) {
								if (block.isUnlocked()) {
									closed = false;
								}
							}
						}
					}

					tiles.clear();
				}

				if (closed) {

					ErrorMessage.show(Game.string(R.string.buy_surrounding_land));
					// Resetting the flag lets the player tap again after buying the land.
					clicked = false;

				} else {

					String dbName = "treasureChestsOpened";
					// The opening count is read from game-state storage, defaulting to 0, and it
					// picks the payout. The first opening gives 43, the second gives 31, and later
					// ones take F.getRandom(10, 25).
					long numberOpened = F.toLong(Game.dcm.getGameStateProperty(dbName), 0);
					
					int quantity = F.getRandom(10, 25);
					if(numberOpened == 0){
						quantity = 43;
					} else if(numberOpened == 1){
						quantity = 31;
					}

					ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
					labels.add(new ProfitLabel(Image.fromCache("images/icon_diamond.png"), quantity));

					GameState.addDiamonds(quantity);
					Game.diamondsReceivedFromTreasureChest(quantity);

					if (labels.size() > 0) {
						createLabels(labels);
					}

					animateProfitLabels();

					// The counter is saved after the payout, so the next opening moves to the next
					// tier. For example, a stored 0 pays 43 and saves 1, and the next opening then
					// pays 31.
					Game.dcm.setGameStateProperty(dbName, numberOpened + 1);

					// Only when the demolish starts does the chest play the collect sound and get
					// scheduled for removal. The Handler posts to the calling thread's looper and
					// runs the removal 2000 ms later.
					if(startDemolishQuiet()){
						Sfx.collect();
							
						final TreasureChest chestToRemove = this;
						
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								GameState.removeUnit(chestToRemove);
								Scene.remove(chestToRemove);
								
							}
						}, 2000);
					}
				}

				handledClick = true;
			} else
				{
				ErrorMessage.show(Game.string(R.string.unlocked_at, new Object[] {6}));
			}
		}

		return handledClick;
	}

	/* Short demolish time for this object */
	@Override
	public long getDemolishTime() {
		return 2;
	}

	/* Leave it blank */
	@Override
	public void activateDemolishIcon() {
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		// Runs after super.onSceneUpdate(), so the upgrade indicator stays hidden even if the base
		// update shows it.
		upgradeAvailable.setVisible(false);
	}

	/*
	 * Places a treasure chest in every locked expansion block that has enough valid tiles and no boost building,
	 * preferring the middle tile; removes the chests from locked blocks that contain a boost building
	 */
	public static void addTreasureChestsToTheIsland() {

		ArrayList<ExpansionBlock> blocks = Grid.getBlocks();
		if (blocks != null) {

			for (ExpansionBlock block : blocks) {

				if (block == null) {
					continue;
				}

				// Only locked blocks with enough valid tiles are handled. Unlocked blocks are
				// skipped, along with any chest already on them.
				boolean blockClosed = !block.isUnlocked() && block.hasEnoughValidTiles();
				if (!blockClosed) {
					continue;
				}
				boolean addTreasureChestToFirstValidEmptyTile = true;

				int chestsCountInBlock = 0;

				Tile firstValidTile = null;
				// Block coordinates are scaled by 8 and offset by 4 to reach the preferred tile,
				// so block (2, 3) maps to grid tile (20, 28). That tile is used only when it is
				// empty and not UNAVAILABLE.
				Tile midTile = Game.grid.getTile(block.getCoordX() * 8 + 4, block.getCoordY() * 8 + 4);
				if (midTile != null && midTile.getObject() == null && midTile.getType() != Constants.TileType.UNAVAILABLE) {
					firstValidTile = midTile;
				}

				ArrayList<Tile> emptyTiles = new ArrayList<Tile>();
				ArrayList<Tile> tiles = block.getTiles();

				if (tiles != null) {

					// A single pass over the block's tiles counts existing chests, notes any boost
					// building, and gathers distinct empty available tiles as fallback spots.
					for (Tile tile : tiles) {
						if (tile != null && tile.getObject() != null && tile.getObject() instanceof TreasureChest) {

							chestsCountInBlock++;

						} else if (tile != null && tile.getObject() != null && tile.getObject() instanceof BoostBuilding) {

							addTreasureChestToFirstValidEmptyTile = false;

						} else if (tile != null && tile.getObject() == null && tile.getType() != Constants.TileType.UNAVAILABLE && !emptyTiles.contains(tile)) {

							emptyTiles.add(tile);
						}
					}
				}

				// A block holding a boost building loses its chests from both the database and the
				// game state.
				if (!addTreasureChestToFirstValidEmptyTile && chestsCountInBlock > 0) {

					// remove all treasure chests found in this block

					for (Tile tile : tiles) {

						if (tile != null && tile.getObject() != null && tile.getObject() instanceof TreasureChest) {
							tile.getObject().removeFromDb();
							GameState.removeUnit(tile.getObject());

							F.debug("remove treasure chest");
						}
					}
				}

				tiles.clear();

				// A chest is placed only when the block has no boost building and no chest, so
				// running this again adds no second chest to a block that still has one.
				if (addTreasureChestToFirstValidEmptyTile && chestsCountInBlock == 0) {

					if (firstValidTile == null && emptyTiles.size() > 0) {
						// Without a usable middle tile, a random empty tile is picked. With no
						// empty tile at all, the block gets no chest.
						firstValidTile = emptyTiles.get(F.getRandom(0, emptyTiles.size() - 1));
					}

					if (firstValidTile != null) {
						// The constructor registers the chest in the static list. Snapping,
						// z-order and the forced build then position it before it is saved.
						TreasureChest chest = new TreasureChest(null, 3);
						chest.snapToTile(firstValidTile);
						chest.setZindex();
						chest.forceBuild();

						chest.saveToDb();
					}
				}
			}
		}
	}
}

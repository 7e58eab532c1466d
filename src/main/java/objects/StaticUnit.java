/*
 * Represents one placeable building, road, walkway or river piece on the isometric grid, and moves
 * it through dragging, building, active, upgrading and demolishing states. The constructor reads
 * per-key properties from SSActivity.game. Sprite selection, screen placement and z-order then
 * follow from the grid coordinates, mirroring and upgrade level. Construction, upgrade and
 * demolish progress is held in Alert timers, which update() and the speed-up methods read. Each
 * state change, and each step that moves a timer, is persisted through saveToDb, which writes the
 * map from getObjectProperties. Grid tiles hold a reference to the unit across its whole
 * footprint, and build, relocate, putBack and forceBuild keep that footprint in step with gridX
 * and gridY.
 */
package objects;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;

import common.Alert;
import common.F;
import common.Point;
import common.Timer;

import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.Constants;
import engine.Engine;
import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.Scene;
import engine.Viewport;

import interfaces.Buildable;
import interfaces.Grid;
import interfaces.Tile;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ResourceManager;
import managers.SoundManager;

public class StaticUnit extends SpriteHolder implements Buildable {
	/**
	 * State codes kept in the state field; only setState and the constructor assign it, and
	 * several methods branch on it to pick which timer applies.
	 */
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_BUILDING = 2;
	public static final int STATE_ACTIVE = 3;
	public static final int STATE_UPGRADING = 4;
	public static final int STATE_DEMOLISHING = 5;
	/**
	 * Upper bound for z-order; a dragged unit is given this value so it draws above everything,
	 * and setZindex(int) caps every other value at it.
	 */
	public static final int MAX_ZINDEX = 99999999;
	protected Integer id;
	protected String key;
	protected int labelZ = 0;// vertical offset of the icon in tiles
	protected boolean active = true;
	protected boolean constructionComplete = false;
	protected boolean markedForDemolishing = false;
	/**
	 * Derived once in the constructor from the key prefix; road and river pieces skip every
	 * property lookup and keep 1x1 size, zero costs and no road requirement.
	 */
	protected boolean isRoad;
	protected boolean isRiver;
	protected boolean disableOptionsUntilUnlocked = false;
	protected Alert constructionTimer;
	protected Alert upgradeTimer;
	protected Alert demolishTimer;
	protected long constructionTime;
	protected long constructionCash;
	protected long constructionGold;
	protected long constructionDiamonds;
	protected long constructionXP;
	protected int maxFacilities;
	protected int unlockLevel;
	protected boolean checkForRoad;
	/**
	 * Grid coordinates of the footprint's origin tile, set by snapToTile; the footprint spans
	 * getBlocksSizeX() by getBlocksSizeY() tiles from here.
	 */
	protected int gridX;// X-coordinate on grid to snapToTile
	protected int gridY;// Y-coordinate on grid to snapToTile

	protected int imageCount = 1;
	/**
	 * Cache from the numeric key built in updateImage to the image path, cleared whenever level or
	 * image index changes so stale paths are not reused.
	 */
	private HashMap<Integer, String> imageFileNames;
	protected int frameCount = 1;
	protected int imageIndex = 0;
	protected int frameIndex = 0;
	protected Timer animationTimer;

	/**
	 * Unmirrored footprint in tiles; getBlocksSizeX/Y swap these when the unit is mirrored.
	 */
	protected int blocksX = 1;
	protected int blocksY = 1;
	protected int currentUpgradeLevel = 0;

	protected Constants.TileType tileType;
	protected int state = STATE_DRAGGING;
	/**
	 * Last result of the neighbour scan in hasRoad, returned as-is until performRoadCheck sets the
	 * flag below again.
	 */
	private boolean hasRoad = true;
	protected boolean performRoadCheck = true;

	protected Icon icon;
	/**
	 * Tile the unit occupied before relocate(); its presence makes build() re-place the unit
	 * without charging again, and putBack() returns it there.
	 */
	protected Tile oldLocation;

	public StaticUnit(Integer id, String key, int state) {
		this(id, key, state, true);
	}

	public StaticUnit(Integer id, String key, int state, boolean addIcon) {
		this.id = id;
		this.key = key;
		this.state = state;
		this.isRoad = key.startsWith("road") || key.startsWith("walkway");
		this.isRiver = key.startsWith("river");
		// For non-road, non-river keys each value comes from the game's object properties, with 0
		// passed as the fallback except images and frames, which pass 1.
		this.blocksX = isRoad || isRiver ? 1
				: F.toInt(SSActivity.game
						.getObjectProperty(key, "blocksX"), 0);
		this.blocksY = isRoad || isRiver ? 1
				: F.toInt(SSActivity.game
						.getObjectProperty(key, "blocksY"), 0);
		this.constructionXP = isRoad || isRiver ? 0
				: F.toLong(SSActivity.game
						.getObjectProperty(key, "constructionXP"), 0);
		this.constructionTime = isRoad || isRiver ? 0
				: F.toLong(SSActivity.game
						.getObjectProperty(key, "constructionTime"), 0);
		this.constructionDiamonds = isRoad || isRiver ? 0
				: F.toLong(SSActivity.game
						.getObjectProperty(key, "constructionDiamonds"), 0);
		this.constructionGold = isRoad || isRiver ? 0
				: F.toLong(SSActivity.game
						.getObjectProperty(key, "constructionGold"), 0);
		this.constructionCash = isRoad || isRiver ? 0
				: F.toLong(SSActivity.game
						.getObjectProperty(key, "constructionCash"), 0);
		// Units that cost gold or diamonds have no facility limit, so maximumFacilitiesReached
		// never applies to them.
		if (isRoad || isRiver || constructionGold > 0 || constructionDiamonds > 0)
			this.maxFacilities = 0;
		else
			this.maxFacilities = F.toInt(
					SSActivity.game
							.getObjectProperty(key, "maxFacilities"), 0);
		this.unlockLevel = isRoad || isRiver ? 0
				: F.toInt(SSActivity.game
						.getObjectProperty(key, "unlockLevel"), 0);
		this.checkForRoad = isRoad || isRiver ? false
				: F.toInt(
						SSActivity.game
								.getObjectProperty(key, "checkForRoad"), 0) == 1 ? true
						: false;
		this.labelZ = isRoad || isRiver ? 0
				: F.toInt(
						SSActivity.game.getObjectProperty(key, "labelZ"), 0);
		this.imageCount = isRoad || isRiver ? 1
				: F.toInt(SSActivity.game
						.getObjectProperty(key, "images"), 1);
		// Frame count is read under the level-0 key, which is the bare key; setCurrentUpgradeLevel
		// re-reads it for the new level.
		this.frameCount = isRoad || isRiver ? 1
				: F.toInt(SSActivity.game
						.getObjectProperty(getKeyWithLevel(0), "frames"), 1);

		// Units default to land; the "surface" property can switch them to water, beach, shore,
		// city or airport, and isValidLocation compares tiles against this type.
		tileType = Constants.TileType.LAND;
		if (!isRoad && !isRiver) {
			String ttype = SSActivity.game.getObjectProperty(key,
					"surface");
			if (ttype != null) {
				if (ttype.equalsIgnoreCase("water"))
					this.tileType = Constants.TileType.WATER;
				else if (ttype.equalsIgnoreCase("beach"))
					this.tileType = Constants.TileType.BEACH;
				else if (ttype.equalsIgnoreCase("shore"))
					this.tileType = Constants.TileType.SHORE;
				else if (ttype.equalsIgnoreCase("city"))
					this.tileType = Constants.TileType.CITY;
				else if (ttype.equalsIgnoreCase("airport"))
					this.tileType = Constants.TileType.AIRPORT;
			}
			if (this.tileType == Constants.TileType.WATER
					|| this.tileType == Constants.TileType.SHORE) {// no road needed on water or shore
				this.checkForRoad = false;
			}
		}
		// Picks the initial sprite, which also positions the unit if grid coordinates are already
		// valid.
		updateImage();

		if (addIcon)icon = new Icon(this);
	}

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
		if (imageFileNames != null)
			imageFileNames.clear();
		this.imageFileNames = null;
		this.id = null;
		this.icon = null;
		this.key = null;
		this.constructionTimer = null;
		this.upgradeTimer = null;
		this.demolishTimer = null;
		this.animationTimer = null;
		this.oldLocation = null;
	}

	/**
	 * Loads the unscaled alpha image of the current level, using image 1 and frame 1 when several
	 * exist, and mirrors it to match the drawn sprite; returns null when nothing usable is loaded.
	 */
	public Bitmap getAlphaBitmap() {
		Bitmap alphaMask = ResourceManager
				.getAlphaBitmapUnscaled(getImageFileName(currentUpgradeLevel,
						imageCount > 1 ? 1 : null, frameCount > 1 ? 1 : null));
		if (alphaMask == null || alphaMask.isRecycled())
			return null;
		if (this.isMirrored())
			alphaMask = F.mirrorImage(alphaMask);
		return alphaMask;
	}

	// speed-up methods
	public long warpSeconds(long seconds) {
		long timeLeft = 0;
		if (state == STATE_BUILDING) {
			if (constructionTimer != null) {
				timeLeft = constructionTimer.getTimeLeftSeconds();
				constructionTimer.speedUpSeconds(seconds);
			}
		}else if (state == STATE_UPGRADING) {
			if (upgradeTimer != null) {
				timeLeft = upgradeTimer.getTimeLeftSeconds();
				upgradeTimer.speedUpSeconds(seconds);
			}
		}else if (state == STATE_DEMOLISHING) {
			if (demolishTimer != null) {
				demolishTimer.speedUpSeconds(seconds);
			}
		}
		if (timeLeft > 0)
			saveToDb();
		return timeLeft;
	}

	public boolean isLocked() {
		if (unlockLevel > SSActivity.game.getUserLevel())
			return true;
		else
			return false;
	}
	/**
	 * True only for units with no gold or diamond cost and a nonzero limit, once the game already
	 * counts at least maxFacilities units with this key.
	 */
	public boolean maximumFacilitiesReached() {
		return constructionDiamonds <= 0
				&& constructionGold <= 0 && maxFacilities != 0
				&& SSActivity.game
						.countFacilities(key) >= maxFacilities;
	}
	/**
	 * Gold price charged instead of cash once the limit is reached, e.g. unlockLevel 5 gives 35 +
	 * 4 * 5 = 55; levels below 1 count as 1, giving 39.
	 */
	public long getGoldCostWhenMaximumReached() {
		return 35L + 4L * Math.max(1, unlockLevel);
	}

	public boolean mayShowUpgradeLabel() {
		return !isRoad() && getState() == StaticUnit.STATE_ACTIVE
				&& (allowUpgrades() || getCurrentUpgradeLevel() > 0);
	}

	public boolean disableOptions() {
		return disableOptionsUntilUnlocked && isLocked();
	}

	/**
	 * Places the icon half a button above the sprite's top, then shifts it by labelZ tiles of
	 * height.
	 */
	public int getIconLocationY(int buttonHeight) {
		return getY() - buttonHeight / 2
				+ getLabelZ() * IsometricShape.TILE_HEIGHT;
	}

	public Icon getIcon() {
		return icon;
	}

	public void activateUpdateIcon() {
		icon.setImagePath("images/icon_upgrade.png");
	}

	public void activateDemolishIcon() {
		icon.setImagePath("images/icon_demolish.png");
	}

	public void activateConstructionIcon() {
		icon.setImagePath("images/icon_construction.png");
	}

	public void activateNoRoadIcon() {
		icon.setImagePath("images/icon_noroad.png");
	}

	public void setId(Integer id){
		this.id = id;
	}
	public Integer getId() {
		return this.id;
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * Level 0 maps to the bare key; other levels add a "_lvl" suffix with the number, the form
	 * used for per-level property lookups.
	 */
	public String getKeyWithLevel(int level) {
		return this.key + (level == 0 ? "" : F.toString("_lvl", String.valueOf(level)));
	}

	public String getKeyWithCurrentLevel() {
		return getKeyWithLevel(this.getCurrentUpgradeLevel());
	}

	public String getKeyWithNextLevel() {
		return getKeyWithLevel(this.getCurrentUpgradeLevel() + 1);
	}

	public String getName() {
		return SSActivity.game
				.getObjectProperty(key, "name");
	}

	/**
	 * Mirroring swaps width and height, e.g. a 3x1 unit covers 1x3 tiles when mirrored.
	 */
	public int getBlocksSizeX() {
		return !isMirrored() ? blocksX : blocksY;
	}

	public int getBlocksSizeY() {
		return !isMirrored() ? blocksY : blocksX;
	}

	public boolean checkForRoad() {
		return checkForRoad;
	}

	/**
	 * In the surfaces view only roads and rivers remain visible; all other units report invisible
	 * regardless of the superclass state.
	 */
	@Override
	public boolean isVisible() {
		if (!isRoad && !isRiver) {
			if (SSActivity.viewType == SSActivity.ViewType.SURFACES)
				return false;
		}
		return super.isVisible();
	}

	public int getUnlockLevel() {
		return unlockLevel;
	}

	public int getMaxFacilities() {
		return maxFacilities;
	}

	/**
	 * Once the facility limit is reached the cash price drops to 0 and getConstructionGold returns
	 * the surcharge instead, so affordability and charging in build() switch currency
	 * automatically.
	 */
	public long getConstructionCash() {
		if (maximumFacilitiesReached())
			return 0;

		return constructionCash;
	}

	public long getConstructionGold() {
		if (maximumFacilitiesReached())
			return getGoldCostWhenMaximumReached();

		return constructionGold;
	}

	public long getConstructionDiamonds() {
		return constructionDiamonds;
	}

	public long getConstructionTime() {
		return constructionTime != 0 ? constructionTime : 0;
	}

	public Alert getConstructionTimer() {
		return constructionTimer;
	}

	public void setConstructionTimer(Alert timer) {
		this.constructionTimer = timer;
	}

	public long getConstructionXP() {
		return constructionXP;
	}

	public Constants.TileType getTileType() {
		return tileType;
	}

	/**
	 * Negative coordinates are reported as 0 so callers and saved data never see them.
	 */
	public int getGridX() {
		return gridX >= 0 ? gridX : 0;
	}

	public int getGridY() {
		return gridY >= 0 ? gridY : 0;
	}

	public int getLabelZ() {
		return labelZ;
	}

	public boolean isRoad() {
		return isRoad;
	}

	public boolean isRiver() {
		return isRiver;
	}

	/**
	 * Viewport x and y are taken as absolute values, so the unit is placed at the scene point
	 * under the screen centre and then snapped to the tile containing it.
	 */
	public void centerOnViewport() {
		Viewport viewPort = Engine.viewport;
		if (viewPort != null) {
			int x = Math.abs(viewPort.getX()) + viewPort.getWidth() / 2;
			int y = Math.abs(viewPort.getY()) + viewPort.getHeight() / 2;

			this.setLocation(x, y);
			this.snapToGrid(x, y);
		}
	}

	public void findSuitableBuildSpot() {
		centerOnViewport();
	}

	public void focus() {
		focus(true);
	}
	/**
	 * Zooming happens before centring, so the centre is set at the new zoom level.
	 */
	public void focus(boolean zoom) {
		Viewport viewPort = Engine.viewport;
		if (viewPort != null) {
			if (zoom)
				viewPort.setZoom(Viewport.MIN_ZOOM);
			viewPort.setCenter(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2);
		}
	}

	/**
	 * Marking tints the unit red; unmarking restores its original colours.
	 */
	public void setMarkForDemolishing(boolean b) {
		this.markedForDemolishing = b;
		if (b)
			makeRed();
		else
			restoreOriginal();
	}

	public boolean isMarkedForDemolishing() {
		return this.markedForDemolishing;
	}

	/**
	 * The icon is tested first with a 5-pixel margin on each side, e.g. an icon at x 100 and width
	 * 40 accepts scene x from 96 to 144. Otherwise a hit inside the sprite bounds counts only on a
	 * non-transparent pixel of the alpha image.
	 */
	@Override
	public boolean checkClick(int scene_x, int scene_y) {
		if (icon != null && icon.isVisible()) {
			final int margin = 5;
			int icon_x = (scene_x - this.icon.getX()) + margin;
			int icon_y = (scene_y - this.icon.getY()) + margin;
			if (icon_x > 0 && icon_x < icon.getWidth() + margin * 2 && icon_y > 0
					&& icon_y < icon.getHeight() + margin * 2) {// extra margins to be more clickable
				return click();
			}
		}
		int x = scene_x - this.getX();
		int y = scene_y - this.getY();
		if (x > 0 && x < getWidth() && y > 0 && y < getHeight()) {
			Bitmap bmp = getAlphaBitmap();
			if (bmp != null && !bmp.isRecycled() && x < bmp.getWidth() && y < bmp.getHeight()) {
				if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
					bmp.recycle();
					return click();
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether the click was handled; the base unit handles none, so checkClick reports
	 * false unless a subclass overrides this.
	 */
	public boolean click() {
		// override in subclass
		return false;
	}

	/**
	 * Before a timer exists the full construction time is reported; units with no construction
	 * time always report 0.
	 */
	public long getConstructionTimeLeftSeconds() {
		long left = 0;
		if (this.getConstructionTime() <= 0)
			return 0;
		if (this.constructionTimer == null) {
			left = this.getConstructionTime();
		} else {
			left = this.constructionTimer
					.getTimeLeftSeconds();
		}
		return left;
	}

	/**
	 * During the tutorial up to user level 3 demolishing is instant; otherwise it takes half the
	 * construction time, e.g. 601 seconds gives 300.
	 */
	public long getDemolishTime() {
		return !SSActivity.game
				.isTutorialFinished()
				&& SSActivity.game.getUserLevel() <= 3 ? 0 : (int) Math
				.ceil(this.getConstructionTime() / 2);
	}

	public long getDemolishTimeLeftSeconds() {
		long left = 0;
		if (this.getDemolishTime() <= 0)
			return 0;
		if (this.demolishTimer == null) {
			left = this.getDemolishTime();
		} else {
			left = this.demolishTimer.getTimeLeftSeconds();
		}
		return left;
	}

	public Alert getDemolishTimer() {
		return demolishTimer;
	}

	public void setDemolishTimer(Alert timer) {
		this.demolishTimer = timer;
	}

	/**
	 * The sprite is reloaded only when the frame actually changes, which keeps per-frame animation
	 * calls cheap.
	 */
	@Override
	public void setFrame(int frame) {
		if (this.frameIndex != frame) {
			this.frameIndex = frame;
			updateImage();
		}
	}

	public void setImageIndex(int index) {
		if (imageIndex != index) {
			imageIndex = index;
			clearCache();
			updateImage();
		}
	}

	public String getImageFileName(Integer level, Integer imageIndex,
			Integer frame, boolean preview) {
		return getImageFileName(level, imageIndex, frame, preview, false);
	}
	public String getImageFileName(Integer level, Integer imageIndex,
			Integer frame) {
		return getImageFileName(level, imageIndex, frame, false, false);
	}

	/**
	 * Preview images come from the small folder and drop image index and frame. A null level or
	 * frame adds no suffix, and image index 0 or null adds none either, so updateImage passes
	 * index + 1 to get 1-based suffixes.
	 */
	public String getImageFileName(Integer level, Integer imageIndex,
			Integer frame, boolean preview, boolean gray) {
		String prefix = preview ? "small/" : "/";
		if (preview) {
			imageIndex = null;
			frame = null;
		}
		String image = F.toString("images/", prefix, key, level == null ? ""
				: F.toString("_lvl", String.valueOf(level)), imageIndex == null || imageIndex == 0 ? ""
				: F.toString("_i", String.valueOf(imageIndex)), frame == null ? "" : F.toString("_f",
				String.valueOf(frame)), gray ? "_gray" : "", ".png");
		return image;
	}

	@SuppressLint("UseSparseArrays")
	protected void updateImage() {
		if (imageFileNames == null)
			imageFileNames = new HashMap<Integer, String>();

		// Packs level, 1-based image index and 1-based frame into one number, e.g. level 2, image
		// 1 of 3 and frame 3 of 4 give 20000 + 200 + 4 = 20204; an index or frame counts as 0 when
		// there is only one.
		int cacheKey = 10000 * currentUpgradeLevel + 100
				* (imageCount > 1 ? imageIndex + 1 : 0) + 1
				* (frameCount > 1 ? frameIndex + 1 : 0);
		if (!imageFileNames.containsKey(cacheKey)) {
			imageFileNames.put(cacheKey, getImageFileName(currentUpgradeLevel,
					imageCount > 1 ? imageIndex + 1 : null, frameCount > 1 ? frameIndex
							+ 1 : null));
		}
		this.setSprite(Image.fromCache(imageFileNames.get(cacheKey)));
		checkLocation();
	}

	public int getCurrentUpgradeLevel() {
		return currentUpgradeLevel;
	}

	/**
	 * Requested levels above getUpgradeMaxLevel are clamped to it. The cache is cleared even when
	 * the level is unchanged, so calling this also forces a sprite reload.
	 */
	public void setCurrentUpgradeLevel(int level) {
		int oldLevel = currentUpgradeLevel;
		currentUpgradeLevel = Math.min(level, this.getUpgradeMaxLevel());
		if (currentUpgradeLevel != oldLevel)
			this.frameCount = isRoad || isRiver ? 1
					: F.toInt(SSActivity.game
							.getObjectProperty(
									getKeyWithLevel(currentUpgradeLevel),
									"frames"), 1);
		clearCache();
		updateImage();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		if (imageFileNames != null)
			imageFileNames.clear();
	}

	/**
	 * Units priced only in gold use 30000 cash per gold as the base; the share grows with the
	 * current level: 25, 50, 75, 100 and then 125 percent. For example, 2000 cash at level 2 gives
	 * 1500.
	 */
	public long getUpgradeCostCash() {
		long originalAmount = constructionCash;
		if (originalAmount <= 1)
			originalAmount = constructionGold * 30000;
		if (getCurrentUpgradeLevel() == 0) {
			return Math.round(originalAmount * 25 / 100);
		} else if (getCurrentUpgradeLevel() == 1) {
			return Math.round(originalAmount * 50 / 100);
		} else if (getCurrentUpgradeLevel() == 2) {
			return Math.round(originalAmount * 75 / 100);
		} else if (getCurrentUpgradeLevel() == 3) {
			return Math.round(originalAmount * 100 / 100);
		} else {
			return Math.round(originalAmount * 125 / 100);
		}
	}

	public long getUpgradeCostGold() {
		// TODO augment if necessary
		return 0;
	}

	public long getUpgradeCostDiamonds() {
		// TODO augment if necessary
		return 0;
	}

	/**
	 * One sixth of the construction XP, rounded down by the long division, e.g. 100 XP gives 16.
	 */
	public long getUpgradeXP() {
		return Math.max(0, Math.round(this.getConstructionXP() / 6));
	}

	/**
	 * Tutorial players up to level 3 wait 5 seconds. Otherwise the time is 75, 95, 125 or 155
	 * percent of construction time for levels 0 to 3, at least 300 seconds. From level 4 it is 200
	 * percent, at least 30 seconds. For example, 600 seconds at level 1 gives 570, and 200 seconds
	 * at level 0 gives 300.
	 */
	public long getUpgradeTime() {
		return !SSActivity.game
				.isTutorialFinished()
				&& SSActivity.game.getUserLevel() <= 3 ? 5 : (this
				.getCurrentUpgradeLevel() == 0 ? Math.max(5 * 60,
				Math.round(this.getConstructionTime() * 75 / 100)) : (this
				.getCurrentUpgradeLevel() == 1 ? Math.max(5 * 60,
				Math.round(this.getConstructionTime() * 95 / 100))
				: (this.getCurrentUpgradeLevel() == 2 ? Math.max(5 * 60,
						Math.round(this.getConstructionTime() * 125 / 100))
						: (this.getCurrentUpgradeLevel() == 3 ? Math.max(
								5 * 60,
								Math.round(this.getConstructionTime() * 155 / 100))
								: Math.max(30, Math.round(this
										.getConstructionTime() * 200 / 100))))));
	}

	public long getUpgradeTimeLeftSeconds() {
		long left = 0;
		if (this.getUpgradeTime() <= 0)
			return 0;
		if (this.upgradeTimer == null) {
			left = this.getUpgradeTime();
		} else {
			left = this.upgradeTimer.getTimeLeftSeconds();
		}
		return left;
	}

	public Alert getUpgradeTimer() {
		return upgradeTimer;
	}

	public void setUpgradeTimer(Alert timer) {
		this.upgradeTimer = timer;
	}

	public int getUpgradeMaxLevel() {
		return 6;
	}

	public int getState() {
		return state;
	}

	public void makeRed() {
		super.makeRed();
	}

	public void makeGray() {
		super.makeGray();
	}

	/**
	 * Dragged units at a valid spot are drawn semi-transparent rather than tinted.
	 */
	public void makeGreen() {
		super.makeSemiTransparent();
	}

	/**
	 * On entering the dragging state the unit is coloured green, because snapToTile below
	 * recolours it by isValidLocation right after. The grid position is re-applied on every call.
	 * Only a real change saves, and only a change to active queues a road check.
	 */
	public void setState(int state) {
		boolean stateChanged = state != this.state;
		this.state = state;
		if (state == STATE_DRAGGING) {
			SSActivity.game.setTileTypeOfDraggedBuilding(tileType);
			SSActivity.instance
					.setMode(SSActivity.Mode.DRAGGING);
			if (icon != null) {
				icon.setImagePath("images/icon_transparent.png");
			}
			if (stateChanged || isValidLocation()) {
				makeGreen();
			}else
				makeRed();
		} else {
			if (SSActivity.mode == SSActivity.Mode.DRAGGING) {
				SSActivity.instance
						.setMode(SSActivity.Mode.DEFAULT);
			}
			restoreOriginal();
		}
		try {
			snapToTile(SSActivity.game.getGrid()
					.getTile(getGridX(), getGridY()));
		} catch (Exception e) {
			F.debug(e);
		}
		if (stateChanged)
			saveToDb();
		if (stateChanged && state == STATE_ACTIVE)
			performRoadCheck();
	}

	public Tile getOldLocation() {
		return oldLocation;
	}

	/**
	 * Only active units can move; every tile of the footprint is cleared and the origin tile
	 * remembered so putBack() or build() can restore or re-place it.
	 */
	public boolean relocate() {
		if (state != STATE_ACTIVE)
			return false;
		Grid grid = SSActivity.game.getGrid();
		oldLocation = grid.getTile(gridX, gridY);
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				if (grid.getTile(x, y) != null)
					grid.getTile(x, y).removeObject();
			}
		}
		setState(STATE_DRAGGING);
		setZindex(MAX_ZINDEX);
		GameActivity.hud.hideActionIcons();
		GameActivity.hud.showConfirmIcons(true);
		return true;
	}

	public void snapToGrid(int x, int y) {
		Tile tile = SSActivity.game.getGrid().inside(
				new Point(x, y));
		if (tile != null) {
			snapToTile(tile);
		}
	}

	/**
	 * gridX and gridY are updated even when the footprint would overflow the grid, but the sprite
	 * is moved and recoloured only when it fits. Exceptions are caught and passed to F.debug.
	 */
	public void snapToTile(Tile tile) {
		if (tile == null)
			return;
		try {
			Point coordinates = tile.getCoordinates();
			gridX = coordinates.x;
			gridY = coordinates.y;

			if (gridX + getBlocksSizeX() <= SSActivity.game.getGrid()
					.getTileCountX()
					&& gridY + getBlocksSizeY() <= SSActivity.game.getGrid()
							.getTileCountY()) {
				checkLocation();
				if (state == STATE_DRAGGING && !isRoad && !isRiver) {
					if (isValidLocation()) {
						makeGreen();
					}else
						makeRed();
				}
			}
		} catch (Exception e) {
			F.debug(e);
		}
	}

	/**
	 * Aligns the sprite's bottom with the footprint. x starts at the origin tile's centre and
	 * moves left by half a tile per block in Y. y moves up by the sprite height, then down by half
	 * a tile height per block in X plus Y.
	 */
	public void checkLocation() {
		if (gridX < 0 || gridY < 0)
			return;
		Tile tile = SSActivity.game.getGrid().getTile(gridX, gridY);
		if (tile == null)
			return;
		int x = tile.getX() + IsometricShape.TILE_WIDTH / 2;
		int y = tile.getY();
		x -= getBlocksSizeY() * (IsometricShape.TILE_WIDTH / 2);
		y = y - this.getHeight()
				+ (blocksX + blocksY) * IsometricShape.TILE_HEIGHT / 2;
		this.setLocation(x, y);
		setZindex();
	}

	@Override
	public void setSprite(Sprite sprite) {
		if (sprite != null) {
			super.setSprite(sprite);
			checkLocation();
		}
	}

	/**
	 * Sums 1, 2, 3 and so on for tileY + tileX + tileWidth terms, so tiles further along both axes
	 * draw later. For example, tileX 2, tileY 3 and width 1 give 1 + 2 + ... + 6 = 21.
	 */
	public static int getZindex(int tileX, int tileY, int tileWidth,
			int tileHeight) {
		int zIndex = 0;
		int counter = 1;
		for (int x = 0; x < tileY; x++) {
			zIndex += counter;
			counter++;
		}
		for (int y = 0; y < tileX + tileWidth; y++) {
			zIndex += counter;
			counter++;
		}
		return zIndex;
	}

	public void setZindex() {
		setZindex(getState() == STATE_DRAGGING ? MAX_ZINDEX : StaticUnit
				.getZindex(getGridX(), getGridY(), getBlocksSizeX(),
						getBlocksSizeY()));
	}

	@Override
	public void setZindex(int z) {
		super.setZindex(Math.min(z, MAX_ZINDEX));
	}

	public void setCoordinates(int x, int y) {
		Tile tile = SSActivity.game.getGrid().getTile(x, y);
		snapToTile(tile);
	}

	public void buy() {
		SSActivity.game.addUnit(this);
	}

	/**
	 * Order matters: the mode is reset while the state still reads dragging, the record is deleted
	 * and the unit unregistered before clear() hides it and detaches its sprite.
	 */
	public void demolish() {
		if (state == STATE_DRAGGING
				&& SSActivity.mode == SSActivity.Mode.DRAGGING) {
			SSActivity.instance
					.setMode(SSActivity.Mode.DEFAULT);
		}
		removeFromDb();
		SSActivity.game.removeUnit(this);
		clear();
	}

	/**
	 * Setting frameCount to 0 stops the animation branch in onSceneUpdate from running again for
	 * this unit.
	 */
	public void clear() {
		if (state == STATE_DRAGGING
				&& SSActivity.mode == SSActivity.Mode.DRAGGING) {
			SSActivity.instance
					.setMode(SSActivity.Mode.DEFAULT);
		}
		clearProfitLabels();
		setVisible(false);
		if (icon != null) {
			icon.remove();
		}
		setSprite(null);
		Scene.remove(this);
		this.frameCount = 0;
	}

	public boolean mayBuildOnLockedExpansion() {
		// return true to allow building on a locked expansion
		return false;
	}

	public boolean isValidLocation() {
		return isValidLocation(gridX, gridY);
	}

	/**
	 * Fails on any tile outside the allowed bounds, occupied or unavailable. Shore units need at
	 * least max(2, larger side - 2) shore tiles and no beach or land tile, e.g. 3x2 needs 2 shore
	 * tiles. Every other type needs every tile to match, with land also accepting city and airport
	 * tiles. Locked expansions are allowed only for units without an id whose
	 * mayBuildOnLockedExpansion returns true.
	 */
	public boolean isValidLocation(int xCoordOnGrid, int yCoordOnGrid) {
		Grid grid = SSActivity.game.getGrid();
		if (grid.getTile(xCoordOnGrid, yCoordOnGrid) == null)
			return false;
		int tileTypeCount = 0;
		int beachOrLandCount = 0;
		for (int x = xCoordOnGrid; x < xCoordOnGrid
				+ this.getBlocksSizeX(); x++) {
			for (int y = yCoordOnGrid; y < yCoordOnGrid
					+ this.getBlocksSizeY(); y++) {
				if (!grid.isWithinBounds(x, y, id == null
						&& mayBuildOnLockedExpansion()))
					return false;
				if (grid.isOccupied(x, y)) {
					return false;
				}
				if (grid.isUnavailable(x, y)) {
					return false;
				}
				if (grid.getTile(x, y).getType() == tileType)
					tileTypeCount++;
				else if (tileType == Constants.TileType.LAND
						&& (grid.getTile(x, y).getType() == Constants.TileType.CITY || grid
								.getTile(x, y).getType() == Constants.TileType.AIRPORT))
					tileTypeCount++;
				if (grid.getTile(x, y).getType() == Constants.TileType.BEACH
						|| grid.getTile(x, y).getType() == Constants.TileType.LAND) {
					beachOrLandCount++;
				}
			}
		}
		if (tileType == Constants.TileType.SHORE) {
			if (tileTypeCount >= Math.max(2, Math.max(getBlocksSizeX(),
					getBlocksSizeY()) - 2)
					&& beachOrLandCount == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return tileTypeCount == getBlocksSizeX() * getBlocksSizeY()
					&& true;
		}
	}

	/**
	 * The scan is deferred through the game's task queue; the flag makes the next hasRoad call
	 * rescan instead of returning the cached result.
	 */
	public void performRoadCheck(){
		performRoadCheck = true;
		SSActivity.game.addTask(new Runnable() {
			@Override
			public void run() {
				hasRoad();
			}
		});
	}

	/**
	 * Returns true outright when no road is required. Otherwise it rescans once per request, and
	 * only after loading has completed, returning the cached value in between.
	 */
	public boolean hasRoad() {
		boolean result = true;
		if (!checkForRoad())
			hasRoad = true;
		else if (performRoadCheck && GameActivity.isLoadingCompleted()){
			performRoadCheck = false;
		    Grid grid = SSActivity.game.getGrid();
		    int bx = getBlocksSizeX();
		    int by = getBlocksSizeY();
		    // Scans the ring of tiles one step outside the footprint, skipping its four corners.
		    // For example, a 2x2 unit at (5,5) checks x and y from 4 to 7 except (4,4), (4,7),
		    // (7,4) and (7,7). A road, walkway or river on any of them counts.
		    for (int x = gridX - 1; x <= gridX + bx; x++) {
    			for (int y = gridY - 1; y <= gridY + by; y++) {
    				if ((x != gridX - 1 || y != gridY - 1)
    						&& (x != gridX - 1 || y != gridY + by)
    						&& (x != gridX + bx || y != gridY - 1)
    						&& (x != gridX + bx || y != gridY + by)) {
    					Tile tile = grid.getTile(x, y);
    					if (tile != null) {
    						Buildable object = tile.getObject();
    						if (object != null
    								&& (object instanceof Road
    										|| object instanceof Walkway || object instanceof River)) {
    							hasRoad = true;
    							return result;
    						}
    					}
    				}
    			}
    		}
		    hasRoad = false;
		}
		result = hasRoad;
		return result;
	}

	/**
	 * Each currency passes when its price is zero or below, or fits the player's balance; prices
	 * come from the getters, so the facility-limit gold surcharge is included.
	 */
	public boolean iCanAffordToBuildThis() {
		return (this.getConstructionDiamonds() <= 0 || this
				.getConstructionDiamonds() <= SSActivity.game
				.getAmountDiamonds())
				&& (this.getConstructionCash() <= 0 || this
						.getConstructionCash() <= SSActivity.game
						.getAmountCash())
				&& (this.getConstructionGold() <= 0 || this
						.getConstructionGold() <= SSActivity.game
						.getAmountGold());
	}

	/**
	 * Re-registers the unit on every footprint tile at its old position and then returns it to
	 * active, which saves it and queues a road check.
	 */
	public void putBack() {
		if (oldLocation == null || SSActivity.game == null)
			return;
		Grid grid = SSActivity.game.getGrid();
		snapToTile(oldLocation);
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				if (grid.getTile(x, y) != null) {
					grid.getTile(x, y).placeObject(this);
				}
			}
		}
		oldLocation.placeObject(this);
		setState(STATE_ACTIVE);
	}

	public boolean build() {
		Grid grid = SSActivity.game.getGrid();
		// A relocated or already completed unit is re-placed without cost or XP; setState runs
		// before the tiles are filled, so the save and road check see the new position.
		if (oldLocation != null || constructionComplete) {
			if (!isValidLocation())
				return false;
			setState(STATE_ACTIVE);
			for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
				for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
					if (grid.getTile(x, y) != null) {
						grid.getTile(x, y).placeObject(this);
					}
				}
			}
			setZindex();
			return true;
		}
		// All checks run before anything is charged, so a failed build leaves balances and tiles
		// untouched.
		if (!isValidLocation() || isLocked() || !iCanAffordToBuildThis())
			return false;
		if (this.getConstructionXP() > 0) {
			ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
			pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"),
					this.getConstructionXP()));
			createLabels(pairs);
			animateProfitLabels();
		}
		SSActivity.game.substractCash(this
				.getConstructionCash());
		SSActivity.game.substractGold(this
				.getConstructionGold());
		SSActivity.game
				.substractDiamonds(this.getConstructionDiamonds());
		SSActivity.game.addXP(this.getConstructionXP());
		icon.setImagePath("images/icon_transparent.png");

		if (getConstructionGold() > 0) {
			GameActivity.trackGoldEvent(getKey(), getConstructionGold());
		} else if (getConstructionCash() > 0) {
			GameActivity.trackCashEvent(getKey(), getConstructionCash());
		} else if (getConstructionDiamonds() > 0) {
			GameActivity.trackDiamondsEvent(getKey(), getConstructionDiamonds());
		}

		for (int x = gridX; x < gridX + this.getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + this.getBlocksSizeY(); y++) {
				grid.getTile(x, y).placeObject(this);
			}
		}
		// startConstruction creates the timer before setState, so the save inside setState already
		// includes the construction expiration stamp.
		if (this.getConstructionTime() > 0) {
			SoundManager.playSfx("build");
			this.startConstruction();
			setState(STATE_BUILDING);
		} else {
			setState(STATE_ACTIVE);
		}
		setZindex();
		saveToDb();// ensure storage of the new state
		return true;
	}

	/**
	 * Places the unit without any cost or validity check, skipping footprint tiles that already
	 * hold an object.
	 */
	public boolean forceBuild() {
		setState(STATE_ACTIVE);
		SSActivity.game.addUnit(this);
		Grid grid = SSActivity.game.getGrid();
		for (int x = gridX; x < gridX + this.getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + this.getBlocksSizeY(); y++) {
				if (grid.getTile(x, y).getObject() == null) {
					grid.getTile(x, y).placeObject(this);
				}
			}
		}
		saveToDb();
		return true;
	}

	public void update() {
		update(false);
	}

	/**
	 * Does nothing before loading completes unless forced, and skips active units in the upgrades
	 * view. Missing timers are created lazily from the full duration, and the timed states then
	 * check for completion. Active units that need a road switch between the no-road icon and a
	 * transparent icon.
	 */
	public void update(boolean force) {
		if (!GameActivity.isLoadingCompleted()
				&& !force)
			return;
		if (SSActivity.viewType == SSActivity.ViewType.UPGRADES && state == STATE_ACTIVE)
			return;
		if (state == STATE_BUILDING && !constructionComplete
				&& this.getConstructionTime() > 0) {
			if (icon != null) {
				activateConstructionIcon();
			}
			if (constructionTimer == null) {
				constructionTimer = Alert
						.setRelativeExpirationSeconds(this.getConstructionTime());
			}
			this.checkConstruction();
		} else if (state == STATE_UPGRADING) {
			if (icon != null) {
				activateUpdateIcon();
			}
			if (this.upgradeTimer == null)
				this.upgradeTimer = Alert.setRelativeExpirationSeconds(this
						.getUpgradeTime());
			this.checkUpgrade();
		} else if (state == STATE_DEMOLISHING) {
			if (icon != null) {
				activateDemolishIcon();
			}
			if (this.demolishTimer == null)
				this.demolishTimer = Alert
						.setRelativeExpirationSeconds(this.getDemolishTime());
			this.checkDemolish();
		} else if (state != STATE_DRAGGING) {
			if (checkForRoad() && !isRoad && !isRiver && icon != null) {
				if (!hasRoad()) {
					activateNoRoadIcon();
				} else {
					if (hasRoad() && icon.getImagePath() != null	
							&& icon.getImagePath().equalsIgnoreCase(
									"images/icon_noroad.png")) {
						icon.setImagePath("images/icon_transparent.png");
					}
				}
			}
		}
	}

	public String getSummary() {
		return "";
	}

	/**
	 * Returns false when the current state has no running timer. Building and upgrading are saved
	 * afterwards, while demolishing is not saved because checkDemolish may already have removed
	 * the unit.
	 */
	public boolean speedUp(long seconds) {
		boolean modified = true;
		if (state == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			constructionTimer.speedUpSeconds(seconds);
			this.checkConstruction();
			saveToDb();// Register potential changes of this speed-up
		} else if (state == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			upgradeTimer.speedUpSeconds(seconds);
			this.checkUpgrade();
			saveToDb();// Register potential changes of this speed-up
		} else if (state == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			demolishTimer.speedUpSeconds(seconds);
			this.checkDemolish();
		}else
			modified = false;
		return modified;
	}

	/**
	 * One second is added so that applying this amount always drives the timer past zero.
	 */
	public long getSpeedUpSeconds() {
		long speedUpSeconds = 0;
		if (state == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			speedUpSeconds = constructionTimer.getTimeLeftSeconds() + 1;
		} else if (state == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			speedUpSeconds = upgradeTimer.getTimeLeftSeconds() + 1;
		} else if (state == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			speedUpSeconds = demolishTimer.getTimeLeftSeconds() + 1;
		}
		return speedUpSeconds;
	}

	public long getSpeedUpCostCash() {
		long percentage = 100;
		if (state == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			// The remaining share of the duration is rounded down to tens, e.g. 450 of 1000
			// seconds left gives 451 * 100 / 1000 = 45, then 40.
			percentage = (constructionTimer.getTimeLeftSeconds() + 1) * 100
					/ this.getConstructionTime();
		} else if (state == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			percentage = (upgradeTimer.getTimeLeftSeconds() + 1) * 100
					/ this.getUpgradeTime();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			percentage = (demolishTimer.getTimeLeftSeconds() + 1) * 100
					/ this.getDemolishTime();
		}

		percentage = (int) Math.ceil(percentage / 10) * 10;// percentage is
															// integral multiple
															// of 10

		percentage = Math.min(100, percentage);

		long cash = 0;
		long gold = 0;
		if (state == STATE_BUILDING && constructionTimer != null) {
			if (constructionTimer.getTimeLeftSeconds() <= 0)
				return 0;
			cash = constructionCash;
			gold = constructionGold;
		} else if (state == STATE_UPGRADING && upgradeTimer != null) {
			if (upgradeTimer.getTimeLeftSeconds() <= 0)
				return 0;
			cash = this.getUpgradeCostCash();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null) {
			if (demolishTimer.getTimeLeftSeconds() <= 0)
				return 0;
			cash = constructionCash;
			gold = constructionGold;
		}
		// Gold-priced units cost 30000 cash per gold scaled by the share. Others pay the share of
		// their cash price but at least 500, e.g. 10000 cash at 40 percent gives 4000.
		long result = gold > 0 ? 30000L * Math.max(1, gold) * percentage / 100
				: Math.max(500, cash * percentage / 100);
		return result;
	}

	public long getSpeedUpCostGold() {
		long percentage = 100;
		if (state == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			percentage = (constructionTimer.getTimeLeftSeconds() + 1) * 100
					/ this.getConstructionTime();
		} else if (state == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			percentage = (upgradeTimer.getTimeLeftSeconds() + 1) * 100
					/ this.getUpgradeTime();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			percentage = (demolishTimer.getTimeLeftSeconds() + 1) * 100
					/ this.getDemolishTime();
		}

		percentage = (int) Math.ceil(percentage / 10) * 10;// percentage is
															// integral multiple
															// of 10

		percentage = Math.min(100, percentage);

		// The floor is one gold per 200000 of the cash speed-up price, but never below 1.
		long cashMinimum = Math.max(1, getSpeedUpCostCash() / 200000);

		long seconds = 0;
		if (state == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			seconds = this.getConstructionTime();
		} else if (state == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			seconds = this.getUpgradeTime();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			seconds = this.getDemolishTime();
		}

		long result;
		if (seconds <= 0)
			result = 0;
		else {
			// Each started hour of total duration costs 1.65 gold, rounded up and then scaled by
			// the remaining share. For example, 7200 seconds at 50 percent gives ceil(3.3) = 4,
			// then 2. Durations under an hour count as one hour.
			long hours = Math.max(1, seconds / 60 / 60);
			double increment = 1.65;
			result = Math.max(cashMinimum, (int) Math.ceil(hours * increment)
					* percentage / 100);
		}
		return result;
	}

	/**
	 * Speeding up construction grants a third of the construction XP, and speeding up an upgrade
	 * half the upgrade XP; demolishing grants none.
	 */
	public long getSpeedUpProfitXP() {
		long xp = 0;
		if (state == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			xp = getConstructionXP() / 3;
		} else if (state == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			xp = getUpgradeXP() / 2;
		} else if (state == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			xp = 0;
		}
		return Math.max(0, xp);
	}

	/**
	 * Expiration stamps are reported only while the matching state is active, so a leftover timer
	 * from an earlier phase is never persisted.
	 */
	public Long getConstructionExpirationTimeStamp() {
		return this.constructionTimer != null && this.getState() == STATE_BUILDING ? constructionTimer
				.getExpirationTimeStamp() : null;
	}

	public Long getUpgradeExpirationTimeStamp() {
		return this.upgradeTimer != null && this.getState() == STATE_UPGRADING ? upgradeTimer
				.getExpirationTimeStamp() : null;
	}

	public Long getDemolishExpirationTimeStamp() {
		return this.demolishTimer != null && this.getState() == STATE_DEMOLISHING ? demolishTimer
				.getExpirationTimeStamp() : null;
	}

	// methods to override:
	public void startConstruction() {
		if (!this.constructionComplete) {
			this.constructionTimer = Alert
					.setRelativeExpirationSeconds(this.getConstructionTime());
			activateConstructionIcon();
		}
	}

	public boolean isConstructionCompleted() {
		return this.constructionComplete;
	}

	public void forceConstruction() {
		this.constructionComplete = true;
		setState(STATE_ACTIVE);
		this.constructionTimer = null;
	}

	/**
	 * Completion is reached when the timer has run out. Setting the state to active saves the unit
	 * and refreshes its image, and the timer is dropped once complete so later calls stay true
	 * without a timer.
	 */
	public boolean checkConstruction() {
		if (this.constructionTimer != null
				&& this.constructionTimer.getTimeLeftSeconds() <= 0) {
			this.constructionComplete = true;
			setState(STATE_ACTIVE);
			updateImage();
			performRoadCheck();
		}
		if (this.constructionComplete)
			this.constructionTimer = null;
		return this.constructionComplete;
	}

	public boolean mayDemolish() {
		return true;
	}

	public boolean mayRelocate() {
		return true;
	}

	public boolean allowUpgrades() {
		return state == StaticUnit.STATE_ACTIVE;
	}

	/**
	 * Requires the cash price to be strictly below the balance, and stops at getUpgradeMaxLevel.
	 */
	public boolean mayUpgrade() {
		return allowUpgrades()
				&& state == StaticUnit.STATE_ACTIVE
				&& this.currentUpgradeLevel < this.getUpgradeMaxLevel()
				&& this.getUpgradeCostCash() < SSActivity.game.getAmountCash();
	}

	/**
	 * The timer is set before setState, so the save inside it stores the upgrade expiration stamp.
	 * The cash price is read before the level changes, so it is the price for the current level.
	 */
	public boolean startUpgrade() {
		if (state == STATE_ACTIVE) {
			this.upgradeTimer = Alert
					.setRelativeExpirationSeconds(this.getUpgradeTime());
			setState(STATE_UPGRADING);
			if (this.getUpgradeXP() > 0) {
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"),
						this.getUpgradeXP()));
				createLabels(pairs);
				animateProfitLabels();
			}
			SSActivity.game.substractCash(this
					.getUpgradeCostCash());
			SSActivity.game.addXP(this.getUpgradeXP());
			if (icon != null) {
				activateUpdateIcon();
			}
			SoundManager.playSfx("upgrade");
			return true;
		}
		return false;
	}

	public void forceUpgrade() {
		setState(STATE_ACTIVE);
		setCurrentUpgradeLevel(currentUpgradeLevel + 1);
		upgradeTimer = null;
		updateImage();
		saveToDb();
	}

	/**
	 * The level is raised before setState, so the save inside setState already stores the new
	 * level.
	 */
	public boolean checkUpgrade() {
		if (this.upgradeTimer != null
				&& this.upgradeTimer.getTimeLeftSeconds() <= 0) {
			setCurrentUpgradeLevel(this.currentUpgradeLevel + 1);
			setState(STATE_ACTIVE);
			if (icon != null) {
				icon.setImagePath("images/icon_transparent.png");
			}
			this.upgradeTimer = null;
			updateImage();
			saveToDb();
			return true;
		}
		return false;
	}

	public boolean startDemolishQuiet() {
		return startDemolish(false);
	}

	public boolean startDemolish() {
		return startDemolish(true);
	}

	/**
	 * With zero demolish time the unit is removed at once; otherwise the timer is set before the
	 * state change so its stamp is saved. Returns false only when the unit is not active or may
	 * not be demolished.
	 */
	public boolean startDemolish(boolean playSound) {
		if (state == STATE_ACTIVE && mayDemolish()) {
			if (playSound)
				SoundManager.playSfx("demolish");
			if (getDemolishTime() > 0) {
				markedForDemolishing = false;
				this.demolishTimer = Alert
						.setRelativeExpirationSeconds(this.getDemolishTime());
				setState(STATE_DEMOLISHING);
				if (icon != null)
					activateDemolishIcon();
			} else
				demolish();
			return true;
		}
		return false;
	}

	public void forceDemolish() {
		demolish();
		demolishTimer = null;
	}

	public void checkDemolish() {
		if (this.demolishTimer != null
				&& this.demolishTimer.getTimeLeftSeconds() <= 0) {
			this.demolish();
			demolishTimer = null;
		}
	}

	/**
	 * Restores a timer from a stored expiration stamp such as those written by
	 * getObjectProperties; a null argument leaves the current timer unchanged.
	 */
	public void setDemolishTimeStamp(Long yyyymmddhhmmss) {
		if (yyyymmddhhmmss != null)
			demolishTimer = new Alert(yyyymmddhhmmss);
	}

	public void setUpgradeTimeStamp(Long yyyymmddhhmmss) {
		if (yyyymmddhhmmss != null)
			upgradeTimer = new Alert(yyyymmddhhmmss);
	}

	public void setConstructionTimeStamp(Long yyyymmddhhmmss) {
		if (yyyymmddhhmmss != null)
			constructionTimer = new Alert(yyyymmddhhmmss);
	}

	/**
	 * Builds the map that saveToDb persists; id, key and each timer stamp are included only when
	 * present, while grid coordinates are written clamped to 0 and up.
	 */
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("state", ""+ getState());
		props.put("currentLevel", "" + currentUpgradeLevel);
		props.put("mirrored", this.isMirrored() ? "1" : "0");
		if (this.getId() != null) {
			props.put("id", "" + this.getId());
		}
		if (this.getKey() != null) {
			props.put("key", this.getKey());
		}
		if (this.getConstructionExpirationTimeStamp() != null) {
			props.put("constructionTimeStamp", ""
					+ this.getConstructionExpirationTimeStamp());
		}
		if (this.getUpgradeExpirationTimeStamp() != null) {
			props.put("upgradeTimeStamp", ""
					+ this.getUpgradeExpirationTimeStamp());
		}
		if (this.getDemolishExpirationTimeStamp() != null) {
			props.put("demolishTimeStamp", ""
					+ this.getDemolishExpirationTimeStamp());
		}
		props.put("gridX", "" + this.getGridX());
		props.put("gridY", "" + this.getGridY());
		return props;
	}

	/**
	 * Units without an id, or with id 0, obtain a new id before saving, so the first save assigns
	 * the identity used by existsInDatabase.
	 */
	public void saveToDb() {
		if (id == null || id == 0) {
			id = GameActivity.dcm.getNewIdForNewObject();
		}
		GameActivity.dcm.saveObject(this, this.getObjectProperties());
	}

	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}

	public boolean existsInDatabase() {
		if (id == null)
			return false;
		return GameActivity.dcm.objectWithIdExists(id);
	}

	public void onSceneUpdate() {
		// Only active units not marked for demolition animate. The frame is elapsed milliseconds
		// divided by 250 (200 for the fountain key), modulo frameCount, e.g. 1300 ms with 4 frames
		// gives 5 mod 4 = 1.
		if (state == STATE_ACTIVE && !isMarkedForDemolishing()) {
			if (state == STATE_DRAGGING) {
				setFrame(0);
			} else if (frameCount > 1) {
				if (animationTimer == null)
					animationTimer = new Timer();
				setFrame((int) ((animationTimer.getProgressMillis() / (this.key
						.equals("fountain") ? 200 : 250)) % frameCount));
			}
		}
	}

	/**
	 * The icon and the unit both drop their sprites before the superclass removal runs, so nothing
	 * of the unit stays drawn.
	 */
	public void onRemoveFromScene() {
		if (icon != null) {
			icon.setSprite(null);
			icon.setVisible(false);
		}
		setSprite(null);
		super.onRemoveFromScene();
	}

	@Override
	public String toString() {
		return getKey() + " (id=" + getId() + ") " + super.toString();
	}

}

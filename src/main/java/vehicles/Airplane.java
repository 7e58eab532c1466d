package vehicles;

import android.graphics.Bitmap;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;
import common.Point;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.IsometricShape;
import engine.Scene;
import engine.Tile;

import game.Game;

import managers.ObjectManager;
import managers.SoundManager;

import objects.Destination;
import objects.Icon;
import objects.MoveModifier;
import objects.Runway;
import objects.SpriteHolder;
import objects.StaticUnit;

/**
 * Base of own and guest airplanes: a sprite with a shadow and a status icon. A plane takes a free
 * runway, loads at its start, rolls to its end and climbs off the map, and lands by coming in over
 * the top edge down to the runway start. Every scene update runs checkState() of the subclass.
 * Sprites: images/airplanes/<key>.png on the ground, <key>_i1.png in the air, <key>_shadow.png.
 */
public abstract class Airplane extends SpriteHolder {

	public enum State {
		IN_HANGAR, LOADING, ON_RUNWAY_OUT, TAKING_OFF, IN_AIR, ON_RUNWAY_IN
	}

	private static final int LOADING_SECONDS = 10;

	protected State state = State.IN_HANGAR;
	protected Destination destination;
	protected Alert arrivalTimer;
	protected Alert loadingTimer;
	protected Runway runway;
	protected String key;
	protected Icon icon;
	protected SpriteHolder shadowNorth;

	private int imageIndex = 0;

	protected Airplane(String key) {
		this.key = key;

		shadowNorth = new SpriteHolder() {
			@Override
			public boolean isVisible() {
				return Airplane.this.isVisible();
			}
		};
		icon = new Icon(this);

		// drawn over its shadow
		setZpriority(1);
		updateImage();
	}

	public abstract boolean click();

	public abstract boolean setDestination(Destination destination);

	public abstract void checkState();

	public abstract void takeOff();

	public static Bitmap getPreviewBitmap(String planeKey) {
		return ObjectManager.getBitmapDownSized(planeKey);
	}

	public Bitmap getPreviewBitmap() {
		return getPreviewBitmap(key);
	}

	public String getKey() {
		return key;
	}

	/**
	 * The plane type N of the key "planeN"
	 */
	public int getType() {
		return F.toInt(key.replace("plane", ""), 0);
	}

	public int getMinimumRunwayLevel() {
		return F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 0);
	}

	public int getCashPerHour() {
		return ObjectManager.getCashPerHour(key);
	}

	public int getFuelPerHour() {
		return ObjectManager.getFuelPerHour(key);
	}

	public int getXpPerHour() {
		return ObjectManager.getXpPerHour(key);
	}

	public Destination getDestination() {
		return destination;
	}

	public Runway getRunway() {
		return runway;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getStateName() {
		return state == null ? "" : state.name();
	}

	public boolean isInHangar() {
		return state == State.IN_HANGAR;
	}

	public boolean isInAir() {
		return state == State.IN_AIR;
	}

	/**
	 * Standing on its runway; a plane still landing or taking off is not
	 */
	public boolean isOnRunway() {
		return runway != null && !isMoving()
				&& (state == State.LOADING || state == State.ON_RUNWAY_OUT || state == State.ON_RUNWAY_IN);
	}

	private boolean isMoving() {
		return moveModifier != null
				&& !(moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished()));
	}

	/**
	 * Not drawn while in the hangar or away on a flight
	 */
	@Override
	public boolean isVisible() {
		return super.isVisible() && state != State.IN_HANGAR && !(state == State.IN_AIR && moveModifier == null);
	}

	public void updateImage() {
		setSprite(Image.fromCache("images/airplanes/" + key + (imageIndex > 0 ? "_i" + imageIndex : "") + ".png"));
		shadowNorth.setSprite(Image.fromCache("images/airplanes/" + key + "_shadow.png"));
	}

	/**
	 * 0 = standing, 1 = in the air (take-off and landing)
	 */
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
		updateImage();
	}

	public void setLocation(Point location) {
		setLocation(location.x, location.y);
		shadowNorth.setLocation(location.x, location.y);
	}

	/**
	 * Just over its runway, or over everything when it has none
	 */
	public void setZindex() {
		int zIndex = runway != null ? runway.getZindex() + 1 : StaticUnit.MAX_ZINDEX;
		setZindex(zIndex);
		shadowNorth.setZindex(zIndex);
	}

	/**
	 * Where the plane stands at the lower end of the runway, where it loads and touches down
	 */
	public Point getLocationOnRunwayStart(Runway runway) {
		return getLocationOnRunway(runway, runway.getGridY() + runway.getBlocksSizeY() - 1);
	}

	/**
	 * Where the plane leaves the upper end of the runway
	 */
	public Point getLocationOnRunwayEnd(Runway runway) {
		return getLocationOnRunway(runway, runway.getGridY());
	}

	/**
	 * The plane centred on the given tile row of the runway, across the runway's width; null when
	 * the row lies outside the grid
	 */
	private Point getLocationOnRunway(Runway runway, int gridY) {
		Tile first = Game.grid.getTile(runway.getGridX(), gridY);
		Tile last = Game.grid.getTile(runway.getGridX() + runway.getBlocksSizeX() - 1, gridY);
		if (first == null || last == null) {
			return null;
		}
		int centerX = (first.getX() + last.getX()) / 2 + IsometricShape.TILE_WIDTH / 2;
		int centerY = (first.getY() + last.getY()) / 2 + IsometricShape.TILE_HEIGHT / 2;
		return new Point(centerX - getWidth() / 2, centerY - getHeight() / 2);
	}

	/**
	 * Takes a free runway (if it has none yet) and puts the plane standing at its start
	 */
	public boolean setOnRunway() {
		if (runway == null) {
			runway = Runway.getFree(this);
		}
		if (runway == null) {
			return false;
		}

		setMoveModifier(null);
		shadowNorth.setMoveModifier(null);
		setImageIndex(0);
		setLocation(getLocationOnRunwayStart(runway));
		setZindex();
		setVisible(true);
		return true;
	}

	public void startLoading() {
		if (runway == null) {
			setOnRunway();
		}
		loadingTimer = Alert.setRelativeExpirationSeconds(LOADING_SECONDS);
		state = State.LOADING;
	}

	/**
	 * Takes a free runway and flies in to its start. The plane counts as ON_RUNWAY_IN from now on;
	 * it can be clicked once it stands still.
	 */
	public boolean startLanding() {
		if (runway == null) {
			runway = Runway.getFree(this);
		}
		if (runway == null) {
			return false;
		}

		setImageIndex(1);
		Point touchdown = getLocationOnRunwayStart(runway);

		// The mirror of the take-off climb: the plane comes in over the top edge while its shadow
		// comes along the runway's axis, at the same speed.
		int distance = touchdown.y + getHeight();
		Point approach = new Point(touchdown.x - distance, -getHeight());
		Point approachShadow = new Point(touchdown.x - distance, touchdown.y + distance / 2);

		setLocation(approach);
		setMoveModifier(new MoveModifier(approach.x, approach.y, touchdown.x, touchdown.y, distance * 10));
		shadowNorth.setMoveModifier(new MoveModifier(approachShadow.x, approachShadow.y, touchdown.x, touchdown.y, distance * 10));
		setZindex();
		setVisible(true);

		state = State.ON_RUNWAY_IN;

		int[] sounds = { R.raw.landing1, R.raw.landing2, R.raw.landing3 };
		SoundManager.playSfx(sounds[F.getRandom(0, sounds.length - 1)]);

		return true;
	}

	public int getTakeOffSoundResourceId() {
		int[] sounds = { R.raw.takeoff1, R.raw.takeoff2, R.raw.takeoff3, R.raw.takeoff4 };
		return sounds[F.getRandom(0, sounds.length - 1)];
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();

		checkState();

		// Off the map after a take-off: the runway is free until the plane comes back
		if (state == State.IN_AIR && moveModifier != null && !isMoving()) {
			setMoveModifier(null);
			shadowNorth.setMoveModifier(null);
			runway = null;
		}

		// touched down
		if (imageIndex != 0 && isOnRunway()) {
			setImageIndex(0);
		}

		// ready to take off, or to be collected
		String iconPath = "images/icon_transparent.png";
		if (isOnRunway() && state == State.ON_RUNWAY_OUT) {
			iconPath = "images/icon_arrow.png";
		} else if (isOnRunway() && state == State.ON_RUNWAY_IN) {
			iconPath = "images/icon_cash.png";
		}
		icon.setImagePath(iconPath);
	}

	/**
	 * Takes the plane, its shadow and its icon off the scene and frees its runway
	 */
	public void clear() {
		runway = null;
		clearProfitLabels();
		Scene.remove(icon);
		Scene.remove(shadowNorth);
		Scene.remove(this);
	}
}

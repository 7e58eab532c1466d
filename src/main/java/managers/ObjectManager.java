/*
 * Classifies object keys into categories by matching them against GridObject key lists, reads
 * per-key values from ObjectDefinition, and builds image paths and bitmaps for those keys. It also
 * rebuilds placed objects from stored records. loadFromDb checks the key and the target tile,
 * getObject picks a concrete class by key and restores state, timers and the profit countdown, and
 * addToGame registers the unit and places it on each tile of its footprint, or discards it.
 * getObjectProperties goes the other way, flattening a unit into the string fields that getObject
 * reads back. All members are static; shared state lives in Game, GameState and the definitions.
 */
package managers;

import android.graphics.Bitmap;

import common.Alert;
import common.F;

import data.DataCollection;

import definitions.ObjectDefinition;
import definitions.Variables;

import engine.Constants;
import engine.Tile;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Accomodation;
import objects.Attraction;
import objects.BoostBuilding;
import objects.Decoration;
import objects.DestinationForPassengers;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.Hangar;
import objects.House;
import objects.Landmark;
import objects.Road;
import objects.Runway;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;
import objects.TreasureChest;

public class ObjectManager {
	
	/**
	 * Width and height, in pixels, that getBitmapDownSized passes to ResourceManager.getBitmap for
	 * preview images.
	 */
	public static final int PREVIEW_SIZE = 150;
	
	/**
	 * Premium keys are refused outright for non-premium players. A maxFacilities of 0 means no
	 * limit, and 0 is also the fallback given to F.toInt. A limit only blocks the sale when
	 * strictMax is "1" or "true". For example, with maxFacilities 3, strictMax 1 and 3 already
	 * built, this returns false. Any other strictMax value keeps the key for sale regardless of
	 * count.
	 */
	public static boolean isAvailableForSale(String key) {
		boolean ret = false;
		
		if (!Game.isPremium() && isPremium(key)) {
			return false;
		}
		
		int limit = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
		if (limit == 0) {
			ret = true;
		} else {
			String strict = ObjectDefinition.getProperty(key, "strictMax");
			if (strict.trim().equals("1") || strict.trim().equalsIgnoreCase("true")) {
				if (GameState.countFacilities(key) < limit) {
					ret = true;
				}
			} else {
				ret = true;
			}
		}		
		return ret;
	}
	
	/**
	 * Reads the cashPerHour definition value for the key, with 0 passed to F.toInt as the
	 * fallback; the fuel and xp getters below follow the same pattern.
	 */
	public static int getCashPerHour(String airplaneKey) {
		int ret = F.toInt(ObjectDefinition.getProperty(airplaneKey, "cashPerHour"), 0);
		return ret;
	}	
	
	public static int getFuelPerHour(String airplaneKey) {
		int ret = F.toInt(ObjectDefinition.getProperty(airplaneKey, "fuelPerHour"), 0);
		return ret;
	}
	
	public static int getXpPerHour(String airplaneKey) {
		int ret = F.toInt(ObjectDefinition.getProperty(airplaneKey, "xpPerHour"), 0);
		return ret;
	}
	
	/**
	 * Case-insensitive linear scan of GridObject.PREMIUM. The category checks below use the same
	 * loop over their own GridObject key lists.
	 */
	public static boolean isPremium(String key) {
		boolean ret = false;
		for (int i = 0; i < GridObject.PREMIUM.length; i++) {
			if (GridObject.PREMIUM[i].equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isAccomodation(String key) {
		boolean ret = false;
		for (String str : GridObject.getAccomodationKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isAirplane(String key) {
		boolean ret = false;
		for (String str : GridObject.getAirplaneKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isBoostBuilding(String key) {
		boolean ret = false;
		for (String str : GridObject.getBoostBuildingKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * The hangar and runway prefixes are matched case-sensitively, while terminal and traffictower
	 * match in any case. Other airport keys must appear in the airport key list.
	 */
	public static boolean isAirport(String key) {
		boolean ret = false;
		if (key.startsWith("hangar")) {
			return true;
		}
		if (key.startsWith("runway")) {
			return true;
		}
		if ("terminal".equalsIgnoreCase(key)) {
			return true;
		}
		if ("traffictower".equalsIgnoreCase(key)) {
			return true;
		}
		for (String str : GridObject.getAirportKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isAttraction(String key) {
		boolean ret = false;
		for (String str : GridObject.getAttractionKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isDecoration(String key) {
		boolean ret = false;
		for (String str : GridObject.getDecorationKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the other category checks, this compares exactly and case-sensitively against the
	 * destination names.
	 */
	public static boolean isDestination(String key) {
		ArrayList<String> ar = DestinationForPassengers.getListOfNames();
		for (String destination : ar) {
			if (key.equals(destination)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isHouse(String key) {
		boolean ret = false;
		for (String str : GridObject.getHouseKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isLandmark(String key) {
		boolean ret = false;
		for (String str : GridObject.getLandmarkKeys()) {
			if (str.equalsIgnoreCase(key)) {
				ret = true;
				break;
			}
		}
		return ret;
	}	
	
	/**
	 * Only landmarks cost medals, and only while none of that key has been built; once one exists
	 * the count is nonzero and this returns 0.
	 */
	public static int medalsNeededToBuild(String key) {
		if (isLandmark(key) && GameState.countFacilities(key) == 0) {
			return F.toInt(ObjectDefinition.getProperty(key, "medalsNeeded"), 0);
		}
		return 0;
	}
	
	/**
	 * Decides whether a stored key can be rebuilt; loadFromDb skips records that fail it.
	 * treasure_chest and road are accepted literally, and any other key must belong to one of the
	 * listed categories. Airplane and destination keys are not checked here, so they return false.
	 */
	public static boolean exists(String key) {
		boolean ret = false;
		
		if (!Game.isPremium() && isPremium(key)) {
			return false;
		}
		
		if (key.equals("treasure_chest")) {
			ret = true;
		} else if (key.equals("road")) {
			ret = true;
		} else if (isAccomodation(key)) {
			ret = true;
		} else if (isAirport(key)) {
			ret = true;
		} else if (isAttraction(key)) {
			ret = true;
		} else if (isBoostBuilding(key)) {
			ret = true;
		} else if (isDecoration(key)) {
			ret = true;
		} else if (isHouse(key)) {
			ret = true;
		} else if (isLandmark(key)) {
			ret = true;
		}
		return ret;
	}
	
	public static String getName(String key) {
		return ObjectDefinition.getProperty(key, "name");
	}
	
	/**
	 * Keys accepted here never get the _lvl suffix in getImageFileName, so every upgrade level
	 * shares one file.
	 */
	public static boolean useSameImageForAllUpgrades(String key) {
		return (key.equalsIgnoreCase("fuelpump") || key.equalsIgnoreCase("fuelsilo") || isBoostBuilding(key));
	}
	
	public static String getImageFileName(String key, Integer upgradeLevel, Integer imageIndex, Integer frameIndex) {
		return getImageFileName(key, upgradeLevel, imageIndex, frameIndex, false);
	}	
	
	/**
	 * Builds images/[small/]<folder><key>[_lvlN][_iN][_fN].png, with the folder taken from the
	 * first category that matches, so check order matters. For example, an accomodation key k at
	 * level 3 with imageIndex 2 and frameIndex 0 gives images/accomodations/k_lvl3_i2_f0.png. An
	 * imageIndex of 0 is omitted, but a frameIndex of 0 is kept. Destinations skip this scheme and
	 * the fallback: they return images/destinations/<key>.png, with "asia_" stripped under
	 * ASIA_VARIANT. A key in no category gets no folder.
	 */
	public static String getImageFileName(String key, Integer upgradeLevel, Integer imageIndex, Integer frameIndex, boolean small) {
		String folder = "";
		String path = "";
		if (isAccomodation(key)) {
			folder += "accomodations/";
		} else if (isAirport(key)) {
			folder += "airport/";
		} else if (isAirplane(key)) {
			folder += "airplanes/preview_";
		} else if (isAttraction(key)) {
			folder += "attractions/";
		} else if (isLandmark(key)) {
			folder += "landmarks/";
		} else if (isBoostBuilding(key)) {
			folder += "boost/";
		} else if (isDecoration(key)) {
			folder += "decorations/";
		} else if (isHouse(key)) {
			folder += "houses/";
		} else if (isDestination(key)) {
			path = "images/destinations/" + key + ".png";
			if (Game.ASIA_VARIANT) {
				path = path.replace("asia_", "");
			}
			return path;
		}
		
		path = F.toString("images/", (small ? "small/" : ""), folder, key, 
				((upgradeLevel == null || useSameImageForAllUpgrades(key)) ? "" : F.toString("_lvl", "" + upgradeLevel)),
				((imageIndex == null || imageIndex == 0) ? "" : F.toString("_i", "" + imageIndex)),
				((frameIndex == null) ? "" : F.toString("_f", "" + frameIndex)),
				".png");
		
		// Fall back to the previous level's image, then to the level-less image
		if (!ResourceManager.assetExists(path)) {
			// Traced: a missing level 3 frame retries level 2. Level 2 is even, so if it is also
			// missing it retries with no level. Without a frame, any level drops straight to the
			// level-less name. When upgradeLevel is already null, the missing path is returned
			// unchanged. Each step lowers the level or clears it, so the recursion ends.
			if (frameIndex != null && upgradeLevel != null && upgradeLevel % 2 == 1) {
				path = getImageFileName(key, upgradeLevel - 1, imageIndex, frameIndex, small);
			} else if (frameIndex != null && upgradeLevel != null) {
				path = getImageFileName(key, null, imageIndex, frameIndex, small);
			} else if (upgradeLevel != null) {
				path = getImageFileName(key, null, imageIndex, null, small);
			}
		}
		
		return path;
	}
	
	public static String getImageFileName(String key) {
		return getImageFileName(key, null, null, null);
	}
	
	public static String getImageFileName(String key, Integer imageIndex) {
		return getImageFileName(key, null, imageIndex, null);
	}
	
	public static String getImageFileName(String key, Integer imageIndex, Integer frameIndex) {
		return getImageFileName(key, null, imageIndex, frameIndex);
	}
	
	/**
	 * The int overloads turn level 0 into null, so base-level images carry no _lvl suffix.
	 */
	public static String getImageFileName(String key, int upgradeLevel) {
		return getImageFileName(key, (upgradeLevel == 0 ? null : upgradeLevel), null, null);
	}
	
	public static String getImageFileName(String key, int upgradeLevel, Integer imageIndex, Integer frameIndex) {
		return getImageFileName(key, (upgradeLevel == 0 ? null : upgradeLevel), imageIndex, frameIndex);
	}
	
	/**
	 * When a definition declares more than one image or frame, index 1 is requested; otherwise
	 * that suffix is left out. A null count counts as 1, and 1 is also the fallback given to
	 * F.toInt. The other bitmap getters below pick their file the same way.
	 */
	public static Bitmap getAlphaBitmapUnscaled(String key, int upgradeLevel) {		
		String img = ObjectDefinition.getProperty(key, "images");
		String frm = ObjectDefinition.getProperty(key, "frames");
		int images = img == null ? 1 : F.toInt(img, 1);
		int frames = frm == null ? 1 : F.toInt(frm, 1);		
		return ResourceManager.getAlphaBitmapUnscaled(getImageFileName(key, upgradeLevel, images > 1 ? 1 : null, frames > 1 ? 1 : null));
	}
	
	/**
	 * Same file as getBitmapUnscaled at level 0, passed through F.toGrayscale.
	 */
	public static Bitmap getGrayBitmapUnscaled(String key) {
		return F.toGrayscale(getBitmapUnscaled(key));
	}
	
	public static Bitmap getGrayBitmapDownSized(String key) {
		return F.toGrayscale(getBitmapDownSized(key));
	}
	
	public static Bitmap getBitmapUnscaled(String key) {
		return getBitmapUnscaled(key, 0);
	}
	
	public static Bitmap getBitmapUnscaled(String key, int upgradeLevel) {		
		String img = ObjectDefinition.getProperty(key, "images");
		String frm = ObjectDefinition.getProperty(key, "frames");
		int images = img == null ? 1 : F.toInt(img, 1);
		int frames = frm == null ? 1 : F.toInt(frm, 1);		
		return ResourceManager.getBitmapUnscaled(getImageFileName(key, upgradeLevel, images > 1 ? 1 : null, frames > 1 ? 1 : null));
	}
	
	public static Bitmap getBitmapDownSized(String key) {
		return getBitmapDownSized(key, 0);
	}
	
	/**
	 * Same file selection as getAlphaBitmapUnscaled, but scaled to PREVIEW_SIZE on both sides.
	 */
	public static Bitmap getBitmapDownSized(String key, int upgradeLevel) {		
		String img = ObjectDefinition.getProperty(key, "images");
		String frm = ObjectDefinition.getProperty(key, "frames");
		int images = img == null ? 1 : F.toInt(img, 1);
		int frames = frm == null ? 1 : F.toInt(frm, 1);		
		return ResourceManager.getBitmap(getImageFileName(key, upgradeLevel, images > 1 ? 1 : null, frames > 1 ? 1 : null), PREVIEW_SIZE, PREVIEW_SIZE);
	}	
	
	/**
	 * The 0 here is boxed to Integer 0 rather than null, so the first path tried contains _lvl0.
	 * If that asset is missing, the fallback in getImageFileName drops the level.
	 */
	public static Bitmap getSmallBitmap(String key) {
		return ResourceManager.getBitmapUnscaled(getImageFileName(key, 0, null, null, true));
	}	
	
	/**
	 * Any surface value other than water, beach or shore, including null, yields LAND. Comparison
	 * ignores case.
	 */
	public static Constants.TileType getTileType(String key) {
		Constants.TileType ret = Constants.TileType.LAND;
		String ttype = ObjectDefinition.getProperty(key, "surface");
		if (ttype != null) {
			if (ttype.equalsIgnoreCase("water")) {
				ret = Constants.TileType.WATER;
			} else if (ttype.equalsIgnoreCase("beach")) {
				ret = Constants.TileType.BEACH;
			} else if (ttype.equalsIgnoreCase("shore")) {
				ret = Constants.TileType.SHORE;
			}
		}
		return ret;
	}
	
	public static boolean unlockWithInstalls(String key) {
		String value = ObjectDefinition.getProperty(key, "unlockWithInstalls");
		return (value != null && (value.equalsIgnoreCase("true") || value.equals("1")));
	}
	
	/**
	 * Locked while the definition's unlockLevel is above the current XP level; 0 is the fallback
	 * given to F.toInt, which leaves the key unlocked.
	 */
	public static boolean isLocked(String key) {		
		return (F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) > XpManager.getCurrentLevel());
	}
	
	public static int getUnlockLevel(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
	}
	
	/**
	 * Base diamond price by definition type, then a 25% surcharge per copy beyond maxFacilities,
	 * then the costpercentage API factor (100 is the fallback given to F.toInt), then 25% off when
	 * on sale. Integer division truncates at each step. Example with setting 0: an accomodation
	 * with profitCash 1900 gets 1900/95+100 = 120. With 5 built and a max of 3, that is 2 beyond:
	 * 120+2*120/4 = 180. At 100% that stays 180, and on sale it becomes 135. With maxFacilities 0,
	 * every existing copy counts as beyond the maximum.
	 */
	public static int getDiamondsCostWhenMaximumReached(String key) {
		
		int ret;		
		long constructionCash = F.toLong(ObjectDefinition.getPropertySafe(key, "constructionCash"), 0);
		int existingFacilities = GameState.countFacilities(key);
		int maximumAllowed = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
		int facilitiesBeyondMaximum = existingFacilities - maximumAllowed;
		String type = ObjectDefinition.getProperty(key, "type");
		
		// Setting 1 lowers the accomodation base from +100 to +50 and divides house people by 2
		// instead of 3; the other branches match in both settings.
		if (((DataManager)Game.dcm).getSettingDiamondCostOnMaxBuild() == 1) {
			if (type != null && type.equals("accomodations")) {
				ret = (F.toInt(ObjectDefinition.getPropertySafe(key, "profitCash"), 0) / 95) + 50;
			} else if (type != null && type.equals("attractions")) {
				ret = (F.toInt(ObjectDefinition.getPropertySafe(key, "happiness"), 0) / 2) + 50;
			} else if (type != null && type.equals("houses")) {
				ret = (F.toInt(ObjectDefinition.getPropertySafe(key, "people"), 0) / 2) + 30;
			} else {
				// Other types cost four times the construction cash, converted at the
				// diamondsToCash rate. The product is computed in long before the cast.
				ret = (int)((constructionCash * 4) / Variables.getDiamondsToCash()) + 50;
			}
		} else {
			if (type != null && type.equals("accomodations")) {
				ret = (F.toInt(ObjectDefinition.getPropertySafe(key, "profitCash"), 0) / 95) + 100;
			} else if (type != null && type.equals("attractions")) {
				ret = (F.toInt(ObjectDefinition.getPropertySafe(key, "happiness"), 0) / 2) + 50;
			} else if (type != null && type.equals("houses")) {
				ret = (F.toInt(ObjectDefinition.getPropertySafe(key, "people"), 0) / 3) + 30;
			} else {
				ret = (int)((constructionCash * 4) / Variables.getDiamondsToCash()) + 50;
			}
		}
		
		if (facilitiesBeyondMaximum > 0) {
			ret += (((facilitiesBeyondMaximum * ret) / 4));
		}
		
		ret = (ret * F.toInt(Game.dcm.getApiProperty("costpercentage"), 100)) / 100;
		
		if (ApiManager.isItemOnSale(key)) {
			ret = (ret * 75) / 100;
		}
		
		return ret;
	}	
	
	/**
	 * Same "0 means no limit" rule as isAvailableForSale, but strictMax is ignored here.
	 */
	public static boolean maximumFacilitiesReached(String key) {
		int limit = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);		
		return (limit != 0 && GameState.countFacilities(key) >= limit);
	}	
	
	/**
	 * The unit is only accepted when its origin tile exists and isValidLocation passes. It then
	 * fills gridX..gridX+blocksX-1 by gridY..gridY+blocksY-1, skipping tiles that are off the
	 * grid. On failure it is cleared, removed from the database and from GameState, and logged.
	 */
	public static void addToGame(StaticUnit building) {
		if (Game.grid.getTile(building.getGridX(), building.getGridY()) != null && building.isValidLocation()) {
			GameState.addUnit(building);		
			for (int i = building.getGridX(); i < building.getGridX() + building.getBlocksSizeX(); i++) {
				for (int j = building.getGridY(); j < building.getGridY() + building.getBlocksSizeY(); j++) {
					if (Game.grid.getTile(i, j) != null) {
						Game.grid.getTile(i, j).placeObject(building);
					}
				}
			}
		} else {
			building.clear();
			building.removeFromDb();
			GameState.removeUnit(building);			
			F.debug("REMOVE: " + building.getKey());
		}
	}
	
	/**
	 * Missing or unparseable id and coordinates become 0; no state or timers are restored for
	 * roads.
	 */
	public static Road getRoad(DataCollection.Record record) {		
		Road ret = new Road(F.toInt(record.getValue("id"), 0));
		ret.setCoordinates(F.toInt(record.getValue("gridX"), 0), F.toInt(record.getValue("gridY"), 0));
		return ret;
	}
	
	/**
	 * Keys starting with "road" become plain Roads and skip state, timers and the reward check.
	 * The class for other keys is chosen by the first matching test, so fuelpump and fuelsilo are
	 * caught before the boost-building check. The state is passed to each constructor and set
	 * again below.
	 */
	public static StaticUnit getObject(int state, DataCollection.Record record) {
		
		Integer id = F.toInt(record.getId(), 0);
		GridObject obj = null;
		StaticUnit ret = null;
		String key = record.getValue("key");		
		
		if (key.startsWith("road")) {
			Road road = getRoad(record);			
			ret = road;
		} else {
			if (key.equalsIgnoreCase("treasure_chest")) {
				obj = new TreasureChest(id, state);
			} else if (key.equalsIgnoreCase("fuelpump")) {
				obj = new FuelPump(id, key, state);
			} else if (key.equalsIgnoreCase("fuelsilo")) {
				obj = new FuelSilo(id, key, state);
			} else if (key.startsWith("hangar")) {
				obj = new Hangar(id, key, state);
			} else if (key.startsWith("runway")) {
				obj = new Runway(id, key, state);
			} else if (key.equalsIgnoreCase("terminal")) {
				obj = new Terminal(id, key, state);
			} else if (key.equalsIgnoreCase("traffictower")) {
				obj = new TrafficTower(id, key, state);
			} else if (isAccomodation(key)) {
				obj = new Accomodation(id, key, state);
			} else if (isAttraction(key)) {
				obj = new Attraction(id, key, state);
			} else if (isLandmark(key)) {
				obj = new Landmark(id, key, state);
			} else if (isDecoration(key)) {
				obj = new Decoration(id, key, state);
			} else if (isHouse(key)) {
				obj = new House(id, key, state);
			} else if (isBoostBuilding(key)) {
				obj = new BoostBuilding(id, key, state);
			}
			
			// Coordinates are only applied when both values are stored; otherwise the object keeps
			// whatever its constructor gave it.
			if (record.getValue("gridX") != null && record.getValue("gridY") != null) {
				obj.setCoordinates(F.toInt(record.getValue("gridX"), 0), F.toInt(record.getValue("gridY"), 0));
			}
			
			if (record.getValue("currentLevel") != null) {
				obj.setCurrentUpgradeLevel(F.toInt(record.getValue("currentLevel"), 0));
			}
			
			ret = obj;
			if (ret != null) {
				
				obj.setState(state);
				
				if (F.toInt(record.getValue("mirrored"), 0) == 1) {
					obj.mirror();
				}
				
				// States: 2 = construction, 4 = upgrade, 5 = demolish, 3 = standby
				if (obj.getState() == 2) {
					// A positive stored timestamp restores the original absolute expiry. Without
					// one, a fresh timer starts now for the full duration.
					if (F.toLong(record.getValue("constructionTimeStamp"), 0) > 0) {
						obj.setConstructionTimer(new Alert(F.toLong(record.getValue("constructionTimeStamp"), 0)));
					} else {
						obj.setConstructionTimer(Alert.setRelativeExpirationSeconds(obj.getConstructionTime()));
					}
				} else if (obj.getState() == 4) {
					if (F.toLong(record.getValue("upgradeTimeStamp"), 0) > 0) {
						obj.setUpgradeTimer(new Alert(F.toLong(record.getValue("upgradeTimeStamp"), 0)));
					} else {
						obj.setUpgradeTimer(Alert.setRelativeExpirationSeconds(obj.getUpgradeTime()));
					}
				} else if (obj.getState() == 5) {
					if (F.toLong(record.getValue("demolishTimeStamp"), 0) > 0) {
						obj.setDemolishTimer(new Alert(F.toLong(record.getValue("demolishTimeStamp"), 0)));
					} else {
						obj.setDemolishTimer(Alert.setRelativeExpirationSeconds(obj.getDemolishTime()));
					}
				}
				
				// If construction or upgrade already expired while the game was closed, the object
				// moves to standby (3). secondsReduction takes the F.getSecondsDiff result between
				// the stored expiry and the current timestamp, so the profit countdown below can
				// credit that time.
				long secondsReduction = 0;
				
				if (obj.getState() == 2 && obj.checkConstruction()) {
					long expirationTimestamp = F.toLong(record.getValue("constructionTimeStamp"), 0);
					secondsReduction = F.getSecondsDiff(expirationTimestamp, F.getYYYYMMDDHHSS());					
					obj.setState(3);
				}
				
				if (obj.getState() == 4 && obj.checkUpgrade()) {
					long expirationTimestamp = F.toLong(record.getValue("upgradeTimeStamp"), 0);
					secondsReduction = F.getSecondsDiff(expirationTimestamp, F.getYYYYMMDDHHSS());
					obj.setState(3);
				}
				
				// Only producing objects in standby get a profit timer: positive profitPoints or
				// profitCash, or the fuel pump. Example: a stored profit timer with 600 s left and
				// a reduction of 200 s restarts at 400 s. The result is clamped to at least 1 s.
				// Without a stored profit timestamp, the full profit time minus the reduction is
				// used, with no clamp.
				if ((F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0) > 0 || F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0) > 0 || key.equalsIgnoreCase("fuelpump")) && obj.getState() == 3) {
					long expirationTimestamp = F.toLong(record.getValue("profitTimeStamp"), 0);
					if (expirationTimestamp > 0) {
						if (secondsReduction == 0) {
							obj.setProfitTimer(new Alert(expirationTimestamp));
						} else {
							
							Alert temp = new Alert(F.toLong(record.getValue("profitTimeStamp"), 0));
							long newTimeLeft = temp.getTimeLeftSeconds() - secondsReduction;
							newTimeLeft = Math.max(1, newTimeLeft);
							obj.setProfitTimer(Alert.setRelativeExpirationSeconds(newTimeLeft));
						}
					} else {
						obj.setProfitTimer(Alert.setRelativeExpirationSeconds(obj.getProfitTime() - secondsReduction));
					}							
				}
			}
			
			// Reached for every non-road key, even when no class matched.
			RewardManager.checkUnit(ret);
		}
		
		return ret;
	}
	
	/**
	 * Records with unknown keys, or whose origin tile is missing or already occupied, are skipped,
	 * so overlapping saves do not stack objects. A missing state defaults to 3, and state 1 is
	 * also loaded as 3.
	 */
	public static void loadFromDb(DataCollection.Record record) {		
		
		if (record.getValue("key") != null && ObjectManager.exists(record.getValue("key"))) {
			Tile tile = Game.grid.getTile(F.toInt(record.getValue("gridX"), 0), F.toInt(record.getValue("gridY"), 0));
			if (tile != null && tile.getObject() == null) {
				int workingState = F.toInt(record.getValue("state"), 3);
				if (workingState == 1) {
					workingState = 3;
				}
				StaticUnit object = getObject(workingState, record);
				ObjectManager.addToGame(object);
			}
		}
	}
	
	/**
	 * Field names match what getObject and getRoad read back. The id is omitted when null or 0,
	 * and the three timer timestamps are omitted when null. profitTimeStamp is written only for
	 * Accomodation and FuelPump, so other producing types restart their profit timer at full
	 * length on load.
	 */
	public static HashMap<String, String> getObjectProperties(StaticUnit object) {
		
		HashMap<String, String> props = new HashMap<String, String>();
		
		props.put("state", "" + object.getState());
		props.put("currentLevel", "" + object.getCurrentUpgradeLevel());
		props.put("blocksX", "" + object.getBlocksSizeX());
		props.put("blocksY", "" + object.getBlocksSizeY());
		props.put("mirrored", (object.isMirrored() ? "1" : "0"));
		
		if (object.getId() != null && object.getId() != 0) {
			props.put("id", "" + object.getId());
		}
		
		if (object.getKey() != null) {
			props.put("key", object.getKey());
		}
		
		if (object.getConstructionExpirationTimeStamp() != null) {
			props.put("constructionTimeStamp", "" + object.getConstructionExpirationTimeStamp());
		}
		
		if (object.getUpgradeExpirationTimeStamp() != null) {
			props.put("upgradeTimeStamp", "" + object.getUpgradeExpirationTimeStamp());
		}
		
		if (object.getDemolishExpirationTimeStamp() != null) {
			props.put("demolishTimeStamp", "" + object.getDemolishExpirationTimeStamp());
		}
		
		props.put("gridX", "" + object.getGridX());
		props.put("gridY", "" + object.getGridY());
		
		if (object instanceof Accomodation && ((Accomodation)object).getProfitExpirationTimeStamp() != null) {
			props.put("profitTimeStamp", "" + ((Accomodation)object).getProfitExpirationTimeStamp());
		}
		
		if (object instanceof FuelPump && ((FuelPump)object).getProfitExpirationTimeStamp() != null) {
			props.put("profitTimeStamp", "" + ((FuelPump)object).getProfitExpirationTimeStamp());
		}		
		
		return props;
	}
}

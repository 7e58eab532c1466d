/*
 * Static lookups of object definition properties from the game data store. The public getters each
 * pick a `safe` flag and an `includeMultiplier` flag and pass them to one private resolver. In
 * safe mode the resolver returns the stored value unchanged. Otherwise it overrides the name,
 * maximum facilities and gold cost, and cuts cash and diamond costs by a quarter for items on sale
 * when the multiplier is included.
 */
package definitions;

import common.F;

import game.Game;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;

/*
 * Used to query the object definitions
 */
public class ObjectDefinition {

	public static ArrayList<String> getKeysWithPropertyName(String propertyName) {
		return Game.dcm.getKeysWithProperty(propertyName);
	}

	public static ArrayList<String> getKeysWithPropertyAndValue(String propertyName, String value) {
		return Game.dcm.getKeysWithPropertyAndValue(propertyName, value);
	}

	public static String getProperty(String key, String propertyName) {
		return getProperty(key, propertyName, false);
	}

	public static String getPropertySafe(String key, String propertyName) {
		return getProperty(key, propertyName, true);
	}

	public static String getPropertySafeWithoutMultiplier(String key, String propertyName) {
		return getProperty(key, propertyName, true, false);
	}

	public static String getPropertyWithoutMultiplier(String key, String propertyName) {
		return getProperty(key, propertyName, false, false);
	}

	/*
	 * Returns the value of a property of an object definition
	 */
	private static String getProperty(String key, String propertyName, boolean safe) {
		return getProperty(key, propertyName, safe, true);
	}

	/*
	 * Returns the value of a property of an object definition. Unless in safe mode, some properties are
	 * overridden and construction costs get the sale discount when includeMultiplier is set
	 */
	private static String getProperty(String key, String propertyName, boolean safe, boolean includeMultiplier) {
		String ret = "";
		// A null key yields an empty string rather than a lookup.
		if (key == null) {
			return ret;
		}
		if (safe) {
			ret = Game.dcm.getObjectProperty(key, propertyName);
		}else if (propertyName.equals("name")) {
			// Airplanes get an empty name; other keys may be redirected through their
			// stringReference before the name is looked up.
			if (ObjectManager.isAirplane(key)) {
				ret = "";
			}else {
				String ref_key = Game.dcm.getObjectProperty(key, "stringReference");
				if (ref_key != null && !ref_key.equals("")) {
					key = ref_key;
				}
				// With a running game instance the name comes from the localized string table,
				// otherwise from the raw property of the possibly redirected key.
				ret = Game.instance != null ? Game.string(key) : Game.dcm.getObjectProperty(key, propertyName);
			}
		}else if ( propertyName.equals("maxFacilities") && ObjectManager.isDecoration(key)) {
			// Decorations report zero facilities regardless of stored data.
			ret = "0";
		}else if ( propertyName.equals("constructionGold")) {
			// Gold cost always reads as zero outside safe mode.
			ret = "0";
		}else if ( propertyName.equals("constructionCash")) {
			// An unparseable cost reads as 0.
			long value = F.toLong(Game.dcm.getObjectProperty(key, propertyName), 0);
			if (includeMultiplier && ApiManager.isItemOnSale(key)) {
				// Integer arithmetic truncates: 999 becomes 74925 / 100 = 749.
				value = (value * 75) / 100;
			}
			ret = String.valueOf(value);
		}else if ( propertyName.equals("constructionDiamonds")) {
			long value = F.toLong(Game.dcm.getObjectProperty(key, propertyName), 0);
			if (includeMultiplier && ApiManager.isItemOnSale(key)) {
				value = (value * 75) / 100;
			}
			ret = String.valueOf(value);
		}else {
			ret = Game.dcm.getObjectProperty(key, propertyName);
		}
		return ret;
	}
	
}

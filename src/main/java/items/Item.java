/*
 * Base for items holding an id, a key naming the kind and parameters parsed from name=value pairs
 * joined by &. The static get factory maps a key to a subclass. equals compares items by key and
 * by sorted parameter string, while save and delete pass the item to SSActivity.dcm.
 */
package items;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public abstract class Item {
	private Integer id;
	private String key;
	private HashMap<String, String> parameters;
	
	protected Item(Integer id, String key, String parameterString) {
		this.id = id;
		this.key = key;
		parameters = new HashMap<String, String>();

		if (parameterString != null) {
			String[] tmp = parameterString.split("&");	
			for (String i : tmp) {
				// Pairs without a value are skipped, a later duplicate name replaces an earlier
				// one, and text after a second '=' is dropped, so a=b=c stores b under a.
				String[] tmp2 = i.split("=");
				if (tmp2.length > 1) {
					parameters.put(tmp2[0], tmp2[1]);
				}
			}
		}
	}

	public Integer getId() {
		return id;
	}

	public String getKey() {
		return key;
	}
	
	public HashMap<String, String> getParameters() {
		return parameters;
	}
	
	public String getParametersAsString() {
		if (parameters == null || parameters.isEmpty()) return "";
		
		ArrayList<String> tmp = new ArrayList<String>();
		Set<String> keys = parameters.keySet();
		for (String key : keys) {
			tmp.add(key + "=" + getParameter(key));
		}
		
		// Sort for easier comparing.
		Collections.sort(tmp);
		return F.toString(tmp, "&");
	}
	
	protected String getParameter(String name) {
		return (parameters != null && parameters.get(name) != null) ? parameters.get(name) : "";
	}
	
	public static Item get(Integer id, String key, String parameterString) {
		Item item = null;
		
		// Keys match subclass simple names regardless of case; any other key is logged and yields
		// null.
		if (key.equalsIgnoreCase(Blueprint.class.getSimpleName())) {
			item = new Blueprint(id, parameterString);
		} else if (key.equalsIgnoreCase(Currency.class.getSimpleName())) {
			item = new Currency(id, parameterString);
		} else if (key.equalsIgnoreCase(Airplane.class.getSimpleName())) {
			item = new Airplane(id, parameterString);
		} else {
			F.debug("UNKNOWN ITEM: " + key);
		}
		
		return item;
	}
	
	public boolean equals(Item item) {
		if (!getParametersAsString().equalsIgnoreCase(item.getParametersAsString())) return false;
		// Fails when exactly one of the two keys is null.
		if ((key != null || item.key != null) && (key == null || item.key == null)) return false;
		if (key != null && item.key != null && !key.equalsIgnoreCase(item.key)) return false;
		
		return true;
	}
	
	public static boolean equals(Item A, Item B) {
		return A.equals(B);
	}
	
	public void storeInInventory() {
		save();
	}
	
	protected void save() {
		// The id returned by saveItem replaces the current one.
		id = SSActivity.dcm.saveItem(this);
	}
	
	protected void delete() {
		SSActivity.dcm.removeItem(this);
	}
}

// Stand-in for Google Analytics' enhanced-ecommerce product action.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
	public static final String ACTION_PURCHASE = "purchase";

	private final Map<String, String> fields = new HashMap<String, String>();

	public ProductAction(String action) {
		fields.put("&pa", action);
	}

	public ProductAction setTransactionId(String id) {
		fields.put("&ti", id);
		return this;
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		fields.put("&ta", affiliation);
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		fields.put("&tr", Double.toString(revenue));
		return this;
	}

	/** The fields as hit parameters. */
	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}

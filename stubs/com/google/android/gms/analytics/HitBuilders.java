// Stand-in for Google Analytics' hit builders.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();
		private final List<Product> products = new ArrayList<Product>();
		private ProductAction productAction;

		public ScreenViewBuilder() {
			hit.put("&t", "screenview");
		}

		public ScreenViewBuilder addProduct(Product product) {
			products.add(product);
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			productAction = action;
			return this;
		}

		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			hit.put("&cp", url);
			return this;
		}

		public Map<String, String> build() {
			Map<String, String> result = new HashMap<String, String>(hit);
			if (productAction != null)
				result.putAll(productAction.build());
			for (int i = 0; i < products.size(); i++)
				result.putAll(products.get(i).build("&pr" + (i + 1)));
			return result;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}

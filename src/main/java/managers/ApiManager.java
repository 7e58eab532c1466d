package managers;

import android.content.Context;

import common.F;

import data.DataCollection.Record;

import engine.PricePoint;
import engine.SSActivity;

import game.GameState;

import gui.FriendReward;
import gui.ItemSaleNotification;

import items.Currency;
import items.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the game server at the string resource API_URL. Every call is a form POST to
 * API_URL+action and answers a JSON object; {"result":"ok"} marks success. The server's api
 * properties land in the apidata table (sales, costpercentage, ad caps, property.<key>.<prop>),
 * its price points in the pricepoints table.
 */
public class ApiManager
{
	// check() asks the server at most once per this many seconds, unless forced
	private static final long CHECK_INTERVAL_SECONDS = 300;
	private static long lastCheck = 0;
	private static boolean forceNextCall = false;

	public static void forceNextApiCallToServer()
	{
		forceNextCall = true;
	}

	public static void check(Context c)
	{
		if (SSActivity.dcm == null)
			return;

		long now = F.getYYYYMMDDHHSS();
		if (!forceNextCall && lastCheck > 0 && F.getSecondsDiff(lastCheck, now) < CHECK_INTERVAL_SECONDS)
			return;
		forceNextCall = false;
		lastCheck = now;

		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("platform", String.valueOf(SSActivity.getPlatform()));
		JSONObject data = post(c, "check", fields);
		if (!isOk(data))
			return;

		// The server hands out the user's id and key on the first call
		String userId = data.optString("userId", "");
		String userKey = data.optString("userKey", "");
		if (!userId.equals(""))
			SSActivity.dcm.setGameStateProperty("userId", userId);
		if (!userKey.equals(""))
			SSActivity.dcm.setGameStateProperty("userKey", userKey);

		JSONObject api = data.optJSONObject("api");
		if (api != null)
			SSActivity.dcm.saveApiProperties(toProperties(api));
		ItemSaleNotification.recheck();

		JSONObject pricepoints = data.optJSONObject("pricepoints");
		if (pricepoints != null)
			SSActivity.dcm.savePricePoints(toProperties(pricepoints));

		// Rewards earned by friends who redeemed this user's friend code
		JSONObject friendReward = data.optJSONObject("friendReward");
		if (friendReward != null)
		{
			int cash = friendReward.optInt("cash", 0);
			int gold = friendReward.optInt("gold", 0);
			if (cash > 0 || gold > 0)
				FriendReward.addFriendReward(cash, gold);
		}
	}

	public static void saveGameToServer(Context c)
	{
		if (SSActivity.dcm == null || !GameState.islandChangedSinceLastSave())
			return;

		if (isOk(post(c, "save", GameState.toHashMap())))
			GameState.islandSaved();
	}

	public static void purchaseIntent(Context c, String sku)
	{
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("sku", sku);
		post(c, "purchase_intent", fields);
	}

	public static void purchaseSuccess(Context c, String sku, String orderId, String purchaseData, String signature)
	{
		if (SSActivity.dcm != null)
			SSActivity.dcm.setGameStateProperty("payingUser", "1");

		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("sku", sku);
		fields.put("orderId", orderId);
		fields.put("purchaseData", purchaseData);
		fields.put("signature", signature);
		post(c, "purchase", fields);
	}

	/**
	 * Sends the stored purchases with the player's balances at the time of purchase; each one the
	 * server accepted is removed from the table.
	 */
	public static void sendPurchaseSuccessToServer(Context c)
	{
		if (SSActivity.dcm == null)
			return;

		ArrayList<Record> purchases = SSActivity.dcm.getPurchases();
		if (purchases == null)
			return;

		String[] columns = { "sku", "orderId", "purchaseData", "signature", "unixTimestamp", "cash", "gold", "diamonds", "cashSpent", "goldSpent", "diamondsSpent", "sessions" };
		for (Record r : purchases)
		{
			HashMap<String, String> fields = new HashMap<String, String>();
			for (String column : columns)
				fields.put(column, r.getValue(column));

			if (isOk(post(c, "purchase", fields)))
				SSActivity.dcm.removePurchase(r.getId());
		}
	}

	public static boolean getRedeemCodeReward(Context c, String code)
	{
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("code", code);
		JSONObject data = post(c, "redeem", fields);
		if (!isOk(data))
			return false;

		// Each reward is an item: currency is paid out at once, anything else goes to the inventory
		JSONArray items = data.optJSONArray("items");
		if (items != null)
		{
			for (int i = 0; i < items.length(); i++)
			{
				JSONObject rec = items.optJSONObject(i);
				if (rec == null)
					continue;

				Item item = Item.get(null, rec.optString("key", ""), rec.optString("parameters", ""));
				if (item instanceof Currency)
					((Currency) item).use();
				else if (item != null)
					item.storeInInventory();
			}
		}
		return true;
	}

	public static boolean registerAweber(String email)
	{
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("email", email);
		return isOk(post(null, "newsletter", fields));
	}

	/**
	 * True when the server's latest_version is higher than this version, compared number by
	 * number: "1.7.10" is higher than "1.7.2".
	 */
	public static boolean updateAvailable()
	{
		String latest = apiProperty("latest_version");
		String current = SSActivity.getVersion();
		if (latest == null || current == null)
			return false;

		String[] a = latest.trim().split("\\.");
		String[] b = current.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int x = i < a.length ? F.toInt(a[i], 0) : 0;
			int y = i < b.length ? F.toInt(b[i], 0) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	public static boolean isBeta()
	{
		return SSActivity.isBeta();
	}

	public static boolean isCheater()
	{
		return apiFlag("cheater");
	}

	public static boolean isPayingUser()
	{
		return (SSActivity.dcm != null && "1".equals(SSActivity.dcm.getGameStateProperty("payingUser", "0"))) || apiFlag("paying_user");
	}

	public static boolean disableAds()
	{
		return apiFlag("disable_ads") || isPayingUser();
	}

	/*
	 * Server sales: api property sale_<type> set to 1 turns the sale on until sale_end
	 * (yyyyMMddHHmmss), or for as long as the server keeps it when sale_end is not set. Cash and
	 * gold also count the local personal sale of SaleManager.
	 */

	public static boolean isPrivateSale()
	{
		return isServerSale("private");
	}

	public static boolean isPrivateOfferwallSale()
	{
		return isServerSale("private_offerwall");
	}

	public static boolean isOfferwallSale()
	{
		return isServerSale("offerwall");
	}

	public static boolean isDiamondsSale()
	{
		return isServerSale("diamonds");
	}

	public static boolean isCashSale()
	{
		return isServerSale("cash") || SaleManager.isCashSale();
	}

	public static boolean isGoldSale()
	{
		return isServerSale("gold") || SaleManager.isGoldSale();
	}

	public static boolean isExpansionSale()
	{
		return isServerSale("expansion");
	}

	public static boolean isItemSale()
	{
		return isServerSale("items");
	}

	/**
	 * Object keys listed in the api property items_on_sale, separated by commas.
	 */
	public static ArrayList<String> getItemsOnSale()
	{
		ArrayList<String> result = new ArrayList<String>();
		String list = apiProperty("items_on_sale");
		if (list != null)
			for (String key : list.split(","))
				if (!key.trim().equals(""))
					result.add(key.trim());
		return result;
	}

	public static boolean isItemOnSale(String key)
	{
		return key != null && isItemSale() && getItemsOnSale().contains(key);
	}

	public static long saleSecondsLeft()
	{
		long end = F.toLong(apiProperty("sale_end"), 0);
		if (end > 0)
		{
			long seconds = F.getSecondsDiff(F.getYYYYMMDDHHSS(), end);
			if (seconds > 0)
				return seconds;
		}
		return SaleManager.getSaleSecondsLeft();
	}

	/*
	 * Price points: the server's, else the defaults of assets/files/default_pricepoints.txt. A
	 * price point named <name>.sale replaces <name> while its currency is on sale.
	 */

	public static ArrayList<PricePoint> getPricePoints(Context c)
	{
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : allPricePoints())
			if (pp.goldAmount <= 0)
				result.add(pp);
		return result;
	}

	public static ArrayList<PricePoint> getPricePointsDiamonds(Context c)
	{
		return ofCurrency(allPricePoints(), "diamonds", isDiamondsSale() || isPrivateSale());
	}

	public static ArrayList<PricePoint> getPricePointsCash(Context c)
	{
		return ofCurrency(allPricePoints(), "cash", isCashSale() || isPrivateSale());
	}

	public static ArrayList<PricePoint> getGoldRewardPricePoints(Context c)
	{
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : allPricePoints())
			if (pp.goldAmount > 0)
				result.add(pp);
		return result;
	}

	public static boolean isStartersPack(PricePoint pp)
	{
		return pp != null && pp.name != null && pp.name.toLowerCase().contains("starter");
	}

	private static ArrayList<PricePoint> allPricePoints()
	{
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		if (SSActivity.dcm == null)
			return result;

		result = SSActivity.dcm.getPricePoints();
		if (result.size() == 0)
			result = SSActivity.dcm.getDefaultPricePoints();

		for (PricePoint pp : result)
			pp.isSale = pp.name != null && pp.name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX);

		// Smallest pack first
		Collections.sort(result, new Comparator<PricePoint>()
		{
			@Override
			public int compare(PricePoint p1, PricePoint p2)
			{
				return p1.getAmount() < p2.getAmount() ? -1 : p1.getAmount() > p2.getAmount() ? 1 : 0;
			}
		});
		return result;
	}

	private static ArrayList<PricePoint> ofCurrency(ArrayList<PricePoint> list, String currency, boolean sale)
	{
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : list)
		{
			if (pp.isSale || !pp.currencyName().equals(currency))
				continue;

			PricePoint chosen = pp;
			if (sale)
				for (PricePoint other : list)
					if (other.isSale && other.name.equalsIgnoreCase(pp.name + PricePoint.PRICEPOINT_SALE_SUFFIX))
						chosen = other;
			result.add(chosen);
		}
		return result;
	}

	private static String apiProperty(String property)
	{
		return SSActivity.dcm == null ? null : SSActivity.dcm.getApiProperty(property, null);
	}

	private static boolean apiFlag(String property)
	{
		String value = apiProperty(property);
		return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
	}

	private static boolean isServerSale(String type)
	{
		long end = F.toLong(apiProperty("sale_end"), 0);
		return apiFlag("sale_" + type) && (end == 0 || end > F.getYYYYMMDDHHSS());
	}

	private static Properties toProperties(JSONObject object)
	{
		Properties properties = new Properties();
		Iterator<String> keys = object.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			properties.setProperty(key, object.optString(key, ""));
		}
		return properties;
	}

	private static boolean isOk(JSONObject data)
	{
		return data != null && data.optString("result", "").equalsIgnoreCase("ok");
	}

	/**
	 * Posts the fields (plus app, version and the user's id and key) to API_URL+action and returns
	 * the answer, or null when the server cannot be reached or answers no JSON object. A null
	 * context falls back to the one the data manager was opened with (alarm path).
	 */
	private static JSONObject post(Context c, String action, Map<String, String> fields)
	{
		if (c == null)
			c = DataCollectionManager.getContext();
		String url = SSActivity.string(c, "API_URL");
		if (url == null || url.equals(""))
			return null;

		HashMap<String, String> all = new HashMap<String, String>(fields);
		all.put("app", SSActivity.getAppId());
		all.put("v", SSActivity.getVersion());
		if (SSActivity.dcm != null)
		{
			if (!all.containsKey("userId"))
				all.put("userId", SSActivity.dcm.getGameStateProperty("userId", ""));
			if (!all.containsKey("userKey"))
				all.put("userKey", SSActivity.dcm.getGameStateProperty("userKey", ""));
		}

		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : all.entrySet())
			if (entry.getValue() != null)
				nvp.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

		DefaultHttpClient httpClient = null;
		try
		{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url + action);
			httpPost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			String text = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(text.trim());
		}
		catch (Exception e)
		{
			F.debug(e);
		}
		finally
		{
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}

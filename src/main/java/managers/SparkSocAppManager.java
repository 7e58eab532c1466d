/*
 * Loads three lists of cross-promoted apps (more games, loading screen, promo) from a JSON array,
 * fetched from a server or read from a per-list cache file under the app's data directory, and
 * picks apps from them to show. initAll clears the lists and loads them one after another, setting
 * the volatile initComplete flag only after all three are loaded. The list getters spin until that
 * flag is true, so a getter called before initAll finishes waits for it. Weighted picks are passed
 * to AdManager.getSequenceWinner using each app's factor. Each app's installed state is read from
 * PackageManager when the app is created and refreshed by recheckInstalledApps, and promo
 * frequency is limited by a per-package timestamp property.
 */
package managers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SparkSocAppManager {

	/**
	 * Where a store link was opened from; init loads only MOREGAMES, LOADINGSCREEN and PROMO, and
	 * openInAppStore maps every value to a campaign tag.
	 */
	public static enum ReferrerSource {
		MOREGAMES, PROMO, LOADINGSCREEN, LOADINGSCREEN_LIST, UNLOCK_CONTENT
	}

	/**
	 * Each list is filled by init for its source and cleared by initAll before refilling.
	 */
	private static ArrayList<SparkSocApp> moreGamesApps = new ArrayList<SparkSocApp>();
	private static ArrayList<SparkSocApp> promoApps = new ArrayList<SparkSocApp>();
	private static ArrayList<SparkSocApp> loadingscreenApps = new ArrayList<SparkSocApp>();
	/**
	 * Volatile so that getters spinning on other threads see the write made at the end of initAll.
	 */
	private static volatile boolean initComplete = false;

	/**
	 * Looks only at the more-games list; an empty list gives true.
	 */
	public static boolean areAllAppsInstalled(){
		while (!SparkSocAppManager.initComplete) {}
		if (SparkSocAppManager.moreGamesApps != null) {
			for (SparkSocApp app : SparkSocAppManager.moreGamesApps) {
				if (!app.isInstalled()) return false;
			}
		}
		return true;
	}

	/**
	 * Leaves out the running app, comparing package names with SSActivity.getAppId while ignoring
	 * case.
	 */
	public static ArrayList<SparkSocApp> getOtherApps(){
		while (!SparkSocAppManager.initComplete) {}
		ArrayList<SparkSocApp> result = new ArrayList<SparkSocApp>();
		if (SparkSocAppManager.moreGamesApps != null) {
			for (SparkSocApp app : SparkSocAppManager.moreGamesApps) {
				if (!app.getPackageName().equalsIgnoreCase(SSActivity.getAppId())) 
					result.add(app);
			}
		}
		return result;
	}

	/**
	 * True when at least one loading-screen app is not installed.
	 */
	public static boolean isLoadingScreenPromoAvailable(){
		while (!SparkSocAppManager.initComplete) {}
		ArrayList<SparkSocApp> result = new ArrayList<SparkSocApp>();
		if (SparkSocAppManager.loadingscreenApps != null) {
			for (SparkSocApp app : SparkSocAppManager.loadingscreenApps) {
				if (!app.isInstalled()) {
					result.add(app);
				}
			}
		}
		return result.size() > 0;
	}

	/**
	 * Candidates are the uninstalled loading-screen apps, each weighted by its factor; the winning
	 * package name is matched back to its app ignoring case, and null is returned when there are
	 * no candidates.
	 */
	public static SparkSocApp getLoadingScreenApp(){
		while (!SparkSocAppManager.initComplete) {}
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> weightFactors = new ArrayList<Integer>();
		if (SparkSocAppManager.loadingscreenApps != null) {
			for (SparkSocApp app : SparkSocAppManager.loadingscreenApps) {
				if (!app.isInstalled()) {
					items.add(app.getPackageName());
					weightFactors.add(app.getFactor());
				}
			}
		}
		if (items.size() > 0) {
			// items and weightFactors are aligned by index, and the pick goes under its own key,
			// separate from the promo one.
			String winner = AdManager.getSequenceWinner("SparkSocLoadingScreen",
					items, weightFactors);
			// Find the app
			for (SparkSocApp app : SparkSocAppManager.loadingscreenApps) {
				if (app.getPackageName().equalsIgnoreCase(winner))
					return app;
			}
		}
		return null;
	}

	/**
	 * An app is a promo candidate when it is not installed and has never been shown, or was last
	 * shown more than the configured number of hours ago.
	 */
	public static SparkSocApp getPromoApp(){

		while (!SparkSocAppManager.initComplete) {}

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> weightFactors = new ArrayList<Integer>();
		long timeNow = F.getYYYYMMDDHHSS();
		String intervalStr = SSActivity.dcm.getApiProperty("sparksocpromo_interval_hours");
		// 8 is the fallback passed along with the API property "sparksocpromo_interval_hours".
		int hoursInterval = F.toInt(intervalStr, 8);

		if (SparkSocAppManager.promoApps != null) {
			for (SparkSocApp app : SparkSocAppManager.promoApps) {
				if (!app.isInstalled()) {
					long lastShown = F.toLong(SSActivity.dcm.getGameStateProperty(app.getPackageName() + 
							".promoTimestamp"),
							0);
					// Example: with an interval of 8 the cutoff is 28800 seconds, so an app shown
					// 9 hours ago qualifies and one shown 7 hours ago does not.
					if (lastShown == 0 || F.getSecondsDiff(lastShown, timeNow) > hoursInterval * 3600) {
						items.add(app.getPackageName());
						weightFactors.add(app.getFactor());
					}
				}
			}
		}

		if (items.size() > 0) {
			String winner = items.get(0);
			// With a single candidate the weighted pick is skipped and that app wins directly.
			if (items.size() > 1) winner = AdManager.getSequenceWinner("SparkSocPromo",
					items, weightFactors);
			// Find the app
			for (SparkSocApp app : SparkSocAppManager.promoApps) {
				if (app.getPackageName().equalsIgnoreCase(winner))
					return app;
			}
		}
		return null;
	}

	/**
	 * Stores the current time under the app's ".promoTimestamp" key, which the interval check in
	 * getPromoApp reads; a null app is ignored.
	 */
	public static void promoAppInterstitialShown(SparkSocApp app){
		if (app != null) {
			long timeNow = F.getYYYYMMDDHHSS();
			SSActivity.dcm.setGameStateProperty(app.getPackageName() + 
					".promoTimestamp", 
					timeNow);
		}
	}

	public static boolean isDataLoaded() {
		return SparkSocAppManager.initComplete;
	}
	
	/**
	 * Synchronized so that two reloads cannot interleave their clears and adds; forceCache true
	 * means only cached files are read and the server is never called.
	 */
	public static synchronized void initAll(boolean forceCache){
		SparkSocAppManager.moreGamesApps.clear();
		SparkSocAppManager.loadingscreenApps.clear();
		SparkSocAppManager.promoApps.clear();
		SparkSocAppManager.initComplete = false;
		SparkSocAppManager.init(ReferrerSource.MOREGAMES, forceCache);
		SparkSocAppManager.init(ReferrerSource.LOADINGSCREEN, forceCache);
		SparkSocAppManager.init(ReferrerSource.PROMO, forceCache);
		SparkSocAppManager.initComplete = true;
	}

	/**
	 * Does not wait for initComplete; it refreshes each app's installed flag in place, so later
	 * picks skip apps installed since loading.
	 */
	public static void recheckInstalledApps() {
		// We might have installed some apps, so check 
		if (SparkSocAppManager.moreGamesApps != null) {
			for (SparkSocApp app : SparkSocAppManager.moreGamesApps) {
				app.checkIfInstalled();
			}
		}
		if (SparkSocAppManager.loadingscreenApps != null) {
			for (SparkSocApp app : SparkSocAppManager.loadingscreenApps) {
				app.checkIfInstalled();
			}
		}
		if (SparkSocAppManager.promoApps != null) {
			for (SparkSocApp app : SparkSocAppManager.promoApps) {
				app.checkIfInstalled();
			}
		}
	}

	/**
	 * Fills one list, or does nothing when there is no network or the platform is neither
	 * GOOGLE_PLAY nor AMAZON; on AMAZON all three sources share one URL and one cache file.
	 */
	private static void init(ReferrerSource source, boolean forceCache){

		if (MetaData.isNetworkAvailable()) {

			try {

				// Find out if we can call the server or get cached data
				String serverUrl = null;
				String cacheFile = null;
				if (SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY) {
					if (source == ReferrerSource.MOREGAMES) {
						serverUrl = "https://games.publisher.example/google_play_more_games.php?app=" + 
								SSActivity.getAppId();
						cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + 
								"/cache/SparkSocMoreGamesXml.json";
					}
					else if (source == ReferrerSource.LOADINGSCREEN) {
						serverUrl = "https://games.publisher.example/google_play_loadingscreen.php?app=" + 
								SSActivity.getAppId();
						cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + 
								"/cache/SparkSocLoadingscreenXml.json";
					}
					else if (source == ReferrerSource.PROMO) {
						serverUrl = "https://games.publisher.example/google_play_promo.php?app=" + 
								SSActivity.getAppId();
						cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + 
								"/cache/SparkSocPromoXml.json";
					}
				}
				else if (SSActivity.getPlatform() == SSActivity.Platform.AMAZON) {
					serverUrl = "https://games.publisher.example/amazon.php";
					cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + 
							"/cache/SparkSocGamesXml.json";
				}
				else {
					return;	// No apps for other stores
				}

				// Try the cache first
				String responseText = ResourceManager.getFileContents(cacheFile);

				// If we have no cached data or the cache information has expired, then try the server
				if (!forceCache) {
					// The stamp key is the cache path plus a suffix, so each cache file keeps its
					// own fetch time.
					String dpProperty = cacheFile + "_lastUpdateStamp";
					long now = F.getYYYYMMDDHHSS();
					long lastServerCall = F.toLong(SSActivity.dcm.getGameStateProperty(dpProperty), 0);
					long secondsSinceLastServerCall = F.getSecondsDiff(lastServerCall, now);
					// Fetches again when never fetched, when the cache is empty, or when it is
					// older than 6 hours; example: 7 hours gives 25200 seconds, which is over
					// 21600, so it fetches.
					if (lastServerCall == 0 || 
							secondsSinceLastServerCall > (6 * 3600) ||	// 6 hours
							responseText == null || 
							responseText.trim().equals("")) {
						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 3000;
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								timeoutConnection);
						// 3 s to connect and 1 s of socket read timeout keep a slow server from
						// holding up initAll for long.
						int timeoutSocket = 1000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
						HttpPost httpPost = new HttpPost(serverUrl);
						HttpResponse response;
						try {
						response = httpClient.execute(httpPost);
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						if (is != null) {
							InputStreamReader isr = new InputStreamReader(is);
							if (isr != null) {
								BufferedReader reader = new BufferedReader(isr);
								StringBuilder sb = new StringBuilder();
								String line = null;
								try {
									while ((line = reader.readLine()) != null) {
										sb.append(line);
									}
								} catch (Exception e) {
									F.debug(e);
								} finally {
									try { reader.close(); } catch (Exception e) { F.debug(e); }
								}
								responseText = sb.toString().trim();
							}
						}
						// The cache file and its stamp are updated only after execute succeeds; if
						// the content stream is null, the old cached text is written back with a
						// new stamp.
						ResourceManager.writeToFile(cacheFile, responseText);
						SSActivity.dcm.setGameStateProperty(dpProperty, now);
						} catch (Exception e) {
							F.debug(e);
						} finally {
							// Shutting down the connection manager frees the client's connections
							// whether the request worked or failed.
							httpClient.getConnectionManager().shutdown();
						}
					}
				}

				// Now we should have a JSON string representing the app list
				{
					// A trimmed empty string reaches the JSONArray constructor too, which throws
					// and is caught below.
					if (responseText != null) responseText = responseText.trim();
					if (responseText != null) {
						JSONArray data = new JSONArray(responseText);
						for (int i = 0; i < data.length(); i++) {
							JSONObject rec = data.getJSONObject(i);
							// Every string key must be present; a missing one throws, and the
							// outer catch keeps the records added before it; "factor" is read as a
							// string with 1 passed as the fallback.
							SparkSocApp app = new SparkSocApp(F.toInt(rec.getString("factor"), 1),
									rec.getString("packageName"), 
									rec.getString("displayName"), 
									rec.getString("downloadUrl"), 
									rec.getString("appIconUrl"),
									rec.getString("smallImageUrl"),
									rec.getString("largeImageUrl"));
							if (source == ReferrerSource.MOREGAMES) SparkSocAppManager.moreGamesApps.add(app);
							if (source == ReferrerSource.LOADINGSCREEN) SparkSocAppManager.loadingscreenApps.add(app);
							if (source == ReferrerSource.PROMO) SparkSocAppManager.promoApps.add(app);
							// Sort more games by uninstalled first
							Collections.sort(moreGamesApps, new Comparator<SparkSocApp>() {
								@Override
								public int compare(SparkSocApp a1, SparkSocApp a2) {            
									if (a1.isInstalled && !a2.isInstalled) return 1;
									else if (!a1.isInstalled && a2.isInstalled) return -1;
									return 0;
								}
							}); 
						}
					}
				}
			} catch (Exception e) {
				F.debug(e);
			}
		}
	}



	/**
	 * One promoted app, where factor is its weight in random picks and a null factor becomes 1.
	 */
	public static class SparkSocApp {
		private boolean isInstalled = false;
		private Integer factor;
		private String packageName;
		private String displayName;
		private String downloadUrl;
		private String iconUrl;
		private String smallImageUrl, largeImageUrl;

		public SparkSocApp(Integer factor, String packageName, String displayName, 
				String downloadUrl, String iconUrl, String smallImageUrl, String largeImageUrl){
			this.factor = (factor == null) ? 1 : factor;
			this.packageName = packageName;
			this.displayName = displayName;
			this.downloadUrl = downloadUrl;
			this.iconUrl = iconUrl;
			this.smallImageUrl = smallImageUrl;
			this.largeImageUrl = largeImageUrl;
			// The installed check runs during construction, so SSActivity.instance must already be
			// set.
			this.checkIfInstalled();
		}

		/**
		 * Resets the flag and then scans every installed application, comparing package names
		 * while ignoring case, so apps removed since the last check read as not installed.
		 */
		public void checkIfInstalled(){
			List<ApplicationInfo> packages;
			PackageManager pm;
			pm = SSActivity.instance.getPackageManager();
			//get a list of installed apps.
			packages = pm.getInstalledApplications(0);
			this.isInstalled = false;
			for (int n =0; n < packages.size(); n++) {
				ApplicationInfo packageInfo = packages.get(n);
				if (packageInfo.packageName.equalsIgnoreCase(this.packageName)) this.isInstalled = true;
			}

		}
		public int getFactor(){
			return this.factor;
		}
		public String getDownloadUrl(){
			return this.downloadUrl;
		}
		public String getPackageName(){
			return this.packageName;
		}
		public String getDisplayName(){
			return this.displayName;
		}
		public String getIconUrl(){
			return this.iconUrl;
		}
		public String getSmallImageUrl(){
			return this.smallImageUrl;
		}
		public String getLargeImageUrl(){
			return this.largeImageUrl;
		}
		/**
		 * Appends a URL-encoded referrer with utm_source set to the running app's ID and the
		 * campaign tag used as both medium and campaign; PROMO and null fall back to
		 * "sparksoc_promo". Because "&" is appended, downloadUrl must already contain a query
		 * string. Example: MOREGAMES adds
		 * "&referrer=utm_source%3D<appId>%26utm_medium%3Dsparksoc_moregames%26utm_campaign%3Dsparksoc_moregames".
		 */
		public void openInAppStore(ReferrerSource soure){
			String campaign = "sparksoc_promo";
			if (soure == ReferrerSource.LOADINGSCREEN_LIST) campaign = "sparksoc_loadingscreen_list";
			else if (soure == ReferrerSource.MOREGAMES) campaign = "sparksoc_moregames";
			else if (soure == ReferrerSource.LOADINGSCREEN) campaign = "sparksoc_loadingscreen";
			else if (soure == ReferrerSource.UNLOCK_CONTENT) campaign = "sparksoc_unlock_content";
			String url = this.getDownloadUrl() + "&referrer=" + 
					"utm_source%3D" + SSActivity.getAppId() + 
					"%26utm_medium%3D" + campaign +
					"%26utm_campaign%3D" + campaign;
			// ACTION_VIEW lets the system choose which installed app handles the link.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(url));
			SSActivity.instance.startActivity(browserIntent);
		}
		public boolean isInstalled(){
			return this.isInstalled;
		}
	}
}

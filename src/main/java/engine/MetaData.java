/*
 * Static helpers that read screen size and density, a country code and network state, and gather
 * them with build and game details into a string map. getInfo is the main path: it calls
 * getCountryCode and the screen helpers only when SSActivity.instance is non-null. It adds the
 * OpenGL details and referrer fields only when SSActivity.game is also set. getCountryCode and
 * isNetworkAvailable read the shared SSActivity.instance, so the activity must exist before
 * getCountryCode is called directly.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

/**
 * Helper class for obtaining different metadata on the client
 */
public class MetaData {
	
	/**
	 * Screen width in pixels
	 */
	public static int getScreenWidthPixels(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Screen height in pixels
	 */
	public static int getScreenHeightPixels(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * Screen resolution in DPI
	 */
	public static int getScreenDpi(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The display fills the caller's DisplayMetrics in place, so densityDpi can only be read
		// after this call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		return metrics.densityDpi;
	}
	
	/**
	 * Retrieves the ISO code of the device's country.
	 * First try to use the SIM ISO code, then the network ISO code and
	 * then the country of the device locale
	 */
	@SuppressLint("DefaultLocale")
	public static String getCountryCode() {
		
		TelephonyManager tm = (TelephonyManager)SSActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
		
		// The locale value is only the starting point; a present TelephonyManager replaces it even
		// with an empty SIM value.
		String country = Locale.getDefault().getCountry().toLowerCase();
		
		if (tm != null) {
			country = tm.getSimCountryIso();
			
			if (country == null || country.equals("")) {
				country = tm.getNetworkCountryIso();
			}
		}
		
		// With no usable SIM or network value, the configuration locale is tried, then the default
		// locale. Example: SIM "" and network "" give the configuration locale's country.
		if (country == null || country.trim().equals("")) {
			Resources res = SSActivity.instance.getResources();
			Configuration conf = res.getConfiguration();
			
			country = conf.locale.getCountry();
		}
		
		if (country == null || country.trim().equals("")) {
			country = Locale.getDefault().getCountry();
		}
		
		return country;
	}
	
	/**
	 * Collects the available device and client info
	 */
	@SuppressLint("NewApi")
	public static HashMap<String, String> getInfo() {

		HashMap<String, String> info = new HashMap<String, String>();
		
		if (SSActivity.instance != null) {
			info.put("country", getCountryCode());
		}
		
		// Build values are added every time, even when no activity exists, so the map is never
		// empty.
		info.put("version_release", android.os.Build.VERSION.RELEASE);
		info.put("board", android.os.Build.BOARD);
		info.put("brand", android.os.Build.BRAND);
		info.put("device", android.os.Build.DEVICE);
		info.put("manufacturer", android.os.Build.MANUFACTURER);
		info.put("model", android.os.Build.MODEL);
		info.put("product", android.os.Build.PRODUCT);
		// SERIAL is read only at API level 9 or higher; below that the "serial" key is absent.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			info.put("serial", android.os.Build.SERIAL);
		}
		
		if (SSActivity.instance != null) {
			// Integer pixel counts become decimal strings, e.g. 1080 becomes "1080".
			info.put("screen_width", new StringBuilder().append(getScreenWidthPixels(SSActivity.instance)).toString());
			info.put("screen_height", new StringBuilder().append(getScreenHeightPixels(SSActivity.instance)).toString());
			info.put("screen_dpi", new StringBuilder().append(getScreenDpi(SSActivity.instance)).toString());
		}
		
		if (SSActivity.game != null) {
			
			if (SSActivity.instance != null) {
				// Empty or null OpenGL details leave the key out instead of storing "".
				if (SSActivity.instance.getOpenGLDetails() != null && !SSActivity.instance.getOpenGLDetails().equals("")) {
					info.put("opengl_details", SSActivity.instance.getOpenGLDetails());
				}
			}

			// The stored game-state referrer takes precedence; the receiver is asked only when
			// none is stored, and the key is omitted if both are null.
			String referer = SSActivity.dcm.getGameStateProperty("INSTALL_REFERRER");
			if (referer == null) {
				referer = RefererCheckReceiver.retrieveRefererParamsAsQueryString(SSActivity.instance);
			}

			if (referer != null) {
				info.put("referer", referer);
			}

		}
		
		return info;
	}
	
	/**
	 * Check if there is an active network connection
	 */
	public static boolean isNetworkAvailable() {
		// Without an activity instance this stays false.
		boolean retBool = false;
		if(SSActivity.instance != null) {
			ConnectivityManager cm = (ConnectivityManager) SSActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only an active network that is actually connected counts.
			NetworkInfo nwInfo = cm.getActiveNetworkInfo();
			if(nwInfo != null && nwInfo.isConnected()) {
				retBool = true;
			}			
		}
		return retBool;
	}

}

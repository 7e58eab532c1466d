package engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import common.F;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Receives the INSTALL_REFERRER broadcast of the store and keeps its parameters, so that they
 * can be sent along with the device info (MetaData)
 */
public class RefererCheckReceiver extends BroadcastReceiver {
	
	private static final String PREFERENCES = "install_referrer";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) return;
		
		try {
			// The referrer arrives url-encoded, e.g. "utm_source%3Dsite%26utm_medium%3Dbanner"
			referrer = URLDecoder.decode(referrer, "UTF-8");
			
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
			for (String param : referrer.split("&")) {
				int separator = param.indexOf('=');
				if (separator > 0) {
					editor.putString(param.substring(0, separator), param.substring(separator + 1));
				}
			}
			editor.commit();
		} catch (Exception e) {
			F.debug(e);
		}
	}
	
	/**
	 * Returns the stored referrer parameters as "key=value&key=value", or null if none were received
	 */
	public static String retrieveRefererParamsAsQueryString(Context c) {
		Map<String, ?> params = c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll();
		if (params.isEmpty()) return null;
		
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, ?> param : params.entrySet()) {
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			F.debug(e);
			return null;
		}
		return query.toString();
	}
	
}

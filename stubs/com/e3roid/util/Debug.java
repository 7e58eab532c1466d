// Stand-in for the e3roid engine's debug logger.
package com.e3roid.util;

import android.util.Log;

public class Debug {
	private static final String TAG = "E3roid";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}

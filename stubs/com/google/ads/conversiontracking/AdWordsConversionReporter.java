// Stand-in for the AdWords conversion-tracking reporter (pings go nowhere).
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
	}

	public static void registerReferrer(Context context, Uri uri) {
	}
}

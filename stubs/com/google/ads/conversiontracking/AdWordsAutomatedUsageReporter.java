// Stand-in for the AdWords automated usage reporter (pings go nowhere).
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {
	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
	}
}

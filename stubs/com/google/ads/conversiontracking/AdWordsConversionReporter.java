// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking): a conversion is only logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Reports ad conversions; here each report is written to the log under the tag "AdWordsConversion".
 */
public class AdWordsConversionReporter {

	private static final String TAG = "AdWordsConversion";

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		// Only logs; the real SDK sends the conversion to Google.
		Log.i(TAG, "conversion " + conversionId + " label=" + label + " value=" + value + " repeatable=" + isRepeatable);
	}
}

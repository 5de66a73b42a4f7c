/*
 * Converts between density-independent pixels and screen pixels using the display density; adding
 * 0.5f before the int cast rounds non-negative results.
 */
package com.jaldano.aubade.utils;

import android.content.Context;

public class DPUtils {
	public static int dipToPx(Context context, int dip) {
		// For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pixelToDp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

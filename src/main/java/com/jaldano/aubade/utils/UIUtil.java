package com.jaldano.aubade.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes drawn for a reference screen (e.g. 480x800) to this screen.
 */
public class UIUtil {
	private final float scaleX, scaleY;

	public UIUtil(Context context, int refWidth, int refHeight) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		scaleX = (float) dm.widthPixels / refWidth;
		scaleY = (float) dm.heightPixels / refHeight;
	}

	public int getTranslateWidth(int width) {
		return Math.round(width * scaleX);
	}

	public int getTranslateHeight(int height) {
		return Math.round(height * scaleY);
	}
}

/*
 * Gives an activity's status bar the app's status_bar_color on Android 5.0 and newer; on older
 * versions the call does nothing.
 */
package com.jaldano.aubade.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.jaldano.melrenjl.R;

/**
 * 状态栏统一颜色 (Android 5.0+; older systems keep their own).
 */
public class StatusBarCompat {
	public static void compat(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The window only paints the colour passed to setStatusBarColor once this flag is set.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.status_bar_color));
		}
	}
}

/*
 * Static toast helpers. Overloads without a duration use LENGTH_SHORT, and resource-id overloads
 * look up the string from c. Every call ends in the last overload, which logs the text and then
 * shows it.
 */
package com.zenvovio.ble.utils;

import android.content.Context;
import android.widget.Toast;

public class TipsUtils {

	public static void toast(Context c, String text) {
		toast(c, text, Toast.LENGTH_SHORT);
	}

	public static void toast(Context c, int text) {
		toast(c, text, Toast.LENGTH_SHORT);
	}

	public static void toast(Context c, int text, int time) {
		toast(c, c.getResources().getString(text), time);
	}

	public static void toast(Context c, String text, int time) {
		DebugLog.i("Toast:" + text);
		Toast toast = Toast.makeText(c, text, time);
		toast.show();
	}
}

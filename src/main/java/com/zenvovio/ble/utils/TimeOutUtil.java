package com.zenvovio.ble.utils;

import android.os.Handler;

/**
 * Keeps a single pending timeout for the whole app; a new one replaces the previous.
 */
public class TimeOutUtil {

	private static Runnable r;
	
	public static void removeTimeOut(final Handler handler) {
		if (r != null) {
			handler.removeCallbacks(r);
			r = null;
		}
	}

	public static boolean hasTask() {
		return r != null;
	}

	/**
	 * Clears any earlier task first, so only the latest listener can fire.
	 */
	public static void setTimeOut(final Handler handler, long delayMillis, final OnTimeOutListener listener) {
		removeTimeOut(handler);
		r = new Runnable() {
			
			@Override
			public void run() {
				// Clears the slot before firing so hasTask reports false and a timeout that the
				// listener sets stays in place.
				r = null;
				if (listener != null) {
					listener.onTimeOut();
				}
			}
		};
		handler.postDelayed(r, delayMillis);
	}

	public interface OnTimeOutListener {
		void onTimeOut();
	}
	
	
}

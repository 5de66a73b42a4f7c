package com.jaldano.aubade.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage in one SharedPreferences file; init must run first (MyApplication does).
 */
public class PreferencesUtils {
	private static final String NAME = "app_config";
	private Context context;

	public void init(Context mContext) {
		this.context = mContext.getApplicationContext();
	}

	private SharedPreferences sp() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	/**
	 * @return whether the value was written
	 */
	public boolean putBoolean(String key, boolean value) {
		return sp().edit().putBoolean(key, value).commit();
	}

	/**
	 * @return the stored text, or null
	 */
	public String getString(String key) {
		return sp().getString(key, null);
	}

	public boolean putString(String key, String value) {
		return sp().edit().putString(key, value).commit();
	}
}

/*
 * Singleton over PreferencesUtils that exposes typed accessors for three stored settings under
 * fixed keys. getInstance lazily creates the single shared instance, and init passes the context
 * to PreferencesUtils.
 */
package com.jaldano.aubade.utils;

import android.content.Context;

public class PreferencesHelper extends PreferencesUtils {
	private volatile static PreferencesHelper instance = null;

	private PreferencesHelper() {
	}

	public static PreferencesHelper getInstance() {
		synchronized (PreferencesHelper.class) {
			if (instance == null) {
				instance = new PreferencesHelper();
			}
		}
		return instance;
	}

	@Override
	public void init(Context mContext) {
		super.init(mContext);
	}
	
	public boolean getAlarmStatus(){
		// Defaults to true when nothing has been stored yet.
		return getBoolean("getAlarmStatus",true);
	}
	
	public void setAlarmStatus(boolean alarmOpen){
		putBoolean("getAlarmStatus",alarmOpen);
	}
	
	public void setLastMacAdress(String mac){
		// The getter and setter must use the same key string, "getLastMacAdress".
		putString("getLastMacAdress", mac);
	}
	
	public String getLastMacAdress(){
		return getString("getLastMacAdress");
	}
	
	public boolean getFix2(){
		// Defaults to false when nothing has been stored yet.
		return getBoolean("fix2", false);
	}
	
	public boolean setFix2(boolean isFix){
		return putBoolean("fix2", isFix);
	}
}

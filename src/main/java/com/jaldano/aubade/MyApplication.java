package com.jaldano.aubade;

import android.app.Application;
import android.content.Intent;

import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.activity.ErrorActivity;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.zenvovio.ble.utils.BleServiceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Holds the current user, starts the preferences and the BleService binding, and turns an
 * uncaught exception into the crash report (ErrorActivity).
 */
public class MyApplication extends Application {
	private User currentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		PreferencesHelper.getInstance().init(this);
		BleServiceManager.getInstance().init(this);
		BleServiceManager.getInstance().connectService(null);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// commit, not apply: the process ends right after.
				getSharedPreferences("crash", MODE_PRIVATE).edit().putString("crash", trace.toString()).commit();
				startActivity(new Intent(MyApplication.this, ErrorActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
}

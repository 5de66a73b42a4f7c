/*
 * A process-wide singleton that binds to BleService and keeps the BleHelper returned by the
 * service's binder, so other code can reach it through the static getBleHelper. init must run
 * before connectService or disConnectService, because both use the stored context.
 */
package com.zenvovio.ble.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvovio.ble.service.BleService;

public class BleServiceManager {
	private static BleServiceManager instance;
	/**
	 * Static and null until onServiceConnected runs, so callers of getBleHelper must handle null
	 * before binding completes.
	 */
	private static BleHelper bleHelper;
	private ServiceConnection pconn;

	private Context context;

	public static synchronized BleServiceManager getInstance() {
		if (instance == null) {
			instance = new BleServiceManager();
		}
		return instance;
	}

	private BleServiceManager() {
	}

	public void init(Context context) {
		this.context = context;
	}

	public void connectService(ServiceConnection pconn) {
		this.pconn = pconn;
		Intent intent = new Intent(context, BleService.class);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	public void disConnectService() {
		context.unbindService(conn);
	}

	public static synchronized BleHelper getBleHelper() {
		return bleHelper;
	}

	/**
	 * Binding events reach this connection first, which caches the helper, and are then forwarded
	 * to the caller's pconn if one was given.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.i("ServiceConnection onServiceDisconnected() called");
			if(pconn!=null){
				pconn.onServiceDisconnected(name);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.i("ServiceConnection onServiceConnected() called");
			bleHelper = ((BleService.BleServiceBinder) service).getBleHelper();
			if(pconn!=null){
				pconn.onServiceConnected(name, service);
			}
		}
	};

}

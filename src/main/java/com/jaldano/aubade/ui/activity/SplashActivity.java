/*
 * Splash screen that moves on after a delay to either the guide screen or the user list, and can
 * be skipped by tapping the bottom fifth of the screen. onCreate reads a SharedPreferences flag to
 * choose the target, then start queues a Handler message. handleMessage opens the target and
 * finishes the splash, so only one navigation happens per message.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.jaldano.melrenjl.R;

/**
 * 
 * @ClassName: SplashActivity 
 * @Description: 启动欢迎界面Activity
 */
public class SplashActivity extends Activity {

	// 进入主界面的标志
	public static final int MAIN_ACTIVITY = 1000;
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	// 进入引导界面的标志
	public static final int GUIDE_ACTIVITY = 1001;
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	
	private Boolean mIsFirstEnter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an existing task is brought to the front, this extra splash instance closes at once
		// instead of showing again.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0){  
			finish();
		}else{
			setContentView(R.layout.activity_splash);
			// className only needs to be non-empty here; the stored key does not depend on it.
			mIsFirstEnter = isFirstEnter(this, getClass().getName());
			start(mIsFirstEnter, 4000);
			// Skip zone runs from 80% of the screen height down to the bottom edge across the full
			// width; on a 1920-pixel-tall screen, touches at y of 1536 or more count. Raw
			// coordinates are compared so the rectangle matches screen positions.
			final RectF rectF = new RectF(0f,getResources().getDisplayMetrics().heightPixels*0.8f,getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
			getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN && rectF.contains(event.getRawX(),event.getRawY())) {
						start(mIsFirstEnter, 0);
					}
					// Returning false does not consume the touch, so it can still be handled
					// elsewhere.
					return false;
				}
			});
		}
	}

	private Handler mHandler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MAIN_ACTIVITY:
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, UserListActivity.class);
					startActivity(intent);
					finish();
					break;
					case GUIDE_ACTIVITY:
						Intent guideIntent = new Intent();
						guideIntent.setClass(SplashActivity.this, GuideActivity.class);
						startActivity(guideIntent);
						finish();
						break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// Leaving before the delay ends drops the pending message, so no next screen opens.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void start(Boolean isFirstEnter,long delay) {
		// Clearing pending messages before queuing means a skip tap replaces the 4-second timer
		// instead of adding a second navigation.
		mHandler.removeMessages(MAIN_ACTIVITY);
		mHandler.removeCallbacksAndMessages(null);
		if (isFirstEnter.booleanValue()) {
			// 发送延迟消息
			if (delay>0) {
				mHandler.sendEmptyMessageDelayed(GUIDE_ACTIVITY, delay);
			}else{
				mHandler.sendEmptyMessage(GUIDE_ACTIVITY);
			}
		} else { // 如果不是第一次启动应用
			if (delay>0) {
				mHandler.sendEmptyMessageDelayed(MAIN_ACTIVITY, delay);
			}else{
				mHandler.sendEmptyMessage(MAIN_ACTIVITY);
			}
		}
	}
	
	/**
	 * 判断指定名称的Activity是否是第一次进入
	 * @param context
	 * @param className
	 * @return
	 */
	private Boolean isFirstEnter(Context context, String className) {
		// Invalid arguments count as not a first entry, which sends the user to the user list.
		if (context == null || className == null || "".equalsIgnoreCase(className)) {
			return false;
		}
		
		String result = context.getSharedPreferences(SHAREDPREFERENCES_NAME, 
				MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
		
		// Any stored value other than "false", ignoring case, counts as a first entry, including
		// the default returned when the key is absent.
		if (!result.equalsIgnoreCase("false")) {
			return true;
		} else {
			return false;
		}
	}

}

/*
 * Shows the crash text stored under key "crash" in the "crash" preferences and copies it to the
 * clipboard when the copy view is tapped. Pressing back finishes this screen, then starts
 * UserListActivity.
 */
package com.jaldano.aubade.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.melrenjl.R;

public class ErrorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_err);
		TextView tv = (TextView) findViewById(R.id.txt);
		final View view = findViewById(R.id.copy);
		// Null when nothing was stored; the text view then shows nothing and the copy still runs
		// with null text.
		final String crash = getSharedPreferences("crash",MODE_PRIVATE).getString("crash", null);
		tv.setText(crash);
		final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		view.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
				// Any failure while copying is caught and reported with a toast instead of
				// crashing this screen.
				try {
					cmb.setPrimaryClip(ClipData.newPlainText(null, crash));
					TipsUtils.toast(getApplicationContext(), "\u5df2\u590d\u5236\u5230\u7cfb\u7edf\u8d5e\u8d34\u677f,\u8bf7\u53ca\u65f6\u53d1\u9001\u7ed9\u76f8\u5173\u8d1f\u8d23\u4eba\u5458!");
				} catch (Exception e) {
					TipsUtils.toast(getApplicationContext(), "复制失败");
				}
            }  
        });
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super finishes this activity first; the user list is then opened as the next screen.
		startActivity(new Intent(this,UserListActivity.class));
	}
}

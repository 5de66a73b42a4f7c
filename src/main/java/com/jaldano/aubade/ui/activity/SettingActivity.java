/*
 * Shows the settings screen and sends each button to another screen. Help opens GuideActivity with
 * the help flag set, and wiki and shop open their own screens. Each of the four product buttons
 * opens OtherShowActivity and passes the drawable at the same index under the "img" extra.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaldano.melrenjl.R;

/**
 * 设置: help guide, wiki, shop and one entry per product page.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This array and PRODUCT_IMAGES run in parallel, so entry i of one belongs to entry i of the
	 * other. Adding a product means growing both arrays together.
	 */
	private static final int[] PRODUCT_BUTTONS = { R.id.btnSetProduct1, R.id.btnSetProduct2,
			R.id.btnSetProduct3, R.id.btnSetProduct4 };
	private static final int[] PRODUCT_IMAGES = { R.drawable.ic_4_1_1, R.drawable.ic_4_1_2,
			R.drawable.ic_4_1_3, R.drawable.ic_4_1_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setLeftViewWillBack();
		setTitle(R.string.setting_title);
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btnSetHelp).setOnClickListener(this);
		findViewById(R.id.btnSetWiki).setOnClickListener(this);
		findViewById(R.id.btnSetShop).setOnClickListener(this);
		// Each product button shares this activity as its listener, and onClick tells them apart
		// by id.
		for (int id : PRODUCT_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * The three fixed buttons return early. Any other id is looked up in PRODUCT_BUTTONS: for
	 * example, btnSetProduct3 is at index 2, so OtherShowActivity receives R.drawable.ic_4_1_3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSetHelp:
			startActivity(new Intent(this, GuideActivity.class).putExtra(GuideActivity.KEY_ISHELP, true));
			return;
		case R.id.btnSetWiki:
			startActivity(new Intent(this, WikiActivity.class));
			return;
		case R.id.btnSetShop:
			startActivity(new Intent(this, OtherActivity.class));
			return;
		}
		// An id found in neither place, such as a view that was never registered, starts nothing.
		for (int i = 0; i < PRODUCT_BUTTONS.length; i++) {
			if (v.getId() == PRODUCT_BUTTONS[i]) {
				startActivity(new Intent(this, OtherShowActivity.class).putExtra("img", PRODUCT_IMAGES[i]));
			}
		}
	}
}

/*
 * Builds a swipeable help guide from six images with a row of indicator dots. The last page wraps
 * its image in a FrameLayout with a transparent button along the bottom. All views are built in
 * onCreate, so BaseActivity's initUI, initEvent and initData hooks are left empty. In first-run
 * mode the button records that the guide was shown and opens the user list. In help mode
 * (KEY_ISHELP true) the title bar is visible and the button only closes the screen.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaldano.aubade.utils.UIUtil;
import com.jaldano.melrenjl.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	private ViewPager mviewPager;

	private int[] imageViewRes = { R.drawable.ic_help_1, R.drawable.ic_help_2,
			R.drawable.ic_help_3, R.drawable.ic_help_4, R.drawable.ic_help_5,
			R.drawable.ic_help_6 };

	public ArrayList<View> pageViews;
	private ViewGroup viewPics;
	private ViewGroup viewPoints;
	private ImageView[] imageViews;
	private ImageView imageView;
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	public static final String KEY_ISHELP = "key_ishelp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = getLayoutInflater();
		int topMargin = (int) (getResources().getDisplayMetrics().heightPixels * 0.06f);
		int leftMargin = getResources().getDisplayMetrics().widthPixels / 4;
		// Button and dot sizes go through mDimen against a 480 by 800 reference, and UIUtil does
		// the conversion.
		UIUtil mDimen = new UIUtil(this, 480, 800);
		// 实例化ArrayList对象
		pageViews = new ArrayList<View>();
		// 实例化ImageView并设置背景图片然后添加到ArrayList对象中
		for (int i = 0; i < imageViewRes.length; i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(imageViewRes[i]);
			img.setBackgroundColor(0xFFFFFFFF);
			img.setPadding(0, 50, 0, 50);
			img.setBackgroundColor(0xFF000000);
			// Every page but the last is a bare ImageView. The last is wrapped so the button can
			// sit on top of its image.
			if (i < imageViewRes.length - 1) {
				pageViews.add(img);
			} else {
				FrameLayout layout = new FrameLayout(this);
				layout.addView(img);

				Button button = new Button(this);
				// Transparent with empty text, so it works as an invisible tap area across the
				// bottom of the last page, 250 reference units high.
				button.setBackgroundColor(0);
				button.setText("");
				button.setTextSize(20);

				android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mDimen.getTranslateHeight(250),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				layout.addView(button, layoutParams);
				pageViews.add(layout);
				button.setOnClickListener(into);

			}

		}
		// 实例化ImageView数组，确定数组的长度
		imageViews = new ImageView[pageViews.size()];
		// 加载activity_guide.xml文件
		viewPics = (ViewGroup) mInflater.inflate(R.layout.activity_guide, null);
		// Both are found on the inflated root before setContentView, which works because the
		// lookup runs on that view tree.
		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
		mviewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);
		// 配置ImageView数组
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(mDimen
					.getTranslateWidth(20), mDimen.getTranslateHeight(20)));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			// ic_c_b marks the selected page and ic_c_a the others; onPageSelected keeps the same
			// convention.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ic_c_b);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.ic_c_a);
			}
			viewPoints.addView(imageViews[i]);
		}
		setContentView(viewPics);
		// Read before the pager is shown, so it is set before the button can be tapped.
		isHelp = getIntent().getBooleanExtra(KEY_ISHELP, false);
		setTitle(R.string.help);
		setLeftViewWillBack();
		getTitleView().setVisibility(isHelp ? View.VISIBLE : View.GONE);
		mviewPager.setAdapter(new GuidePageAdapter());
		mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Re-marks every dot on each selection. For index 2 of 6, dot 2 gets ic_c_b and
				// dots 0, 1, 3, 4 and 5 get ic_c_a.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[index].setBackgroundResource(R.drawable.ic_c_b);
					if (i != index) {
						imageViews[i].setBackgroundResource(R.drawable.ic_c_a);
					}

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	/**
	 * Serves the pre-built views directly: instantiateItem adds the view and returns it as its
	 * key, so isViewFromObject is an identity check. destroyItem removes the same view, so it can
	 * be added again later.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView(pageViews.get(position));

		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return pageViews.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return (v == obj);
		}

	}

	/**
	 * Set from the KEY_ISHELP extra in onCreate; decides what the last page's button does.
	 */
	private boolean isHelp;
	// 开始使用：非帮助模式下记录引导已显示并进入用户列表
	View.OnClickListener into = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is stored as the string "false", not a boolean. commit writes
			// synchronously, so the write finishes before the user list starts.
			if (!isHelp) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(KEY_GUIDE_ACTIVITY, "false");
				editor.commit();
				Intent mIntent = new Intent();
				mIntent.setClass(GuideActivity.this, UserListActivity.class);
				startActivity(mIntent);
			}
			// Runs in both modes, so in help mode the button only closes the guide.
			finish();
		}
	};

	@Override
	protected void initUI() {
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void initData() {
	}
}

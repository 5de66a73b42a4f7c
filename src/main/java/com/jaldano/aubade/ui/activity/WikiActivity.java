/*
 * Shows two fixed wiki images in a ViewPager, with two dot views below marking the current page.
 * onCreate builds the pages once into pageViews, which the adapter adds to and removes from the
 * pager by position, and the page listener swaps the dots' drawables on each selection.
 */
package com.jaldano.aubade.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldano.aubade.utils.UIUtil;
import com.jaldano.melrenjl.R;

import java.util.ArrayList;

public class WikiActivity extends BaseActivity {
	private int[] imageViewRes = {R.drawable.ic_wiki_1,R.drawable.ic_wiki_2};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki);
		setLeftViewWillBack();
		setTitle(R.string.title_wiki);
		ViewPager pg = (ViewPager) findViewById(R.id.vpGuanggao);
		llGuanggao = (LinearLayout) findViewById(R.id.llGuanggao);
		// Built with a 480 by 800 reference and used below to convert the dots' 20-unit size.
		UIUtil mDimen = new UIUtil(WikiActivity.this, 480, 800);
		//下面是将广告页面添加到一个List中
		pageViews = new ArrayList<View>();
		// Only indices below imageViewRes.length add a page, so there is one page per drawable.
		for (int i = 0; i < imageViewRes.length + 1; i++) {
			if (i < imageViewRes.length) {
				ImageView img = new ImageView(this);
				img.setImageResource(imageViewRes[i]);
				img.setBackgroundColor(Color.WHITE);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pageViews.add(img);
			}
		}
		//设置广告底下指示点的大小
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(mDimen.getTranslateWidth(20),
									mDimen.getTranslateHeight(20));
		((ImageView)llGuanggao.getChildAt(0)).setLayoutParams(ps);
		((ImageView)llGuanggao.getChildAt(1)).setLayoutParams(ps);
		// instantiateItem returns the page view itself as the key, which is why isViewFromObject
		// compares by identity.
		pg.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
			@Override
			public int getCount() {
				return pageViews.size();
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 gives the first dot ic_c_b and the second ic_c_a, position 1 reverses
				// them, and any other position hides the dots.
				if (position == 0) {
					llGuanggao.setVisibility(View.VISIBLE);
					((ImageView)llGuanggao.getChildAt(0)).setImageResource(R.drawable.ic_c_b);
					((ImageView)llGuanggao.getChildAt(1)).setImageResource(R.drawable.ic_c_a);
				} else if (position == 1) {
					llGuanggao.setVisibility(View.VISIBLE);
					((ImageView)llGuanggao.getChildAt(0)).setImageResource(R.drawable.ic_c_a);
					((ImageView)llGuanggao.getChildAt(1)).setImageResource(R.drawable.ic_c_b);
				}else {
					llGuanggao.setVisibility(View.GONE);
				}
			}
		});
	}
	private LinearLayout llGuanggao;
	     /**
	      * Filled in onCreate before the adapter is set, and read by it by position.
	      */
	     public ArrayList<View> pageViews;

	/**
	 * All setup happens in onCreate, so these hooks stay empty.
	 */
	@Override
	protected void initEvent() {}
	@Override
	protected void initData() {}
	@Override
	protected void initUI() {}

}

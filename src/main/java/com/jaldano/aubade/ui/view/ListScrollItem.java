/*
 * Implements a list row that slides sideways to reveal a right-hand area. The single LinearLayout
 * child must hold two ViewGroups: the first is sized to the screen width and the second to
 * mLeftPadding, so the content can scroll horizontally by exactly mLeftPadding. During drags the
 * view records whether scrollX last grew or shrank, and on finger up it smooth-scrolls fully open
 * or back to 0 based on that direction. Focus is disabled throughout.
 */
package com.jaldano.aubade.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jaldano.aubade.utils.DPUtils;

@SuppressLint("NewApi")
public class ListScrollItem extends HorizontalScrollView {

	// 当前是否向打开方向滑动
	private boolean isOpening;
	/**
	 * Holds the previous move's scrollX, not a touch coordinate.
	 */
	private float lastX;
	private LinearLayout view;
	// 是否回到正常状态
	private boolean willSrollNormal;
	/**
	 * Read once from the default display's metrics at construction.
	 */
	private int mScreenWidth;
	private int mLeftPadding;
	private ViewGroup layoutLeft;
	private ViewGroup layoutRight;

	private void init() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		// A sixth of the screen width in pixels is the width of the right group and the scroll
		// distance.
		mLeftPadding = mScreenWidth / 6;
		// No over-scroll effect and no visible scrollbar.
		setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		setScrollBarSize(0);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	public ListScrollItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ListScrollItem(Context context) {
		super(context);
		init();
	}

	public ListScrollItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewGroup getLayoutRight() {
		return layoutRight;
	}

	public ViewGroup getLayoutLeft() {
		return layoutLeft;
	}

	public int getLeftPadding() {
		return mLeftPadding;
	}

	public void setLeftPadding(int mLeftPadding) {
		// The right group's width changes at the next onMeasure, but setItemScroll uses the new
		// value immediately.
		this.mLeftPadding = mLeftPadding;
	}

	@Override
	public void setFocusable(boolean focusable) {
		// Ignores the argument, so the call in init and any later call all leave the view
		// unfocusable.
		super.setFocusable(false);
	}

	private float getDIP(int p) {
		return DPUtils.pixelToDp(getContext(), p);
	}

	public boolean isOpen() {
		// Any non-zero scroll counts as open, including a partial drag.
		return getScrollX() > 0;
	}

	public void setItemNormal() {
		smoothScrollTo(0, 0);
	}

	public void setItemScroll() {
		smoothScrollTo(mLeftPadding, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A child that is not a LinearLayout with two ViewGroup children makes these casts or
		// lookups fail.
		view = (LinearLayout) getChildAt(0);
		layoutLeft = (ViewGroup) view.getChildAt(0);
		layoutLeft.getLayoutParams().width = mScreenWidth;

		layoutRight = (ViewGroup) view.getChildAt(1);
		layoutRight.getLayoutParams().width = mLeftPadding;

		// Widths are written before super.onMeasure so this same pass uses them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		// ACTION_UP returns true without calling super, so the snap chosen here decides the final
		// position; ACTION_CANCEL goes to super and does not snap.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (willSrollNormal) {
				if (isOpening) {
					setItemScroll();
				} else {
					setItemNormal();
				}
			} else {
				if (isOpening) {
					setItemScroll();
				} else {
					setItemNormal();
				}
			}
		} else {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int scrollX = getScrollX();
				// With a 1080 px screen, mLeftPadding is 180: scrollX 6 to 89 sets false, and 91
				// to 174 sets true.
				if (scrollX > 5 && scrollX < mLeftPadding / 2) {
					willSrollNormal = false;
				} else if (scrollX < mLeftPadding - 5
						&& scrollX > mLeftPadding / 2) {
					willSrollNormal = true;
				}

				// An unchanged scrollX leaves isOpening as it was, so a pause keeps the last
				// direction.
				if (scrollX > lastX) {
					if (lastX != scrollX) {
						isOpening = true;
					}
				} else {
					if (lastX != scrollX) {
						isOpening = false;
					}
				}
				lastX = scrollX;
			}

			// All other events go to HorizontalScrollView so dragging scrolls normally.
			flag = super.onTouchEvent(ev);
		}
		return flag;
	}

}

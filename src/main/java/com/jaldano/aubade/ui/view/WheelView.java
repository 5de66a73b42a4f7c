/*
 * Turns touch input into scrolling for TosGallery. Drags move the rows directly. A fast release
 * starts a Scroller fling whose end is moved onto a row and, without wrap-around, kept within the
 * first and last item. A slow release, or a cancelled touch, settles onto the nearest row.
 */
package com.jaldano.aubade.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 竖直滚轮：手指拖动、快速滑动，停下时对准中间一行
 */
public class WheelView extends TosGallery {

    /**
     * Created at the start of a gesture and released at its end.
     */
    private VelocityTracker mVelocityTracker;
    private int mLastTouchY;
    private final int mMinFling;
    private final int mMaxFling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Both limits come from the system configuration, scaled for the screen density.
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    /** Wraps around from the last row to the first and back. */
    public void setScrollCycle(boolean cycle) {
        mCycle = cycle;
        layoutRows();
    }

    /** True while the wheel is touched or still moving. */
    public boolean isScrolling() {
        return mScrolling;
    }

    /**
     * Touches are refused when there are no rows, so they go to other views. A finger moving up
     * gives positive dy in scrollRows, which moves to later rows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                mScrolling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollRows(mLastTouchY - y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Only a real ACTION_UP can fling; a cancelled gesture always settles.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFling) {
                    fling(-velocity);
                } else {
                    settle();
                }
                break;
        }
        // Set on every event, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        mLastTouchY = y;
        return true;
    }

    /** Flings by the velocity, with the end moved onto a row and, without wrap-around, inside the rows. */
    private void fling(int velocity) {
        // The velocity is negated by the caller, so an upward swipe becomes a positive scroll.
        int h = mRowHeight;
        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        // For example, with h 40, delta 10 and a natural end of 95: round(105/40) = 3 gives 120 -
        // 10 = 110, so the scroll stops exactly on a row.
        int target = Math.round((mDelta + mScroller.getFinalY()) / (float) h) * h - mDelta;
        if (!mCycle) {
            // Without wrap-around the end is clamped to the first and last rows. For example, with
            // 24 rows, position 20, h 40 and delta 0, it can move at most 3*40 = 120px down the
            // list.
            target = Math.max(-mSelectedPosition * h - mDelta,
                    Math.min(target, (mAdapter.getCount() - 1 - mSelectedPosition) * h - mDelta));
        }
        mScroller.setFinalY(target);
        startScroll();
    }
}

/*
 * Lays out adapter rows of one height in a column with the selected row in the middle. mDelta is
 * how far (px) the rows have moved past the selected one; scrollRows moves them and hands the
 * selection on to the next row once it passes half a row. Movement from the Scroller is applied
 * by a Runnable that re-posts itself every 16 ms until it has settled on a row.
 */
package com.jaldano.aubade.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Every layoutRows call removes all row views and rebuilds them around mSelectedPosition, offset
 * by mDelta. Scrolling therefore changes only those two fields and relays out.
 */
public class TosGallery extends TosAdapterView<Adapter> {

    /** Text colour of the selected row and colour of its divider lines; shared by every gallery. */
    public static int MAIN_COLOR = 0xff00d9cc;
    /**
     * Colour of the two divider lines that dispatchDraw draws around the middle row. Being static,
     * a change reaches every gallery on its next draw.
     */
    public static int MAIN_COLOR_DARK = 0xff079189;

    /**
     * Height in rows used when the parent does not fix the height, so 40px rows give 200px.
     */
    private static final int VISIBLE_ROWS = 5;

    /**
     * When set, positions wrap modulo the count, so row -1 shows item n-1 and the wheel has no
     * ends.
     */
    protected boolean mCycle;
    /**
     * Set while a touch or a Scroller animation is running; it is cleared by settle once on a row,
     * or by a non-animated setSelection.
     */
    protected boolean mScrolling;
    /**
     * Measured height of the last row obtain produced, and 0 until one is measured. Every row is
     * assumed to share it.
     */
    protected int mRowHeight;
    /**
     * Kept within about half a row either way by scrollRows. Positive means the rows sit higher
     * than their resting place.
     */
    protected int mDelta;
    protected final Scroller mScroller;
    /**
     * Scroller y already applied; each animation starts at y 0, so startScroll resets this to 0.
     */
    private int mLastY;
    private float mUnselectedAlpha = 1f;
    /**
     * Centre child of the last layout, or null when there were no rows or no height.
     */
    private View mSelectedView;
    /**
     * Views removed by layoutRows, handed back to the adapter as convertView by obtain, newest
     * first.
     */
    private final List<View> mRecycler = new ArrayList<View>();
    private final Paint mPaint = new Paint();

    /**
     * A data change first clamps the selection into the new count, for example 10 becomes 4 when
     * five items remain, and then rebuilds the rows.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clampSelection();
            layoutRows();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkSelectionChanged();
        }
    };

    /**
     * Each run applies only the distance moved since the last frame. Once the Scroller is done,
     * settle either starts a correcting scroll, which ends in settle again, or marks scrolling
     * finished.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                scrollRows(y - mLastY);
                mLastY = y;
                postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mPaint.setStrokeWidth(2);
    }

    /**
     * The old adapter's observer is removed so its changes stop reaching this view. The selection
     * resets to 0, so callers set a position after the adapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        removeAllViewsInLayout();
        mRecycler.clear();
        mSelectedPosition = 0;
        mDelta = 0;
        clampSelection();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mSelectedView;
    }

    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Animating needs a measured row and a laid-out view; otherwise it falls through to an instant
     * jump with mDelta at 0. For example, with selection 2, delta 10 and h 40, going to 5 scrolls
     * 3*40-10 = 110px. scrollRows then hands the selection across row by row.
     */
    public void setSelection(int position, boolean animate) {
        stopScroll();
        if (animate && mRowHeight > 0 && getHeight() > 0) {
            mScroller.startScroll(0, 0, 0, (position - mSelectedPosition) * mRowHeight - mDelta);
            startScroll();
            return;
        }
        mScrolling = false;
        mSelectedPosition = position;
        mDelta = 0;
        clampSelection();
        layoutRows();
        requestLayout();
    }

    public void setUnselectedAlpha(float alpha) {
        mUnselectedAlpha = alpha;
        layoutRows();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * With no rows the selection becomes -1; otherwise it is clamped, so 30 among 24 items becomes
     * 23 and -3 becomes 0.
     */
    private void clampSelection() {
        int n = count();
        mSelectedPosition = n == 0 ? INVALID_POSITION : Math.max(0, Math.min(mSelectedPosition, n - 1));
    }

    /** Moves the rows up by dy px (down when negative); at the ends of a non-cyclic wheel it stops. */
    protected void scrollRows(int dy) {
        // For example, with h=40, delta 0 and dy=50: delta becomes 50, and since 100 > 40 it drops
        // to 10 while the selection moves to the next row. The loops cope with a dy spanning
        // several rows.
        int n = count();
        int h = mRowHeight;
        if (n == 0 || h == 0) {
            return;
        }
        mDelta += dy;
        while (mDelta * 2 > h && (mCycle || mSelectedPosition < n - 1)) {
            mDelta -= h;
            mSelectedPosition = (mSelectedPosition + 1) % n;
        }
        while (mDelta * 2 < -h && (mCycle || mSelectedPosition > 0)) {
            mDelta += h;
            mSelectedPosition = (mSelectedPosition - 1 + n) % n;
        }
        // At either end of a non-cyclic wheel the loops stop moving the selection, and the
        // leftover offset beyond the end is dropped, so the rows cannot be dragged past the first
        // or last item.
        if (!mCycle && (mSelectedPosition == 0 && mDelta < 0 || mSelectedPosition == n - 1 && mDelta > 0)) {
            mDelta = 0;
        }
        layoutRows();
        // Called on every step, so the listener hears of each row passed during a drag or fling,
        // not only at the end.
        checkSelectionChanged();
    }

    /**
     * Halts motion only; mScrolling and mDelta are left as they are for the caller to handle.
     */
    protected void stopScroll() {
        mScroller.forceFinished(true);
        removeCallbacks(mStep);
    }

    /**
     * The caller must already have started mScroller from y 0. Removing pending steps keeps a
     * single mStep chain running.
     */
    protected void startScroll() {
        mLastY = 0;
        mScrolling = true;
        removeCallbacks(mStep);
        postDelayed(mStep, 16);
    }

    /** Scrolls back onto the nearest row, or ends the scroll when already on one. */
    protected void settle() {
        if (mDelta != 0) {
            mScroller.startScroll(0, 0, 0, -mDelta);
            startScroll();
        } else {
            mScrolling = false;
        }
    }

    /**
     * The width is exact. The height is exact when the row's layout params give a positive height,
     * and unconstrained otherwise, for example with the default WRAP_CONTENT. Each call overwrites
     * mRowHeight.
     */
    private View obtain(int position, int width) {
        View convert = mRecycler.isEmpty() ? null : mRecycler.remove(mRecycler.size() - 1);
        View v = mAdapter.getView(position, convert, this);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            v.setLayoutParams(lp = generateDefaultLayoutParams());
        }
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mRowHeight = v.getMeasuredHeight();
        return v;
    }

    /**
     * Every child first goes to the recycler so obtain can reuse it.
     */
    protected void layoutRows() {
        for (int i = 0; i < getChildCount(); i++) {
            mRecycler.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        mSelectedView = null;
        int n = count();
        int width = getWidth();
        int height = getHeight();
        if (n > 0 && height > 0) {
            // The centre row is obtained first so that mRowHeight is known before the number of
            // rows is worked out.
            View center = obtain(mSelectedPosition, width);
            int h = mRowHeight;
            // Rows on each side of the centre, one more than fit, so partly shown rows are covered
            // while scrolling. For example, height 200 and h 40 give 200/2/40+1 = 3, which lays
            // out seven rows. Math.max avoids dividing by zero.
            int half = height / 2 / Math.max(h, 1) + 1;
            for (int k = -half; k <= half; k++) {
                int position = mSelectedPosition + k;
                if (mCycle) {
                    // Maps any offset into range, for example -1 to n-1. With few items, one
                    // position can appear in several rows, each with its own view.
                    position = (position % n + n) % n;
                } else if (position < 0 || position >= n) {
                    continue;
                }
                View v = k == 0 ? center : obtain(position, width);
                v.setAlpha(k == 0 ? 1f : mUnselectedAlpha);
                if (v instanceof WheelTextView) {
                    ((WheelTextView) v).setSelectedRow(k == 0);
                }
                // For example, height 200, h 40, k 0 and delta 10 give (200-40)/2 - 10 = 70.
                int top = (height - h) / 2 + k * h - mDelta;
                // Adding in layout without requesting a new layout keeps layoutRows, which runs
                // inside onLayout, from starting another layout pass.
                addViewInLayout(v, -1, v.getLayoutParams(), true);
                v.layout(0, top, width, top + h);
            }
            mSelectedView = center;
        }
        invalidate();
    }

    /**
     * With an exact height the spec is used as given. Otherwise row 0 is measured only to learn
     * the row height, then put in the recycler. The height is five rows, capped by an AT_MOST
     * limit: for example, 40px rows under AT_MOST 150 give 150.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY && count() > 0) {
            mRecycler.add(obtain(0, width));
            height = mode == MeasureSpec.AT_MOST ? Math.min(height, mRowHeight * VISIBLE_ROWS)
                    : mRowHeight * VISIBLE_ROWS;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows();
        // Like AdapterView, the selection is reported after layout, so a listener set after
        // setSelection still hears of it.
        removeCallbacks(mCheck);
        post(mCheck);
    }

    /**
     * The lines are drawn after the children so they appear on top, at the edges of the middle row
     * slot.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectedView != null) {
            int top = (getHeight() - mRowHeight) / 2;
            mPaint.setColor(MAIN_COLOR_DARK);
            canvas.drawLine(0, top, getWidth(), top, mPaint);
            canvas.drawLine(0, top + mRowHeight, getWidth(), top + mRowHeight, mPaint);
        }
    }

    /**
     * The WRAP_CONTENT height is not positive, so obtain measures such rows with an unconstrained
     * height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * WheelAdapter uses this type to give its rows a fixed height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

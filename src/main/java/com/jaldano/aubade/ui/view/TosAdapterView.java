/*
 * Keeps the adapter and selected position shared by the wheel views, and reports changes of that
 * position to a listener. Subclasses set mSelectedPosition themselves, then call
 * checkSelectionChanged. That method compares the position with the last one reported and calls
 * the listener only when it differs.
 */
package com.jaldano.aubade.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 持有适配器与选中位置，选中变化时通知监听器
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Value of mSelectedPosition when there are no rows.
     */
    public static final int INVALID_POSITION = -1;

    protected T mAdapter;
    /**
     * Written directly by subclasses; it must be -1 or a valid adapter position, because a
     * non-negative value is passed to mAdapter.getItemId.
     */
    protected int mSelectedPosition = INVALID_POSITION;
    /**
     * The position last passed on, which starts at -1 so that the first real selection is
     * reported.
     */
    private int mOldSelectedPosition = INVALID_POSITION;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /** Tells the listener once per change of the selected position. */
    protected void checkSelectionChanged() {
        if (mSelectedPosition == mOldSelectedPosition) {
            return;
        }
        // Recorded before the listener check, so a change made while no listener is set is not
        // replayed to a listener added later.
        mOldSelectedPosition = mSelectedPosition;
        if (mOnItemSelectedListener == null) {
            return;
        }
        // A negative position means no rows, which is reported as nothing selected.
        if (mSelectedPosition < 0) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
                    mAdapter.getItemId(mSelectedPosition));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }
}

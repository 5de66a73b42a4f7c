/*
 * Supplies the text rows of a wheel. Each entry of the string array becomes one WheelTextView with
 * a fixed height of 40dp. Because the height is fixed, TosGallery measures every row the same and
 * uses that height for scrolling and snapping.
 */
package com.jaldano.aubade.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldano.aubade.ui.view.TosGallery;
import com.jaldano.aubade.ui.view.WheelTextView;
import com.jaldano.aubade.utils.DPUtils;

/**
 * 滚轮的文字行，每行 40dp
 */
public class WheelAdapter extends BaseAdapter {

    private final Context context;
    private final String[] mData;
    private final int mHeight;

    public WheelAdapter(Context context, String[] data) {
        this.context = context;
        mData = data;
        // Converted from dp to px once here, so each row uses the same pixel height.
        mHeight = DPUtils.dipToPx(context, 40);
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter; TosGallery's recycler only
        // holds rows this adapter returned.
        WheelTextView textView = (WheelTextView) convertView;
        if (textView == null) {
            textView = new WheelTextView(context);
            // A positive fixed height makes TosGallery.obtain measure the row EXACTLY, which sets
            // its mRowHeight to this value.
            textView.setLayoutParams(new TosGallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
            textView.setTextSize(15f);
            // WheelTextView records this as its unselected colour; the centre row is recoloured
            // while it is selected.
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
        }
        // Runs for new and reused rows alike, while the styling above is applied only when a row
        // is first created.
        textView.setText(mData[position]);
        return textView;
    }
}

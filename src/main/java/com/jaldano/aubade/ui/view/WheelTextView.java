/*
 * A wheel row whose text colour is swapped for the highlight colour while it is the centre row.
 * The colour set by its owner is kept, and it comes back when the row is no longer centred.
 */
package com.jaldano.aubade.ui.view;

import android.content.Context;
import android.widget.TextView;

/**
 * 滚轮的一行：选中时文字为 TosGallery.MAIN_COLOR，否则为自己设置的颜色
 */
public class WheelTextView extends TextView {

    /**
     * The colour for unselected rows: the starting theme colour, or the last one passed to
     * setTextColor.
     */
    private int mColor;

    public WheelTextView(Context context) {
        super(context);
        mColor = getCurrentTextColor();
    }

    @Override
    public void setTextColor(int color) {
        mColor = color;
        super.setTextColor(color);
    }

    /**
     * Calls super directly so that the highlight colour is not recorded in mColor.
     */
    void setSelectedRow(boolean selected) {
        super.setTextColor(selected ? TosGallery.MAIN_COLOR : mColor);
    }
}

/*
 * Shows three cyclic wheels for year, month and day in a dialog anchored to the bottom, and
 * reports the chosen date through OnWheelDateDialogClickListener. Each wheel is backed by a
 * WheelDateAdapter over its own Integer list, and a wheel position is an index into that list. So
 * the lists and adapters must be built in onCreate before selections are applied. Moving the year
 * or month wheel rebuilds the day list in place from DateUtils.getdays. Pressing done reads the
 * three lists at the selected indices, formats the date and dismisses.
 */
package com.jaldano.aubade.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;

import com.jaldano.aubade.ui.view.TosAdapterView;
import com.jaldano.aubade.ui.view.TosGallery;
import com.jaldano.aubade.ui.view.WheelTextView;
import com.jaldano.aubade.ui.view.WheelView;
import com.jaldano.aubade.utils.DPUtils;
import com.jaldano.aubade.utils.DateUtils;
import com.jaldano.melrenjl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择日期的界面
 */
public class WheelViewDateDialog  extends Dialog{

    private WheelView mYear, mMonth, mday;

    private WheelDateAdapter day_Adapter;
    private WheelDateAdapter year_Adapter;
    private WheelDateAdapter month_Adapter;

    private final int MIN_YEAR = 1990;
    /**
     * Years run from MIN_YEAR up to but not including MAX_YEAR, so 1990 to 2098, 109 entries.
     */
    private final int MAX_YEAR = 2099;

    List<Integer> day_Array = new ArrayList<Integer>();
    List<Integer> year_Array = new ArrayList<Integer>();
    List<Integer> month_Array = new ArrayList<Integer>();

    /**
     * i_month is used as a zero-based index into month_Array when selecting, while i_day is
     * one-based and i_year is a calendar year.
     */
    private int i_year;
    private int i_month;
    private int i_day;
    private OnWheelDateDialogClickListener clickListener;
    public WheelViewDateDialog(Context context) {
        super(context,R.style.dialog);
        i_year=DateUtils.getInstance().getCurrentYear();
        i_month=DateUtils.getInstance().getCurrentMonth();
        i_day=DateUtils.getInstance().getCurrentDay();
    }

    public WheelViewDateDialog(Context context, int i_day, int i_month,
                               int i_year) {
        super(context, R.style.dialog);
        this.i_day = i_day;
        // Stored minus one, so a caller's month 5 selects index 4, which holds 5.
        this.i_month = i_month - 1;
        this.i_year = i_year;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_wheel_date);
        mYear = (WheelView) findViewById(R.id.wheel1);
        mMonth = (WheelView) findViewById(R.id.wheel2);
        mday = (WheelView) findViewById(R.id.wheel3);

        mday.setScrollCycle(true);
        mMonth.setScrollCycle(true);
        mYear.setScrollCycle(true);

        for (int i = 1; i <= 12; i++) {
            month_Array.add(i);
        }

        // The starting day list is sized by getdays, called with i_year and the 1-based month i_month+1.
        int haveDay = DateUtils.getInstance().getdays(i_year, i_month+1);
        for (int i = 1; i <= haveDay; i++) {
            day_Array.add(i);
        }

        for (int i = MIN_YEAR; i < MAX_YEAR; i++) {
            year_Array.add(i);
        }

        day_Adapter = new WheelDateAdapter(getContext(), day_Array);
        year_Adapter = new WheelDateAdapter(getContext(), year_Array);
        month_Adapter = new WheelDateAdapter(getContext(), month_Array);

        mday.setAdapter(day_Adapter);
        mYear.setAdapter(year_Adapter);
        mMonth.setAdapter(month_Adapter);

        // Positions are indices into the lists, e.g. year 2024 is index 34 and day 15 is index 14.
        mYear.setSelection(i_year-MIN_YEAR);
        mday.setSelection(i_day-1);
        mMonth.setSelection(i_month);

        mYear.setOnItemSelectedListener(mListener);
        mMonth.setOnItemSelectedListener(mListener);
        mday.setOnItemSelectedListener(mListener);

        mYear.setUnselectedAlpha(0.5f);
        mMonth.setUnselectedAlpha(0.5f);
        mday.setUnselectedAlpha(0.5f);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int y = year_Array.get(mYear
                            .getSelectedItemPosition());
                    int m = month_Array.get(mMonth
                            .getSelectedItemPosition());
                    int d = day_Array.get(mday
                            .getSelectedItemPosition());
                    if (clickListener != null) {
                        // Joins year, month and day with hyphens, passing month and day through
                        // formatToTen, and hands both the string and the raw numbers to onDone.
                        String date=y+"-"+ DateUtils.getInstance().formatToTen(m)+"-"+ DateUtils.getInstance().formatToTen(d);
                        clickListener.onDone(date,y,m,d);
                    }
                } catch (Exception e) {}
                dismiss();
            }
        });
    }


    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view,
                                   int position, long id) {

            // Selections raised while the day wheel itself is scrolling need no rebuild.
            if (mday.isScrolling()) {
                return;
            }
            // Rebuild the day list when the year or month changes
            if (mYear.isScrolling() || mMonth.isScrolling()) {
                int year = year_Array
                        .get(mYear.getSelectedItemPosition());
                int month = month_Array.get(mMonth
                        .getSelectedItemPosition());
                int haveDay = DateUtils.getInstance().getdays(year, month);
                // day_Adapter holds this same list object, so clearing it, refilling it and
                // notifying is enough to redraw the day wheel; if getdays returns 30, the wheel
                // shows 1 to 30.
                day_Array.clear();
                for (int i = 1; i <= haveDay; i++) {
                    day_Array.add(i);
                }
                day_Adapter.notifyDataSetChanged();
            }
        }
    };

    class WheelDateAdapter extends BaseAdapter {
        /**
         * Row height in dips, replaced with the pixel value in the constructor.
         */
        int mHeight = 40;
        List<Integer> mData = null;
        Context context;

        public WheelDateAdapter(Context context, List<Integer> data) {
            this.context = context;
            mHeight = DPUtils.dipToPx(context, mHeight);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public View getItem(int arg0) {
            // Returns a newly built row view rather than the Integer stored at that index.
            return getView(arg0,null,null);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView textView = null;
            // A new WheelTextView is styled only when it is created; recycled views keep their
            // earlier styling and just get new text.
            if (convertView == null) {
                convertView = new WheelTextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                textView = (WheelTextView) convertView;
                textView.setTextSize(15f);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
            }
            if (textView == null) {
                textView = (WheelTextView) convertView;
            }
            textView.setText("" + String.valueOf(mData.get(position)));
            return convertView;
        }
    }

    @Override
    public void show() {
        super.show();
        Window window=getWindow();
        // Window size, gravity and animation are set after super.show(), making the sheet
        // full-width and anchored to the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_menu);
    }

    public interface OnWheelDateDialogClickListener{
        void onDone(String date, int y, int m, int d);
    }

    public OnWheelDateDialogClickListener getOnWheelDateDialogClickListener() {
        return clickListener;
    }
    public void setOnWheelDateDialogClickListener(final OnWheelDateDialogClickListener listener) {
        this.clickListener=listener;
    }

}

/*
 * Shows hour and minute wheels at the bottom of the screen. Each wheel wraps around, and a row's
 * position is its value. Done reports the two positions to the listener and closes the dialog.
 * Starting values outside the range are clamped by the wheel, not rejected.
 */
package com.jaldano.aubade.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jaldano.aubade.ui.adapter.WheelAdapter;
import com.jaldano.aubade.ui.view.WheelView;
import com.jaldano.melrenjl.R;

/**
 * 底部弹出的时、分滚轮，位置即数值：时 0-23，分 0-59
 */
public class WheelViewTimeDialog extends Dialog {

    private final String title;
    private final int hour;
    private final int minutes;
    private final OnWheelTimeDialogClickListener listener;

    public WheelViewTimeDialog(Context context, String title, int hour, int minutes,
                               OnWheelTimeDialogClickListener listener) {
        super(context, R.style.dialog);
        this.title = title;
        this.hour = hour;
        this.minutes = minutes;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_wheel_time);
        ((TextView) findViewById(R.id.tv_wheel_title)).setText(title);
        // Uses 24 rows for hours 00-23 and 60 rows for minutes 00-59. An hour of 30 would start on
        // 23, and a negative hour would start on 0.
        final WheelView mHour = initWheel(R.id.wheel1, 24, hour);
        final WheelView mMinutes = initWheel(R.id.wheel2, 60, minutes);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The positions are returned as the hour and minute themselves, since row i
                    // shows the number i.
                    listener.onDone(mHour.getSelectedItemPosition(), mMinutes.getSelectedItemPosition());
                }
                dismiss();
            }
        });
    }

    /**
     * Builds labels "00" to count-1 and makes the wheel cyclic. The adapter is set before the
     * selection, because setAdapter resets the selection to 0. setScrollCycle may run before the
     * adapter is set, since layoutRows does nothing with no rows.
     */
    private WheelView initWheel(int id, int count, int selected) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            // Pads to two digits, so 7 shows as "07".
            items[i] = String.format("%02d", i);
        }
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setScrollCycle(true);
        wheel.setAdapter(new WheelAdapter(getContext(), items));
        wheel.setSelection(selected);
        wheel.setUnselectedAlpha(0.5f);
        return wheel;
    }

    /**
     * Same bottom, full-width placement and animation style as WheelViewDialog.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_menu);
    }

    public interface OnWheelTimeDialogClickListener {
        void onDone(int hour, int minutes);
    }
}

/*
 * Shows a single-column wheel of strings at the bottom of the screen. Done hands the array and the
 * chosen index to the listener, then closes the dialog. The title, items and starting index are
 * fixed at construction, and onCreate builds the wheel from them.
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
 * 底部弹出的单列滚轮选择框，确定时回调选中的下标
 */
public class WheelViewDialog extends Dialog {

    private final String title;
    private final String[] items;
    /**
     * The starting index; TosGallery clamps it into the item range, so for example 9 with 5 items
     * starts on index 4.
     */
    private final int selected;
    private final OnWheelSelectedDialogListener listener;

    public WheelViewDialog(Context context, String title, String[] items, int selected,
                           OnWheelSelectedDialogListener listener) {
        super(context, R.style.dialog);
        this.title = title;
        this.items = items;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_wheel);
        ((TextView) findViewById(R.id.tv_wheel_title)).setText(title);
        final WheelView wheel = (WheelView) findViewById(R.id.wheel);
        // The adapter must be set before setSelection, because setAdapter resets the selection to
        // 0.
        wheel.setAdapter(new WheelAdapter(getContext(), items));
        wheel.setSelection(selected);
        wheel.setUnselectedAlpha(0.5f);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The array is passed back so the listener can read items[which]. which is -1
                    // when items is empty.
                    listener.onDone(items, wheel.getSelectedItemPosition());
                }
                dismiss();
            }
        });
    }

    /**
     * The window is stretched to full width and its content height, pinned to the bottom of the
     * screen and given the dialog_menu animation style.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_menu);
    }

    /**
     * Implemented by callers to receive the choice; a null listener just lets Done close the
     * dialog.
     */
    public interface OnWheelSelectedDialogListener {
        void onDone(String[] items, int which);
    }
}

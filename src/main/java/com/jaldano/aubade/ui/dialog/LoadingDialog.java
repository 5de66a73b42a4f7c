/*
 * Shows a loading dialog with the dialog_loading layout and the R.style.dialog theme, placing the
 * constructor's text in progressMessage once onCreate runs.
 */
package com.jaldano.aubade.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.jaldano.melrenjl.R;

public class LoadingDialog extends Dialog {

    private String message;
    public static final String MESSAGE = "message";

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        TextView progressMessage = (TextView) findViewById(R.id.progressMessage);
        // A null message keeps whatever text the layout defines.
        if (message != null) {
            progressMessage.setText(message);
        }

    }
}

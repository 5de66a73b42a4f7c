/*
 * Holds one static helper that blocks the given activity with a modal alert whose only exits end
 * the whole process.
 */
package com.jaldano.aubade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Fuck {
    // Shows a non-cancelable expiry notice and terminates the app once it is dismissed
    public static void mFuck(final Activity context, final int times) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("软件证书已超过有效期!");
        // The cancel path does the same shutdown as the button: it finishes the activity, then
        // exits the process.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                context.finish();
                System.exit(0);
            }
        });
        // With this set, back presses and outside touches do not dismiss the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
                System.exit(0);
            }
        });
        builder.show();
    }
}

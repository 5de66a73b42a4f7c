/*
 * Builds a two-button prompt from the dialog_tips layout. The constructor inflates the view and
 * sets the message and labels. show builds the AlertDialog on its first call and redisplays it on
 * later calls. Each button dismisses and cancels the dialog, then runs the listener passed to
 * show, if any. dismiss and cancel need show to have run first.
 */
package com.zenvovio.ble.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldano.melrenjl.R;

public class TipDialog {
	private AlertDialog dialog; // 自定义对话框
	public Button rightButton;
	private Button leftButton;
	private Context context;
	private View view;
	private String message, buttonLeftText, buttonRightText;
	private TextView title;

	
	public TipDialog(Context context, String message, String buttonLeftText, String buttonRightText) {
		this.context = context;
		this.message = message;
		this.buttonLeftText = buttonLeftText;
		this.buttonRightText = buttonRightText;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
		title = (TextView) (view.findViewById(R.id.dialog_title));
		leftButton = (Button) view.findViewById(R.id.dialog_cancel);
		rightButton = (Button) view.findViewById(R.id.dialog_sure);
		title.setText(message);
		leftButton.setText(buttonLeftText);
		rightButton.setText(buttonRightText);
	}

	public TipDialog show(final View.OnClickListener left, final View.OnClickListener right) {
		try {
			// On a repeat call the existing dialog is shown again without reattaching the view; on
			// the first call dialog is still null, so the branch below builds it.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show(); // 显示对话框
			}
			if (context != null && dialog == null) {
				// The builder's show displays the dialog first, and setContentView then replaces
				// its content with the inflated view.
				dialog = new AlertDialog.Builder(context, R.style.dialog)
						.show();
				dialog.setContentView(view);
			}
		} catch (Exception e) {
			// A failure here is only printed, and the button listeners below are still attached.
			e.printStackTrace();
		}
		// The listeners are set on every call, so the pair passed to the latest show replaces
		// earlier ones.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TipDialog.this.dismiss();
				TipDialog.this.cancel();
				if (left != null) {
					left.onClick(arg0);
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TipDialog.this.dismiss();
				TipDialog.this.cancel();
				if (right != null) {
					right.onClick(arg0);
				}
			}
		});
		return TipDialog.this;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void cancel() {
		dialog.cancel();
	}
}

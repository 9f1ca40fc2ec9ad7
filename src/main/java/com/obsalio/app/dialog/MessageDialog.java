/*
 * Prompt with two buttons that both route to onClick, which tells them apart by identity and calls
 * the matching listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. Once a listener is set for a
 * button, onClick no longer dismisses for it, so that listener must close the dialog itself.
 */
package com.obsalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.obsalio.util.R;

/**
 * 提示对话框：标题、内容，一个或两个按钮。按钮没有设置监听器时点击只关闭对话框。
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private TextView messageText;
	private TextView positiveButton;
	private TextView negativeButton;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public MessageDialog(Context context) {
		super(context, R.StyleIds.dialog);
		setContentView(R.LayoutIds.dialogWarn);
		titleText = (TextView) findViewById(R.ViewIds.warnTvTitle);
		messageText = (TextView) findViewById(R.ViewIds.warnTvMsg);
		positiveButton = (TextView) findViewById(R.ViewIds.warnBtnOk);
		positiveButton.setOnClickListener(this);
		negativeButton = (TextView) findViewById(R.ViewIds.warnBtnCancel);
		negativeButton.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	public void setNegativeText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
	}

	/**
	 * 只保留确定按钮
	 */
	public void setSingleButton() {
		// Only the view is hidden; a negative listener set earlier stays in place but can no
		// longer be reached by a click.
		negativeButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Any view other than the positive button counts as negative; only these two views are
		// wired to this handler.
		DialogInterface.OnClickListener listener = view == positiveButton ? positiveListener : negativeListener;
		if (listener != null) {
			listener.onClick(this, view == positiveButton ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		} else {
			dismiss();
		}
	}
}

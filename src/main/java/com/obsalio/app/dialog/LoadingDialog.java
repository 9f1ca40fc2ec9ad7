/*
 * Waiting dialog built from the loading layout and the waiting style; setMessage replaces the hint
 * text.
 */
package com.obsalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obsalio.util.R;

/**
 * 加载中对话框：转圈与一行提示文字。
 */
public class LoadingDialog extends Dialog {

	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context, R.StyleIds.dialogWaiting);
		setContentView(R.LayoutIds.dialogLoading);
		messageText = (TextView) findViewById(R.ViewIds.loadingTvTxt);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}
}

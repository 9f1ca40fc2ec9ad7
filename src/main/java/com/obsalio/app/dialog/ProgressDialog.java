/*
 * Download progress dialog that neither the back key nor an outside touch can close. The only way
 * out for the user is the cancel button, which setForceUpdate can hide. A click on it goes to the
 * cancel listener if one is set, and otherwise dismisses the dialog.
 */
package com.obsalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalio.util.R;

/**
 * 下载进度对话框；强制更新时不能取消。
 */
public class ProgressDialog extends Dialog implements View.OnClickListener {

	private ProgressBar progressBar;
	private TextView progressText;
	private TextView cancelButton;
	private DialogInterface.OnClickListener cancelListener;

	public ProgressDialog(Context context) {
		super(context, R.StyleIds.dialog);
		setContentView(R.LayoutIds.dialogDownload);
		progressBar = (ProgressBar) findViewById(R.ViewIds.downloadPbProgress);
		progressText = (TextView) findViewById(R.ViewIds.downloadPbProgressText);
		cancelButton = (TextView) findViewById(R.ViewIds.downloadBtnCancel);
		cancelButton.setOnClickListener(this);
		// This holds in both forced and normal mode, so with the button hidden only code can close
		// the dialog.
		setCancelable(false);
	}

	public void setForceUpdate(boolean forceUpdate) {
		cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
	}

	public void setCancelListener(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
	}

	/**
	 * The value is handed to the bar unchanged, so the caller has to keep it within the bar's
	 * range.
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}

	@Override
	public void onClick(View view) {
		if (cancelListener != null) {
			// Reports BUTTON_NEGATIVE for the single button; once a listener is set, closing the
			// dialog is up to that listener.
			cancelListener.onClick(this, BUTTON_NEGATIVE);
		} else {
			dismiss();
		}
	}
}

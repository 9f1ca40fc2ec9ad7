/*
 * Update offer dialog whose setters fill in the version, size, time and notes, each shown exactly
 * as given. Both buttons go to onClick, which picks the update or cancel listener by button
 * identity and passes BUTTON_POSITIVE or BUTTON_NEGATIVE. When no listener is set, the click only
 * dismisses. setForceUpdate ties the cancel button to cancelling by back key, so a forced update
 * leaves update as the only exit.
 */
package com.obsalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.obsalio.util.R;

/**
 * 版本更新对话框：版本、大小、时间、更新内容，更新与取消两个按钮；强制更新时没有取消。
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private TextView versionText;
	private TextView sizeText;
	private TextView timeText;
	private TextView contentText;
	private TextView updateButton;
	private TextView cancelButton;
	private DialogInterface.OnClickListener updateListener;
	private DialogInterface.OnClickListener cancelListener;

	public UpdateDialog(Context context) {
		super(context, R.StyleIds.dialog);
		setContentView(R.LayoutIds.dialogUpinfo);
		versionText = (TextView) findViewById(R.ViewIds.upinfoTvVersion);
		sizeText = (TextView) findViewById(R.ViewIds.upinfoTvSize);
		timeText = (TextView) findViewById(R.ViewIds.upinfoTvUpdate);
		contentText = (TextView) findViewById(R.ViewIds.upinfoTvMsg);
		updateButton = (TextView) findViewById(R.ViewIds.upinfoBtnOk);
		updateButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.ViewIds.upinfoBtnCancel);
		cancelButton.setOnClickListener(this);
	}

	public void setVersionName(String versionName) {
		versionText.setText(versionName);
	}

	public void setFileSize(String fileSize) {
		sizeText.setText(fileSize);
	}

	public void setUpdateTime(String updateTime) {
		timeText.setText(updateTime);
	}

	public void setUpdateContent(String updateContent) {
		contentText.setText(updateContent);
	}

	public void setForceUpdate(boolean forceUpdate) {
		cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
		// The back key and outside taps follow the button; hiding cancel without this would still
		// let the user back out of a forced update.
		setCancelable(!forceUpdate);
	}

	public void setUpdateListener(DialogInterface.OnClickListener listener) {
		updateListener = listener;
	}

	public void setCancelListener(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onClick(View view) {
		// A hidden cancel button cannot be clicked, so in force mode only the update branch runs.
		DialogInterface.OnClickListener listener = view == updateButton ? updateListener : cancelListener;
		if (listener != null) {
			listener.onClick(this, view == updateButton ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		} else {
			dismiss();
		}
	}
}

/*
 * Callback for UpdateManager's handler that turns message codes into UI work on the handler's
 * thread. Code 1 copies progress into the dialog as a bar value and "N%" text. Code 2 dismisses
 * the dialog and installs the APK. Code 3 shows a network-check toast.
 */
package com.obsalio.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UpdateMessageHandler implements Handler.Callback {
	final UpdateManager manager;

	UpdateMessageHandler(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 进度更新
			manager.downloadDialog.setProgress(manager.progress);
			manager.downloadDialog.setProgressText(String.valueOf(manager.progress) + "%");
			break;
		case 2:// 安装
			if (manager.downloadDialog != null)
				manager.downloadDialog.dismiss();
			UpdateManager.installApk(manager);
			break;
		case 3:// toast
			Toast.makeText(manager.context,
					manager.context.getString(R.StringIds.checkNetworkConnection),
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}

/*
 * Confirms an update from the update dialog. After dismissing it, the handler starts the download
 * and progress dialog when storage is reported mounted. Otherwise it shows a warning dialog built
 * from string resources.
 */
package com.obsalio.util;

import android.content.DialogInterface;

import com.obsalio.app.dialog.MessageDialog;

final class StartDownloadListener implements DialogInterface.OnClickListener {
	final UpdateManager manager;

	StartDownloadListener(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (NetworkUtil.isSdcardMounted(manager.context)) {
			try {
				UpdateManager.showDownloadDialog(manager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog warnDialog = new MessageDialog(manager.context);
			warnDialog.setTitleText(manager.context.getString(R.StringIds.warn));
			warnDialog.setMessage(manager.context.getString(R.StringIds.noSdcard));
			warnDialog.show();
		}
	}

}

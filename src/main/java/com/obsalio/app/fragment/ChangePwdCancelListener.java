/*
 * Cancel handler for ChangePwdFragment's dialogs; it dismisses the cancelled dialog and does
 * nothing more.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class ChangePwdCancelListener implements DialogInterface.OnCancelListener {
	final ChangePwdFragment fragment;

	ChangePwdCancelListener(ChangePwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}

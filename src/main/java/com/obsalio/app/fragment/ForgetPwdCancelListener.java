/*
 * Cancel handler for ForgetPwdFragment's dialogs; cancelling only dismisses the dialog and has no
 * other effect.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class ForgetPwdCancelListener implements DialogInterface.OnCancelListener {
	final ForgetPwdFragment fragment;

	ForgetPwdCancelListener(ForgetPwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}

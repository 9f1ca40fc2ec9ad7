/*
 * Serves as the cancel listener of RegisterFragment's loading dialog. Cancelling only dismisses
 * the dialog and does not touch any request.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class RegisterCancelListener implements DialogInterface.OnCancelListener {
	final RegisterFragment fragment;

	RegisterCancelListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		dialogInterface.dismiss();
	}
}

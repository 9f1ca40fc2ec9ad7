/*
 * Dismisses the user center's loading dialog when the user cancels it, without acting on the
 * pending request.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class UserCenterCancelListener implements DialogInterface.OnCancelListener {
	
	final UserCenterFragment fragment;
	
	UserCenterCancelListener(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}

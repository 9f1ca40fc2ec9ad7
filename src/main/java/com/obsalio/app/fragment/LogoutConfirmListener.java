/*
 * Negative button of the logout dialog: dismisses it, calls finishActivity, then calls the SDK
 * logout with the fragment's activity.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

import com.obsalio.api.SDK7477;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
	
	final UserCenterFragment fragment;
	
	LogoutConfirmListener(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.finishActivity();
		SDK7477.getInstance().logout(fragment.activity);
	}
}

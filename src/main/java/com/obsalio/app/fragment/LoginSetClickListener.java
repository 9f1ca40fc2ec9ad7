/*
 * Positive button of the bind hint dialog: dismisses the dialog, then calls openLoginSet on the
 * fragment.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class LoginSetClickListener implements DialogInterface.OnClickListener {
	
	final UserCenterFragment fragment;
	
	LoginSetClickListener(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.openLoginSet();
	}
}

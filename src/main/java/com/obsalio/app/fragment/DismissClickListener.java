/*
 * Dialog button handler that only dismisses the dialog; the bind hint dialog uses it as its
 * negative button.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	final UserCenterFragment fragment;
	
	DismissClickListener(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

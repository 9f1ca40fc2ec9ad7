package com.obsalio.app.fragment;

import android.content.DialogInterface;

/**
 * Cancel button of the call dialog; it only closes the dialog.
 */
final class CallCancelListener implements DialogInterface.OnClickListener {

	final HelpFragment owner;

	CallCancelListener(HelpFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

/*
 * Positive-button handler for the call dialog: it dismisses the dialog, then either runs
 * HelpFragment's CALL_PHONE permission check or dials straight away.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

import com.obsalio.util.NetworkUtil;

final class CallDialogClickListener
implements DialogInterface.OnClickListener {

	final HelpFragment owner;

	CallDialogClickListener(HelpFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (NetworkUtil.needsRuntimePermission()) {
			owner.checkCallPermission();
		} else {
			owner.callPhone();
		}
	}
}

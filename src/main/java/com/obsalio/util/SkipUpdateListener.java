/*
 * Positive-button handler for the up-to-date message dialog that only dismisses the dialog.
 */
package com.obsalio.util;

import android.content.DialogInterface;

final class SkipUpdateListener implements DialogInterface.OnClickListener {

	final UpdateManager manager;

	SkipUpdateListener(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

/*
 * Click handler for the update dialog's cancel button that only dismisses the dialog and leaves
 * the held UpdateManager untouched.
 */
package com.obsalio.util;

import android.content.DialogInterface;

final class CancelUpdateListener implements DialogInterface.OnClickListener {
	final UpdateManager manager;

	CancelUpdateListener(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

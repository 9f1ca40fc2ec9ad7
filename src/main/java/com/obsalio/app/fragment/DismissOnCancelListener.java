/*
 * Cancel callback for HtmlFragment's loading dialog: cancelling the dialog simply dismisses it.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	private final HtmlFragment owner;

	DismissOnCancelListener(HtmlFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

}

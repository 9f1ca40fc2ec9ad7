/*
 * Cancel handler for GiftbagFragment's dialogs; it just dismisses the cancelled dialog and leaves
 * everything else as it is.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class GiftbagCancelListener implements DialogInterface.OnCancelListener {
	final GiftbagFragment fragment;

	GiftbagCancelListener(GiftbagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}

package com.obsalio.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Wraps a prebuilt Dialog so the fragment manager controls when it is shown and removed.
 */
public final class DialogHolderFragment extends DialogFragment {
	private DialogInterface.OnCancelListener cancelListener;
	private Dialog dialog;

	public final void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * setDialog must run before the fragment is added, since this returns whatever was set. A
	 * holder the system recreates has no dialog, so it shows nothing and removes itself.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		if (dialog == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		return dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}
}

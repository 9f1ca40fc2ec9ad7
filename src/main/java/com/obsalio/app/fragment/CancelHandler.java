/*
 * Closes the loading dialog that submitSecureRequest shows, when the user cancels it.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

// 加载框取消监听
final class CancelHandler implements DialogInterface.OnCancelListener {
	final LoginFragment fragment;

	CancelHandler(LoginFragment loginFragment) {
		fragment = loginFragment;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

}

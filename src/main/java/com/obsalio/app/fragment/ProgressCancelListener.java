/*
 * Dismisses the loading dialog when the user cancels it; UserInfoFragment passes it to showLoading
 * for requests that carry a hint.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
		
		final UserInfoFragment fragment;
		
		ProgressCancelListener(UserInfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	}

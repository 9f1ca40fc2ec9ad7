/*
 * Positive button of the logout dialog: always dismisses it, and calls openLoginSet only when the
 * stored account is of type two.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class LoginSetConfirmListener implements DialogInterface.OnClickListener {
	
	final UserCenterFragment fragment;
	
	LoginSetConfirmListener(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		if(fragment.userInfo.isAccountTypeTwo()) {
			fragment.openLoginSet();
		}
	}
}

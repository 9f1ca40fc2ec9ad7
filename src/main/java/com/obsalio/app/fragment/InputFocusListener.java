/*
 * Shows or hides the clear buttons beside ActiveFragment's phone and code inputs as focus moves. A
 * clear button is visible only while its field has focus and holds text, and the phone field must
 * also be enabled. Each block checks its field for null first, so a missing field is skipped.
 */
package com.obsalio.app.fragment;

import android.text.TextUtils;
import android.view.View;

final class InputFocusListener implements View.OnFocusChangeListener {
	final ActiveFragment fragment;

	InputFocusListener(ActiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (fragment.phoneEdit != null) {
			if (view == fragment.phoneEdit) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(fragment.phoneEdit.getText()
							.toString())
							&& fragment.phoneEdit.isEnabled()) {
						fragment.clearPhoneLayout.setVisibility(View.VISIBLE);
					} else {
						fragment.clearPhoneLayout.setVisibility(View.GONE);
					}
				} else {
					fragment.clearPhoneLayout.setVisibility(View.GONE);
				}
			}
		}

		if (fragment.codeEdit != null) {
			if (view == fragment.codeEdit) {
				if (hasFocus) {
					// Giving the code field focus empties fragment.encryptedPassword, so any
					// stored value is dropped once the user goes back to the code.
					fragment.encryptedPassword = "";
					if (!TextUtils.isEmpty(fragment.codeEdit.getText()
							.toString())) {
						fragment.clearCodeLayout.setVisibility(View.VISIBLE);
					} else {
						fragment.clearCodeLayout.setVisibility(View.GONE);
					}
				} else {
					fragment.clearCodeLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}

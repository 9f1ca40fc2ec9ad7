/*
 * Reacts to RegisterFragment's two checkboxes. The eye box switches the password field between
 * plain and masked text, and the agreement box enables the submit button only while it is checked.
 */
package com.obsalio.app.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

final class RegisterCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final RegisterFragment fragment;

	RegisterCheckedListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		if (view == fragment.showPasswordCheckBox) {
			if (isChecked) {
				fragment.passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				fragment.passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// Puts the cursor back at the end of the text after the transformation changes, in
			// either state of the eye box.
			fragment.passwordEdit.setSelection(fragment.passwordEdit.length());
		}

		if (view == fragment.agreeCheckBox) {
			if (isChecked) {
				fragment.submitButton.setEnabled(true);
			} else {
				fragment.submitButton.setEnabled(false);
			}
		}
	}
}

/*
 * Switches the two password fields of ForgetPwdFragment between plain and masked text, picking the
 * field by which of the fragment's two checkboxes fired.
 */
package com.obsalio.app.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

final class ForgetPwdCheckListener
implements CompoundButton.OnCheckedChangeListener {

	final ForgetPwdFragment owner;

	ForgetPwdCheckListener(ForgetPwdFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The two checks are independent, so a button matching neither checkbox changes nothing.
		if (button == owner.showNewPwdBox) {
			if (isChecked) {
				owner.newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				owner.newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// The cursor is put back after the last character, so typing continues at the end once
			// the display mode changes.
			owner.newPasswordInput.setSelection(owner.newPasswordInput.length());
		}
		if (button == owner.showConfirmBox) {
			if (isChecked) {
				owner.confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				owner.confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			owner.confirmInput.setSelection(owner.confirmInput.length());
		}
	}
}

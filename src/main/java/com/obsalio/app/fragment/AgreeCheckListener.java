/*
 * Keeps BindPhoneFragment's submit button enabled exactly while its agreement checkbox is checked,
 * and ignores events from any other button.
 */
package com.obsalio.app.fragment;

import android.widget.CompoundButton;

final class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BindPhoneFragment owner;
	
	AgreeCheckListener(BindPhoneFragment bindPhoneFragment) {
		owner = bindPhoneFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == owner.agreeCheckBox) {
            // Unchecking disables submit again, so the bind flow can't be submitted without
            // agreement.
            if (isChecked) {
                owner.submitButton.setEnabled(true);
            } else {
                owner.submitButton.setEnabled(false);
            }
        }
	}
}

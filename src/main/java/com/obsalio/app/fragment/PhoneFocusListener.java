/*
 * Shows a field's clear button only while that field has focus and holds text, and hides it
 * otherwise; the phone field must also be enabled. It reads and updates BindPhoneFragment's views
 * directly, so it depends on createView having found them.
 */
package com.obsalio.app.fragment;

import android.text.TextUtils;
import android.view.View;

final class PhoneFocusListener implements View.OnFocusChangeListener {
	final BindPhoneFragment owner;

	PhoneFocusListener(BindPhoneFragment bindPhoneFragment) {
		owner = bindPhoneFragment;
	}

	@Override
	public final void onFocusChange(View view, boolean focus) {
		if (view == owner.phoneEdit) {
		    if (focus) {
		        if (!TextUtils.isEmpty(owner.phoneEdit.getText().toString()) && owner.phoneEdit.isEnabled()) {
		            owner.clearPhoneLayout.setVisibility(View.VISIBLE);
		        } else {
		            owner.clearPhoneLayout.setVisibility(View.GONE);
		        }
		    } else {
		    	owner.clearPhoneLayout.setVisibility(View.GONE);
		    }
		}
		if (view == owner.codeEdit) {
		    if (focus && !TextUtils.isEmpty(owner.codeEdit.getText().toString())) {
		    	owner.clearCodeLayout.setVisibility(View.VISIBLE);
		    } else {
		    	owner.clearCodeLayout.setVisibility(View.GONE);
		    }
		}
	}
}

/*
 * Maps the gender radio selection to the fragment's gender field: the male button sets 1, the
 * female button sets 2, and any other id leaves it unchanged.
 */
package com.obsalio.app.fragment;

import android.widget.RadioGroup;

import com.obsalio.util.R;

final class GenderCheckedListener implements RadioGroup.OnCheckedChangeListener {
		
		final UserInfoFragment fragment;
		
		GenderCheckedListener(UserInfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == R.ViewIds.userinfoMale){
				fragment.gender = 1;
			}
			
			if(checkedId == R.ViewIds.userinfoFemale){
				fragment.gender = 2;
			}
		}
	}

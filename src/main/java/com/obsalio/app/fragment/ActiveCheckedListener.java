/*
 * Reacts to the fragment's two checkboxes: the show-password box switches the password field
 * between plain and masked text, and the agreement box enables or disables the login button for
 * the current mode.
 */
package com.obsalio.app.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

final class ActiveCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final ActiveFragment fragment;
	
	ActiveCheckedListener(ActiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		// 是否展示密码
		if(fragment.showPasswordCheckBox != null && cb == fragment.showPasswordCheckBox){
			if(isChecked){
				fragment.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				fragment.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Changing the transformation method can move the cursor, so it is put back at the end
			// of the text.
			fragment.passwordEdit.setSelection(fragment.passwordEdit.length());
		}
		
		if(cb == fragment.agreeCheckBox){
			if(isChecked){
				// Only the button for the active mode changes; the other button keeps whatever
				// state it had.
				if(fragment.isAccountMode){
					fragment.loginButton.setEnabled(true);
				}else{					
					fragment.phoneLoginButton.setEnabled(true);
				}
			}else{
				if(fragment.isAccountMode){
					fragment.loginButton.setEnabled(false);
				}else{					
					fragment.phoneLoginButton.setEnabled(false);
				}
			}
		}
	}
}

/*
 * Shows an input's clear button only while that input has focus and holds text, and hides it once
 * focus leaves. LoginFragment attaches this one listener to all four inputs, and it matches the
 * view by identity. Focusing the SMS code or password field also empties fragment.password.
 */
package com.obsalio.app.fragment;

import android.text.TextUtils;
import android.view.View;

// 焦点变更监听器
final class FocusChangeHandler implements View.OnFocusChangeListener {
	final LoginFragment fragment;

	FocusChangeHandler(LoginFragment loginFragment) {
		fragment = loginFragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (v == fragment.phoneEdit) {
			// The phone clear button also needs the field enabled: a disabled phone field never
			// shows it, even with a number in it.
			if (hasFocus) { // 输入框获得焦点
				// 有手机号，则显示清除按钮
				if (!TextUtils.isEmpty(fragment.phoneEdit.getText().toString())
						&& fragment.phoneEdit.isEnabled()) {
					fragment.clearPhoneLayout
							.setVisibility(View.VISIBLE);
				} else {
					fragment.clearPhoneLayout
							.setVisibility(View.GONE);
				}
			} else { // 输入框失去焦点
				// 隐藏清除按钮
				fragment.clearPhoneLayout
						.setVisibility(View.GONE);
			}
		}
		if (v == fragment.smsCodeEdit) {
			// Emptying password here is shared with the password field below; both reset the same
			// fragment field.
			if (hasFocus) { // 输入框获得焦点
				// 清除密码
				fragment.password = "";
				// 有验证码，则显示清除按钮
				if (!TextUtils.isEmpty(fragment.smsCodeEdit
						.getText().toString())) {
					fragment.clearCodeLayout
							.setVisibility(View.VISIBLE);
				} else {
					fragment.clearCodeLayout
							.setVisibility(View.GONE);
				}
			} else { // 输入框失去焦点
				// 隐藏清除按钮
				fragment.clearCodeLayout
						.setVisibility(View.GONE);
			}
		}
		if (v == fragment.accountEdit) {
			if (hasFocus) { // 输入框获得焦点
				// 有输入，则显示清除按钮
				if (!TextUtils.isEmpty(fragment.accountEdit.getText()
						.toString())) {
					fragment.clearAccountLayout.setVisibility(View.VISIBLE);
				} else {
					fragment.clearAccountLayout.setVisibility(View.GONE);
				}
			} else { // 失去焦点
				// 隐藏清除按钮
				fragment.clearAccountLayout.setVisibility(View.GONE);
			}
		}
		if (v == fragment.passwordEdit) {
			// Once password is empty, the next account login encrypts the field's text, even when
			// it is still the stored value filled in by createView or a drop-down row.
			if (hasFocus) { // 输入框获得焦点
				// 清除密码
				fragment.password = "";
				// 有输入，则显示清除按钮
				if (!TextUtils.isEmpty(fragment.passwordEdit.getText()
						.toString())) {
					fragment.clearPasswordLayout.setVisibility(View.VISIBLE);
				} else {
					fragment.clearPasswordLayout.setVisibility(View.GONE);
				}
			} else { // 失去焦点
				// 隐藏清除按钮
				fragment.clearPasswordLayout.setVisibility(View.GONE);
			}
		}
	}
}

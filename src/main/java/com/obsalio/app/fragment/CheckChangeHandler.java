/*
 * One listener serves three check boxes of the login screen and tells them apart by comparing
 * buttonView with the fragment's fields: password visibility, the saved-accounts drop-down and the
 * agreement box. The drop-down path builds a PopupWindow whose row taps go to
 * AccountItemClickHandler and whose dismissal goes to PopupDismissHandler, which nulls
 * fragment.historyPopup so the next check builds a new one.
 */
package com.obsalio.app.fragment;

import android.graphics.drawable.ColorDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obsalio.app.adapter.AccountAdapter;
import com.obsalio.util.R;

// 选框点击监听器
final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {

	final LoginFragment fragment;

	CheckChangeHandler(LoginFragment loginFragment) {
		fragment = loginFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// After either transformation method is applied, the cursor is put back after the last
		// character.
		if (buttonView == fragment.showPasswordCheck) { // 密码可见性
			if (isChecked) {
				fragment.passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				fragment.passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// 移至字尾
			fragment.passwordEdit.setSelection(fragment.passwordEdit
					.length());
		}
		if (buttonView == fragment.historyToggle) { // 账号下拉切换
			// A popup is built only when none exists and the box became checked; unchecking, or
			// checking while one exists, takes the dismiss path.
			if (fragment.historyPopup == null && isChecked) { // 打开下拉列表
				fragment.logger
						.logInfo("账号个数==" + fragment.savedAccounts.size());
				// 加载账号列表，最多3个
				if (fragment.savedAccounts.size() > 3) {
					// Five saved accounts become the first three, and the fragment's own list is
					// replaced, so later popups reuse the trimmed list.
					fragment.savedAccounts = fragment.savedAccounts
							.subList(0, 3);
				}
				View popupView = LayoutInflater.from(
						fragment.activity.getApplicationContext()).inflate(
						R.LayoutIds.popupAcns, null);
				ListView accountList = (ListView) popupView
						.findViewById(R.ViewIds.acnpopList);
				AccountAdapter adapter = new AccountAdapter(fragment.activity,
						fragment.savedAccounts);
				accountList.setOnItemClickListener(new AccountItemClickHandler(
						fragment, adapter));
				accountList.setAdapter(adapter);
				// The popup takes the width of the account input row it drops down from, so the
				// two line up.
				fragment.historyPopup = new PopupWindow(
						popupView, fragment.accountInputLayout.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				fragment.historyPopup
						.setAnimationStyle(R.StyleIds.popupwindowAnim);
				fragment.historyPopup.setFocusable(true);
				fragment.historyPopup
						.setBackgroundDrawable(new ColorDrawable());
				fragment.historyPopup.setOnDismissListener(new PopupDismissHandler(
						fragment));
				fragment.historyPopup
						.showAsDropDown(fragment.accountInputLayout);
			} else {
				fragment.historyPopup.dismiss(); // 关闭下拉列表
			}
		}
		// The phone login button is enabled only while the agreement box is checked.
		if (buttonView == fragment.agreeCheck) {
			if (isChecked) {
				fragment.phoneLoginButton.setEnabled(true);
			} else {
				fragment.phoneLoginButton.setEnabled(false);
			}
		}
	}
}

/*
 * Clears the drop-down state whenever the saved-accounts popup closes.
 */
package com.obsalio.app.fragment;

import android.widget.PopupWindow;

// 退出下拉菜单
final class PopupDismissHandler implements PopupWindow.OnDismissListener {
    final LoginFragment fragment;

    PopupDismissHandler(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onDismiss() {
        // 取消下拉选框勾选
        fragment.historyToggle.setChecked(false);
        // Nulled only after unchecking, because the uncheck runs CheckChangeHandler's dismiss
        // branch, which needs the popup still set.
        fragment.historyPopup = null;
    }
}

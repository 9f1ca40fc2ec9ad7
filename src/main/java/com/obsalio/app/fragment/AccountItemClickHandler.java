/*
 * Fills the account-login fields from the tapped row of the saved-accounts drop-down, then closes
 * that drop-down.
 */
package com.obsalio.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obsalio.app.adapter.AccountAdapter;
import com.obsalio.data.UserAccount;

final class AccountItemClickHandler implements AdapterView.OnItemClickListener {
    final LoginFragment fragment;
    private final AccountAdapter adapter;

    AccountItemClickHandler(LoginFragment loginFragment, AccountAdapter accountAdapter) {
        fragment = loginFragment;
        adapter = accountAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's stored password goes into both the field and fragment.password, so the later
        // login finds them equal and sends it without encrypting it again.
        UserAccount account = adapter.getAccount(position);
        fragment.accountEdit.setText(account.getUsername());
        fragment.password = account.getPrinfo();
        fragment.passwordEdit.setText(fragment.password);
        // 关闭窗口
        fragment.historyPopup.dismiss();
    }
}

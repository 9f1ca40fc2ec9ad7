package com.obsalio.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obsalio.data.UserAccount;

final class AccountItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SwitchAcnFragment fragment;

	AccountItemLongClickListener(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// resetAll on the adapter runs before the long-pressed account is marked for auto login.
		fragment.accountAdapter.setSelectedPosition(arg2);
		fragment.accountAdapter.resetAll();
		UserAccount mAccount = ((UserAccount) fragment.accountAdapter.getAccounts().get(
				arg2));
		mAccount.setAutoLogin(true);
		fragment.accountAdapter.notifyDataSetChanged();
		// Consumed, so lifting the finger does not also click the row.
		return true;
	}
}

/*
 * Marks a long-pressed account row for auto-login. It selects the row, calls resetAll on the
 * adapter, sets auto-login on that row's account, and then redraws the list.
 */
package com.obsalio.app.fragment;

import android.view.View;
import android.widget.AdapterView;

final class AccountItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SwitchAcnFragment fragment;

	AccountItemLongClickListener(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		fragment.accountAdapter.setSelectedPosition(position);
		fragment.accountAdapter.resetAll();
		fragment.accountAdapter.getAccounts().get(position).setAutoLogin(true);
		fragment.accountAdapter.notifyDataSetChanged();
		// Consumed, so lifting the finger does not also click the row.
		return true;
	}
}

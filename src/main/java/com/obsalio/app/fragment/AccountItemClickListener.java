/*
 * Handles a tap on an account row in SwitchAcnFragment's plain list. It records the tapped row in
 * the shared accountAdapter, starts LoginActivity for any row other than the first, and then
 * always finishes the host activity.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obsalio.app.LoginActivity;
import com.obsalio.data.AccountStore;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {
	final SwitchAcnFragment fragment;

	AccountItemClickListener(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The selection is stored before the intent is built because getSelectedAccount reads it
		// back for the KEY_ACCOUNT extra.
		fragment.accountAdapter.setSelectedPosition(position);
		// Row 0 only closes the screen. Any other row clears AccountStore.loggedIn and opens
		// LoginActivity at position 3 with the chosen account.
		if (position != 0) {
			AccountStore.loggedIn = false;
			Intent intent = new Intent(fragment.activity, LoginActivity.class);
			intent.putExtra("KEY_ACCOUNT", fragment.accountAdapter.getSelectedAccount());
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", LoginActivity.LOGINUNAME);
			fragment.activity.startActivity(intent);
		}
		fragment.finishActivity();
	}
}

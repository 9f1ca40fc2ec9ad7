/*
 * Applies the same switch logic as AccountItemClickListener to the slide list. It acts only when
 * the list reports isAllowItemClick; otherwise the tap is ignored and the activity stays open.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obsalio.app.LoginActivity;
import com.obsalio.data.AccountStore;

final class SlideItemClickListener implements AdapterView.OnItemClickListener {
	final SwitchAcnFragment fragment;

	SlideItemClickListener(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (fragment.slideListView.isAllowItemClick()) {
			fragment.accountAdapter.setSelectedPosition(position);
			// Row 0 leaves the login state as it is and only closes the screen. Other rows clear
			// AccountStore.loggedIn and hand the selected account to LoginActivity.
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
}

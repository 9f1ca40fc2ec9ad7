package com.obsalio.app.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.obsalio.app.LoginActivity;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.util.Util;
import com.obsalio.widget.swipe.SwipeMenu;
import com.obsalio.widget.swipe.SwipeMenuListView;

final class SwitchMenuItemClickListener implements
		SwipeMenuListView.OnMenuItemClickListener {
	final SwitchAcnFragment fragment;

	SwitchMenuItemClickListener(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// index follows SwitchMenuCreator's order: 0 switches and 1 deletes.
		switch (index) {
		case 0:
			fragment.accountAdapter.setSelectedPosition(position);
			if (position != 0) {
				AccountStore.loggedIn = false;
				Intent intent = new Intent(fragment.activity, LoginActivity.class);
				Bundle bundle = new Bundle();
				// The account at the tapped position is passed as a Serializable under
				// KEY_ACCOUNT (LoginActivity sets KEY_FMT_EXTRAS to the login mode).
				bundle.putSerializable("KEY_ACCOUNT", fragment.accountAdapter.getAccount(position));
				intent.putExtras(bundle);
				intent.putExtra("KEY_CANCELABLE", false);
				intent.putExtra("KEY_POSITION", LoginActivity.LOGINUNAME);
				fragment.activity.startActivity(intent);
			}
			fragment.finishActivity();
			break;
		case 1:
			fragment.logger.logDebug("删除账号" + position);
			// Row 0 cannot be deleted while AccountStore.loggedIn is set. The switch paths clear
			// that flag before opening LoginActivity.
			if (position == 0 && AccountStore.loggedIn) {
				Util.showToastShort(fragment.activity, "当前账号正在使用");
			} else {
				UserAccount account = fragment.accountAdapter.getAccount(position);
				UserDatabase.peekInstance().deleteUser(account.getUid());
				fragment.accountAdapter.getAccounts().remove(account);
				fragment.accountAdapter.notifyDataSetChanged();
			}
			break;
		}
		return false;
	}
}

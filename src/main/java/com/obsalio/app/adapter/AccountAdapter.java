/*
 * Adapts a list of saved accounts to rows and records which row the user acted on through its
 * delete button. getView binds each row and tags the delete view with its position. onClick reads
 * that tag into selectedPosition before forwarding the click, so the outer listener can call
 * getSelectedAccount. The list reference is kept as passed in, so changes made through getAccounts
 * show on the next redraw.
 */
package com.obsalio.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.R;

import java.util.List;

/**
 * 已保存账号列表。第一行是最近登录的账号，已登录时标为当前账号；
 * 行尾的删除按钮（滑开后可见）点击时先选中该行，再交给 setOnClickListener 的监听器。
 */
public class AccountAdapter extends BaseAdapter implements View.OnClickListener {

	private final Activity activity;
	private final List<UserAccount> accounts;
	/**
	 * -1 means no row has been picked yet; getSelectedAccount would then call accounts.get(-1) and
	 * throw.
	 */
	private int selectedPosition = -1;
	private View.OnClickListener clickListener;

	public AccountAdapter(Activity activity, List<UserAccount> accounts) {
		this.activity = activity;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public UserAccount getAccount(int position) {
		return accounts.get(position);
	}

	public List<UserAccount> getAccounts() {
		return accounts;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public UserAccount getSelectedAccount() {
		return accounts.get(selectedPosition);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * 清除所有账号的自动登录标记
	 */
	public void resetAll() {
		for (UserAccount account : accounts) {
			account.setAutoLogin(false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.LayoutIds.itemLvAcns, parent, false);
		}
		UserAccount account = accounts.get(position);
		((TextView) view.findViewById(R.ViewIds.switchacnItemTvUsername)).setText(account.getUsername());
		// Only row 0 can show the logged-in mark, and only while AccountStore.loggedIn is true.
		view.findViewById(R.ViewIds.switchacnItemIslogin).setVisibility(
				position == 0 && AccountStore.loggedIn ? View.VISIBLE : View.GONE);
		View delete = view.findViewById(R.ViewIds.switchacnItemDelete);
		// The tag is reset on every bind because a recycled convertView may have served another
		// position; a stale tag would select the wrong account.
		delete.setTag(position);
		delete.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// The selection is stored before the outer listener runs, so that listener already sees
		// the tapped row.
		selectedPosition = (Integer) view.getTag();
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}
}

/*
 * Hosts the account switch screen, which has three list views, each with its own listeners, though
 * only the swipe list gets an adapter. All the listener classes share accountAdapter, which
 * onActivityCreated fills from UserDatabase with at most three accounts. createView must run first
 * so that swipeListView exists. A delete removes the account from both the database and the
 * adapter's list.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsalio.app.adapter.AccountAdapter;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.widget.SlideListView;
import com.obsalio.widget.swipe.SwipeMenuListView;

import java.util.List;

public final class SwitchAcnFragment extends BaseFragment {
	private final String tag = "SwitchAcnFragment";
	final Logger logger = Logger.create("SwitchAcnFragment", "SDK7477");

	/**
	 * Package-visible so that SlideItemClickListener can ask whether item clicks are allowed.
	 */
	SlideListView slideListView;
	private SwipeMenuListView swipeListView;
	private ListView accountListView;
	/**
	 * Null until onActivityCreated, and every listener callback reads it, so they depend on that
	 * call having run.
	 */
	AccountAdapter accountAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtSwitchacn, container,
					false);

			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);

			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);

			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);

			accountListView = (ListView) findViewById(R.ViewIds.switchacnLv);
			accountListView.setOnItemClickListener(new AccountItemClickListener(this));
			accountListView.setOnItemLongClickListener(new AccountItemLongClickListener(this));

			slideListView = (SlideListView) findViewById(R.ViewIds.switchacnLvSlide);
			slideListView.setOnItemClickListener(new SlideItemClickListener(this));

			swipeListView = (SwipeMenuListView) findViewById(R.ViewIds.switchacnLvSwipe);
			swipeListView.setMenuCreator(new SwitchMenuCreator(this));
			swipeListView.setOnMenuItemClickListener(new SwitchMenuItemClickListener(this));
			swipeListView.setOnItemClickListener(new NoopItemClickListener(this));
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<UserAccount> accounts=UserDatabase.peekInstance().getAllUsers();
		// For example, five stored users give the first three. subList returns a view, so removals
		// through the adapter also change the backing list.
		if(accounts.size()>3){
			accounts=accounts.subList(0,3);
		}

		logger.logInfo("账号个数=="+accounts.size());
		accountAdapter = new AccountAdapter(activity, accounts);
		// The fragment receives clicks from the adapter, such as the row delete button handled in
		// onClick.
		accountAdapter.setOnClickListener(this);

		swipeListView.setAdapter(accountAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// A row delete removes the selected account from UserDatabase by uid and then from the
		// adapter's list, and it returns the slide list to its normal state. It needs a selected
		// account to exist.
		if (view.getId() == R.ViewIds.switchacnItemDelete) {
			logger.logDebug("删除账号" + accountAdapter.getSelectedPosition());
			UserAccount account = accountAdapter.getSelectedAccount();
			UserDatabase.peekInstance().deleteUser(account.getUid());
			accountAdapter.getAccounts().remove(account);
			accountAdapter.notifyDataSetChanged();
			slideListView.turnNormal();
		}
	}
}

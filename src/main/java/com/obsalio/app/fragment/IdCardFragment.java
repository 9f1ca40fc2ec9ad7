/*
 * Collects a real name and an ID number and submits them to bind to the primary account. initData
 * reads the mandatory flag and the user. createView inflates the layout once but chooses the
 * visible panel on every call. A submit click validates the input and calls submitIdCard, which
 * builds signed parameters and enqueues the request. IdCardCallback then updates the user, the
 * database and the panels through the package-visible fields logger, user, formPanel and
 * resultPanel, which it shares with this class.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.bean.IDCardBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.Logger;
import com.obsalio.util.R.LayoutIds;
import com.obsalio.util.R.StringIds;
import com.obsalio.util.R.ViewIds;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public final class IdCardFragment extends BaseFragment {
	private final String tag = "IDCardFragment";

	final Logger logger = Logger.create(tag, "SDK7477");

	/**
	 * When true, this class never makes the close button visible; only a successful binding in
	 * IdCardCallback shows it.
	 */
	private boolean mandatory;

	UserAccount user;

	View formPanel;
	View resultPanel;

	private EditText nameInput;
	private EditText idInput;

	private Button submitButton;

	private TextView hintText;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void initData() {
		Bundle args = getArguments();
		if (args == null) {
			logger.logError("getArguments() is null");
			finishActivity();
		} else {
			mandatory = (Boolean) args.getSerializable("KEY_FMT_EXTRAS");
			user = AccountStore.getPrimaryUser();
		}
	}

	@Override
	protected final View createView(LayoutInflater inflater, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(LayoutIds.fmtIdcard, container, false);

			titleIcon = (ImageView) findViewById(ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);

			closeButton = (ImageView) findViewById(ViewIds.headerClose);
			closeButton.setOnClickListener(this);

			helpButton = (ImageView) findViewById(ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);

			titleView = (TextView) findViewById(ViewIds.titleTv);
			titleView.setText(getString(StringIds.titleIdcard));

			formPanel = findViewById(ViewIds.idcardLlEdit);

			nameInput = (EditText) findViewById(ViewIds.idcardRname);
			idInput = (EditText) findViewById(ViewIds.idcardNum);

			submitButton = (Button) findViewById(ViewIds.idcardOperat);
			submitButton.setOnClickListener(this);

			resultPanel = findViewById(ViewIds.idcardLlFulfill);

			hintText = (TextView) findViewById(ViewIds.idcardTvIdcard);

		}

		// Re-evaluated on every createView call, so coming back after a successful binding shows
		// the result panel instead of the form.
		if (user.hasIdCard()) {
			resultPanel.setVisibility(View.VISIBLE);
			formPanel.setVisibility(View.GONE);
		} else {
			formPanel.setVisibility(View.VISIBLE);
			resultPanel.setVisibility(View.GONE);
		}

		if (!mandatory) {
			closeButton.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onClick(View v) {
		super.onClick(v);

		if (v == submitButton) {
			String name = nameInput.getText().toString();
			String idNumber = idInput.getText().toString();
			// This default applies only when Util.isOpenDVFCM is true and both fields are empty; a
			// single empty field still falls through to the checks below.
			if (Util.isOpenDVFCM(activity) && TextUtils.isEmpty(name) && TextUtils.isEmpty(idNumber)) {
				// Both fields left empty: submit the default name and number
				submitIdCard(getString(StringIds.idcardName), getString(StringIds.idcardNumber));
				return;
			}
			// The name is checked first, so when both fields are empty and the flag is off, only
			// the name message appears.
			if (TextUtils.isEmpty(name)) {
				showToast(getString(StringIds.msgActualName));
				return;
			}
			if (TextUtils.isEmpty(idNumber)) {
				showToast(getString(StringIds.msgIdcard));
				return;
			}
			submitIdCard(name, idNumber);
		}
	}

	@Override
	public final boolean isBackEnabled() {
		// Back navigation is always disabled here, leaving the close button as the only exit.
		return false;
	}

	private void submitIdCard(String name, String idNumber) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", SDK7477.getInstance().getAppId(activity));
		params.put("uid", user.getUid());
		params.put("idcard", idNumber);
		// Timestamp in milliseconds, sent as a decimal string.
		params.put("ts", System.currentTimeMillis() + "");
		// The signature covers only the four entries put so far (appid, uid, idcard, ts). realname
		// is added afterwards, so it is sent but not signed.
		params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));

		params.put("realname", name);

		Call<ObjectBean<IDCardBean>> call = httpService.bindIDCard(params);
		// The callback receives the submitted number, which is the default one when defaults were
		// used, and stores it on the user when the request succeeds.
		call.enqueue(new IdCardCallback(this, idNumber));
	}

}

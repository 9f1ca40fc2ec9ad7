/*
 * Shows the account security menu with a close button and two entries. Each entry starts
 * SDKActivity as a non-cancelable screen at either the bind-phone or the ID-card position. The
 * view tree is built once and reused on later createView calls.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.app.SDKActivity;
import com.obsalio.util.Logger;
import com.obsalio.util.R;

public final class SafetyFragment extends BaseFragment {
	private final String tag = "SafetyFragment";
	private final Logger logger = Logger.create("SafetyFragment", "SDK7477");

	private TextView bindPhoneView;
	private TextView idCardView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// rootView persists between calls, so the listeners are attached only on the first
		// inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtSafety, container,
					false);

			// The header uses the left logo and the close button, and the help button stays
			// hidden.
			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);

			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);

			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);

			titleView = (TextView) findViewById(R.ViewIds.titleTv);
			titleView.setText(getString(R.StringIds.personalSafety));

			// onClick opens the bind-phone screen for bindPhoneView and the ID card screen for
			// idCardView.
			bindPhoneView = (TextView) rootView.findViewById(R.ViewIds.safetyBindphone);
			bindPhoneView.setOnClickListener(this);

			idCardView = (TextView) rootView.findViewById(R.ViewIds.safetyIdcard);
			idCardView.setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	@Override
	public void onClick(View view) {
		// Every tap reaches the base handler first. That is where the close and help clicks set in
		// createView are handled, because this method checks only the two entries.
		super.onClick(view);
		if (view == bindPhoneView) {
			Intent intent = new Intent(activity, SDKActivity.class);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", SDKActivity.BINDPHONE);
			activity.startActivity(intent);
		}

		if (view == idCardView) {
			Intent intent = new Intent(activity, SDKActivity.class);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", SDKActivity.IDCARD);
			
			Bundle bundle = new Bundle();
			// Only the ID card screen gets KEY_FMT_EXTRAS, set to false in a bundle; the
			// bind-phone intent carries no such extra.
			bundle.putBoolean("KEY_FMT_EXTRAS", false);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
}

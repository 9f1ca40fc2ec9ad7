/*
 * Lets the user choose tourist, phone or account login, or, when opened from settings, choose
 * phone or account for ActiveFragment instead of LoginFragment. initData reads that flag from the
 * arguments and four values from shared preferences. createView wires the views once and then, on
 * every call, sets visibility and titles from those values. onClick replaces this fragment with
 * LoginAutoFragment, LoginFragment or ActiveFragment, passing the choice under KEY_FMT_EXTRAS.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

public final class LoginSetFragment extends BaseFragment {

	private final String tag = "LoginSetFragment";
	private final Logger logger = Logger.create(tag, "SDK7477");

	private View touristButton; // 游客登录
	private View phoneButton; // 手机登录
	private View unameButton; // 账号登录
	private View titleLineLeft;
	private View titleLineRight;
	private TextView tourTitleText; // 游客登录标题
	private TextView phoneTitleText; // 手机登录标题
	private TextView unameTitleText; // 账号登录标题
	private TextView phoneOnlyText;
	private TextView phoneOptionText;
	private TextView emailOnlyText;

	// 来源标志
	private boolean fromSettings;
	// 登录模式
	private int enterMode;
	// 游客登录是否可用
	private boolean touristEnabled;
	// 手机登录是否可用
	private boolean phoneEnabled;
	// 账号登录是否可用
	private boolean unameEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			logger.logInfo("getArguments() is null");
		} else {
			fromSettings = bundle.getBoolean("KEY_FMT_EXTRAS");
		}
		// enterMode defaults to 3 and each switch defaults to true when the preference is missing,
		// so with nothing stored all three buttons show and phoneOptionText is used.
		enterMode = Util.getFromSharedPreferences(activity,
				"7477_enterMode", 3);
		touristEnabled = Util.getFromSharedPreferences(activity,
				"7477_loginTourist", true);
		phoneEnabled = Util.getFromSharedPreferences(activity,
				"7477_loginPhone", true);
		unameEnabled = Util.getFromSharedPreferences(activity,
				"7477_loginUname", true);
		logger.logInfo(fromSettings + "," + enterMode + "," + touristEnabled
				+ "," + phoneEnabled + "," + unameEnabled);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Views are looked up once; later calls reuse them and only rerun the visibility and title
		// logic below.
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtLoginset,
					container, false);

			rightIcon = (ImageView) findViewById(R.ViewIds.headerLogoC);
			rightIcon.setVisibility(View.VISIBLE);

			// The close button gets its listener here, but its visibility is set later by the
			// fromSettings branch.
			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);

			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);

			titleView = (TextView) findViewById(R.ViewIds.titleTv);

			titleLineLeft = findViewById(R.ViewIds.titleLineLeft);
			titleLineRight = findViewById(R.ViewIds.titleLineRight);
			titleLineLeft.setVisibility(View.GONE);
			titleLineRight.setVisibility(View.GONE);

			touristButton = findViewById(R.ViewIds.loginsetBtn0);
			touristButton.setOnClickListener(this);
			phoneButton = findViewById(R.ViewIds.loginsetBtn1);
			phoneButton.setOnClickListener(this);
			unameButton = findViewById(R.ViewIds.loginsetBtn2);
			unameButton.setOnClickListener(this);

			tourTitleText = (TextView) findViewById(R.ViewIds.loginsetTv0);
			phoneTitleText = (TextView) findViewById(R.ViewIds.loginsetTv1);
			unameTitleText = (TextView) findViewById(R.ViewIds.loginsetTv2);
			phoneOnlyText = (TextView) findViewById(R.ViewIds.loginsetTvRc0);
			phoneOptionText = (TextView) findViewById(R.ViewIds.loginsetTvRc1);
			emailOnlyText = (TextView) findViewById(R.ViewIds.loginsetTvRc2);
		}

		// Mode 2 shows only emailOnlyText, while 0, 1 and 3 show only phoneOptionText; any other
		// value leaves the three labels as the layout defines them.
		switch (enterMode) {
		case 0:
			showPhoneOption();
			break;
		case 1:
		case 3:
			showPhoneOption();
			break;
		case 2:
			emailOnlyText.setVisibility(View.VISIBLE);
			phoneOnlyText.setVisibility(View.GONE);
			phoneOptionText.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Each button follows its own preference, except that the settings branch below hides the
		// tourist button whatever its preference says.
		if (touristEnabled) {
			touristButton.setVisibility(View.VISIBLE);
		} else {
			touristButton.setVisibility(View.GONE);
		}
		if (phoneEnabled) {
			phoneButton.setVisibility(View.VISIBLE);
		} else {
			phoneButton.setVisibility(View.GONE);
		}
		if (unameEnabled) {
			unameButton.setVisibility(View.VISIBLE);
		} else {
			unameButton.setVisibility(View.GONE);
		}

		// From settings the screen gets activation titles and a close button; otherwise it gets
		// the plain mode title with close hidden.
		if (fromSettings) { // 切换账号设置
			titleView.setText(getString(R.StringIds.activeModeTitle));
			phoneTitleText
					.setText(getString(R.StringIds.activePhoneTitle));
			unameTitleText
					.setText(getString(R.StringIds.activeAccountTitle));
			touristButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		} else {
			titleView.setText(getString(R.StringIds.loginModeTitle));
			closeButton.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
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
		return false;
	}

	/**
	 * super.onClick runs first for every tap; the three choices are then matched by identity, so
	 * any other view reaches only super.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == touristButton) {
			LoginAutoFragment fragment = new LoginAutoFragment();
			Bundle args = new Bundle();
			// 标明为游客登录
			args.putInt("KEY_FMT_EXTRAS", 2);
			fragment.setArguments(args);
			replaceFragment(fragment, "LoginAutoFragment");
		}
		if (v == phoneButton) {
			// The same boolean decides the mode in both targets: false for phone, true for
			// account.
			if (fromSettings) {
				openActivation(false);
			} else {
				openLoginFragment(false);
			}
		}
		if (v == unameButton) {
			if (fromSettings) {
				openActivation(true);
			} else {
				openLoginFragment(true);
			}
		}
	}

	// 打开账号激活页面
	private void openActivation(boolean isAccountMode) {
		// ActiveFragment receives the same KEY_FMT_EXTRAS boolean that LoginFragment reads, true
		// meaning account mode.
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_FMT_EXTRAS", isAccountMode);
		// 打开账号激活
		ActiveFragment fragment = new ActiveFragment();
		fragment.setArguments(bundle);
		replaceFragment(fragment, "ActiveFragment");
	}

	/**
	 * 打开登录页面
	 * 
	 * @param isAccountMode
	 *            true:账号密码登录
	 */
	private void openLoginFragment(boolean isAccountMode) {
		// LoginFragment reads this as isAccountMode in initData; no KEY_ACCOUNT is passed, so it
		// falls back to AccountStore.getPrimaryUser().
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_FMT_EXTRAS", isAccountMode);
		// 打开登录界面
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(bundle);
		replaceFragment(fragment, "LoginFragment");
	}

	// 显示手机选填
	private void showPhoneOption() {
		// Used for modes 0, 1 and 3.
		phoneOptionText.setVisibility(View.VISIBLE);
		phoneOnlyText.setVisibility(View.GONE);
		emailOnlyText.setVisibility(View.GONE);
	}
}

/*
 * Runs the username registration screen. A submit tap validates the username and password,
 * encrypts the password through SdkConfig, and then either switches to an ID-card form or sends
 * the plain register request, depending on Util.isOpenRgtFCM. The ID-card form sends a signed
 * request through httpService, and its reply goes to RegisterCallback. The plain request returns
 * through onRequestSuccess or onRequestFail. Both success paths post a filled UserBean to
 * LoginHandler as a register result, and the fields username and encryptedPassword carry the first
 * step's values into the second.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.c.LoginHandler;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

public final class RegisterFragment extends BaseFragment {
	private final String tag = "RegisterFragment";
	/**
	 * Package-visible so that RegisterCallback can log through it.
	 */
	final Logger logger = Logger.create("RegisterFragment", "SDK7477");

	/**
	 * Package-visible for RegisterCheckedListener, which enables this button only while
	 * agreeCheckBox is checked.
	 */
	Button submitButton;
	private Button verifyButton;

	/**
	 * Set in the submit step and reused by the ID-card step and by onRequestSuccess as the stored
	 * prInfo. It stays null until a submit passes validation.
	 */
	private String encryptedPassword;
	private String username;

	private EditText usernameEdit;
	EditText passwordEdit;
	private EditText realNameEdit;
	private EditText idCardEdit;

	CheckBox agreeCheckBox;
	CheckBox showPasswordCheckBox;

	private View formLayout;
	private View idCardLayout;

	/**
	 * Created in initData and shared with RegisterCallback. Both success paths post
	 * MSG_LOGIN_RESULT with ARG_REGISTER through it.
	 */
	LoginHandler handler;
	/**
	 * Holds Build.MODEL, which both success paths store as the registered user's nickname.
	 */
	String deviceModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		handler = new LoginHandler(getActivity());
		deviceModel = Build.MODEL;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Views are looked up only on the first call. Later calls reuse rootView and go straight
		// to the label and header adjustments below.
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtRegister, container,
					false);

			rightIcon = (ImageView) findViewById(R.ViewIds.headerLogoC);
			rightIcon.setVisibility(View.VISIBLE);

			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.GONE);

			backButton = (ImageView) findViewById(R.ViewIds.headerBack);
			backButton.setOnClickListener(this);
			backButton.setVisibility(View.VISIBLE);

			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);

			titleView = (TextView) findViewById(R.ViewIds.titleTv);
			titleView.setText(getString(R.StringIds.rgtUsernameTitle));

			agreeCheckBox = (CheckBox) findViewById(R.ViewIds.pactCbox);
			agreeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
			findViewById(R.ViewIds.pactLl).setOnClickListener(this);

			formLayout = findViewById(R.ViewIds.rgtUname);

			usernameEdit = (EditText) findViewById(R.ViewIds.rgtnameAcn);
			passwordEdit = (EditText) findViewById(R.ViewIds.rgtnamePwd);

			showPasswordCheckBox = (CheckBox) findViewById(R.ViewIds.rgtnameEye);
			showPasswordCheckBox.setOnCheckedChangeListener(checkedChangeListener);

			submitButton = (Button) findViewById(R.ViewIds.rgtnameBtnEnter);
			submitButton.setOnClickListener(this);

			idCardLayout = findViewById(R.ViewIds.rgtIdcard);

			realNameEdit = (EditText) findViewById(R.ViewIds.idcardRname);
			idCardEdit = (EditText) findViewById(R.ViewIds.idcardNum);

			verifyButton = (Button) findViewById(R.ViewIds.idcardOperat);
			verifyButton.setOnClickListener(this);
		}

		// With this option on, submit leads to the ID-card step, so the two buttons get the
		// next-step and sign-up labels.
		if (Util.isOpenRgtFCM(activity)) {
			submitButton.setText(getString(R.StringIds.nextStep));
			verifyButton.setText(getString(R.StringIds.signUpNow));
		}

		// When a user is already logged in, the close button is shown in place of help.
		if (Util.isLogined(activity)) {
			helpButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	/**
	 * This is a field initializer, so the listener exists before createView attaches it to both
	 * checkboxes.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new RegisterCheckedListener(this);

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
	public void onClick(View view) {
		int id = view.getId();
		// Back returns from the ID-card form to the username form when that form is showing.
		// Otherwise it replaces this screen with a LoginFragment whose KEY_FMT_EXTRAS is true.
		if (view == backButton) {
			if (idCardLayout.getVisibility() == View.VISIBLE) {
				titleView.setText(getString(R.StringIds.rgtUsernameTitle));
				formLayout.setVisibility(View.VISIBLE);
				idCardLayout.setVisibility(View.GONE);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("KEY_FMT_EXTRAS", true);

				LoginFragment loginFragment = new LoginFragment();
				loginFragment.setArguments(bundle);
				replaceFragment(loginFragment, "LoginFragment");
			}
		} else {
			if (id == R.ViewIds.pactLl) {
				// A quick second tap returns early, so the agreement page is not opened twice.
				if (Util.isFastDoubleClick()) {
					return;
				}
				Bundle bundle = new Bundle();
				// The agreement URL from SdkConfig travels under KEY_FMT_EXTRAS, and KEY_POSITION
				// selects SDKActivity.HTMLWEB.
				bundle.putString("KEY_FMT_EXTRAS", SdkConfig.getInstance().agreementUrl);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.putExtra("KEY_CANCELABLE", false);
				intent.putExtra("KEY_THEME", R.StyleIds.activityFullScreen);
				intent.putExtra("KEY_POSITION", SDKActivity.HTMLWEB);
				intent.setClass(activity, SDKActivity.class);
				activity.startActivity(intent);
			}

			if (view == submitButton) {
				// The username is kept in the field so that the later ID-card step can send it.
				// The checks run in this order: empty username, empty password, illegal username,
				// illegal password. The first failure shows its toast and stops.
				username = usernameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				if (TextUtils.isEmpty(username)) {
					showToast(getString(R.StringIds.loginAccountHint));
					return;
				}

				if (TextUtils.isEmpty(password)) {
					showToast(getString(R.StringIds.loginRegisterHint));
					return;
				}

				if (Util.isTextIllegal(username)) {
					showToast(getString(R.StringIds.usernameWrongCharWarning));
					return;
				}

				if (Util.isTextIllegal(password)) {
					showToast(getString(R.StringIds.passwordWrongCharWarning));
					return;
				}

				// The password is encrypted once here, and both the plain register request and
				// registerAccount send this value as pr_info.
				encryptedPassword = SdkConfig.getInstance().encryptParam(password);
				// Returning here defers the request: the form swaps to the ID-card layout, and the
				// verify button sends it later.
				if (Util.isOpenRgtFCM(activity)) {
					titleView.setText(getString(R.StringIds.titleIdcard));
					idCardLayout.setVisibility(View.VISIBLE);
					formLayout.setVisibility(View.GONE);
					return;
				} else {
					submitSecureRequest(SdkConfig.getInstance().registerUrl,
							getString(R.StringIds.registeringProgress), username, encryptedPassword);
				}
			}

			if (view == verifyButton) {
				String realName = realNameEdit.getText().toString();
				String idCard = idCardEdit.getText().toString();
				// When Util.isOpenDVFCM is on and both fields are empty, the request goes out with
				// the idcardName and idcardNumber strings in their place. If only one field is
				// empty, the checks below still ask for it.
				if (Util.isOpenDVFCM(activity) && TextUtils.isEmpty(realName)
						&& TextUtils.isEmpty(idCard)) {
					registerAccount(username, encryptedPassword, getString(R.StringIds.idcardName),
							getString(R.StringIds.idcardNumber));
					return;
				}

				if (TextUtils.isEmpty(realName)) {
					showToast(getString(R.StringIds.msgActualName));
					return;
				}

				if (TextUtils.isEmpty(idCard)) {
					showToast(getString(R.StringIds.msgIdcard));
					return;
				}
				registerAccount(username, encryptedPassword, realName, idCard);
			}

			// This runs for every view except backButton.
			super.onClick(view);
		}
	}

	private void registerAccount(String username, String prInfo,
			String realName, String idCard) {
		// The message is taken now and passed to RegisterCallback, which fills and sends it only
		// after a successful reply.
		Message message = handler.obtainMessage();

		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", SDK7477.getInstance().getAppId(activity));
		params.put("username", username);
		params.put("pr_info", prInfo);
		params.put("idcard", idCard);
		params.put("ts", System.currentTimeMillis() + "");
		// The signature covers the five entries present at this point: appid, username, pr_info,
		// idcard and ts.
		params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
		// realname is added after signing and is not part of the signature
		params.put("realname", realName);

		// Unlike submitSecureRequest, this path shows no loading dialog and does not check the
		// network first.
		httpService.rgtByRname(params).enqueue(new RegisterCallback(this, prInfo, idCard, message));
	}

	@Override
	public void submitSecureRequest(String url, String hintMsg,
			String... params) {
		// With no network it only shows a toast, and no request is made.
		if (NetworkUtil.isNetworkUnavailable(activity)) {
			Util.showToastShort(activity, getString(R.StringIds.networkException));
		} else {
			if (Util.notEmpty(hintMsg)) {
				showLoading(hintMsg, new RegisterCancelListener(this));
			}

			Map<String, String> requestParams = new HashMap<String, String>();
			// Only the register URL builds a request. Here params[0] must be the username and
			// params[1] the encrypted password.
			if (SdkConfig.getInstance().registerUrl.equals(url)) {
				requestParams.put("appid", SDK7477.getInstance().getAppId(activity));
				requestParams.put("username", params[0]);
				requestParams.put("pr_info", params[1]);
				requestParams.put("ts", System.currentTimeMillis() + "");

				requestParams.put("sign", Util.getSign(requestParams, SDK7477.getInstance().getAppKey(activity)));

				// The register URL doubles as the request tag, which onRequestSuccess compares to
				// route the reply.
				getRequest(SdkConfig.getInstance().registerUrl, requestParams,
						this, SdkConfig.getInstance().registerUrl);
			}
		}
	}

	@Override
	public void onRequestSuccess(String tag, Object data) {
		super.onRequestSuccess(tag, data);
		dismissLoading();

		Message message = handler.obtainMessage();
		// Replies with any other tag are ignored once the dialog is dismissed.
		if (SdkConfig.getInstance().registerUrl.equals(tag)) {
			try {
				// If data is not a UserBean, or any other exception occurs, the stack trace is
				// printed and the reply is dropped without a toast.
				ObjectBean bean = (ObjectBean) data;
				if (bean.getRet() == HttpService.OK) {
					UserBean userBean = ((UserBean) bean.data);
					// This uses the field set in the submit step, because this reply only follows
					// that step.
					userBean.setPrinfo(encryptedPassword);
					userBean.setNickname(deviceModel);
					userBean.setAccountType(1);

					message.obj = bean.data;
					message.arg1 = handler.ARG_REGISTER;
					message.what = handler.MSG_LOGIN_RESULT;
					handler.sendMessage(message);
				} else {
					Util.showToastShort(activity, bean.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestFail(String tag, Object data) {
		super.onRequestFail(tag, data);
		dismissLoading();

		SdkConfig.getInstance();
		// Every failure, whatever its tag, is posted to the handler as MSG_EXCEPTION with the raw
		// failure data as obj.
		Message message = handler.obtainMessage();
		message.obj = data;
		message.what = handler.MSG_EXCEPTION;
		handler.sendMessage(message);
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}

}

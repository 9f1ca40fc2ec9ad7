/*
 * Three-step password recovery: request an SMS code for a username, verify that code, then submit
 * a new password. initData reads an optional preset username from the arguments, and createView
 * wires the views; with a preset username it locks that field and sends the code at once. onClick
 * picks the step by whether codeLayout or resetLayout is visible, submitSecureRequest builds a
 * signed parameter map for each URL, and onRequestSuccess moves from the code layout to the reset
 * layout once verification succeeds, or closes the activity after a successful reset.
 * countdownTimer gates the send-code button, is reset when sending or checking fails, and is
 * cancelled in onDestroy.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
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
import com.obsalio.bean.ObjectBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.c.LoginHandler;
import com.obsalio.c.SmsCodeTimer;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码fragment
 */
public final class ForgetPwdFragment extends BaseFragment {
	private final Logger logger = Logger.create("ForgetPwdFragment", "SDK7477");
	private final String tag = "ForgetPwdFragment";

	private LoginHandler handler;
	/**
	 * Created in initData and bound in createView, so initData has to run first or the bind call
	 * hits a null timer.
	 */
	private SmsCodeTimer countdownTimer;

	/**
	 * Starts from the KEY_FMT_EXTRAS argument and is overwritten from the username field on each
	 * submit, so later requests use whatever the field holds at that moment.
	 */
	private String username;
	/**
	 * The trimmed new password after SdkConfig.encryptParam; it is sent as pr_info.
	 */
	private String encryptedPwd;

	private EditText usernameInput;
	private EditText codeInput;
	private Button sendCodeButton;
	private Button submitButton;
	private View resetLayout;

	/**
	 * Package-private so ForgetPwdCheckListener can switch these fields and boxes.
	 */
	EditText newPasswordInput;
	EditText confirmInput;
	CheckBox showNewPwdBox;
	CheckBox showConfirmBox;
	private View codeLayout;

	public ForgetPwdFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Bundle arguments = getArguments();
		// Without arguments username stays null, so createView leaves the username field editable
		// and sends no code.
		if (arguments == null) {
			logger.logInfo("ForgetPwdFragment,getArguments() is null");
		} else {
			username = arguments.getString("KEY_FMT_EXTRAS");
		}
		handler = new LoginHandler(getActivity());
		countdownTimer = new SmsCodeTimer();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtForgetpwd, container, false);
			
			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);
			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);
			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);
			titleView = (TextView) findViewById(R.ViewIds.titleTv);
			titleView.setText(getString(R.StringIds.forgetpwdTitle));
			
			codeLayout = findViewById(R.ViewIds.forgetpwdLlFirst);
			usernameInput = (EditText) findViewById(R.ViewIds.forgetpwdAcn);
			codeInput = (EditText) findViewById(R.ViewIds.forgetpwdSmscode);
			sendCodeButton = (Button) findViewById(R.ViewIds.forgetpwdGetsms);
			sendCodeButton.setOnClickListener(this);
			// The three views passed here must already be looked up, so the bind call has to
			// follow their findViewById calls.
			countdownTimer.bind(activity, usernameInput, codeInput, sendCodeButton);
			resetLayout = findViewById(R.ViewIds.forgetpwdLlSecond);
			newPasswordInput = (EditText) findViewById(R.ViewIds.forgetpwdPwd);
			confirmInput = (EditText) findViewById(R.ViewIds.forgetpwdPwd2);
			showConfirmBox = (CheckBox) findViewById(R.ViewIds.forgetpwdEye2);
			// checkedListener is set by a field initializer at construction, so it is already
			// non-null here even though it is declared further down.
			showConfirmBox.setOnCheckedChangeListener(checkedListener);
			showNewPwdBox = (CheckBox) findViewById(R.ViewIds.forgetpwdEye);
			showNewPwdBox.setOnCheckedChangeListener(checkedListener);
			submitButton = (Button) findViewById(R.ViewIds.forgetpwdNextstep);
			submitButton.setOnClickListener(this);

			// The code goes out once, with the first view, not again when the view is recreated.
			if (username != null) {
				usernameInput.setText(username);
				usernameInput.setEnabled(false);
				usernameInput.setFocusable(false);

				countdownTimer.startCountdown();
				// The empty load message means no loading dialog appears for this automatic send.
				submitSecureRequest(SdkConfig.getInstance().sendMsmCodeByUserUrl, "", username);
			}
		}

		return rootView;
	}

	private CompoundButton.OnCheckedChangeListener checkedListener = new ForgetPwdCheckListener(this);

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		countdownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == sendCodeButton) {
			String input = usernameInput.getText().toString();
			// An empty username shows a toast and returns before the countdown starts, so the
			// button is not blocked for nothing.
			if (TextUtils.isEmpty(input)) {
				Util.showToastShort(activity, R.StringIds.inputAcn);
				return;
			}
			countdownTimer.startCountdown();
			submitSecureRequest(SdkConfig.getInstance().sendMsmCodeByUserUrl, "", input);
		}
		// One submit button serves both steps, and layout visibility decides which one runs; after
		// a successful check codeLayout is GONE, so only the reset branch can match.
		if (view == submitButton && codeLayout.getVisibility() == View.VISIBLE) {
			username = usernameInput.getText().toString();
			String smsCode = codeInput.getText().toString();
			if (TextUtils.isEmpty(username)) {
				Util.showToastShort(activity, R.StringIds.inputAcn);
				return;
			}
			if (TextUtils.isEmpty(smsCode)) {
				Util.showToastShort(activity, R.StringIds.registerVerCodeHint);
				return;
			}
			submitSecureRequest(SdkConfig.getInstance().checkMsmCodeByUserUrl, "", username, smsCode);
		}
		if (view == submitButton && resetLayout.getVisibility() == View.VISIBLE) {
			username = usernameInput.getText().toString();
			String pwd = newPasswordInput.getText().toString();
			String confirmPwd = confirmInput.getText().toString();
			if (TextUtils.isEmpty(username)) {
				Util.showToastShort(activity, R.StringIds.inputAcn);
			} else if (TextUtils.isEmpty(pwd)) {
				showToast(getString(R.StringIds.noNewPwdWarning));
			} else if (TextUtils.isEmpty(confirmPwd)) {
				showToast(getString(R.StringIds.noAgainPwdWarning));
			} else {
				// Both passwords are compared trimmed, so "abc " and "abc" match, and the trimmed
				// value is the one that gets encrypted.
				if (!pwd.trim().equals(confirmPwd.trim())) {
					showToast(getString(R.StringIds.pwdInconsistent));
				} else {
					encryptedPwd = SdkConfig.getInstance().encryptParam(pwd.trim());
					submitSecureRequest(SdkConfig.getInstance().resetPwdUrl, "", username, encryptedPwd);
				}
			}
		}
	}

	@Override
	public boolean isBackEnabled() {
		return super.isBackEnabled();
	}

	@Override
	public void submitSecureRequest(String url, String loadMessage, String... params) {
		if (Util.notEmpty(loadMessage)) {
			showLoading(loadMessage, new ForgetPwdCancelListener(this));
		}
		Map<String, String> data = new HashMap<String, String>();
		if (SdkConfig.getInstance().sendMsmCodeByUserUrl.equals(url)) {
			data.put("appid", SDK7477.getInstance().getAppId(activity));
			data.put("username", params[0]);
			data.put("ts", String.valueOf(System.currentTimeMillis()));
			data.put("sign", Util.getSign(data, SDK7477.getInstance().getAppKey(activity)));
			// The URL is also passed as the last argument, and the result callbacks compare their
			// url parameter against these same config URLs.
			getRequest(SdkConfig.getInstance().sendMsmCodeByUserUrl, data, this, SdkConfig.getInstance().sendMsmCodeByUserUrl);
		} else if (SdkConfig.getInstance().checkMsmCodeByUserUrl.equals(url)) {
			data.put("appid", SDK7477.getInstance().getAppId(activity));
			data.put("username", params[0]);
			data.put("code", params[1]);
			data.put("ts", String.valueOf(System.currentTimeMillis()));
			data.put("sign", Util.getSign(data, SDK7477.getInstance().getAppKey(activity)));
			getRequest(SdkConfig.getInstance().checkMsmCodeByUserUrl, data, this, SdkConfig.getInstance().checkMsmCodeByUserUrl);
		} else if (SdkConfig.getInstance().resetPwdUrl.equals(url)) {
			data.put("appid", SDK7477.getInstance().getAppId(activity));
			data.put("username", params[0]);
			data.put("pr_info", params[1]);
			data.put("ts", String.valueOf(System.currentTimeMillis()));
			data.put("sign", Util.getSign(data, SDK7477.getInstance().getAppKey(activity)));
			getRequest(SdkConfig.getInstance().resetPwdUrl, data, this, SdkConfig.getInstance().resetPwdUrl);
		}
	}

	@Override
	public void onRequestSuccess(String url, Object response) {
		super.onRequestSuccess(url, response);
		dismissLoading();
        handler.obtainMessage();
		if (SdkConfig.getInstance().sendMsmCodeByUserUrl.equals(url)) {
			ObjectBean bean = (ObjectBean) response;
			if (bean.getRet() == HttpService.OK) {
				logger.logInfo("by username send smscode success");
			} else {
				Util.showToastShort(activity, bean.getMsg());
				countdownTimer.reset();
			}
		}
		if (SdkConfig.getInstance().checkMsmCodeByUserUrl.equals(url)) {
			ObjectBean bean = (ObjectBean) response;
			if (bean.getRet() == HttpService.OK) {
				// Swapping the layouts and relabelling the button sends the next submit click to
				// the reset branch of onClick.
				codeLayout.setVisibility(View.GONE);
				resetLayout.setVisibility(View.VISIBLE);
				submitButton.setText(getString(R.StringIds.complete));
			} else {
				Util.showToastShort(activity, bean.getMsg());
				countdownTimer.reset();
			}
		}
		if (SdkConfig.getInstance().resetPwdUrl.equals(url)) {
			ObjectBean bean = (ObjectBean) response;
			if (bean.getRet() == HttpService.OK) {
				showCustomToast("", getString(R.StringIds.msgResetpwdSuccess));
				// The hosting activity is closed only after a successful reset.
				finishActivity();
			} else {
				logger.logError(bean.getMsg());
				Util.showToastShort(activity, bean.getMsg());
			}
		}
	}

	@Override
	public void onRequestFail(String url, Object response) {
		super.onRequestFail(url, response);
		dismissLoading();
		if (SdkConfig.getInstance().sendMsmCodeByUserUrl.equals(url)) {
			countdownTimer.reset();
		}
		SdkConfig.getInstance();
		SdkConfig.getInstance();
		SdkConfig.getInstance();
	}
}

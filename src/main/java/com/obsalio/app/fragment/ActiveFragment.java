/*
 * Upgrades the stored primary user to a full account, either by phone number plus SMS code or by
 * username plus password, with an optional real-name and ID step. initData reads the mode flag and
 * the primary user, and createView inflates the layout and drops whichever input panel does not
 * match that mode. onClick routes each button to its validation and then to a signed request. Each
 * request's response goes to a callback object built with this fragment. The account path keeps
 * username and encryptedPassword in fields so that the later ID step can send them again.
 * createView depends on isAccountMode, primaryUser and smsTimer, which initData sets.
 */
package com.obsalio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.c.SmsCodeTimer;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

public final class ActiveFragment extends BaseFragment {

    /**
     * 标记激活方式，true为账号激活，false为手机号激活
     */
    boolean isAccountMode;
    String deviceModel;
    /**
     * Set from the typed password when the account button is pressed, and reset to "" by either
     * clear button in phone mode; submitRealNameActive sends it as pr_info, so an account click
     * has to come before the ID submit.
     */
    String encryptedPassword;
    /**
     * Takes the phone number on a phone activation or the typed username on an account click; the
     * ID step reads it back from here rather than from the input field.
     */
    private String username;
    private final String logTag = "ActiveFragment";
    final Logger logger = Logger.create(logTag, "SDK7477");
    private final int loginRequestCode = 1000;
    private final int fcmRequestCode = 1001;
    private ViewGroup container;
    private View idCardLayout;

    /**
     * 手机号与账号方式布局
     */
    private View phoneLayout, accountLayout;
    EditText phoneEdit, codeEdit, passwordEdit;
    private EditText usernameEdit, realNameEdit, idCardEdit;
    LinearLayout clearPhoneLayout, clearCodeLayout;
    private Button sendCodeButton, submitButton;
    Button phoneLoginButton, loginButton;
    CheckBox agreeCheckBox, showPasswordCheckBox;
    private TextView titleText;
    private UserAccount primaryUser;
    SmsCodeTimer smsTimer;
    Handler handler = new Handler(new ResultHandler(this));
    /**
     * Attached to the phone and code fields, and only in phone mode.
     */
    private View.OnFocusChangeListener focusListener = new InputFocusListener(this);

    public ActiveFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initData() {
        Bundle extras = getArguments();
        // A missing bundle is only logged; isAccountMode then keeps its default false, so the
        // phone panel is the one shown.
        if (extras == null) {
            logger.logInfo("getArguments() is null");
        } else {
            isAccountMode = extras.getBoolean("KEY_FMT_EXTRAS");
        }
        // 获取主账号
        primaryUser = AccountStore.getPrimaryUser();
        deviceModel = Build.MODEL;
        // A new timer on each initData; createView binds it to the phone widgets in phone mode,
        // and onDestroy cancels it.
        smsTimer = new SmsCodeTimer();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The view tree is built once and then reused; later calls skip the lookups and only
        // refresh the title text below.
        if (rootView == null) {
            rootView = inflater.inflate(R.LayoutIds.fmtActive, container,
                    false);

            rightIcon = (ImageView) findViewById(R.ViewIds.headerLogoC);
            rightIcon.setVisibility(View.VISIBLE);
            backButton = (ImageView) findViewById(R.ViewIds.headerBack);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
            helpButton.setVisibility(View.GONE);
            titleView = (TextView) findViewById(R.ViewIds.titleTv);
            titleText = (TextView) rootView.findViewById(R.ViewIds.activeAccount);

            this.container = (ViewGroup) findViewById(R.ViewIds.activeBody);
            accountLayout = findViewById(R.ViewIds.activeUname);
            phoneLayout = findViewById(R.ViewIds.activePhone);
            if (isAccountMode) {
                // Removing the phone panel leaves the account panel as the only input panel of the
                // two; the ID-card views are looked up below for the second step.
                this.container.removeView(phoneLayout);

                usernameEdit = (EditText) findViewById(R.ViewIds.rgtnameAcn);
                passwordEdit = (EditText) findViewById(R.ViewIds.rgtnamePwd);
                showPasswordCheckBox = (CheckBox) findViewById(R.ViewIds.rgtnameEye);
                showPasswordCheckBox.setOnCheckedChangeListener(checkedListener);
                loginButton = (Button) findViewById(R.ViewIds.rgtnameBtnEnter);
                loginButton.setOnClickListener(this);

                idCardLayout = findViewById(R.ViewIds.activeIdcard);
                realNameEdit = (EditText) findViewById(R.ViewIds.idcardRname);
                idCardEdit = (EditText) findViewById(R.ViewIds.idcardNum);
                submitButton = (Button) findViewById(R.ViewIds.idcardOperat);
                submitButton.setOnClickListener(this);

                // With the ID step enabled, this button moves on to the ID panel (next step) and
                // the ID submit button activates; otherwise this button activates directly, which
                // matches the branch in onClick.
                if (Util.isOpenActiveFCM(activity)) {
                    loginButton.setText(getString(R.StringIds.nextStep));
                    submitButton.setText(getString(R.StringIds.activeNow));
                } else {
                    loginButton.setText(getString(R.StringIds.activeNow));
                }

                accountLayout.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.StringIds.activeAccountTitle));
            } else {
                this.container.removeView(accountLayout);

                sendCodeButton = (Button) findViewById(R.ViewIds.loginbyphoneSms);
                sendCodeButton.setOnClickListener(this);
                phoneEdit = (EditText) findViewById(R.ViewIds.loginbyphoneAcn);
                phoneEdit.setOnFocusChangeListener(focusListener);
                codeEdit = (EditText) findViewById(R.ViewIds.loginbyphonePwd);
                codeEdit.setOnFocusChangeListener(focusListener);
                clearPhoneLayout = (LinearLayout) findViewById(R.ViewIds.loginbyphoneDeleteacn);
                clearPhoneLayout.setOnClickListener(this);
                clearCodeLayout = (LinearLayout) findViewById(R.ViewIds.loginbyphoneDeletepwd);
                clearCodeLayout.setOnClickListener(this);
                phoneLoginButton = (Button) findViewById(R.ViewIds.loginbyphoneBtnEnter);
                phoneLoginButton.setOnClickListener(this);

                phoneLayout.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.StringIds.activePhoneTitle));
                phoneLoginButton.setText(getString(R.StringIds.activeNow));

                smsTimer.bind(activity, phoneEdit, codeEdit, sendCodeButton);
            }

            findViewById(R.ViewIds.pactLl).setOnClickListener(this);
            agreeCheckBox = (CheckBox) findViewById(R.ViewIds.pactCbox);
            agreeCheckBox.setOnCheckedChangeListener(checkedListener);
        }

        // Runs on every createView, including when rootView is reused, and dereferences
        // primaryUser, so a primary user must exist by this point.
        titleText.setText(primaryUser.getUsername());

        return rootView;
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
        // Cancelling here keeps the countdown from outliving the fragment.
        smsTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Although it is declared after createView, field initializers run at construction, so this
     * listener is set before createView attaches it.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new ActiveCheckedListener(this);

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back first steps from the ID panel to the account panel; only from the first panel does
        // it open LoginSetFragment with the flag true. In phone mode idCardLayout is null, so this
        // always leaves.
        if (v == backButton) {
            if (idCardLayout != null && idCardLayout.getVisibility() == View.VISIBLE) {
                titleView.setText(getString(R.StringIds.activeAccountTitle));
                accountLayout.setVisibility(View.VISIBLE);
                idCardLayout.setVisibility(View.GONE);
            } else {
                Bundle extras = new Bundle();
                extras.putBoolean("KEY_FMT_EXTRAS", true);
                LoginSetFragment accountSettingFragment = new LoginSetFragment();
                accountSettingFragment.setArguments(extras);
                replaceFragment(accountSettingFragment, "LoginSetFragment");
            }
            // Returning here means super.onClick is not called for the back button.
            return;

        } else if (id == R.ViewIds.pactLl) {
            if (Util.isFastDoubleClick()) {
                return;
            }

            Bundle extras = new Bundle();
            // The agreement URL travels under the same key used for fragment arguments, and
            // SDKActivity opens it in full screen, non-cancelable, at the HTMLWEB position; this
            // branch does not return, so the later checks and super.onClick still run.
            extras.putString("KEY_FMT_EXTRAS", SdkConfig.getInstance().agreementUrl);
            Intent intent = new Intent();
            intent.putExtras(extras);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_THEME", R.StyleIds.activityFullScreen);
            intent.putExtra("KEY_POSITION", SDKActivity.HTMLWEB);
            intent.setClass(activity, SDKActivity.class);
            activity.startActivity(intent);
        }

        /**
         * 清除手机号码和验证码
         */
        if (clearPhoneLayout != null && v == clearPhoneLayout) {
            // Clearing the number also drops the code and the stored password, so neither outlives
            // the number they belonged to.
            phoneEdit.setText("");
            codeEdit.setText("");
            encryptedPassword = "";
        }

        /**
         * 清除验证码
         */
        if (clearCodeLayout != null && v == clearCodeLayout) {
            codeEdit.setText("");
            encryptedPassword = "";
        }

        /**
         * 手机号码发送验证码
         */
        if (sendCodeButton != null && v == sendCodeButton) {
            String phoneNumberEntered = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phoneNumberEntered)) {
                showToast(getString(R.StringIds.noPhoneNumWarning));
                return;
            }
            // Only the length is checked, not the characters: a 10- or 12-character entry is
            // rejected, while any 11 characters pass.
            if (phoneNumberEntered.length() != 11) {
                showToast(getString(R.StringIds.phoneError));
                return;
            }

            // The countdown starts before the request is queued and does not wait for its result
            // here.
            clearPhoneLayout.setVisibility(View.GONE);
            smsTimer.startCountdown();

            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneNumberEntered);
            httpService.sendSMSCode(params).enqueue(
                    new SimpleResultCallback(this));
        }

        /**
         * 手机号激活
         */
        if (phoneLoginButton != null && v == phoneLoginButton) {
            String phoneNumberEntered = phoneEdit.getText().toString();
            String smsCodeEntered = codeEdit.getText().toString();
            if (TextUtils.isEmpty(phoneNumberEntered)) {
                showToast(getString(R.StringIds.noPhoneNumWarning));
                return;
            }
            if (TextUtils.isEmpty(smsCodeEntered)) {
                showToast(getString(R.StringIds.noCodeWarning));
                return;
            }
            if (phoneNumberEntered.length() != 11) {
                showToast(getString(R.StringIds.phoneError));
                return;
            }

            // Recorded in the shared field, although in phone mode the ID step is never reached.
            username = phoneNumberEntered;
            String uidTourist= primaryUser.getUid();

            Map<String, String> params = new HashMap<>();
            params.put("appid", SDK7477.getInstance().getAppId(activity));
            params.put("phone", phoneNumberEntered);
            params.put("code", smsCodeEntered);
            params.put("uid_trial", uidTourist);
            params.put("ts", String.valueOf(System.currentTimeMillis()));
            // Util.getSign receives the map as filled so far together with the app key, so sign
            // has to be the last entry put.
            params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));

            // The callback gets the phone number alongside this fragment.
            httpService.activeByPhone(params).enqueue(
                    new ActiveByPhoneCallback(this, phoneNumberEntered));
        }

        /**
         * 账号激活
         */
        if (loginButton != null && v == loginButton) {

            String password;
            // Stored into the field before validation, so even a rejected click replaces the
            // username kept for the ID step.
            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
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

            // Encrypted before the ID branch so that the ID panel's submit can reuse it without
            // the password field.
            encryptedPassword = SdkConfig.getInstance().encryptParam(password);

            String uidtrial = primaryUser.getUid();
            // In ID mode no request is sent here; the panels swap and the activation is left to
            // the ID submit button.
            if (Util.isOpenActiveFCM(activity)) {
                titleView.setText(getString(R.StringIds.titleIdcard));
                idCardLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("appid", SDK7477.getInstance().getAppId(activity));
            params.put("username", username);
            params.put("pr_info", encryptedPassword);
            params.put("uid_trial", uidtrial);
            params.put("ts", String.valueOf(System.currentTimeMillis()));
            params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));

            // The callback is handed the encrypted password, not the plain one.
            httpService.activeByUname(params).enqueue(
                    new ActiveByUsernameCallback(this, encryptedPassword));
        }

        // 实名认证
        if (submitButton != null && v == submitButton) {
            String realName = realNameEdit.getText().toString();
            String idcard = idCardEdit.getText().toString();
            String uidtrial = primaryUser.getUid();

            // When isOpenDVFCM is on and both fields are empty, the idcardName and idcardNumber
            // string resources are sent instead; if only one field is empty, the warnings below
            // still apply.
            if (Util.isOpenDVFCM(activity)
                    && TextUtils.isEmpty(realName)
                    && TextUtils.isEmpty(idcard)) {
                realName = getString(R.StringIds.idcardName);
                idcard = getString(R.StringIds.idcardNumber);
                submitRealNameActive(username, encryptedPassword, uidtrial, realName, idcard);
                return;
            } else {
                if (TextUtils.isEmpty(realName)) {
                    showToast(getString(R.StringIds.msgActualName));
                    return;
                }

                if (TextUtils.isEmpty(idcard)) {
                    showToast(getString(R.StringIds.msgIdcard));
                    return;
                }

                submitRealNameActive(username, encryptedPassword, uidtrial, realName, idcard);
            }
        }

        // Reached by every click except back and the early returns above.
        super.onClick(v);
    }

    /**
     * Builds the signed real-name activation from the username and encrypted password kept by the
     * earlier account click; the callback receives the encrypted password and the ID number.
     */
    private void submitRealNameActive(String username, String password, String uidtrial,
        String realName, String idcard) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", SDK7477.getInstance().getAppId(activity));
        params.put("username", username);
        params.put("pr_info", password);
        params.put("uid_trial", uidtrial);
        params.put("idcard", idcard);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
        params.put("realname", realName);

        httpService.activeByRname(params).enqueue(
            new RealNameRegisterCallback(this, password, idcard));
    }
}

/*
 * Drives the login screen. initData reads the arguments and the local account list, and createView
 * wires the views once and then refreshes them on every call. onClick routes every tap: SMS
 * sending and phone login go through httpService with the Retrofit callbacks in this package, and
 * account login goes through submitSecureRequest and getRequest, whose result returns to
 * onRequestSuccess or onRequestFail. A successful login on either path ends by posting a
 * MSG_LOGIN_RESULT message carrying the UserBean to resultHandler. The package-private fields are
 * state shared with the listener and callback classes in this package, which read and write them
 * directly.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.c.LoginHandler;
import com.obsalio.c.SmsCodeTimer;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.obsalio.widget.MarqueeTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Login screen with two modes sharing one layout: phone number plus SMS code, or account plus
 * password. Only one of the two sub-views is visible at a time, chosen by isAccountMode.
 */
public final class LoginFragment extends BaseFragment {

    private final String tag = "LoginFragment";
    /**
     * Package-private so that the callbacks and listeners in this package log under the same tag.
     */
    final Logger logger = Logger.create(tag, "SDK7477");

    CheckBox showPasswordCheck; // 密码可见性控制框
    CheckBox historyToggle; // 账号下拉列表控制框
    /**
     * Non-null only from the moment CheckChangeHandler builds the drop-down until
     * PopupDismissHandler resets it after dismissal.
     */
    PopupWindow historyPopup; // 关联账号下拉框
    EditText phoneEdit; // 手机登录页-手机号输入框
    EditText smsCodeEdit; // 手机登录页-短信验证码输入框
    LinearLayout clearPhoneLayout; // 手机登录页-手机号清除按钮
    LinearLayout clearCodeLayout; // 手机登录页-验证码清除按钮
    private Button sendCodeButton; // 手机登录页-发送验证码按钮
    EditText accountEdit; // 账号密码登录页-账号输入框
    EditText passwordEdit; // 账号密码登录页-密码输入框
    /**
     * Also the anchor and width source for the saved-accounts drop-down.
     */
    LinearLayout accountInputLayout; // 账号密码登录页-账号输入框容器
    LinearLayout clearAccountLayout; // 账号密码登录页-账号清除按钮
    LinearLayout clearPasswordLayout; // 账号密码登录页-密码清除按钮
    private LinearLayout historyLayout; // 关联账号下拉框容器
    private MarqueeTextView noticeText; // 滚动公告
    CheckBox agreeCheck; // 同意协议选框
    Button phoneLoginButton; // 登录页-登录按钮
    private View phoneLoginView; // 手机号登录界面
    private View accountLoginView; // 账号密码登录界面

    /**
     * Holds only type 1 accounts, filtered in initData; CheckChangeHandler may replace it with a
     * view of its first three.
     */
    List<UserAccount> savedAccounts; // 已保存的账号密码登录账号列表
    /**
     * Read from the KEY_FMT_EXTRAS argument; it stays false, the phone mode, when there are no
     * arguments.
     */
    private boolean isAccountMode; // 是否为账号密码登录
    /**
     * The KEY_ACCOUNT argument if present, else AccountStore.getPrimaryUser(); createView checks
     * it for null before use.
     */
    private UserAccount lastAccount; // 上次登录账号
    /**
     * Phone login sets it to the phone number, which PhoneLoginCallback copies into the UserBean;
     * account login sets it to the typed account.
     */
    String account; // 用户账号
    /**
     * Holds the encrypted password to send. It is sent as-is while the password field still shows
     * it. It is set from a stored account and cleared whenever the user may type a new password.
     */
    String password; // 用户密码(加密)
    /**
     * Created in initData, bound to the phone views in createView, started when a code is sent,
     * reset by the callbacks on failure and cancelled in onDestroy.
     */
    SmsCodeTimer countdownTimer; // 发送验证码倒计时
    /**
     * Receives the success and exception messages built here and in PhoneLoginCallback.
     */
    LoginHandler resultHandler; // 登录结果处理器

    // 焦点变更监听器
    private View.OnFocusChangeListener focusListener = new FocusChangeHandler(this);

    // 选框点击监听器
    private CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets savedAccounts, lastAccount, resultHandler and countdownTimer, all of which createView
     * or the click paths dereference.
     */
    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            logger.logInfo("getArguments() is null");
        } else {
            // true: 账号密码登录
            isAccountMode = bundle.getBoolean("KEY_FMT_EXTRAS");
        }
        // 取切换时选中的账号，否则上次登录账号，自动填到账号、密码输入框
        lastAccount = bundle != null && bundle.getSerializable("KEY_ACCOUNT") != null
                ? (UserAccount) bundle.getSerializable("KEY_ACCOUNT") : AccountStore.getPrimaryUser();
        // 登录结果处理handler
        resultHandler = new LoginHandler(getActivity());
        // 查询所有账号信息
        List<UserAccount> accounts = UserDatabase.peekInstance().getAllUsers();
        // Removing through the iterator avoids the ConcurrentModificationException that list
        // removal inside a for-each loop would raise; accounts of types 1, 3, 1 leave the two type
        // 1 entries.
        Iterator<UserAccount> it = accounts.iterator();
        while (it.hasNext()) {
            UserAccount user = it.next();
            // 只保留账号密码登录的账号
            if (user.getAccountType() != 1) {
                it.remove();
            }
        }
        savedAccounts = accounts;
        // 创建验证码倒计时
        countdownTimer = new SmsCodeTimer();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are found and wired only on the first call; on later calls only the code after
        // this block runs, refreshing notice, fields and mode from the current state.
        if (rootView == null) {
            // 填充登录界面
            rootView = inflater.inflate(R.LayoutIds.fmtLogin, container, false);

            // The close button starts hidden; the login check further down reveals it and hides
            // help.
            closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.GONE);

            rightIcon = (ImageView) findViewById(R.ViewIds.headerLogoC);
            rightIcon.setVisibility(View.VISIBLE);

            backButton = (ImageView) findViewById(R.ViewIds.headerBack);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);

            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
            helpButton.setVisibility(View.GONE);

            titleView = (TextView) findViewById(R.ViewIds.titleTv);

            // 用户协议
            findViewById(R.ViewIds.pactLl).setOnClickListener(this);
            agreeCheck = (CheckBox) findViewById(R.ViewIds.pactCbox);
            agreeCheck.setOnCheckedChangeListener(checkListener);

            // 初始化手机号登录
            phoneLoginView = findViewById(R.ViewIds.loginPhone);
            phoneLoginButton = (Button) findViewById(R.ViewIds.loginbyphoneBtnEnter);
            phoneLoginButton.setOnClickListener(this);
            sendCodeButton = (Button) findViewById(R.ViewIds.loginbyphoneSms);
            sendCodeButton.setOnClickListener(this);
            phoneEdit = (EditText) findViewById(R.ViewIds.loginbyphoneAcn);
            smsCodeEdit = (EditText) findViewById(R.ViewIds.loginbyphonePwd);
            phoneEdit.setOnFocusChangeListener(focusListener);
            smsCodeEdit.setOnFocusChangeListener(focusListener);
            clearPhoneLayout = (LinearLayout) findViewById(R.ViewIds.loginbyphoneDeleteacn);
            clearPhoneLayout.setOnClickListener(this);
            clearCodeLayout = (LinearLayout) findViewById(R.ViewIds.loginbyphoneDeletepwd);
            clearCodeLayout.setOnClickListener(this);
            // 创建发送验证码倒计时
            countdownTimer.bind(activity, phoneEdit, smsCodeEdit, sendCodeButton);

            // 账号密码登录
            accountLoginView = findViewById(R.ViewIds.loginUname);
            // 忘记密码
            findViewById(R.ViewIds.loginbynameResetpwd).setOnClickListener(this);
            // 注册账号
            findViewById(R.ViewIds.loginbynameRgtuname).setOnClickListener(this);
            // 登录
            findViewById(R.ViewIds.loginbynameBtnEnter).setOnClickListener(this);

            accountEdit = (EditText) findViewById(R.ViewIds.loginbynameAcn);
            passwordEdit = (EditText) findViewById(R.ViewIds.loginbynamePwd);
            accountInputLayout = (LinearLayout) findViewById(R.ViewIds.loginbynameLlAcn);
            clearAccountLayout = (LinearLayout) findViewById(R.ViewIds.loginbynameDeleteacn);
            clearAccountLayout.setOnClickListener(this);
            clearPasswordLayout = (LinearLayout) findViewById(R.ViewIds.loginbynameDeletepwd);
            clearPasswordLayout.setOnClickListener(this);

            accountEdit.setOnFocusChangeListener(focusListener);
            passwordEdit.setOnFocusChangeListener(focusListener);

            // 账号历史
            historyLayout = (LinearLayout) findViewById(R.ViewIds.loginbynameLlDrop);
            historyToggle = (CheckBox) findViewById(R.ViewIds.loginbynameDrop);
            historyToggle.setOnCheckedChangeListener(checkListener);

            // 密码可见否
            showPasswordCheck = (CheckBox) findViewById(R.ViewIds.loginbynameEye);
            showPasswordCheck.setOnCheckedChangeListener(checkListener);

            // 公告
            noticeText = (MarqueeTextView) findViewById(R.ViewIds.loginMarquee);
        }

        // An empty or missing notice preference falls back to the default marquee string.
        String notice = Util.getFromSharedPreferences(activity, "7477_loginNotifi");

        if (!TextUtils.isEmpty(notice)) {
            noticeText.setText(notice);
        } else {
            noticeText.setText(R.StringIds.marqueeDefault);
        }
        // With no saved accounts the toggle row is INVISIBLE, not GONE, so it keeps its space in
        // the layout.
        if (savedAccounts.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.INVISIBLE);
        }
        // With a previous account-type login, the field is filled with the stored encrypted
        // password. Because password then equals the field, a login sends it unchanged instead
        // of encrypting it again. With no previous account, both fields are left as they are.
        if (lastAccount != null) { // 有上次登录账号
            if (lastAccount.getAccountType() == 1) {
                account = lastAccount.getUsername();
                password = lastAccount.getPrinfo();
                accountEdit.setText(account);
                passwordEdit.setText(password);
            } else {
                // 其它类型账号则清空
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        }
        // Swaps help for close when a login already exists; otherwise both keep the visibility set
        // in the first block.
        if (Util.isLogined(activity)) {
            // 已登录时显示返回按钮
            helpButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
        if (isAccountMode) { // 账号密码登录界面
            // 更改title
            titleView.setText(R.StringIds.loginUnameTitle);
            accountLoginView.setVisibility(View.VISIBLE);
            phoneLoginView.setVisibility(View.GONE);
        } else { // 手机登录界面
            // 更改title
            titleView.setText(R.StringIds.loginPhoneTitle);
            phoneLoginView.setVisibility(View.VISIBLE);
            accountLoginView.setVisibility(View.GONE);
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

    /**
     * The timer is cancelled here so a running countdown does not outlive the fragment.
     */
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
    public void onClick(View v) {
        // Back goes to LoginSetFragment and skips super.onClick. Every other view falls through a
        // chain of independent checks and reaches super.onClick at the end, except that each early
        // return on a failed check skips it.
        int viewid = v.getId();
        if (v == backButton) {
            // 切换为登录设置
            replaceFragment(new LoginSetFragment(), "LoginSetFragment");
        } else {
            if (v == clearPhoneLayout) { // 清除手机号
                phoneEdit.setText("");
                smsCodeEdit.setText("");
                password = "";
            }
            if (v == clearCodeLayout) { // 清除手机验证码
                smsCodeEdit.setText("");
                password = "";
            }
            if (v == sendCodeButton) { // 发送短信验证码
                String phoneNum = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(getString(R.StringIds.noPhoneNumWarning));
                    return;
                }
                // Only the length is checked: 10 or 12 characters get phoneError, while any
                // 11-character string passes.
                if (phoneNum.length() != 11) {
                    showToast(getString(R.StringIds.phoneError));
                    return;
                }
                // The countdown starts before the request is sent; SmsCodeCallback resets it if
                // the server refuses or the call fails.
                clearPhoneLayout.setVisibility(View.GONE);
                // 开启计时器
                countdownTimer.startCountdown();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phoneNum);

                // This request carries only the phone number, with no appid, ts or sign, unlike
                // the two login requests.
                Call<ObjectBean<DefaultBean>> call = httpService.sendSMSCode(params);
                call.enqueue(new SmsCodeCallback(this));
            }
            if (viewid == R.ViewIds.pactLl) { // 用户协议
                // Fast double taps are dropped, so one tap opens the agreement page once.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The agreement URL from SdkConfig travels in the Bundle under KEY_FMT_EXTRAS,
                // with KEY_POSITION set to SDKActivity.HTMLWEB.
                bundle.putString("KEY_FMT_EXTRAS", SdkConfig.getInstance().agreementUrl);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_THEME", R.StyleIds.activityFullScreen);
                intent.putExtra("KEY_POSITION", SDKActivity.HTMLWEB);
                intent.setClass(activity, SDKActivity.class);
                activity.startActivity(intent);
            }
            // Checks run in the order empty number, empty code, length, so an empty number shows
            // noPhoneNumWarning rather than phoneError.
            if (v == phoneLoginButton) { // 手机登录
                String phoneNum = phoneEdit.getText().toString();
                String smsCode = smsCodeEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(getString(R.StringIds.noPhoneNumWarning));
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    showToast(getString(R.StringIds.noCodeWarning));
                    return;
                }
                if (phoneNum.length() != 11) {
                    showToast(getString(R.StringIds.phoneError));
                    return;
                }
                // Kept in account so that PhoneLoginCallback can put the number on the returned
                // UserBean.
                account = phoneNum;
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", SDK7477.getInstance().getAppId(activity));
                params.put("phone", phoneNum);
                params.put("code", smsCode);
                // getSign works on the map as filled so far, so any parameter added after the sign
                // line would be missing from the signature.
                params.put("ts", "" + System.currentTimeMillis());
                params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
                Call<ObjectBean<UserBean>> call = httpService.loginByPhone(params);
                call.enqueue(new PhoneLoginCallback(this));
            }
            if (viewid == R.ViewIds.loginbynameRgtuname) { // 注册账号
                // 切换为，注册页面
                replaceFragment(new RegisterFragment(), "RegisterFragment");
            }
            if (viewid == R.ViewIds.loginbynameResetpwd) { // 重置密码
                if (Util.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_POSITION", SDKActivity.FORGETPWD);
                intent.setClass(activity, SDKActivity.class);
                activity.startActivity(intent);
            }
            if (v == clearAccountLayout) {
                accountEdit.setText("");
                passwordEdit.setText("");
                password = "";
            }
            if (v == clearPasswordLayout) {
                passwordEdit.setText("");
                password = "";
            }
            if (viewid == R.ViewIds.loginbynameBtnEnter) { // 账号密码登录
                account = accountEdit.getText().toString();
                String pwdString = passwordEdit.getText().toString();
                // An empty account is checked first, then an empty password; either shows a toast
                // and returns before anything is encrypted or sent.
                if (TextUtils.isEmpty(account)) {
                    showToast(getString(R.StringIds.loginAccountHint));
                    return;
                }
                if (TextUtils.isEmpty(pwdString)) {
                    showToast(getString(R.StringIds.loginRegisterHint));
                    return;
                }
                // Only typed text is encrypted. The field still showing the stored account's
                // password, which is already encrypted, sends it as it is.
                if (TextUtils.isEmpty(password) || !password.equals(pwdString)) {
                    password = SdkConfig.getInstance().encryptParam(pwdString);
                }
                // The args carry the account and the encrypted password in that order, which is
                // what submitSecureRequest reads as args[0] and args[1].
                submitSecureRequest(SdkConfig.getInstance().loginUrl,
                        getString(R.StringIds.loadingProgress), account, password);
            }
            super.onClick(v);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    // 提交加密请求
    @Override
    public void submitSecureRequest(String url, String message, String... args) {
        // With no network, a toast is shown and nothing else happens: no loading dialog and no
        // request.
        if (NetworkUtil.isNetworkUnavailable(activity)) {
            Util.showToastShort(activity, getString(R.StringIds.networkException));
            return;
        }
        // The loading dialog appears only for a non-empty message, and cancelling it runs
        // CancelHandler.
        if (Util.notEmpty(message)) {
            showLoading(message, new CancelHandler(this));
        }

        Map<String, String> params = new HashMap<String, String>();
        // Only the login URL builds a request; this fragment is passed as the listener, so the
        // result comes back to onRequestSuccess or onRequestFail with that URL.
        if (SdkConfig.getInstance().loginUrl.equals(url)) {
            // args[0]=username,args[1]=encypt(password)
            params.put("appid", SDK7477.getInstance().getAppId(activity));
            params.put("username", args[0]);
            params.put("pr_info", args[1]);
            params.put("ts", "" + System.currentTimeMillis());
            params.put("no_reg", "1"); // 不自动注册
            // As in the phone login, sign is put last so that it covers appid, username, pr_info,
            // ts and no_reg.
            params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
            getRequest(SdkConfig.getInstance().loginUrl, params, this,
                    SdkConfig.getInstance().loginUrl);
        }
    }

    @Override
    public void onRequestSuccess(String url, Object result) {
        // Any URL dismisses the loading dialog, but only the login URL's result is cast and parsed
        // as ObjectBean<UserBean>.
        super.onRequestSuccess(url, result);
        dismissLoading();
        Message msg = resultHandler.obtainMessage();
        // 解析数据
        if (SdkConfig.getInstance().loginUrl.equals(url)) {
            ObjectBean<UserBean> beanObjectBean = (ObjectBean<UserBean>) result;
            // On success the bean is given the encrypted password that was sent and type 1, the
            // type that initData keeps for the saved list.
            if (beanObjectBean.getRet() == HttpService.OK) {
                UserBean userBean = beanObjectBean.data;
                // 记录加密后的密码
                userBean.setPrinfo(password);
                userBean.setAccountType(1);
                msg.obj = userBean;
                // 登录成功消息
                msg.what = resultHandler.MSG_LOGIN_RESULT;
                resultHandler.sendMessage(msg);
            } else {
                // A refused login clears both the stored and the shown password, so a retry must
                // be typed and is encrypted afresh.
                password = "";
                passwordEdit.setText("");
                Util.showToastShort(activity, beanObjectBean.getMsg());
            }
        }
    }

    @Override
    public void onRequestFail(String url, Object exception) {
        super.onRequestFail(url, exception);
        dismissLoading();
        SdkConfig.getInstance();
        // Every failure, whatever the URL, is forwarded to resultHandler as MSG_EXCEPTION with the
        // exception as obj.
        Message message = resultHandler.obtainMessage();
        message.obj = exception;
        // 请求异常消息
        message.what = resultHandler.MSG_EXCEPTION;
        resultHandler.sendMessage(message);
    }
}

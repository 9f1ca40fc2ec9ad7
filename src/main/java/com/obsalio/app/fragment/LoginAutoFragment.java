/*
 * Starts a login flow when the view is built, choosing among three paths from the int stored under
 * KEY_FMT_EXTRAS in the arguments. With 2 it enters as a tourist with the secondary account's uid,
 * with 10 it registers the device once the phone-state permission is granted, and anything else
 * checks the saved primary account's access token. Each request is a signed parameter map enqueued
 * as a Retrofit call. Its callback holds this fragment and reads fields such as token, username,
 * prInfo, nickname, account and handler. Outcomes go to LoginHandler as messages or replace this
 * fragment with another login screen.
 */
package com.obsalio.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.c.LoginHandler;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public final class LoginAutoFragment extends BaseFragment {

    private final String tag = "LoginAutoFragment";
    /**
     * Stays 0 without arguments and becomes -1 when the arguments lack the key; both values take
     * the default token-check path.
     */
    private int loginType;
    /**
     * 用户账户
     */
    UserAccount account;
    final Logger logger = Logger.create(tag, "SDK7477");
    /**
     * Encrypted password info; TokenCheckCallback reads it for the normal-account re-login.
     */
    String prInfo;
    /**
     * Set in initData; every login callback posts its result to it.
     */
    LoginHandler handler;
    private TextView accountView;
    String token;
    private Button submitButton;
    TextView countdownView;
    String username;
    private final int permissionRequestCode = 1;
    /**
     * Starts as the device model and is overwritten by the chosen path; device registration copies
     * it into the returned bean.
     */
    String nickname;
    private CountDownTimer countDownTimer = new CountdownLoginTimer(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            loginType = args.getInt("KEY_FMT_EXTRAS", -1);
        }
        // The primary account drives the default path; the tourist case replaces it with the
        // secondary account.
        account = AccountStore.getPrimaryUser();
        handler = new LoginHandler(getActivity());
        nickname = android.os.Build.MODEL;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflation and view lookup happen only once, but the login switch below runs on every
        // call, so each call sends a fresh request.
        if (rootView == null) {
            rootView = inflater.inflate(R.LayoutIds.loginAuto, container, false);
            accountView = (TextView) findViewById(R.ViewIds.autoinTvAcn);//账号名称
            countdownView = (TextView) findViewById(R.ViewIds.autoinTvCountdown);
            submitButton = (Button) findViewById(R.ViewIds.autoinBtnOperat);
            submitButton.setOnClickListener(this);
        }

        switch (loginType) {
            case 2://游客登录
                account = AccountStore.getSecondaryUser();
                if (account == null) {
                    // With no secondary account the uid is an empty string, and the server
                    // receives an empty uid_trial.
                    token = "";
                }
                else {
                    token = account.getUid();
                }
                nickname = getString(R.StringIds.tourist);
                accountView.setText(nickname);
                touristLogin(token);
                break;
            case 10:
                /*
                 * 设备注册
                 */
                if (NetworkUtil.needsRuntimePermission()) {
                    // Reached only when NetworkUtil reports that runtime permissions apply; an
                    // already granted READ_PHONE_STATE starts registration at once.
                    if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)){
                            // The rationale toast does not replace the request; the permission is
                            // asked for again right after it.
                            Util.showToastLong(activity, "Please grant the permission this time");
                        }
                        // The answer arrives in onRequestPermissionsResult under request code 1.
                        this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                    } else {
                        //权限已被授予
                        loginByDevice();
                    }
                }
                else {
                    loginByDevice();
                }
                break;
            default://默认是自动登录
                // Without a saved primary account no request is sent and the screen stays as it
                // is.
                if (account != null) {
                    token = account.getUid();
                    String accessToken = account.getAccessToken();
                    username = account.getUsername();
                    prInfo = account.getPrinfo();
                    logger.logInfo(username);

                    // Type-two accounts show the tourist label; other accounts show the username,
                    // and the nickname comes from the account.
                    if (account.isAccountTypeTwo()) {
                        nickname = getString(R.StringIds.tourist);
                        accountView.setText(nickname);
                    } else {
                        nickname = account.getNickname();
                        accountView.setText(username);
                    }
                    // The sign is computed over appid, username, access_token and ts before the
                    // sign entry itself is added, so it never covers itself.
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", SDK7477.getInstance().getAppId(activity));
                    params.put("username", username);
                    params.put("access_token", accessToken);
                    params.put("ts", System.currentTimeMillis()+"");
                    params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
                    Call<ObjectBean<DefaultBean>> call = httpService.checkToken(params);
                    call.enqueue(new TokenCheckCallback(this));
                }
                break;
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

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            getActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Message msg;
        switch (requestCode){
            case permissionRequestCode:
                // An empty result array, as when the request is cancelled, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许权限
                    loginByDevice();
                }
                else {
                    // 如果用户拒绝权限
                    msg = handler.obtainMessage();
                    // A denial reports the tourist-permission message through the handler instead
                    // of logging in.
                    msg.obj = getString(R.StringIds.touristNotPermissions);
                    msg.what = handler.MSG_EXCEPTION;
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设备登录
     */
    private void loginByDevice() {
        // The device id doubles as the username and is what the account view shows.
        username = NetworkUtil.getDeviceId(activity);
        prInfo = SdkConfig.getInstance().encryptParam("YOUR_DEFAULT_PASSWORD");
        nickname = android.os.Build.MODEL;
        accountView.setText(username);
        Map<String, String> params = new HashMap<>();
        params.put("appid", SDK7477.getInstance().getAppId(activity));
        params.put("username", username);
        params.put("pr_info", prInfo);
        params.put("ts", System.currentTimeMillis()+"");
        params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
        Call<ObjectBean<UserBean>> call = httpService.deviceLogin(params);
        // The callback receives prInfo directly, so the bean it completes matches what was sent.
        call.enqueue(new DeviceLoginCallback(this,prInfo));
    }

    /**
     * 游客登录
     */
    final void touristLogin(String uid) {
        // Shared by the tourist path, CountdownLoginTimer and TokenCheckCallback for type-two
        // accounts; an empty uid is sent as it is.
        Map<String, String> params = new HashMap<>();
        params.put("appid", SDK7477.getInstance().getAppId(activity));
        params.put("uid_trial", uid);
        params.put("ts", System.currentTimeMillis()+"");
        params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(activity)));
        Call<ObjectBean<UserBean>> call = httpService.touristEnter(params);
        call.enqueue(new TouristLoginCallback(this));
    }
}

/*
 * Completes the normal-account re-login that TokenCheckCallback starts after a rejected token. The
 * prInfo given at construction is the stored account's value that went into the request, and it is
 * copied into the returned bean so the bean passed on carries it.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.os.Message;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Result of the normal-account re-login started by TokenCheckCallback. Success marks the bean as
 * type 1 and sends what 1001, leaving arg1 at 0. A nonzero ret, a non-2xx HTTP response or a
 * failure opens LoginFragment with true.
 */
final class LoginCallback implements Callback<ObjectBean<UserBean>> {
    final LoginAutoFragment fragment;
    private final String prInfo;

    LoginCallback(LoginAutoFragment fragment, String prInfo) {
        this.fragment = fragment;
        this.prInfo = prInfo;
    }

    @Override
    public void onResponse(Call<ObjectBean<UserBean>> call, Response<ObjectBean<UserBean>> response) {
        if (response.isSuccessful()) {
            ObjectBean<UserBean> res = response.body();
            Message msg;
            // ret is checked separately because a 2xx reply can still hold a rejection.
            if (res.getRet() == HttpService.OK) {
                //注册成功直接登录
                UserBean user = res.data;
                user.setPrinfo(prInfo);
                // Nickname is not set here, so the bean keeps whatever the server returned.
                user.setAccountType(1);
                msg = fragment.handler.obtainMessage();
                msg.obj = user;
                msg.what = fragment.handler.MSG_LOGIN_RESULT;
                fragment.handler.sendMessage(msg);
            } else {
                Bundle args = new Bundle();
                // The fallback passes true, while TokenCheckCallback's own fallbacks pass false
                // under the same key.
                args.putBoolean("KEY_FMT_EXTRAS", true);
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setArguments(args);
                this.fragment.replaceFragment(loginFragment, "LoginFragment");
                Util.showToastShort(this.fragment.activity, res.getMsg());
                this.fragment.logger.logError(res.getMsg());
            }
        } else {
            // Non-2xx replies go through onFailure, which logs the HttpException text that
            // includes the HTTP status code.
            onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<ObjectBean<UserBean>> call, Throwable t) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_FMT_EXTRAS", true);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(args);
        this.fragment.replaceFragment(loginFragment, "LoginFragment");
        this.fragment.logger.logError(t.getMessage());
    }
}

/*
 * Acts on the token check for the saved primary account. A valid token posts the stored account to
 * LoginHandler as a login success, with no further request. A rejected token picks the next step
 * from the account type. Type 2 re-enters as a tourist with the saved uid, and type 1 logs in
 * again with the stored username and prInfo through LoginCallback. Any other type opens
 * LoginFragment.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.os.Message;

import com.obsalio.api.SDK7477;
import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

final class TokenCheckCallback implements Callback<ObjectBean<DefaultBean>> {
    final LoginAutoFragment fragment;

    TokenCheckCallback(LoginAutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
        if (response.isSuccessful()) {
            ObjectBean<DefaultBean> res = response.body();
            if (res.getRet() == HttpService.OK) {
                //token有效直接进入主页面
                Message msg = fragment.handler.obtainMessage();
                // The message carries the stored UserAccount, not a UserBean as the other login
                // callbacks send, and uses a different message code.
                msg.obj = fragment.account;
                msg.what = fragment.handler.MSG_LOGIN_SUCCESS;
                fragment.handler.sendMessage(msg);
            } else {
                // fragment.account is non-null here because this callback is only created when a
                // primary account exists.
                if (fragment.account.getAccountType() == 2) {
                    //设备或游客账号直接重新进入
                    fragment.touristLogin(fragment.token);
                } else if (fragment.account.getAccountType() == 1) {
                    /*
                     * 如果是普通账号则需要重新登录了
                     */
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", SDK7477.getInstance().getAppId(fragment.activity));
                    params.put("username", fragment.username);
                    params.put("pr_info", fragment.prInfo);
                    params.put("ts", System.currentTimeMillis() + "");
                    // no_reg is part of the signed set, so it must be added before the sign line.
                    params.put("no_reg", "1");
                    params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(fragment.activity)));
                    // LoginCallback receives the same prInfo, so the re-logged user keeps it.
                    fragment.httpService.login(params).enqueue(new LoginCallback(fragment, fragment.prInfo));
                } else {
                    //需要重新登录
                    Bundle args = new Bundle();
                    args.putBoolean("KEY_FMT_EXTRAS", false);
                    LoginFragment loginFragment = new LoginFragment();
                    loginFragment.setArguments(args);
                    this.fragment.replaceFragment(loginFragment,"LoginFragment");
                }
                // These lines run after whichever of the three branches was taken, so each
                // rejected token is logged with its account type and the server message.
                this.fragment.logger.logWarn("token过期,账号类型"+fragment.account.getAccountType());
                this.fragment.logger.logError(res.getMsg());
            }
        } else {
            onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<ObjectBean<DefaultBean>> call, Throwable t) {
        // A transport failure or a non-2xx response always opens LoginFragment, whatever the
        // account type.
        Bundle args = new Bundle();
        args.putBoolean("KEY_FMT_EXTRAS", false);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(args);
        this.fragment.replaceFragment(loginFragment,"LoginFragment");
        this.fragment.logger.logError(t.getMessage());
    }
}

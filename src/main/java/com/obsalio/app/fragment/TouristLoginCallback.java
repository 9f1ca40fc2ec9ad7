/*
 * Handles the reply to touristLogin, which LoginAutoFragment sends on the tourist path, after the
 * countdown and for a type-two account whose token was rejected. The success path posts the
 * server's bean to the fragment's LoginHandler. Rejections show the server message as a toast
 * before falling back, while transport errors fall back with only a log line.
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
 * Tourist-login result. Success marks the bean as type 2 and sends what 1001. Unlike device login,
 * prInfo and nickname are not set here. Other outcomes, a non-2xx response among them, open
 * LoginSetFragment with false.
 */
final class TouristLoginCallback implements Callback<ObjectBean<UserBean>> {
    final LoginAutoFragment fragment;

    TouristLoginCallback(LoginAutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<ObjectBean<UserBean>> call, Response<ObjectBean<UserBean>> response) {
        if (response.isSuccessful()) {
            ObjectBean<UserBean> res = response.body();
            Message msg;
            // A 2xx reply may still carry a server rejection in ret, handled in the else branch.
            if (res.getRet() == HttpService.OK) {
                UserBean user = res.data;
                user.setAccountType(2);

                // arg1 keeps the 0 that obtainMessage gives, leaving only device login tagged.
                msg = fragment.handler.obtainMessage();
                msg.obj = user;
                msg.what = fragment.handler.MSG_LOGIN_RESULT;
                fragment.handler.sendMessage(msg);
            } else {
                Util.showToastShort(fragment.activity, res.getMsg());
                Bundle args = new Bundle();
                args.putBoolean("KEY_FMT_EXTRAS", false);
                LoginSetFragment loginSetFragment = new LoginSetFragment();
                loginSetFragment.setArguments(args);
                this.fragment.replaceFragment(loginSetFragment, "LoginSetFragment");
                this.fragment.logger.logError(res.getMsg());
            }
        } else {
            // Wrapping sends the non-2xx reply into onFailure, whose log line then carries the
            // HttpException text with the status code.
            onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<ObjectBean<UserBean>> call, Throwable t) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_FMT_EXTRAS", false);
        LoginSetFragment loginSetFragment = new LoginSetFragment();
        loginSetFragment.setArguments(args);
        this.fragment.replaceFragment(loginSetFragment, "LoginSetFragment");
        this.fragment.logger.logError(t.getMessage());
    }
}

/*
 * Receives the result of the device-registration request that loginByDevice enqueues. The prInfo
 * passed in at construction is the encrypted value that went out in that request, so the returned
 * user bean carries exactly what was submitted. The bean also gets the fragment's nickname as read
 * when the reply arrives. The completed bean then goes to the fragment's LoginHandler as a
 * message.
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
 * Device-registration result. When ret is 0 it sends what 1001 with arg1 15. A nonzero ret, a
 * non-2xx HTTP response or a transport failure opens LoginSetFragment with false.
 */
final class DeviceLoginCallback implements Callback<ObjectBean<UserBean>> {
    final LoginAutoFragment fragment;
    /**
     * Encrypted password info, captured when the request was built.
     */
    private final String prInfo;

    DeviceLoginCallback(LoginAutoFragment fragment, String prInfo) {
        this.fragment = fragment;
        this.prInfo = prInfo;
    }

    @Override
    public void onResponse(Call<ObjectBean<UserBean>> call, Response<ObjectBean<UserBean>> response) {
        if (response.isSuccessful()) {
            ObjectBean<UserBean> res = response.body();
            Message msg;
            // A 2xx reply can still carry a server-side rejection in ret, so both checks are
            // needed.
            if (res.getRet() == HttpService.OK) {
                //注册成功直接登录
                UserBean user = res.data;
                user.setPrinfo(prInfo);
                user.setNickname(fragment.nickname);
                user.setAccountType(2);
                msg = fragment.handler.obtainMessage();
                msg.obj = res.data;
                // arg1 marks this result as a device login; the tourist and account re-login
                // callbacks leave arg1 at the 0 that obtainMessage gives.
                msg.arg1 = fragment.handler.ARG_DEVICE_LOGIN;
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
            // Wrapping the response sends non-2xx replies down the same fallback as transport
            // errors.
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

/*
 * Handles the phone login reply from Retrofit. A successful HTTP response with ret OK gets the
 * phone and type fields set and is posted to resultHandler as a login result. A server refusal
 * shows the message and resets the SMS countdown; a network failure also resets it but is only
 * logged.
 */
package com.obsalio.app.fragment;

import android.os.Message;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PhoneLoginCallback implements Callback<ObjectBean<UserBean>> {
    final LoginFragment fragment;

    PhoneLoginCallback(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onResponse(Call<ObjectBean<UserBean>> call,
            Response<ObjectBean<UserBean>> response) {
        fragment.logger.logInfo(response.toString());
        // A non-2xx HTTP response falls through with no toast and no reset.
        if (response.isSuccessful()) {
            ObjectBean<UserBean> objectBean = response.body();
            if (objectBean.getRet() == HttpService.OK) {
                UserBean userBean = objectBean.data;
                // The number comes from fragment.account, set in LoginFragment just before the
                // call; phone type 1 and account type 3 are set here, whereas the password path
                // sets type 1.
                userBean.setPhone(fragment.account);
                userBean.setPhoneType(1);
                userBean.setAccountType(3);
                Message msg = fragment.resultHandler.obtainMessage();
                msg.obj = userBean;
                // 登录成功消息
                msg.what = fragment.resultHandler.MSG_LOGIN_RESULT;
                fragment.resultHandler.sendMessage(msg);
            } else {
                // 登录失败，则重置倒计时按钮
                fragment.countdownTimer.reset();
                Util.showToastShort(fragment.activity, objectBean.getMsg());
                fragment.logger.logError(objectBean.getMsg());
            }
        }
    }

    @Override
    public final void onFailure(Call<ObjectBean<UserBean>> call, Throwable error) {
        fragment.logger.logError(error.getMessage());
        fragment.countdownTimer.reset();
    }
}

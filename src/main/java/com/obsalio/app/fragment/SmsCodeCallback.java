/*
 * Handles the reply to the SMS code request sent from LoginFragment. An accepted request is only
 * logged, while a refusal or a network failure resets the countdown that was started before the
 * call.
 */
package com.obsalio.app.fragment;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SmsCodeCallback implements Callback<ObjectBean<DefaultBean>> {
    final LoginFragment fragment;

    SmsCodeCallback(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onResponse(Call<ObjectBean<DefaultBean>> call,
            Response<ObjectBean<DefaultBean>> response) {
        // A non-2xx response neither logs nor resets, so the countdown keeps running.
        if (response.isSuccessful()) {
            ObjectBean<DefaultBean> objectBean = response.body();
            if (objectBean.getRet() == HttpService.OK) {
                // 发送成功
                fragment.logger.logInfo(objectBean.getMsg());
            } else {
                // 发送失败，重置倒计时按钮
                fragment.logger.logError(objectBean.getMsg());
                Util.showToastShort(fragment.activity, objectBean.getMsg());
                fragment.countdownTimer.reset();
            }
        }
    }

    /**
     * Network errors are logged without a toast, unlike a server refusal, which also shows its
     * message.
     */
    @Override
    public final void onFailure(Call<ObjectBean<DefaultBean>> call,
            Throwable error) {
        // 发送失败
        fragment.logger.logError(error.getMessage());
        fragment.countdownTimer.reset();
    }
}

/*
 * Handles the response of the SDK status request started in InitFragment.createView, one of the
 * five steps that InitHandlerCallback counts. On a successful body it copies the default enter
 * mode and the three login-mode switches into shared preferences under 7477_ keys, so later code
 * can read them, and posts 1000. Every other outcome is reported through the Message handed in at
 * construction.
 */
package com.obsalio.app.fragment;

import android.os.Message;

import com.obsalio.bean.CfgBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * This is the status-config step. A failure, a non-successful HTTP status or a ret other than 0
 * posts 1001.
 */
final class CfgCallback implements Callback<ObjectBean<CfgBean>> {
    final InitFragment fragment;
    /**
     * Obtained from the fragment's handler before the call was enqueued; a Message can be sent
     * only once, and each error path below sends it exactly once.
     */
    private final Message msg;


    CfgCallback(InitFragment initFragment, Message msg) {
        this.fragment = initFragment;
        this.msg = msg;
    }

    @Override
    public void onResponse(Call<ObjectBean<CfgBean>> call,
                           Response<ObjectBean<CfgBean>> response) {
        this.fragment.logger.logInfo(response.toString());
        if (response.isSuccessful()) {// 判断请求是否成功
            ObjectBean<CfgBean> body = response.body();
            if (body.getRet() == HttpService.OK) {
                CfgBean data = body.data;
                Util.sharedPreferencesSave(this.fragment.activity,
                        "7477_enterMode", data.getDefaultStatus());
                Util.sharedPreferencesSave(this.fragment.activity,
                        "7477_loginTourist", data.isTrialInAble()); // 游客登录
                Util.sharedPreferencesSave(this.fragment.activity,
                        "7477_loginPhone", data.isPhoneInAble());// 手机号登录
                Util.sharedPreferencesSave(this.fragment.activity,
                        "7477_loginUname", data.isUnameInAble());// 账号登录
                this.fragment.handler.sendEmptyMessage(1000);
            } else {
                this.msg.obj = body.getMsg();
                this.msg.what = 1001;
                this.fragment.handler.sendMessage(this.msg);
            }
        } else {
            // A non-2xx status is routed through onFailure, so it is logged and posted as an
            // HttpException just like a transport failure.
            onFailure(call, new HttpException(response));
        }

    }

    @Override
    public void onFailure(Call<ObjectBean<CfgBean>> call, Throwable t) {
        this.fragment.logger.logError(t.getMessage());
        // The Throwable itself becomes obj; the handler logs it through toString.
        this.msg.obj = t;
        this.msg.what = 1001;
        this.fragment.handler.sendMessage(this.msg);
    }


}

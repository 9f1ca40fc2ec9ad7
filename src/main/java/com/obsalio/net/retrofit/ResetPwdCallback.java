/*
 * Passes the outcome of HttpService.resetPwd, which RetrofitUtil.executeGet starts for
 * resetPwdUrl, to a RequestResultCallback under the given requestTag, logging first. It handles
 * results the same way as DefaultCallback: a 2xx body goes to onRequestSuccess and everything else
 * goes to onRequestFail.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 重置密码请求回调
 */
final class ResetPwdCallback implements Callback<ObjectBean<DefaultBean>> {

    final RetrofitUtil util;

    private final String requestTag;

    private final RetrofitUtil.RequestResultCallback callback;

    ResetPwdCallback(RetrofitUtil util, RetrofitUtil.RequestResultCallback callback, String requestTag) {
        this.util = util;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
        // Response.toString gives the protocol, status, message and URL but not the body, so the
        // body is never logged.
        util.mLog.logInfo(response.toString());
        if (response.isSuccessful()) {
            callback.onRequestSuccess(requestTag,response.body());
        } else {
            callback.onRequestFail(requestTag, new HttpException(response));
        }
    }

    @Override
    public final void onFailure(Call<ObjectBean<DefaultBean>> call, Throwable throwable) {
        util.mLog.logError(throwable.getMessage());
        callback.onRequestFail(requestTag,throwable);
    }
}

/*
 * Connects a Retrofit call that returns ObjectBean<DefaultBean> to
 * RetrofitUtil.RequestResultCallback, and tags every outcome with the requestTag given at
 * construction. RetrofitUtil.executeGet uses it for the check-code-by-user URL. Each call ends in
 * exactly one of onRequestSuccess or onRequestFail, after the response or error has been logged
 * through the owning RetrofitUtil's logger.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

final class DefaultCallback implements Callback<ObjectBean<DefaultBean>> {

    private final String requestTag;

    private final RetrofitUtil.RequestResultCallback callback;

    final RetrofitUtil util;

    DefaultCallback(RetrofitUtil util, RetrofitUtil.RequestResultCallback callback, String requestTag) {
        this.util = util;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
        util.mLog.logInfo(response.toString());
        // A non-2xx response reaches onRequestFail as an HttpException.
        if (response.isSuccessful()) {
            // body() is null for an empty 204 or 205 reply, and the listener then receives null.
            callback.onRequestSuccess(requestTag, response.body());
        } else {
            callback.onRequestFail(requestTag, new HttpException(response));
        }
    }

    @Override
    public final void onFailure(Call<ObjectBean<DefaultBean>> call, Throwable throwable) {
        util.mLog.logError(throwable.getMessage());
        callback.onRequestFail(requestTag, throwable);
    }
}

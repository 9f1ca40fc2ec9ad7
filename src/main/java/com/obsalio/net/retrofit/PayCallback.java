/*
 * Passes the result of the form-encoded order POST, HttpService.appPay, to a RequestResultCallback
 * under the caller's requestTag. RetrofitUtil.executePost creates it for payOneKeyUrl. It logs
 * each response or error through RetrofitUtil's logger, then calls exactly one listener method.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.OrderInfoBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

final class PayCallback implements Callback<ObjectBean<OrderInfoBean>> {

    private final String requestTag;

    private final RetrofitUtil.RequestResultCallback callback;

    final RetrofitUtil util;

    PayCallback(RetrofitUtil util, RetrofitUtil.RequestResultCallback callback, String requestTag) {
        this.util = util;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onResponse(Call<ObjectBean<OrderInfoBean>> call,Response<ObjectBean<OrderInfoBean>> response) {
        util.mLog.logInfo(response.toString());
        // Non-2xx order responses reach onRequestFail as an HttpException.
        if (response.isSuccessful()) {
            callback.onRequestSuccess(requestTag, response.body());
        } else {
            callback.onRequestFail(requestTag, new HttpException(response));
        }
    }

    @Override
    public final void onFailure(Call<ObjectBean<OrderInfoBean>> call,Throwable throwable) {
        // Reached for network errors and also when Gson cannot turn the body into
        // ObjectBean<OrderInfoBean>. The Throwable is passed on unchanged.
        util.mLog.logError(throwable.getMessage());
        callback.onRequestFail(requestTag,throwable);
    }
}

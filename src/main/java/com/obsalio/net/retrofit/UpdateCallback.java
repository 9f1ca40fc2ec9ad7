/*
 * Reports the result of HttpService.getUpgradeInfo, which RetrofitUtil.executeGet starts for
 * SdkConfig's updateUrl, to a RequestResultCallback under the caller's requestTag. Both onResponse
 * and onFailure log first through the owning RetrofitUtil's mLog, then call the listener once.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UpdateBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

final class UpdateCallback implements Callback<ObjectBean<UpdateBean>> {

    private final RetrofitUtil.RequestResultCallback callback;

    private final String requestTag;

    final RetrofitUtil util;

    UpdateCallback(RetrofitUtil util, RetrofitUtil.RequestResultCallback callback, String requestTag) {
        this.util = util;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onResponse(Call<ObjectBean<UpdateBean>> call, Response<ObjectBean<UpdateBean>> response) {
        util.mLog.logInfo(response.toString());
        // Only a 2xx response reaches onRequestSuccess. Other status codes reach
        // onRequestFail as an HttpException.
        if (response.isSuccessful()) {
            callback.onRequestSuccess(requestTag, response.body());
        } else {
            callback.onRequestFail(requestTag, new HttpException(response));
        }
    }

    @Override
    public final void onFailure(Call<ObjectBean<UpdateBean>> call, Throwable t) {
        // t can be an IOException from the network or a Gson parse error from a body that did not
        // match ObjectBean<UpdateBean>; either way it is passed on unchanged.
        util.mLog.logError(t.getMessage());
        callback.onRequestFail(requestTag, t);
    }
}

/*
 * Turns Retrofit's callback for an SMS send request (body ObjectBean<DefaultBean>) into calls on
 * the shared RetrofitUtil.RequestResultCallback. Retrofit calls either onResponse or onFailure for
 * a call. Each path logs through util.mLog and then reports one success or one failure, tagged
 * with requestTag.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

final class SendSmsByUserCallback implements Callback<ObjectBean<DefaultBean>>
{
    final RetrofitUtil util;
    private final RetrofitUtil.RequestResultCallback callback;
    /**
     * Passed back unchanged on every outcome, so one RequestResultCallback can tell apart several
     * requests that are in flight at once.
     */
    private final String requestTag;

    SendSmsByUserCallback(RetrofitUtil util, RetrofitUtil.RequestResultCallback callback, String requestTag)
    {
        this.util = util;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onResponse(Call<ObjectBean<DefaultBean>> call, final Response<ObjectBean<DefaultBean>> resp)
    {
        // Logged before branching, so responses with a failing HTTP status are also recorded in
        // the info log.
        util.mLog.logInfo(resp.toString());
        // A non-2xx response reaches onRequestFail as an HttpException. A 2xx body may
        // still be null.
        if (resp.isSuccessful())
        {
            callback.onRequestSuccess(requestTag, resp.body());
        }
        else
        {
            callback.onRequestFail(requestTag, new HttpException(resp));
        }
    }

    @Override
    public final void onFailure(Call<ObjectBean<DefaultBean>> call, Throwable t)
    {
        // Reached when no HTTP response exists, such as I/O or body conversion errors. The
        // original Throwable is forwarded without wrapping.
        util.mLog.logError(t.getMessage());
        callback.onRequestFail(requestTag, t);
    }
}

/*
 * Turns Retrofit's callback for a gift bag list request (body ArrayBean<GiftbagBean>) into calls
 * on the shared RetrofitUtil.RequestResultCallback. Retrofit calls either onResponse or onFailure.
 * Each path logs and then reports one outcome tagged with requestTag.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.ArrayBean;
import com.obsalio.bean.GiftbagBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

final class GiftbagCallback implements Callback<ArrayBean<GiftbagBean>>
{
	final RetrofitUtil util;
	private final RetrofitUtil.RequestResultCallback callback;
	/**
	 * Passed back unchanged on every outcome, so one RequestResultCallback can tell requests
	 * apart.
	 */
	private final String requestTag;

	GiftbagCallback(RetrofitUtil util, RetrofitUtil.RequestResultCallback callback, String requestTag)
	{
		this.util = util;
		this.callback = callback;
		this.requestTag = requestTag;
	}

	@Override
	public final void onResponse(Call<ArrayBean<GiftbagBean>> call, final Response<ArrayBean<GiftbagBean>> resp)
	{
		// Logged before branching, so failing HTTP statuses are recorded too.
		util.mLog.logInfo(resp.toString());
		// A non-2xx response reaches onRequestFail as an HttpException. A 2xx body may be
		// null.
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
	public final void onFailure(Call<ArrayBean<GiftbagBean>> call, Throwable t)
	{
		// Reached when no HTTP response exists. The Throwable is forwarded as is.
		util.mLog.logError(t.getMessage());
		callback.onRequestFail(requestTag, t);
	}
}

/*
 * Handles a plain result reply for ActiveFragment, where the only action on ret OK is logging the
 * server message. A refused request is logged, toasted and resets the fragment's SMS timer, and a
 * transport failure is logged and resets it too. Non-2xx HTTP replies are ignored.
 */
package com.obsalio.app.fragment;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SimpleResultCallback implements Callback<ObjectBean<DefaultBean>> {
	final ActiveFragment owner;
	
	SimpleResultCallback(ActiveFragment activeFragment) {
		owner = activeFragment;
	}

	@Override
	public final void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
		if (response.isSuccessful()) {
			ObjectBean<DefaultBean> body = response.body();
			if (body.getRet() == HttpService.OK) {
				owner.logger.logInfo(body.getMsg());
			} else {
				owner.logger.logError(body.getMsg());
				Util.showToastShort(owner.activity, body.getMsg());
				owner.smsTimer.reset();
			}
		}
	}

	@Override
	public final void onFailure(Call<ObjectBean<DefaultBean>> call, Throwable t) {
		owner.logger.logError(t.getMessage());
		owner.smsTimer.reset();
	}
}

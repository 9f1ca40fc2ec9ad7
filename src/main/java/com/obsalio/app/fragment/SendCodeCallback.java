/*
 * Handles the reply to BindPhoneFragment's send-SMS-code request. A reply with ret OK needs no
 * action because the countdown is already running. A refused send toasts and logs the server
 * message, and both a refusal and a transport failure reset the fragment's SMS timer.
 */
package com.obsalio.app.fragment;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SendCodeCallback implements Callback<ObjectBean<DefaultBean>> {
	final BindPhoneFragment owner;
	
	SendCodeCallback(BindPhoneFragment bindPhoneFragment) {
	    owner = bindPhoneFragment;
	}

	@Override
	public final void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
		if (response.isSuccessful()) {
			ObjectBean<DefaultBean> body = response.body();
			if (body.getRet() != HttpService.OK) {
				Util.showToastShort(owner.activity, body.getMsg());
				owner.logger.logError(body.getMsg());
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

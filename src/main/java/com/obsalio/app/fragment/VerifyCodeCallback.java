/*
 * Second step of binding: handles the reply to the SMS-code check that BindPhoneFragment submits.
 * When ret is OK, it builds a signed request with the app id, the account's username, the verified
 * phone and a timestamp, then logs the bind URL with that query. It sends the request with a
 * BindPhoneCallback that carries the same phone. A refused code is toasted and logged, and
 * transport failures are only logged.
 */
package com.obsalio.app.fragment;

import com.obsalio.api.SDK7477;
import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.net.QueryBuilder;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

final class VerifyCodeCallback implements Callback<ObjectBean<DefaultBean>> {
	final BindPhoneFragment owner;
	private final String phone;
	
	VerifyCodeCallback(BindPhoneFragment bindPhoneFragment, String phone) {
		owner = bindPhoneFragment;
		this.phone = phone;
	}

	@Override
	public final void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
        if (response.isSuccessful()) {
            ObjectBean<DefaultBean> body = response.body();
            if (body.getRet() == HttpService.OK) {
                // code verified: bind the phone to the current account
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", SDK7477.getInstance().getAppId(owner.activity));
                params.put("username", owner.accountData.getUsername());
                params.put("phone", phone);
                params.put("ts", System.currentTimeMillis() + "");
                // sign is computed over the four params already in the map using the app key, then
                // added; it must be put last so it is not part of its own input.
                params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(owner.activity)));
                owner.logger.logInfo(SdkConfig.getInstance().bindPhoneUrl + QueryBuilder.buildQuery(params));
                owner.httpService.bindPhone(params).enqueue(new BindPhoneCallback(owner, phone));
            } else {
                Util.showToastShort(owner.activity, body.getMsg());
                owner.logger.logError(body.getMsg());
            }
        }
	}

	@Override
	public final void onFailure(Call<ObjectBean<DefaultBean>> call, Throwable t) {
		owner.logger.logError(t.getMessage());
	}
}

/*
 * Handles the server reply to a phone activation request made from ActiveFragment. When the HTTP
 * response succeeds and ret equals HttpService.OK, it shows a success toast and fills the returned
 * UserBean with the phone given at construction, phone type 1, the fragment's device model as
 * nickname and account type 3. It then hands that user to the fragment's handler as message 1000.
 * Any other ret is toasted and logged, and transport failures are only logged.
 */
package com.obsalio.app.fragment;

import android.os.Message;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.lanrenia.sdk.analy.api.AnalyAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ActiveByPhoneCallback implements Callback<ObjectBean<UserBean>> {
	final ActiveFragment owner;
	private final String phone;
	
	ActiveByPhoneCallback(ActiveFragment activeFragment, String phone) {
		owner = activeFragment;
		this.phone = phone;
	}

	@Override
	public final void onResponse(Call<ObjectBean<UserBean>> call, Response<ObjectBean<UserBean>> response) {
		owner.logger.logInfo(response.toString());
		// A non-2xx response is logged above and otherwise ignored.
		if (response.isSuccessful()) {
			ObjectBean<UserBean> body = response.body();
			if (body.getRet() == HttpService.OK) {
				owner.showCustomToast("", owner.getString(R.StringIds.activeSuccess));
				UserBean user = body.data;
				// The phone comes from the constructor, not from the reply, so the stored number
				// is the one this request was made with.
				user.setPhone(phone);
				user.setPhoneType(1);
				user.setNickname(owner.deviceModel);
				user.setAccountType(3);
				AnalyAgent.getInstance()
				.loginByPhoneCount(user.getUid(), user.getUsername());
				// The user reaches the fragment only through this message, and its handler must
				// match what = 1000 to receive it.
				Message msg = owner.handler.obtainMessage();
				msg.obj = user;
				msg.what = 1000;
				owner.handler.sendMessage(msg);
			} else {
				Util.showToastShort(owner.activity, body.getMsg());
				owner.logger.logError(body.getMsg());
			}
		}
	}

	@Override
	public final void onFailure(Call<ObjectBean<UserBean>> call, Throwable t) {
		owner.logger.logError(t.getMessage());
	}
}

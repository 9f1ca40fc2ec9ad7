/*
 * Receives the reply to the register-by-real-name request that RegisterFragment.registerAccount
 * sends. When the body's ret equals HttpService.OK, it fills the returned UserBean with the
 * request's prInfo and idCard, the device model and account type 1. It then posts that bean to the
 * fragment's LoginHandler as a register result. Any other ret shows and logs the server message.
 */
package com.obsalio.app.fragment;

import android.os.Message;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class RegisterCallback implements Callback<ObjectBean<UserBean>> {
	private final String prInfo;
	/**
	 * This message is obtained from the fragment's handler before the call is made, and it is
	 * filled and sent only on the success path.
	 */
	private final Message message;
	final RegisterFragment fragment;
	private final String idCard;

	RegisterCallback(RegisterFragment fragment, String prInfo, String idCard,
			Message message) {
		this.fragment = fragment;
		this.prInfo = prInfo;
		this.idCard = idCard;
		this.message = message;
	}

	@Override
	public void onResponse(Call<ObjectBean<UserBean>> call,
			Response<ObjectBean<UserBean>> response) {
		// An unsuccessful HTTP status shows, logs and sends nothing; only the body's ret code
		// decides between the result and the toast.
		if (response.isSuccessful()) {
			ObjectBean<UserBean> bean = response.body();
			if (bean.getRet() == HttpService.OK) {
				UserBean userBean = bean.data;
				userBean.setPrinfo(prInfo);
				userBean.setIdCard(idCard);
				userBean.setNickname(fragment.deviceModel);
				userBean.setAccountType(1);

				message.obj = bean.data;
				message.arg1 = fragment.handler.ARG_REGISTER;
				message.what = fragment.handler.MSG_LOGIN_RESULT;
				fragment.handler.sendMessage(message);
			} else {
				Util.showToastShort(fragment.activity, bean.getMsg());
				fragment.logger.logError(bean.getMsg());
			}
		}
	}

	@Override
	public void onFailure(Call<ObjectBean<UserBean>> call, Throwable t) {
		fragment.logger.logError(t.getMessage());
	}
}

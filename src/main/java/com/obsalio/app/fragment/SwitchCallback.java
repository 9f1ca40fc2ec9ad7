/*
 * Handles the FCM-switch request from InitFragment.createView, another of the five counted init
 * steps. A successful body stores five flags under 7477_forcedIDCard_ keys (login, pay, active,
 * register and default) so later code can read them from shared preferences, then posts 1000.
 * Every other outcome reuses the Message passed in at construction.
 */
package com.obsalio.app.fragment;

import android.os.Message;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.SwitchBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * This is the FCM-switch step. A failure, a non-successful HTTP status or a ret other than 0 posts
 * 1001.
 */
final class SwitchCallback implements Callback<ObjectBean<SwitchBean>> {
	final InitFragment fragment;
	/**
	 * Obtained before the call was enqueued and sent at most once, because each error path below
	 * ends in a single send.
	 */
	private final Message msg;


	SwitchCallback(InitFragment fragment, Message msg) {
		this.fragment = fragment;
		this.msg = msg;
	}

	@Override
	public void onResponse(Call<ObjectBean<SwitchBean>> call,
						   Response<ObjectBean<SwitchBean>> response) {
		this.fragment.logger.logInfo(response.toString());
		if (response.isSuccessful()) {// 判断请求是否成功
			ObjectBean<SwitchBean> body = response.body();
			if (body.getRet() == HttpService.OK) {
				SwitchBean data = body.data;
				Util.sharedPreferencesSave(this.fragment.activity, "7477_forcedIDCard_login",
						data.getLoginFCM());
				Util.sharedPreferencesSave(this.fragment.activity, "7477_forcedIDCard_pay",
						data.getPayFCM());
				Util.sharedPreferencesSave(this.fragment.activity, "7477_forcedIDCard_active",
						data.getActiveFCM());
				Util.sharedPreferencesSave(this.fragment.activity, "7477_forcedIDCard_register",
						data.getRgtFCM());
				Util.sharedPreferencesSave(this.fragment.activity, "7477_forcedIDCard_defaultValue",
						data.getDefaultFCM());
				this.fragment.handler.sendEmptyMessage(1000);
			} else {
				this.msg.obj = body.getMsg();
				this.msg.what = 1001;
				this.fragment.handler.sendMessage(this.msg);
			}
		} else {
			// A non-2xx status goes through onFailure, so the HttpException is logged and becomes
			// obj just as a transport error would.
			onFailure(call, new HttpException(response));
		}

	}

	@Override
	public void onFailure(Call<ObjectBean<SwitchBean>> call, Throwable t) {
		this.fragment.logger.logError(t.getMessage());
		this.msg.obj = t;
		this.msg.what = 1001;
		this.fragment.handler.sendMessage(this.msg);
	}


}

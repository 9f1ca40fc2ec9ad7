/*
 * Handles the reply to an account activation request for an ActiveFragment. On HTTP success with
 * ret OK it shows the success toast and fills the returned UserBean with the prinfo given at
 * construction, the device model as nickname and account type 1. It then reports uid and username
 * through AnalyAgent.registerCount and posts the bean to the fragment's handler with what 1000.
 * Any other ret value shows the server message as a toast and logs it.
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

final class ActiveByUsernameCallback implements Callback<ObjectBean<UserBean>> {
	
	final ActiveFragment fragment;
	private final String prinfo;
	
	ActiveByUsernameCallback(ActiveFragment fragment, String prinfo) {
		this.fragment = fragment;
		this.prinfo = prinfo;
	}

	@Override
	public void onResponse(Call<ObjectBean<UserBean>> call, Response<ObjectBean<UserBean>> response) {
		
		fragment.logger.logInfo(response.toString());
		
		// A non-2xx response, like onFailure, only logs and shows nothing to the user.
		if (response.isSuccessful()) {
			
			ObjectBean<UserBean> bean = response.body();
			
			if (bean.getRet() == HttpService.OK) {
				fragment.showCustomToast("", fragment.getString(R.StringIds.activeSuccess));
				
				UserBean data = bean.data;
				data.setPrinfo(prinfo);
				data.setNickname(fragment.deviceModel);
				data.setAccountType(1);
				
				AnalyAgent.getInstance().registerCount(data.getUid(), data.getUsername());
				
				Message msg = fragment.handler.obtainMessage();
				msg.obj = data;
				msg.what = 1000;
				fragment.handler.sendMessage(msg);
				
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

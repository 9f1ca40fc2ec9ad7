/*
 * Handles the reply to a registration request that also carries an id card number. On HTTP success
 * with ret OK it shows the success toast and fills the returned UserBean with prinfo, the device
 * model as nickname, account type 1 and the id card held since construction. It then reports uid
 * and username through AnalyAgent and posts the bean to the fragment's handler with what 1000.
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

final class RealNameRegisterCallback implements Callback<ObjectBean<UserBean>> {
	
	final ActiveFragment fragment;
	private final String prinfo;
	private final String idCard;
	
	RealNameRegisterCallback(ActiveFragment fragment, String prinfo, String idCard) {
		this.fragment = fragment;
		this.prinfo = prinfo;
		this.idCard = idCard;
	}

	@Override
	public void onResponse(Call<ObjectBean<UserBean>> call, Response<ObjectBean<UserBean>> response) {
		
		fragment.logger.logInfo(response.toString());
		
		if (response.isSuccessful()) {
			
			ObjectBean<UserBean> bean = response.body();
			
			if (bean.getRet() == HttpService.OK) {
				fragment.showCustomToast("", fragment.getString(R.StringIds.activeSuccess));
				
				UserBean data = bean.data;
				data.setPrinfo(prinfo);
				data.setNickname(fragment.deviceModel);
				data.setAccountType(1);
				data.setIdCard(idCard);
				
				AnalyAgent.getInstance().registerCount(data.getUid(), data.getUsername());
				
				Message message = fragment.handler.obtainMessage();
				message.obj = data;
				message.what = 1000;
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

/*
 * Retrofit callback that logs each response, and when the HTTP call succeeds and the body's ret
 * equals HttpService.OK, writes the returned card number into the owning fragment's cardNumView;
 * other outcomes are only logged.
 */
package com.obsalio.app.fragment;

import com.obsalio.bean.GetCardBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class GetCardCallback
implements Callback<ObjectBean<GetCardBean>> {

	/**
	 * Supplies both the logger and the view that the callbacks write to.
	 */
	final GiftbagFragment owner;

	GetCardCallback(GiftbagFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(Call<ObjectBean<GetCardBean>> call, Response<ObjectBean<GetCardBean>> response) {
		owner.logger.logInfo(response.toString());
		if (response.isSuccessful()) { // 请求处理，输出结果
			ObjectBean<GetCardBean> bean = response.body();
			if (bean.getRet() == HttpService.OK) {
				// With no data, the view keeps its previous text.
				if (bean.data != null) {
					owner.cardNumView.setText(bean.data.getCardNum());
				}
			} else {
				owner.logger.logError(bean.getMsg());
			}
		}
	}

	@Override
	public void onFailure(Call<ObjectBean<GetCardBean>> call, Throwable t) {
		// Transport or conversion failures only log the message and leave the view unchanged.
		owner.logger.logError(t.getMessage());
	}
}

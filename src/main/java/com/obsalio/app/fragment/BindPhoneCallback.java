/*
 * Handles the bind-phone reply, which VerifyCodeCallback requests once the SMS code is accepted.
 * When ret equals HttpService.OK, it records the phone and phone type 1 on the fragment's account
 * and saves that account through UserDatabase. It then swaps the fragment from the entry form to
 * the bound panel showing the number. Other ret values are toasted and logged, and transport
 * failures are only logged.
 */
package com.obsalio.app.fragment;

import android.view.View;

import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.database.UserDatabase;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class BindPhoneCallback implements Callback<ObjectBean<DefaultBean>> {
	final BindPhoneFragment owner;
	private final String phone;
	
	BindPhoneCallback(BindPhoneFragment bindPhoneFragment, String phone) {
		owner = bindPhoneFragment;
		this.phone = phone;
	}

	@Override
	public final void onResponse(Call<ObjectBean<DefaultBean>> call, Response<ObjectBean<DefaultBean>> response) {
        if (response.isSuccessful()) {
            ObjectBean<DefaultBean> body = response.body();
            if (body.getRet() == HttpService.OK) {
                owner.accountData.setPhone(phone);
                owner.accountData.setPhoneType(1);
				UserDatabase.peekInstance().updateUser(owner.accountData);
                owner.boundView.setVisibility(View.VISIBLE);
                owner.unboundView.setVisibility(View.GONE);
                // Unlike createView, which masks the number, this sets it in full; the masked form
                // appears only when the view is next created.
                owner.boundPhoneText.setText(phone);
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

/*
 * Handles the reply to IdCardFragment's ID binding request by writing the outcome into that
 * fragment's package-visible fields and views.
 */
package com.obsalio.app.fragment;

import android.view.View;

import com.obsalio.bean.IDCardBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.database.UserDatabase;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class IdCardCallback implements Callback<ObjectBean<IDCardBean>> {
	private final IdCardFragment owner;

	private final String idNumber;

	IdCardCallback(IdCardFragment owner, String idNumber) {
		this.owner = owner;
		this.idNumber = idNumber;
	}

	@Override
	public final void onResponse(Call<ObjectBean<IDCardBean>> call, Response<ObjectBean<IDCardBean>> response) {
		// Non-successful HTTP responses are ignored without any message. On ret equal to OK, the
		// number is saved on the user and persisted, the form gives way to the result panel, and
		// close appears so even a mandatory binding can be left.
		if (response.isSuccessful()) {
			ObjectBean<IDCardBean> obj = response.body();
			if (obj.getRet() == HttpService.OK) {
				owner.user.setIdCard(idNumber);
				UserDatabase.peekInstance().updateUser(owner.user);

				owner.resultPanel.setVisibility(View.VISIBLE);
				owner.formPanel.setVisibility(View.GONE);

				owner.closeButton.setVisibility(View.VISIBLE);

			} else {
				Util.showToastShort(owner.activity, obj.getMsg());
				owner.logger.logError(obj.getMsg());
			}
		}
	}

	@Override
	public final void onFailure(Call<ObjectBean<IDCardBean>> call, Throwable throwable) {
		// Network failures are only logged, so the form stays open for another try.
		owner.logger.logError(throwable.getMessage());
	}
}

/*
 * Applies the getUserInfo reply to UserCenterFragment, and every response first closes the loading
 * dialog. On ret OK the server's phone, phone status and id card are copied into the stored
 * account and saved to UserDatabase before the labels are set. On NOTEXIST_ACN the labels come
 * from the stored account alone. Any other ret shows the server message as a toast.
 */
package com.obsalio.app.fragment;

import android.text.TextUtils;

import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserInfoBean;
import com.obsalio.database.UserDatabase;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class UserInfoCallback implements Callback<ObjectBean<UserInfoBean>> {
		
		final UserCenterFragment fragment;
		
		UserInfoCallback(UserCenterFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResponse(Call<ObjectBean<UserInfoBean>> call, Response<ObjectBean<UserInfoBean>> response) {
			fragment.log.logInfo(response.toString());
			// Dismissed before the success check so the dialog closes for error statuses too;
			// onFailure only logs.
			fragment.dismissLoading();
			
			// A non-2xx HTTP response changes nothing beyond the log and the dismissed dialog.
			if (response.isSuccessful()) {
				ObjectBean<UserInfoBean> bean = response.body();
				
				if (bean.getRet() == HttpService.OK) {
					UserInfoBean data = bean.data;
					
					// 更新信息
					fragment.userInfo.setPhone(data.getPhone());
					fragment.userInfo.setPhoneType(data.getPhoneStatus());
					fragment.userInfo.setIdCard(data.getIdCard());
					
					// Saved before the labels are chosen, so the checks below read the account
					// with the new values.
					UserDatabase.peekInstance().updateUser(fragment.userInfo);
					
					// 显示账号名称
					String showAccount = data.getShowAccount();
					// A null or empty showAccount falls back to the stored username.
					if(TextUtils.isEmpty(showAccount)){
						fragment.nameText.setText(fragment.userInfo.getUsername());
					}else{						
						fragment.nameText.setText(showAccount);
					}
					
					// Type two accounts get the tourist remark and all others get an empty remark;
					// the same rule is repeated in the branch below.
					if(fragment.userInfo.isAccountTypeTwo()){
						fragment.accountRemarkText.setText(R.StringIds.touristAccount);
					}else{						
						fragment.accountRemarkText.setText("");
					}
					
					// safetyRemarkText is blank only when isPhoneBound() holds; otherwise it shows
					// the danger text.
					if(fragment.userInfo.isPhoneBound()){
						fragment.safetyRemarkText.setText("");
					}else{
						fragment.safetyRemarkText.setText(R.StringIds.danger);
					}
					
				} else if (bean.getRet() == HttpService.NOTEXIST_ACN) {
					// For ret 6 the stored account is left as is and the labels come from it
					// alone. showAccount is always empty here, so the username is shown.
					String showAccount = "";
					
					if(TextUtils.isEmpty(showAccount)){
						fragment.nameText.setText(fragment.userInfo.getUsername());
					}else{						
						fragment.nameText.setText(showAccount);
					}
					
					if(fragment.userInfo.isAccountTypeTwo()){
						fragment.accountRemarkText.setText(R.StringIds.touristAccount);
					}else{						
						fragment.accountRemarkText.setText("");
					}
					
					if(fragment.userInfo.isPhoneBound()){
						fragment.safetyRemarkText.setText("");
					}else{
						fragment.safetyRemarkText.setText(R.StringIds.danger);
					}
					
					fragment.log.logInfo(bean.getMsg());
				} else {
					Util.showToastShort(fragment.activity, bean.getMsg());
					fragment.log.logError(bean.getMsg());
				}
			}
		}

		@Override
		public void onFailure(Call<ObjectBean<UserInfoBean>> call, Throwable t) {
			fragment.log.logError(t.getMessage());
		}
}

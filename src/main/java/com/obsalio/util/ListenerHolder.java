/*
 * Static slots holding the current callbacks for init, logout, login, payment and string results,
 * so any code can reach whichever listener was last assigned.
 */
package com.obsalio.util;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.InitListener;
import com.obsalio.api.LoginInfo;
import com.obsalio.api.LogoutListener;
import com.obsalio.api.PayInfo;

public final class ListenerHolder {

	public static InitListener initListener;
	public static LogoutListener logoutListener;

	public static CallbackListener<LoginInfo> loginListener;
	public static CallbackListener<String> stringListener;
	public static CallbackListener<PayInfo> payListener;

}

/*
 * Walks a player through resetting a forgotten password and then logging in with the new one. A
 * phone is bound first through the SDK's own Retrofit service, with a params map signed by
 * Util.getSign under the app key. The test then opens the account login screen and the reset
 * screen, reads the SMS code the server recorded, and sets the new password. It checks the
 * server's stored encrypted password and the final login callback.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obsalio.SdkTestBase;
import com.obsalio.app.fragment.ForgetPwdFragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.net.retrofit.RetrofitUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordTest extends SdkTestBase {

	@Test
	public void theCodeSentForThePlayerThenANewPasswordThatLogsIn() throws Exception {
		initSdk();
		server.addUser("forgotpwd1", SdkConfig.getInstance().encryptParam("forgotten"));
		// the player bound a phone earlier
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "1");
		params.put("username", "forgotpwd1");
		params.put("phone", "13900139000");
		params.put("ts", "" + System.currentTimeMillis());
		// The sign is computed over the entries already in the map, so it is put last.
		params.put("sign", Util.getSign(params, APP_KEY));
		assertEquals(0, RetrofitUtil.getInstance().getHttpService().bindPhone(params).execute().body().getRet());

		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		click(login, R.ViewIds.loginsetBtn2);
		Thread.sleep(500); // a tap within 500 ms of the last counts as a double tap
		click(login, R.ViewIds.loginbynameResetpwd);
		FragmentActivity forgot = startNext();
		assertTrue(screen(forgot) instanceof ForgetPwdFragment);

		type(forgot, R.ViewIds.forgetpwdAcn, "forgotpwd1");
		click(forgot, R.ViewIds.forgetpwdGetsms);
		// The code is sent by a request, so the looper runs until the server has stored one for
		// this user.
		idleUntil(() -> server.smsCode("forgotpwd1") != null);
		type(forgot, R.ViewIds.forgetpwdSmscode, server.smsCode("forgotpwd1"));
		click(forgot, R.ViewIds.forgetpwdNextstep);
		// The new-password fields become visible only once the code is accepted; the same
		// next-step button then submits the password.
		idleUntil(() -> view(forgot, R.ViewIds.forgetpwdLlSecond).getVisibility() == View.VISIBLE);
		type(forgot, R.ViewIds.forgetpwdPwd, "newsecret6");
		type(forgot, R.ViewIds.forgetpwdPwd2, "newsecret6");
		click(forgot, R.ViewIds.forgetpwdNextstep);
		idleUntil(forgot::isFinishing);
		// The server keeps the encrypted form, so it is compared with encryptParam of the new
		// password.
		assertEquals(SdkConfig.getInstance().encryptParam("newsecret6"), server.user("forgotpwd1").get("pr_info"));

		// back on the account login screen
		type(login, R.ViewIds.loginbynameAcn, "forgotpwd1");
		type(login, R.ViewIds.loginbynamePwd, "newsecret6");
		click(login, R.ViewIds.loginbynameBtnEnter);
		idleUntil(() -> !loginCalls.isEmpty());
		Map<String, String> user = server.user("forgotpwd1");
		assertEquals("[2000 " + user.get("uid") + " forgotpwd1 " + user.get("accessToken") + "]", loginCalls.toString());
	}
}

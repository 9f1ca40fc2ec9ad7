/*
 * Checks that a stored account logs in again on a later game start without the player typing
 * anything. Each test first logs in by name. restartAndLogin then calls freshStart, which drops
 * the SDK singletons and caches but keeps the saved accounts, reruns init and calls login. The
 * second test first sends its own login request, so the server hands out a new token and the
 * stored one goes stale.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.obsalio.SdkTestBase;
import com.obsalio.app.fragment.LoginAutoFragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.net.retrofit.RetrofitUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginTest extends SdkTestBase {

	/** The game starts again: a fresh SDK over the accounts stored by the earlier run, then init and login. */
	private FragmentActivity restartAndLogin() throws Exception {
		// Only in-memory state is cleared here, so the restart reads the account saved by the
		// first login.
		freshStart();
		// Both lists still hold the first run's calls; initSdk waits for a non-empty initCalls,
		// and the assertions expect only the restart's login.
		initCalls.clear();
		loginCalls.clear();
		initSdk();
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		assertTrue(screen(login) instanceof LoginAutoFragment);
		assertEquals("autologin1", ((TextView) view(login, R.ViewIds.autoinTvAcn)).getText().toString());
		// No tap happens: the auto-login screen reaches the listener on its own, then finishes.
		idleUntil(() -> !loginCalls.isEmpty());
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void storedAccountLogsInWithoutTyping() throws Exception {
		initSdk();
		loginByName("autologin1", "secret05");
		String token = server.user("autologin1").get("accessToken");

		restartAndLogin();
		assertEquals("[2000 " + server.user("autologin1").get("uid") + " autologin1 " + token + "]", loginCalls.toString());
	}

	@Test
	public void aTokenTheServerNoLongerAcceptsLogsInAgainWithTheStoredPassword() throws Exception {
		initSdk();
		loginByName("autologin1", "secret05");
		String stale = AccountStore.getPrimaryUser().getAccessToken();
		// the player logs in on another device: the server hands out a new token
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "1");
		params.put("username", "autologin1");
		// pr_info takes the encrypted password, as the server stores it.
		params.put("pr_info", SdkConfig.getInstance().encryptParam("secret05"));
		params.put("ts", "" + System.currentTimeMillis());
		params.put("no_reg", "1");
		params.put("sign", Util.getSign(params, APP_KEY));
		assertEquals(0, RetrofitUtil.getInstance().getHttpService().login(params).execute().body().getRet());
		assertNotEquals(stale, server.user("autologin1").get("accessToken"));

		restartAndLogin();
		Map<String, String> user = server.user("autologin1");
		assertEquals("[2000 " + user.get("uid") + " autologin1 " + user.get("accessToken") + "]", loginCalls.toString());
		assertEquals(user.get("accessToken"), AccountStore.getPrimaryUser().getAccessToken());
	}
}

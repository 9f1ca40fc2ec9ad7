/*
 * Drives the SDK's login screens under Robolectric against the `server` that SdkTestBase provides.
 * Each test calls initSdk, starts a login through SDK7477 or loginByName, then types and taps on
 * the started FragmentActivity. It then checks the recorded listener calls, the stored account,
 * the toasts and which fragment is showing. loginCalls holds one "code uid username accessToken"
 * entry per listener call, with 2000 for success, so expected values are built from the server's
 * own record of the user.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obsalio.SdkTestBase;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.fragment.HtmlFragment;
import com.obsalio.app.fragment.LoginFragment;
import com.obsalio.app.fragment.LoginSetFragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends SdkTestBase {

	@Test
	public void playerLogsInByNameAndPasswordAndTheAccountIsStored() throws Exception {
		initSdk();
		FragmentActivity login = loginByName("namelogin1", "secret01");
		Map<String, String> user = server.user("namelogin1");
		// No addUser runs before this, yet the server holds namelogin1 afterwards, so its uid and
		// token are read back to build the expected listener line.
		assertEquals("[2000 " + user.get("uid") + " namelogin1 " + user.get("accessToken") + "]", loginCalls.toString());
		assertTrue(login.isFinishing());

		UserAccount stored = AccountStore.getPrimaryUser();
		assertEquals(user.get("uid"), stored.getUid());
		assertEquals("namelogin1", stored.getUsername());
		assertEquals(user.get("accessToken"), stored.getAccessToken());
		// The stored password equals encryptParam's output rather than the typed text.
		assertEquals(SdkConfig.getInstance().encryptParam("secret01"), stored.getPrinfo());
		// Account type 1 is the name-and-password kind; the tourist and phone tests expect 2 and
		// 3.
		assertEquals(1, stored.getAccountType());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndEmptyFieldsTheScreenWarning() throws Exception {
		initSdk();
		server.addUser("namelogin2", SdkConfig.getInstance().encryptParam("secret02"));
		FragmentActivity login = loginByName("namelogin2", "wrong-pass");
		// The server's message reaches the toast as it is; the password field is cleared while the
		// screen stays on LoginFragment and does not finish.
		assertEquals("账号或者密码错误", lastToast());
		assertEquals("", textOf(login, R.ViewIds.loginbynamePwd));
		assertTrue(screen(login) instanceof LoginFragment);
		assertFalse(login.isFinishing());

		// An empty name is refused on the screen with the account hint, so no request is made; the
		// empty loginCalls check at the end confirms it.
		type(login, R.ViewIds.loginbynameAcn, "");
		type(login, R.ViewIds.loginbynamePwd, "secret02");
		click(login, R.ViewIds.loginbynameBtnEnter);
		assertEquals(login.getString(R.StringIds.loginAccountHint), tipToast());

		// Resetting the toasts keeps the previous tip from satisfying the next check.
		ShadowToast.reset();
		type(login, R.ViewIds.loginbynameAcn, "namelogin2");
		type(login, R.ViewIds.loginbynamePwd, "");
		click(login, R.ViewIds.loginbynameBtnEnter);
		assertEquals(login.getString(R.StringIds.loginRegisterHint), tipToast());
		// Lets queued work run so that a late callback would still show up in loginCalls.
		idle();
		assertEquals("[]", loginCalls.toString());
	}

	@Test
	public void aPasswordCorrectedAfterATryWithoutNetworkIsTheOneSent() throws Exception {
		initSdk();
		server.addUser("namelogin3", SdkConfig.getInstance().encryptParam("secret03"));
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		click(login, R.ViewIds.loginsetBtn2);
		type(login, R.ViewIds.loginbynameAcn, "namelogin3");
		type(login, R.ViewIds.loginbynamePwd, "secret0");
		// The connected NetworkInfo is kept so it can be put back after the offline attempt.
		ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network the enter tap ends in the networkException toast instead of a
		// request.
		shadowOf(network).setActiveNetworkInfo(null);
		click(login, R.ViewIds.loginbynameBtnEnter);
		assertEquals(login.getString(R.StringIds.networkException), lastToast());

		shadowOf(network).setActiveNetworkInfo(connected);
		// The retry has to send the corrected password; the user exists only with secret03, so a
		// 2000 call proves the new value went out.
		type(login, R.ViewIds.loginbynamePwd, "secret03");
		later();
		click(login, R.ViewIds.loginbynameBtnEnter);
		// The login reply is asynchronous, so the test waits before reading the first call.
		idleUntil(() -> !loginCalls.isEmpty());
		// The call itself is the failure message, so a wrong code shows what arrived.
		assertTrue(loginCalls.get(0), loginCalls.get(0).startsWith("2000 "));
	}

	@Test
	public void loginWhileLoggedInOffersTheLoginModes() throws Exception {
		initSdk();
		loginByName("namelogin4", "secret04");
		later();
		// With namelogin4 still logged in, login opens the LoginSetFragment chooser instead of
		// going straight to a login form.
		SDK7477.getInstance().login(game, loginListener);
		assertTrue(screen(startNext()) instanceof LoginSetFragment);
	}

	@Test
	public void backClosesALoginScreenOfAModeItDoesNotKnow() throws Exception {
		// Mode 9 is only in force while initSdk runs; the finally puts back mode 1 even if initSdk
		// throws, so later tests see the default.
		server.set("status.defaultStatus", "9");
		try {
			initSdk();
		} finally {
			server.set("status.defaultStatus", "1");
		}
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		// Both events are sent because Activity back handling acts on the ACTION_UP that follows a
		// tracked ACTION_DOWN.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void agreementLinkOpensTheWebScreen() throws Exception {
		initSdk();
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		click(login, R.ViewIds.loginsetBtn2);
		Thread.sleep(500); // the player reads the screen before tapping (taps within 500 ms count as one)
		click(login, R.ViewIds.pactLl);
		// peekNextStartedActivity leaves the intent queued, so startNext below can still launch
		// it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(SDKActivity.class.getName(), next.getComponent().getClassName());
		// KEY_POSITION selects the screen SDKActivity shows; HTMLWEB must lead to HtmlFragment.
		assertEquals(SDKActivity.HTMLWEB, next.getIntExtra("KEY_POSITION", -1));
		FragmentActivity web = startNext();
		assertTrue(screen(web) instanceof HtmlFragment);
		WebView page = view(web, R.ViewIds.htmlWv);
		assertEquals(SdkConfig.getInstance().agreementUrl, shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String textOf(FragmentActivity activity, int id) {
		return ((android.widget.TextView) view(activity, id)).getText().toString();
	}
}

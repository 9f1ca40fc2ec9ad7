/*
 * Covers the chooser's other two login modes: loginsetBtn1 opens the phone-and-code form and
 * loginsetBtn0 starts a tourist (trial) login. quickLogin logs in by the device's ANDROID_ID. Each
 * success is compared with success(), built from the server's record of the user. The stored
 * account type is expected to be 3 for phone and 2 for tourist.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.obsalio.SdkTestBase;
import com.obsalio.app.fragment.LoginSetFragment;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.R;

import org.junit.Test;

import java.util.Map;

public class PhoneAndTouristLoginTest extends SdkTestBase {

	/** The game's login(), then the given button of the login-mode chooser. */
	private FragmentActivity choose(int button) throws Exception {
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		click(login, button);
		return login;
	}

	private static String success(Map<String, String> user) {
		// Same shape as a login listener line; for phone logins the username is the phone number
		// itself.
		return "2000 " + user.get("uid") + " " + user.get("username") + " " + user.get("accessToken");
	}

	@Test
	public void theCodeSentToThePhoneLogsIn() throws Exception {
		initSdk();
		FragmentActivity login = choose(R.ViewIds.loginsetBtn1);
		type(login, R.ViewIds.loginbyphoneAcn, "13800138000");
		click(login, R.ViewIds.loginbyphoneSms);
		// The send button triggers the SMS request, and the code is read back from the server once
		// it has been issued.
		idleUntil(() -> server.smsCode("13800138000") != null);
		type(login, R.ViewIds.loginbyphonePwd, server.smsCode("13800138000"));
		click(login, R.ViewIds.loginbyphoneBtnEnter);
		idleUntil(() -> !loginCalls.isEmpty());
		assertEquals("[" + success(server.user("13800138000")) + "]", loginCalls.toString());
		UserAccount stored = AccountStore.getPrimaryUser();
		assertEquals(3, stored.getAccountType());
		assertEquals("13800138000", stored.getPhone());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongCodeShowsTheServerMessage() throws Exception {
		initSdk();
		FragmentActivity login = choose(R.ViewIds.loginsetBtn1);
		type(login, R.ViewIds.loginbyphoneAcn, "13800138001");
		click(login, R.ViewIds.loginbyphoneSms);
		idleUntil(() -> server.smsCode("13800138001") != null);
		// Picks a six-digit value that is sure to differ from the issued code.
		String wrong = server.smsCode("13800138001").equals("000000") ? "111111" : "000000";
		type(login, R.ViewIds.loginbyphonePwd, wrong);
		click(login, R.ViewIds.loginbyphoneBtnEnter);
		idleUntil(() -> lastToast() != null);
		assertEquals("验证码错误", lastToast());
		assertEquals("[]", loginCalls.toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void touristLogsInAsATrialAccountAndComesBackAsTheSameOne() throws Exception {
		initSdk();
		FragmentActivity login = choose(R.ViewIds.loginsetBtn0);
		// The tourist button alone starts the login; nothing is typed.
		idleUntil(() -> !loginCalls.isEmpty());
		UserAccount tourist = AccountStore.getPrimaryUser();
		Map<String, String> user = server.user(tourist.getUsername());
		// The server marks tourist accounts with kind "trial".
		assertEquals("trial", user.get("kind"));
		assertEquals("[" + success(user) + "]", loginCalls.toString());
		assertEquals(2, tourist.getAccountType());
		assertTrue(login.isFinishing());

		// the game logs out and the player chooses tourist again
		SDK7477.getInstance().logout(game);
		Thread.sleep(500); // a tap within 500 ms of the last counts as a double tap
		loginCalls.clear();
		choose(R.ViewIds.loginsetBtn0);
		idleUntil(() -> !loginCalls.isEmpty());
		assertEquals("[" + success(server.user(tourist.getUsername())) + "]", loginCalls.toString());
		// The same uid shows the SDK reuses the stored tourist identity instead of creating a new
		// trial account.
		assertEquals(tourist.getUid(), AccountStore.getPrimaryUser().getUid());
	}

	@Test
	public void aServerErrorOnTouristLoginReturnsToTheLoginChoice() throws Exception {
		initSdk();
		// Marking members/trial as down makes the tourist request fail; the screen falls back to
		// LoginSetFragment, the listener is never called, and finally clears the setting.
		server.set("down", "members/trial");
		try {
			FragmentActivity login = choose(R.ViewIds.loginsetBtn0);
			idleUntil(() -> screen(login) instanceof LoginSetFragment);
		} finally {
			server.set("down", "");
		}
		assertEquals("[]", loginCalls.toString());
	}

	@Test
	public void quickLoginLogsInByDevice() throws Exception {
		initSdk();
		SDK7477.getInstance().quickLogin(game, loginListener);
		FragmentActivity login = startNext();
		idleUntil(() -> !loginCalls.isEmpty());
		// Robolectric's ANDROID_ID is the username the server keeps for the device account.
		String device = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
		Map<String, String> user = server.user(device);
		assertNotNull(user);
		assertEquals("trial", user.get("kind"));
		assertEquals("[" + success(user) + "]", loginCalls.toString());
		assertEquals(2, AccountStore.getPrimaryUser().getAccountType());
		assertTrue(login.isFinishing());
	}
}

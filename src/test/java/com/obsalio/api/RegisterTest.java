/*
 * Tests registration reached from the account login screen. openRegister walks login, the
 * chooser's account button and the register link to RegisterFragment. submit fills name and
 * password and taps enter. A successful registration logs the player in straight away. With the
 * server's rgtFCM switch on, a real-name ID step comes before any account is created.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obsalio.SdkTestBase;
import com.obsalio.app.fragment.RegisterFragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.util.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegisterTest extends SdkTestBase {

	/** From the game's login() through the mode chooser and the account login screen to the register screen. */
	private FragmentActivity openRegister() throws Exception {
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		click(login, R.ViewIds.loginsetBtn2);
		click(login, R.ViewIds.loginbynameRgtuname);
		assertTrue(screen(login) instanceof RegisterFragment);
		return login;
	}

	private void submit(FragmentActivity login, String name, String password) throws Exception {
		type(login, R.ViewIds.rgtnameAcn, name);
		type(login, R.ViewIds.rgtnamePwd, password);
		click(login, R.ViewIds.rgtnameBtnEnter);
	}

	@Test
	public void newPlayerRegistersAndIsLoggedIn() throws Exception {
		initSdk();
		FragmentActivity login = openRegister();
		submit(login, "newplayer1", "newpass01");
		idleUntil(() -> !loginCalls.isEmpty());
		Map<String, String> user = server.user("newplayer1");
		// The server's pr_info matches encryptParam of the typed password.
		assertEquals(SdkConfig.getInstance().encryptParam("newpass01"), user.get("pr_info"));
		assertEquals("[2000 " + user.get("uid") + " newplayer1 " + user.get("accessToken") + "]", loginCalls.toString());
		assertEquals("newplayer1", AccountStore.getPrimaryUser().getUsername());
		assertTrue(login.isFinishing());
	}

	@Test
	public void takenNameShowsTheServerMessageAndTheScreenChecksItsRules() throws Exception {
		initSdk();
		server.addUser("takenname", SdkConfig.getInstance().encryptParam("whatever1"));
		FragmentActivity login = openRegister();
		submit(login, "takenname", "newpass01");
		// For a taken name the server's error text arrives as a toast.
		idleUntil(() -> lastToast() != null);
		assertEquals("该帐号已存在", lastToast());

		// names and passwords have 7 to 21 characters
		ShadowToast.reset();
		// sixchr and pass06 both have 6 characters, one below the minimum, so each is refused on
		// the screen; the null users confirm no request created them.
		submit(login, "sixchr", "newpass01");
		assertEquals("账号为7-21个字符", tipToast());
		ShadowToast.reset();
		submit(login, "longenough", "pass06");
		assertEquals("密码为7-21个字符", tipToast());
		assertNull(server.user("sixchr"));
		assertNull(server.user("longenough"));
		assertEquals("[]", loginCalls.toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void withTheRegisterSwitchOnTheRealNameStepComesFirst() throws Exception {
		// Set before initSdk so the switch is in place when the SDK starts, and restored in
		// finally.
		server.set("fcm.rgtFCM", "1");
		try {
			initSdk();
			FragmentActivity login = openRegister();
			submit(login, "realname1", "newpass01");
			// Submitting swaps the name form for the ID form and creates no user yet.
			assertEquals(View.VISIBLE, view(login, R.ViewIds.rgtIdcard).getVisibility());
			assertEquals(View.GONE, view(login, R.ViewIds.rgtUname).getVisibility());
			assertNull(server.user("realname1"));

			type(login, R.ViewIds.idcardRname, "张三");
			type(login, R.ViewIds.idcardNum, "110101199003077777");
			// Confirming the ID creates the account with both the name data and the ID, then logs
			// in.
			click(login, R.ViewIds.idcardOperat);
			idleUntil(() -> !loginCalls.isEmpty());
			Map<String, String> user = server.user("realname1");
			assertEquals("110101199003077777", user.get("idCard"));
			assertEquals("张三", user.get("realname"));
			assertEquals("[2000 " + user.get("uid") + " realname1 " + user.get("accessToken") + "]", loginCalls.toString());
			assertEquals("110101199003077777", AccountStore.getPrimaryUser().getIdCard());
		} finally {
			server.set("fcm.rgtFCM", "0");
		}
	}
}

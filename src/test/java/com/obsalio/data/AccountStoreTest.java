/*
 * Checks that accounts saved in UserDatabase come back through AccountStore, with the one saved
 * last as primary and the earlier one as secondary. It also checks that Util.logout blanks the
 * primary account's access token and clears the logged-in state set by Util.loginSuccess.
 */
package com.obsalio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obsalio.database.UserDatabase;
import com.obsalio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

	private static UserAccount account(String uid, String name, int type) {
		UserAccount user = new UserAccount();
		user.setUid(uid);
		user.setUsername(name);
		user.setAccessToken("token-" + uid);
		user.setAccountType(type);
		return user;
	}

	@Test
	public void savedAccountsComeBackAndLogoutBlanksTheToken() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserDatabase db = UserDatabase.getInstance(context);
		db.saveUser(account("2", "trial", 2));
		// The 2ms pause keeps the two saves from sharing a timestamp, so the order between them is
		// well defined.
		Thread.sleep(2);
		db.saveUser(account("1", "player", 1));
		// Dropping the cache makes the reads below come from the database.
		AccountStore.clearCache();

		assertEquals("player", AccountStore.getPrimaryUser().getUsername());
		assertEquals("trial", AccountStore.getSecondaryUser().getUsername());

		Util.loginSuccess(context);
		assertTrue(Util.isLogined(context));
		Util.logout(context);
		assertEquals("", AccountStore.getPrimaryUser().getAccessToken());
		assertFalse(Util.isLogined(context));
	}
}

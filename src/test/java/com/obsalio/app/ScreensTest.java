/*
 * Checks that each position of SDKActivity and LoginActivity hosts the expected fragment, and that
 * Back closes a screen exactly when that fragment says it may. opens builds the host with
 * KEY_POSITION and an optional extra of the type the screen reads. It then checks currentFragment,
 * its view and what Back does. The SDK test first stores an account and a pay listener; the login
 * test waits for the two logins its screens complete. The last test checks that a
 * DialogHolderFragment restored without its dialog removes itself.
 */
package com.obsalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.obsalio.SdkTestBase;
import com.obsalio.api.CallbackListener;
import com.obsalio.api.PayInfo;
import com.obsalio.app.fragment.*;
import com.obsalio.bean.UpdateBean;
import com.obsalio.data.OrderInfoDO;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;

public class ScreensTest extends SdkTestBase {

	private void storeAccount() {
		UserAccount user = new UserAccount();
		user.setUid("10001");
		user.setUsername("player01");
		user.setAccessToken("token");
		user.setAccountType(1);
		UserDatabase.getInstance(game).saveUser(user);
	}

	/** Opens the screen, checks it, then presses Back: it closes exactly when the screen allows it. */
	private void opens(Class<? extends BaseActivity> host, int position, Class<?> screen, String key,
			Object extra) throws Exception {
		Intent intent = new Intent(game, host).putExtra("KEY_POSITION", position)
				.putExtra("KEY_CANCELABLE", false);
		// putExtra is overloaded by type, so the extra is cast to pick the overload the screen
		// reads back. Boolean and String are tested before Serializable because both are
		// Serializable too. A null extra adds nothing.
		if (extra instanceof Boolean) {
			intent.putExtra(key, (Boolean) extra);
		} else if (extra instanceof String) {
			intent.putExtra(key, (String) extra);
		} else if (extra instanceof OrderInfoDO) {
			intent.putExtra(key, (OrderInfoDO) extra);
		} else if (extra instanceof Serializable) {
			intent.putExtra(key, (Serializable) extra);
		}
		BaseActivity activity = Robolectric.buildActivity(host, intent).setup().get();
		// currentFragment is the fragment the host picked for this position.
		BaseFragment fragment = activity.currentFragment;
		assertEquals("position " + position, screen, fragment.getClass());
		// the init screen has no view of its own; the login screens may already have moved on
		if (screen != InitFragment.class && fragment.isAdded()) {
			assertNotNull("position " + position, fragment.getView());
		}
		if (activity.isFinishing()) {
			return; // closed by itself, as the download screen does on a bad address
		}
		// The expectation is read from the fragment before Back is pressed; the key is sent as a
		// down and an up event, as a real key would be.
		boolean backCloses = fragment.isBackEnabled();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("back on position " + position, backCloses, activity.isFinishing());
	}

	@Test
	public void everySdkScreenOpens() throws Exception {
		initSdk();
		storeAccount();
		// An empty pay listener is placed in ListenerHolder before the pay screens open.
		ListenerHolder.payListener = new CallbackListener<PayInfo>() {
			@Override
			public void callback(int code, PayInfo data) {
			}
		};
		// A sample order is passed to both pay screens under KEY_FMT_EXTRAS.
		OrderInfoDO order = new OrderInfoDO();
		order.setAmount(6);
		order.setOrderNo("so-1");
		order.setSubject("60 钻石");
		order.setBody("role-1");
		order.setServerId("1");
		order.setExtra("ext");
		Class<SDKActivity> sdk = SDKActivity.class;
		// With a null key and a null extra, screens that need nothing get no extra.
		opens(sdk, SDKActivity.INIT, InitFragment.class, null, null);
		opens(sdk, SDKActivity.PAYH5, PayH5Fragment.class, "KEY_FMT_EXTRAS", order);
		opens(sdk, SDKActivity.PAY, PayFragment.class, "KEY_FMT_EXTRAS", order);
		opens(sdk, SDKActivity.EXIT, ExitFragment.class, null, null);
		opens(sdk, SDKActivity.DOWNLOAD, DownloadFragment.class, "KEY_FMT_EXTRAS", new UpdateBean());
		opens(sdk, SDKActivity.USERCENTER, UserCenterFragment.class, null, null);
		opens(sdk, SDKActivity.GIFTBAG, GiftbagFragment.class, null, null);
		opens(sdk, SDKActivity.USERINFO, UserInfoFragment.class, null, null);
		opens(sdk, SDKActivity.CHANGEPWD, ChangePwdFragment.class, null, null);
		opens(sdk, SDKActivity.HTMLWEB, HtmlFragment.class, "KEY_FMT_EXTRAS", "http://127.0.0.1/agreement");
		opens(sdk, SDKActivity.HELP, HelpFragment.class, null, null);
		opens(sdk, SDKActivity.SWITCHACN, SwitchAcnFragment.class, null, null);
		opens(sdk, SDKActivity.FOLLOWUS, FollowUsFragment.class, null, null);
		opens(sdk, SDKActivity.ACTIVE, ActiveFragment.class, "KEY_FMT_EXTRAS", true);
		opens(sdk, SDKActivity.SAFETY, SafetyFragment.class, null, null);
		opens(sdk, SDKActivity.BINDPHONE, BindPhoneFragment.class, null, null);
		opens(sdk, SDKActivity.IDCARD, IdCardFragment.class, "KEY_FMT_EXTRAS", false);
		opens(sdk, SDKActivity.FORGETPWD, ForgetPwdFragment.class, null, null);
		opens(sdk, SDKActivity.NEWS, NewsFragment.class, null, null);
	}

	@Test
	public void everyLoginScreenOpens() throws Exception {
		initSdk();
		ListenerHolder.loginListener = loginListener;
		Class<LoginActivity> login = LoginActivity.class;
		// With position -1, the host shows LoginSetFragment.
		opens(login, -1, LoginSetFragment.class, null, null);
		opens(login, LoginActivity.LOGINAUTO, LoginAutoFragment.class, null, null);
		// An account is stored only from this point on, so the screens opened above find none
		// saved by this test.
		storeAccount();
		opens(login, LoginActivity.LOGINCHOOSE, LoginSetFragment.class, "KEY_FMT_EXTRAS", true);
		opens(login, LoginActivity.LOGINUNAME, LoginFragment.class, null, null);
		opens(login, LoginActivity.REGISTER, RegisterFragment.class, null, null);
		opens(login, LoginActivity.TOURIST, LoginAutoFragment.class, null, null);
		opens(login, LoginActivity.LOGINPHONE, LoginFragment.class, null, null);
		opens(login, LoginActivity.DEVICE, LoginAutoFragment.class, null, null);
		// the tourist and device logins land before the next test starts
		idleUntil(() -> loginCalls.size() == 2);
	}

	@Test
	public void aDialogTheSystemRestoresWithoutItsContentGoesAway() throws Exception {
		// recreate destroys the activity and builds it again; the fragment manager restores the
		// holder as a new instance whose dialog was never set.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		DialogHolderFragment holder = new DialogHolderFragment();
		holder.setDialog(new Dialog(host.get()));
		holder.show(host.get().getSupportFragmentManager(), "InitFragment");
		idle();
		host.recreate();
		idle();
		// No fragment left under the tag shows that the restored holder removed itself.
		assertNull(host.get().getSupportFragmentManager().findFragmentByTag("InitFragment"));
	}
}

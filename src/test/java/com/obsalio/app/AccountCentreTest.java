/*
 * Walks the user centre and the screens it leads to. userCentre resumes the SDK and reads the
 * private mFloatView by reflection. It then taps its user-centre entry and waits for the account
 * remark to fill. From there the tests cover tourist activation by phone or by name, phone
 * binding, sending a real-name ID, changing the password, and logging out from the dialog or from
 * the game. Each result is checked on three sides: the stored primary account, the server's user
 * record and which panes are visible.
 */
package com.obsalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obsalio.SdkTestBase;
import com.obsalio.api.LogoutListener;
import com.obsalio.api.SDK7477;
import com.obsalio.app.fragment.*;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountCentreTest extends SdkTestBase {

	/** The player opens the user centre from the float ball's menu. */
	private FragmentActivity userCentre() throws Exception {
		SDK7477 sdk = SDK7477.getInstance();
		// resume puts the float view on screen; its menu is reached through the field because the
		// class offers no getter used here.
		sdk.resume(game);
		Field field = SDK7477.class.getDeclaredField("mFloatView");
		field.setAccessible(true);
		// performClick returns true only when a click listener ran, so the assert fails if the
		// entry is not wired.
		assertTrue(((View) field.get(sdk)).findViewById(R.ViewIds.floatmenuUsercenter).performClick());
		FragmentActivity centre = startNext();
		// The remark fills in asynchronously; non-empty text means the account data has arrived.
		idleUntil(() -> text(centre, R.ViewIds.userctAccountRemark).length() > 0);
		return centre;
	}

	private static String text(FragmentActivity screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	private static boolean shows(FragmentActivity screen, int id) {
		return view(screen, id).getVisibility() == View.VISIBLE;
	}

	/** The tip toast that the button's own rules show. */
	private static String tipOf(FragmentActivity screen, int button) throws Exception {
		// Clears earlier toasts so tipToast reflects only this click.
		ShadowToast.reset();
		click(screen, button);
		return tipToast();
	}

	/** The code the stand-in "sent" to the phone after the player pressed the screen's send button. */
	private static void typeCode(FragmentActivity screen, String phone) throws Exception {
		// Waits until the server has issued a code for this number and types it, leaving the enter
		// tap to the caller.
		type(screen, R.ViewIds.loginbyphoneAcn, phone);
		click(screen, R.ViewIds.loginbyphoneSms);
		idleUntil(() -> server.smsCode(phone) != null);
		type(screen, R.ViewIds.loginbyphonePwd, server.smsCode(phone));
	}

	@Test
	public void userCentreShowsATouristWithNoPhoneAsAtRisk() throws Exception {
		initSdk();
		UserAccount tourist = loginAsTourist();
		FragmentActivity centre = userCentre();
		assertTrue(screen(centre) instanceof UserCenterFragment);
		// For a tourist the second remark holds the tourist label and the safety remark the
		// unbound text.
		assertEquals(tourist.getUsername(), text(centre, R.ViewIds.userctAccountRemark));
		assertEquals("游客账号", text(centre, R.ViewIds.userctAccountRemark2));
		assertEquals("未绑定（有风险）", text(centre, R.ViewIds.userctSafetyRemark2));
	}

	@Test
	public void touristActivatesByPhoneFromTheUserCentre() throws Exception {
		initSdk();
		String trialUid = loginAsTourist().getUid();
		FragmentActivity centre = userCentre();
		// The account row opens the chooser, whose phone button leads to ActiveFragment, which
		// activates the current account instead of logging in.
		click(centre, R.ViewIds.userctAccount);
		assertTrue(screen(centre) instanceof LoginSetFragment);
		click(centre, R.ViewIds.loginsetBtn1);
		assertTrue(screen(centre) instanceof ActiveFragment);
		typeCode(centre, "17700070001");
		click(centre, R.ViewIds.loginbyphoneBtnEnter);
		idleUntil(centre::isFinishing);

		UserAccount stored = AccountStore.getPrimaryUser();
		// Activation keeps the trial uid; the account becomes type 3 with the phone as username
		// and bound, and the server's kind changes to "user".
		assertEquals(trialUid, stored.getUid());
		assertEquals("17700070001", stored.getUsername());
		assertEquals(3, stored.getAccountType());
		assertTrue(stored.isPhoneBound());
		assertEquals("user", server.user("17700070001").get("kind"));
	}

	/** The game's anti-addiction check opens the chooser's activation entry (SDK7477.checkActive). */
	private FragmentActivity activationEntry() throws Exception {
		Bundle extras = new Bundle();
		extras.putBoolean("KEY_FMT_EXTRAS", true);
		Intent intent = new Intent(game, LoginActivity.class).putExtras(extras)
				.putExtra("KEY_CANCELABLE", false).putExtra("KEY_POSITION", 2);
		// setup drives LoginActivity through create, start and resume, so its views exist before
		// the idle and the clicks.
		FragmentActivity chooser = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		idle();
		// In this mode the tourist button is hidden and the account button opens ActiveFragment.
		assertFalse("no tourist button when activating", shows(chooser, R.ViewIds.loginsetBtn0));
		click(chooser, R.ViewIds.loginsetBtn2);
		assertTrue(screen(chooser) instanceof ActiveFragment);
		return chooser;
	}

	@Test
	public void touristActivatesByNameAndPasswordFromTheChooser() throws Exception {
		initSdk();
		String trialUid = loginAsTourist().getUid();
		FragmentActivity active = activationEntry();
		type(active, R.ViewIds.rgtnameAcn, "acctactive01");
		// An empty password is refused on the screen before any request.
		click(active, R.ViewIds.rgtnameBtnEnter);
		assertEquals("请输入密码", tipToast());
		type(active, R.ViewIds.rgtnamePwd, "secret01");
		click(active, R.ViewIds.rgtnameBtnEnter);
		idleUntil(active::isFinishing);

		UserAccount stored = AccountStore.getPrimaryUser();
		// Activating by name also keeps the trial uid, giving type 1.
		assertEquals(trialUid, stored.getUid());
		assertEquals("acctactive01", stored.getUsername());
		assertEquals(1, stored.getAccountType());
		Map<String, String> held = server.user("acctactive01");
		assertEquals("user", held.get("kind"));
		assertEquals(SdkConfig.getInstance().encryptParam("secret01"), held.get("pr_info"));
	}

	@Test
	public void withTheActivationSwitchOnATouristActivatesWithARealNameId() throws Exception {
		// With this switch on, activation asks for a real-name ID before finishing.
		server.set("fcm.activeFCM", "1");
		try {
			initSdk();
			loginAsTourist();
			FragmentActivity active = activationEntry();
			type(active, R.ViewIds.rgtnameAcn, "acctactive02");
			type(active, R.ViewIds.rgtnamePwd, "secret02");
			click(active, R.ViewIds.rgtnameBtnEnter);
			assertTrue(shows(active, R.ViewIds.activeIdcard));
			// With both ID fields empty, the tip shown is the real-name one.
			assertEquals("请输入真实姓名", tipOf(active, R.ViewIds.idcardOperat));
			type(active, R.ViewIds.idcardRname, "张三");
			type(active, R.ViewIds.idcardNum, "110101199003070011");
			click(active, R.ViewIds.idcardOperat);
			idleUntil(active::isFinishing);

			UserAccount stored = AccountStore.getPrimaryUser();
			assertEquals(1, stored.getAccountType());
			assertEquals("110101199003070011", stored.getIdCard());
			Map<String, String> held = server.user("acctactive02");
			assertEquals("user", held.get("kind"));
			assertEquals("110101199003070011", held.get("idCard"));
			assertEquals("张三", held.get("realname"));
			// Every message Robolectric captured during the test is scanned; none may contain the
			// ID number.
			for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
				assertFalse(line.msg, line.msg.contains("110101199003070011"));
			}
		} finally {
			server.set("fcm.activeFCM", "0");
		}
	}

	/** The safety screen, from the user centre of a player registered by name. */
	private FragmentActivity safety(String name) throws Exception {
		initSdk();
		loginByName(name, "secret01");
		FragmentActivity centre = userCentre();
		// A named account has an empty second remark, unlike the tourist label.
		assertEquals("", text(centre, R.ViewIds.userctAccountRemark2));
		assertEquals("未绑定（有风险）", text(centre, R.ViewIds.userctSafetyRemark2));
		click(centre, R.ViewIds.userctSafety);
		assertTrue(screen(centre) instanceof SafetyFragment);
		return centre;
	}

	@Test
	public void bindPhoneSendsTheCodeBindsAndShowsTheNumberMasked() throws Exception {
		FragmentActivity safety = safety("acctbind01");
		click(safety, R.ViewIds.safetyBindphone);
		FragmentActivity bind = startNext();
		// A seven-digit number fails the phone format check before any SMS request.
		type(bind, R.ViewIds.loginbyphoneAcn, "1770007");
		assertEquals("手机号码格式不正确", tipOf(bind, R.ViewIds.loginbyphoneSms));
		typeCode(bind, "17700070002");
		click(bind, R.ViewIds.loginbyphoneBtnEnter);
		// Success hides the edit pane and shows the fulfilled pane.
		idleUntil(() -> shows(bind, R.ViewIds.bindphoneLlFulfill));
		assertFalse(shows(bind, R.ViewIds.bindphoneLlEdit));
		assertEquals("17700070002", AccountStore.getPrimaryUser().getPhone());
		assertTrue(AccountStore.getPrimaryUser().isPhoneBound());
		assertEquals("17700070002", server.user("acctbind01").get("phone"));

		bind.finish();
		click(safety, R.ViewIds.safetyBindphone);
		FragmentActivity again = startNext();
		assertTrue(shows(again, R.ViewIds.bindphoneLlFulfill));
		// Reopening shows the fulfilled pane at once, with the number masked to its first two
		// digits, four asterisks and its last four: 17700070002 becomes 17****0002.
		assertEquals("17****0002", text(again, R.ViewIds.bindphoneTvPhone));
		// A fresh user centre now shows an empty safety remark.
		assertEquals("", text(userCentre(), R.ViewIds.userctSafetyRemark2));
	}

	@Test
	public void realNameIdIsSentAndStored() throws Exception {
		FragmentActivity safety = safety("acctidcard01");
		click(safety, R.ViewIds.safetyIdcard);
		FragmentActivity idCard = startNext();
		assertTrue(screen(idCard) instanceof IdCardFragment);
		type(idCard, R.ViewIds.idcardRname, "李四");
		assertEquals("请输入身份证号码", tipOf(idCard, R.ViewIds.idcardOperat));
		type(idCard, R.ViewIds.idcardNum, "110101198805050022");
		click(idCard, R.ViewIds.idcardOperat);
		idleUntil(() -> shows(idCard, R.ViewIds.idcardLlFulfill));
		assertFalse(shows(idCard, R.ViewIds.idcardLlEdit));
		assertEquals("110101198805050022", AccountStore.getPrimaryUser().getIdCard());
		assertEquals("110101198805050022", server.user("acctidcard01").get("idCard"));
		assertEquals("李四", server.user("acctidcard01").get("realname"));
	}

	@Test
	public void changePasswordChecksItsFieldsChangesItLogsOutAndTheNewOneLogsIn() throws Exception {
		initSdk();
		loginByName("acctpwd01", "secret01");
		FragmentActivity centre = userCentre();
		click(centre, R.ViewIds.userctChangepwd);
		assertTrue(screen(centre) instanceof ChangePwdFragment);
		int confirm = R.ViewIds.changepwdBtnConfirm;
		// The tips follow the order of the checks: current password, new password, repeat, and
		// then a mismatch between new and repeat.
		assertEquals("请输入当前密码", tipOf(centre, confirm));
		type(centre, R.ViewIds.changepwdCurpwd, "secret01");
		assertEquals("请输入新密码", tipOf(centre, confirm));
		type(centre, R.ViewIds.changepwdNewpwd, "secret02");
		assertEquals("请再次输入新密码", tipOf(centre, confirm));
		type(centre, R.ViewIds.changepwdConfirm, "secret03");
		assertEquals("两次输入的密码不一致", tipOf(centre, confirm));
		// A wrong current password with matching new fields gets the server's error and leaves the
		// player logged in.
		type(centre, R.ViewIds.changepwdCurpwd, "not-mine");
		type(centre, R.ViewIds.changepwdConfirm, "secret02");
		click(centre, confirm);
		idleUntil(() -> "账号或者密码错误".equals(lastToast()));
		assertTrue(Util.isLogined(game));

		type(centre, R.ViewIds.changepwdCurpwd, "secret01");
		click(centre, confirm);
		// A successful change finishes the centre and logs the player out, and the server now
		// holds the encrypted secret02.
		idleUntil(centre::isFinishing);
		assertFalse(Util.isLogined(game));
		assertEquals(SdkConfig.getInstance().encryptParam("secret02"), server.user("acctpwd01").get("pr_info"));

		loginCalls.clear();
		Thread.sleep(600); // login ignores a second call within half a second
		loginByName("acctpwd01", "secret02");
		// The new password logs in to the same uid.
		assertTrue(loginCalls.get(0).startsWith("2000 " + server.user("acctpwd01").get("uid") + " acctpwd01 "));
	}

	/**
	 * One entry per LogoutListener call: "success" or "error" followed by the message.
	 */
	private final List<String> logoutCalls = new ArrayList<String>();

	private void listenForLogout() {
		SDK7477.getInstance().setLogoutListener(new LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				logoutCalls.add("success");
			}

			@Override
			public void onLogoutError(String msg) {
				logoutCalls.add("error " + msg);
			}
		});
	}

	@Test
	public void logoutFromTheUserCentreDialog() throws Exception {
		initSdk();
		loginByName("acctlogout01", "secret01");
		listenForLogout();
		FragmentActivity centre = userCentre();
		click(centre, R.ViewIds.userctLogout);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("确定要切换账号吗？", ((TextView) dialog.findViewById(R.ViewIds.warnTvMsg)).getText().toString());
		// Clicking warnBtnCancel in this dialog is what performs the logout.
		assertTrue(dialog.findViewById(R.ViewIds.warnBtnCancel).performClick());
		idle();
		assertEquals("[success]", logoutCalls.toString());
		assertTrue(centre.isFinishing());
		assertFalse(Util.isLogined(game));
	}

	@Test
	public void gameLogsOutTheBallHidesAndTheNextLoginOffersTheChooser() throws Exception {
		initSdk();
		loginByName("acctlogout02", "secret01");
		listenForLogout();
		SDK7477 sdk = SDK7477.getInstance();
		sdk.resume(game);
		Field field = SDK7477.class.getDeclaredField("mFloatView");
		field.setAccessible(true);
		View ball = (View) field.get(sdk);
		// A parent means the float view is attached to a window.
		assertTrue(ball.getParent() != null);

		sdk.logout(game);
		assertEquals("[success]", logoutCalls.toString());
		// logout detaches the view, and resume does not attach it again while logged out.
		assertTrue(ball.getParent() == null);
		sdk.resume(game);
		assertTrue("logged out, no ball", ball.getParent() == null);
		Thread.sleep(600); // logout ignores a second call within half a second
		sdk.logout(game);
		// A second logout with no one logged in goes to onLogoutError with the SDK's message.
		assertEquals("[success, error 您还没有登录]", logoutCalls.toString());

		sdk.login(game, loginListener);
		// After logout, login opens the chooser.
		assertTrue(screen(startNext()) instanceof LoginSetFragment);
	}
}

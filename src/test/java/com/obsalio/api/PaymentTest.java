/*
 * Exercises SDK7477.payment from the game's side. payScreen logs a player in, sets game server s9
 * and opens the pay screen for 6. Each test then taps one pay method and checks three things: the
 * last order the server recorded, the pay listener's lines and whether the screen finished.
 * Outcomes are steered by setting the next result on PayTask or PayPlugin before the tap. Server
 * switches changed with server.set are put back in finally blocks.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obsalio.SdkTestBase;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.app.fragment.HtmlFragment;
import com.obsalio.app.fragment.PayFragment;
import com.obsalio.app.fragment.PayH5Fragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.switfpass.pay.activity.PayPlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.GameServer;

public class PaymentTest extends SdkTestBase {

	/** What the game's pay listener heard, as "code msg orderid money". */
	private final List<String> payCalls = new ArrayList<String>();

	/**
	 * Failure and cancel lines read "null 0.0", so those callbacks still pass a PayInfo, only with
	 * no order id and zero money.
	 */
	private final CallbackListener<PayInfo> payListener = new CallbackListener<PayInfo>() {
		@Override
		public void callback(int code, PayInfo info) {
			payCalls.add(code + " " + info.getMsg() + " " + info.getOrderid() + " " + info.getMoney());
		}
	};

	/** The game's payment call. */
	private void pay(double amount) throws Exception {
		// so-1 becomes the order's outOrderId and the goods name is what the pay screen shows.
		later();
		SDK7477.getInstance().payment(game, amount, "so-1", "60 钻石", 0, "role-1", "ext", payListener);
	}

	/** Logs a player in and opens the pay screen for 6 yuan; the game's server is "s9". */
	private FragmentActivity payScreen() throws Exception {
		initSdk();
		loginByName("payer01", "secret01");
		// Set before pay so the order is created with serverId s9.
		SDK7477.getInstance().setGameServerID("s9");
		pay(6);
		FragmentActivity sdk = startNext();
		assertTrue(screen(sdk) instanceof PayFragment);
		return sdk;
	}

	private static Map<String, String> lastOrder() {
		// Takes the newest order and throws IndexOutOfBoundsException when the server has none.
		List<Map<String, String>> orders = server.orders();
		return orders.get(orders.size() - 1);
	}

	private void tap(FragmentActivity sdk, int id) throws Exception {
		later();
		click(sdk, id);
	}

	@Test
	public void guardsKeepThePayScreenShut() throws Exception {
		// The pay anti-addiction switch is needed for the ID-card step further down.
		server.set("fcm.payFCM", "1");
		try {
			initSdk();
			pay(6);
			// Paying before login fails at once with 2001 and the notLogin text, no order id and
			// 0.0, and starts no screen.
			assertEquals("2001 " + game.getString(R.StringIds.notLogin) + " null 0.0", payCalls.get(0));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			later();
			loginByName("payer01", "secret01");
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			// 0.125 has three decimals and is refused with the decimalError toast; the queue is
			// cleared first so the null check sees only what this call starts.
			pay(0.125);
			idle();
			assertEquals(game.getString(R.StringIds.decimalError), lastToast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			// pay anti-addiction on: a player without an ID card gets the ID-card screen
			pay(6);
			// getNextStartedActivity removes the intent, so the following null shows that the
			// ID-card screen was the only one started.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(SDKActivity.IDCARD, next.getIntExtra("KEY_POSITION", -1));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			// and a tourist (a device login) the activation prompt
			later();
			// quickLogin swaps in a device account; waiting for the second login call makes sure
			// the next payment sees the tourist.
			SDK7477.getInstance().quickLogin(game, loginListener);
			startNext();
			idleUntil(() -> loginCalls.size() == 2);
			pay(6);
			idle();
			// The activation prompt is a dialog over the game rather than a new activity, hence
			// the null check after it.
			MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			assertEquals(game.getString(R.StringIds.tipsActiveAccountPayment),
					((TextView) prompt.findViewById(R.ViewIds.warnTvMsg)).getText().toString());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// Only the not-logged-in refusal reached the listener; the decimal, ID-card and
			// activation guards answer by toast, screen or dialog.
			assertEquals(1, payCalls.size());
		} finally {
			server.set("fcm.payFCM", "0");
		}
	}

	@Test
	public void alipayPaysOnlyWhenAlipaySaysSo() throws Exception {
		FragmentActivity sdk = payScreen();
		assertEquals("60 钻石", ((TextView) view(sdk, R.ViewIds.recgTvGoodsname)).getText().toString());
		// The price is shown with two decimals and the unit string, so 6 appears as 6.00.
		assertEquals("6.00" + sdk.getString(R.StringIds.unitRmb),
				((TextView) view(sdk, R.ViewIds.recgTvPrice)).getText().toString());

		// With no result set, the alipay path reports 2001 payFail but still creates an alipay
		// order carrying s9 and so-1, and the screen finishes.
		tap(sdk, R.ViewIds.recgRlAlipay);
		idleUntil(() -> !payCalls.isEmpty());
		Map<String, String> order = lastOrder();
		assertEquals("alipay", order.get("payType"));
		assertEquals("s9", order.get("serverId"));
		assertEquals("so-1", order.get("outOrderId"));
		assertEquals("2001 " + sdk.getString(R.StringIds.payFail) + " " + order.get("orderId") + " 6.0", payCalls.get(0));
		assertTrue(sdk.isFinishing());

		pay(6);
		sdk = startNext();
		// Result status 9000, set before the tap, makes this payment report 2000 paySuccess.
		PayTask.setNextResultStatus("9000");
		tap(sdk, R.ViewIds.recgRlAlipay);
		idleUntil(() -> payCalls.size() > 1);
		order = lastOrder();
		assertEquals("2000 " + sdk.getString(R.StringIds.paySuccess) + " " + order.get("orderId") + " 6.0", payCalls.get(1));
		final String orderId = order.get("orderId");
		// After success a pay/paylog request carrying this order id reaches the server; the loop
		// scans every recorded event until one matches.
		idleUntil(() -> {
			for (GameServer.Event e : server.events()) {
				if (e.path.equals("pay/paylog") && orderId.equals(e.params.get("orderid"))) {
					return true;
				}
			}
			return false;
		});
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void wechatPayAnswersThroughTheActivityResult() throws Exception {
		FragmentActivity sdk = payScreen();
		// The Weixin button creates a cftwxpay order and, with no result code set, fails the same
		// way.
		tap(sdk, R.ViewIds.recgRlWeixin);
		idleUntil(() -> !payCalls.isEmpty());
		Map<String, String> order = lastOrder();
		assertEquals("cftwxpay", order.get("payType"));
		assertEquals("2001 " + sdk.getString(R.StringIds.payFail) + " " + order.get("orderId") + " 6.0", payCalls.get(0));
		assertTrue(sdk.isFinishing());

		pay(6);
		sdk = startNext();
		// A "success" result code from the plugin makes the activity-result path report 2000.
		PayPlugin.setNextResultCode("success");
		tap(sdk, R.ViewIds.recgRlWeixin);
		idleUntil(() -> payCalls.size() > 1);
		assertEquals("2000 " + sdk.getString(R.StringIds.paySuccess) + " " + lastOrder().get("orderId") + " 6.0",
				payCalls.get(1));
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void backOnThePayScreenCancels() throws Exception {
		FragmentActivity sdk = payScreen();
		// Back on the pay screen reports 2002 payCancel with no order and finishes the screen.
		sdk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sdk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("2002 " + sdk.getString(R.StringIds.payCancel) + " null 0.0", payCalls.get(0));
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void oneKeyPayOpensTheWapPayPage() throws Exception {
		FragmentActivity sdk = payScreen();
		tap(sdk, R.ViewIds.recgRlUppay);
		// The one-key path finishes the pay screen itself and opens a web screen instead.
		idleUntil(() -> sdk.isFinishing());
		Map<String, String> order = lastOrder();
		assertEquals("onekeywap", order.get("payType"));
		assertEquals("s9", order.get("serverId"));
		assertEquals("so-1", order.get("outOrderId"));
		FragmentActivity web = startNext();
		assertTrue(screen(web) instanceof HtmlFragment);
		// The page is baseUrl plus pay/wap with the new order id as its query.
		assertEquals(SdkConfig.getInstance().baseUrl + "pay/wap?orderid=" + order.get("orderId"),
				shadowOf((WebView) view(web, R.ViewIds.htmlWv)).getLastLoadedUrl());
	}

	@Test
	public void h5PayLoadsThePayPageAndClosesOnTheWord() throws Exception {
		// Status 2 selects the H5 page, yet payScreen still opens PayFragment because the value is
		// only used once it has been saved.
		server.set("pay.status", "2");
		try {
			payScreen();
			// the stand-in's pay switch is stored for the next payment
			idleUntil(() -> Util.getFromSharedPreferences(game, "7477_payStatus", 1) == 2);
			pay(6);
			FragmentActivity sdk = startNext();
			assertTrue(screen(sdk) instanceof PayH5Fragment);
			WebView page = view(sdk, R.ViewIds.h5payWv);
			String url = shadowOf(page).getLastLoadedUrl();
			// The page address is payIndexUrl followed by a query string.
			assertTrue(url, url.startsWith(SdkConfig.getInstance().payIndexUrl + "?"));
			// the pay page takes the address as the WebView would open it
			new URL(url).openStream().close();
			Map<String, String> order = lastOrder();
			assertEquals("h5", order.get("payType"));
			assertEquals("s9", order.get("serverId"));
			assertEquals("so-1", order.get("outOrderId"));

			// a pay app's link, with no such app on the device, leaves the page open
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
			assertFalse(sdk.isFinishing());

			// The page's script bridge is registered as injs; setAccessible lets the reflective
			// call through even if its class is not public, and pay_win_close finishes the screen.
			Object injs = shadowOf(page).getJavascriptInterface("injs");
			Method call = injs.getClass().getMethod("runOnAndroidJavaScript", String.class);
			call.setAccessible(true);
			call.invoke(injs, "pay_win_close");
			assertTrue(sdk.isFinishing());
		} finally {
			server.set("pay.status", "1");
		}
	}
}

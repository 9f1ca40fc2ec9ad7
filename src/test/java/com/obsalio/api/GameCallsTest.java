/*
 * Drives the SDK's game-facing calls against the test server and checks their dialogs, screens,
 * stats reports and stored data. The answered helpers reach the OkHttp dispatcher behind a
 * Retrofit service by reflection and run the looper until no call is running or queued. reported
 * waits for a stats event on a path carrying a player's uid. ask sends a plain request, acting as
 * a change made elsewhere. Tests that change shared server settings restore them in finally
 * blocks, because the one server serves every test.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.obsalio.SdkTestBase;
import com.obsalio.app.LoginActivity;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.app.dialog.ProgressDialog;
import com.obsalio.app.dialog.UpdateDialog;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.net.retrofit.RetrofitUtil;
import com.obsalio.util.ChannelUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import stubserver.GameServer;

public class GameCallsTest extends SdkTestBase {

	/** Runs the main looper until the stand-in has answered every SDK request and its answers are handled. */
	private static void answered() throws Exception {
		// Covers the SDK's main HTTP service only; stats requests use a separate service and need
		// the other overload.
		answered(RetrofitUtil.getInstance().getHttpService());
	}

	/** The same for the requests of one Retrofit service. */
	private static void answered(Object service) throws Exception {
		// A Retrofit service is a dynamic proxy whose handler is an inner class of Retrofit; its
		// synthetic this$0 field holds the Retrofit instance, whose call factory is cast to
		// OkHttpClient to reach the dispatcher.
		Object handler = Proxy.getInvocationHandler(service);
		Field outer = handler.getClass().getDeclaredField("this$0");
		outer.setAccessible(true);
		Dispatcher calls = ((OkHttpClient) ((Retrofit) outer.get(handler)).callFactory()).dispatcher();
		// Both counts must reach zero: a queued call has not started yet and would otherwise be
		// missed.
		idleUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
		// One more idle runs what the last finished call posted to the main thread.
		idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void press(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
		idle();
	}

	/** The stats report on this path about this player, once the stats server has it. */
	private static GameServer.Event reported(String path, String player) throws Exception {
		String uid = server.user(player).get("uid");
		// A one-element array lets the lambda hand out its result, since captured locals must be
		// effectively final.
		GameServer.Event[] found = new GameServer.Event[1];
		idleUntil(() -> {
			// The whole list is scanned on each pass, so found ends up with the last matching
			// event.
			for (GameServer.Event e : server.events()) {
				if (e.path.equals(path) && uid.equals(e.params.get("uid"))) {
					found[0] = e;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** What the stand-in answers to a plain request (a change made outside the game, e.g. on the web). */
	private static String ask(String pathAndQuery) throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/" + pathAndQuery;
		return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
	}

	@Test
	public void bulletinShowsInsideItsTimeWindowAndRefreshesPhoneAndIdCard() throws Exception {
		initSdk();
		loginByName("bulletin01", "secret01");
		String uid = server.user("bulletin01").get("uid");
		// the player binds a phone and an ID card elsewhere
		assertTrue(ask("members/bind_phone?username=bulletin01&phone=13800000001").contains("\"ret\":0"));
		assertTrue(ask("members/bindIdcard?uid=" + uid + "&realname=zhang&idcard=110101199001011234").contains("\"ret\":0"));

		// Showing the bulletin also refreshes the stored account, which is why the phone and ID
		// card bound above appear after OK.
		SDK7477.getInstance().showBulletin(game);
		answered();
		MessageDialog bulletin = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(bulletin.isShowing());
		assertEquals("系统公告", text(bulletin, R.ViewIds.warnTvTitle));
		assertEquals("欢迎来到游戏", text(bulletin, R.ViewIds.warnTvMsg));
		// The bulletin offers only OK; its cancel button is hidden.
		assertEquals(View.GONE, bulletin.findViewById(R.ViewIds.warnBtnCancel).getVisibility());
		press(bulletin, R.ViewIds.warnBtnOk);
		assertFalse(bulletin.isShowing());
		UserAccount stored = AccountStore.getPrimaryUser();
		assertEquals("13800000001", stored.getPhone());
		assertTrue(stored.isPhoneBound());
		assertEquals("110101199001011234", stored.getIdCard());

		String addTime = "1704067200";
		// An add time one hour from now lies outside the bulletin's time window, so no dialog may
		// appear.
		server.set("bulletin.addTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		try {
			// Clearing the latest dialog makes assertNull see only what this call shows.
			ShadowDialog.reset();
			SDK7477.getInstance().showBulletin(game);
			answered();
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			// Restores the earlier add time for the tests that follow.
			server.set("bulletin.addTime", addTime);
		}
	}

	@Test
	public void playerInfoSendsTheRoleAndOffersPhoneBindingOnceInHalfAnHour() throws Exception {
		initSdk();
		SDK7477 sdk = SDK7477.getInstance();
		sdk.playerInfo(game, "双线一区", "剑客");
		idle();
		// Before login, the call shows only the not-logged-in toast.
		assertEquals(game.getString(R.StringIds.notLogin), lastToast());

		loginByName("role01", "secret01");
		sdk.setGameServerID("7");
		sdk.playerInfo(game, "双线一区", "剑客");
		MessageDialog offer = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(game.getString(R.StringIds.tipsBindPhone), text(offer, R.ViewIds.warnTvMsg));
		press(offer, R.ViewIds.warnBtnOk);
		Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SDKActivity.class.getName(), bind.getComponent().getClassName());
		// The test expects position 16 in the extra of this phone-binding screen.
		assertEquals(16, bind.getIntExtra("KEY_POSITION", -1));
		GameServer.Event role = reported("user/roleinfo_v1", "role01");
		assertEquals("7", role.params.get("sid"));
		assertEquals("剑客", URLDecoder.decode(role.params.get("role"), "UTF-8")); // sent URL-encoded

		// answered: silent for 30 minutes, then offered again
		sdk.playerInfo(game, "双线一区", "剑客");
		// Within the 30 minutes no new dialog is made, so the latest is still the first offer.
		assertTrue(ShadowDialog.getLatestDialog() == offer);
		// Backdating the saved time by 31 minutes, one past the 30-minute window, makes the next
		// call offer binding again.
		Util.sharedPreferencesSave(game, "7477_tsSafetyTips", System.currentTimeMillis() - 31 * 60 * 1000);
		sdk.playerInfo(game, "双线一区", "剑客");
		assertFalse(ShadowDialog.getLatestDialog() == offer);
	}

	@Test
	public void aFailingStatsServerLeavesInitLoginAndPlayerInfoWorking() throws Exception {
		// Paths under mtj/ are the stats base set in SdkTestBase; naming them here makes the
		// server fail just those requests.
		server.set("down", "mtj/");
		try {
			initSdk();
			loginByName("statsdown01", "secret01");
			SDK7477.getInstance().playerInfo(game, "双线一区", "剑客");
			// Stats requests go through AnalyAgent's own Retrofit service, read by reflection, so
			// the wait also covers those failing calls before the checks.
			Field stats = AnalyAgent.class.getDeclaredField("mCPSService");
			stats.setAccessible(true);
			answered(stats.get(AnalyAgent.getInstance()));
			assertEquals("[complete]", initCalls.toString());
			// The listener's text is the assertion message, so a failure shows what was heard.
			assertTrue(loginCalls.toString(), loginCalls.get(0).startsWith("2000 "));
		} finally {
			server.set("down", "");
		}
	}

	@Test
	public void playerInfoOffersActivationToATourist() throws Exception {
		initSdk();
		// A tourist login takes the tourist button of the mode chooser.
		loginAsTourist();
		assertTrue(loginCalls.get(0), loginCalls.get(0).startsWith("2000 "));

		SDK7477.getInstance().playerInfo(game, "双线一区", "剑客");
		MessageDialog offer = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.StringIds.tipsActiveAccount), text(offer, R.ViewIds.warnTvMsg));
		press(offer, R.ViewIds.warnBtnOk);
		Intent activate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), activate.getComponent().getClassName());
		// LoginActivity at position 2 is the activation screen the offer leads to.
		assertEquals(2, activate.getIntExtra("KEY_POSITION", -1));
	}

	@Test
	public void checkUpdateDownloadsAndInstallsANewerVersion() throws Exception {
		initSdk();
		// Version 191 makes the server report a newer build; it is restored once the answer has
		// been handled, before the dialog checks.
		server.set("update.version", "191");
		try {
			SDK7477.getInstance().checkUpdate(game);
			answered();
		} finally {
			server.set("update.version", "2");
		}
		UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("1.1.0", text(offer, R.ViewIds.upinfoTvVersion));
		assertEquals("修复已知问题", text(offer, R.ViewIds.upinfoTvMsg));

		press(offer, R.ViewIds.upinfoBtnOk);
		assertFalse(offer.isShowing());
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog is dismissed when the download ends.
		idleUntil(() -> shadowOf(download).hasBeenDismissed());
		ProgressBar bar = download.findViewById(R.ViewIds.downloadPbProgress);
		assertEquals(100, bar.getProgress());
		assertEquals("100%", text(download, R.ViewIds.downloadPbProgressText));

		File apk = new File(SdkConfig.getInstance().getDownloadDir(), "game-1.1.0.apk");
		// The saved file must hold exactly what the server serves at the same path, compared as
		// UTF-8 text.
		assertEquals(ask("download/game-1.1.0.apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the downloaded file by a file URI with the APK MIME type.
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void checkUpdateSaysAlreadyNewest() throws Exception {
		initSdk();
		// With the default version 2 on the server, the SDK finds nothing newer.
		SDK7477.getInstance().checkUpdate(game);
		answered();
		MessageDialog newest = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(newest.isShowing());
		assertEquals(game.getString(R.StringIds.initUpgradeTitle), text(newest, R.ViewIds.warnTvTitle));
		assertEquals(game.getString(R.StringIds.updateNewestMsg), text(newest, R.ViewIds.warnTvMsg));
	}

	@Test
	public void exitScreenContinuesOrExits() throws Exception {
		initSdk();
		loginByName("exit01", "secret01");
		final List<String> heard = new ArrayList<String>();
		CallbackListener<String> listener = new CallbackListener<String>() {
			@Override
			public void callback(int code, String msg) {
				heard.add(code + " " + msg);
			}
		};
		Thread.sleep(500); // a call within half a second of the last one (here login) counts as a double tap
		SDK7477.getInstance().exitApp(game, listener);
		FragmentActivity exit = startNext();
		click(exit, R.ViewIds.exitBtnContinue);
		// Continue answers 2002 and closes the screen; exit below answers 2000 and also reports a
		// logout to stats.
		assertEquals("[2002 cancel exit]", heard.toString());
		assertTrue(exit.isFinishing());

		Thread.sleep(500);
		SDK7477.getInstance().exitApp(game, listener);
		exit = startNext();
		click(exit, R.ViewIds.exitBtnExit);
		assertEquals("[2002 cancel exit, 2000 success exit]", heard.toString());
		assertTrue(exit.isFinishing());
		// Only that a logout report arrives for this player's uid is checked.
		reported("user/logout", "exit01");
	}

	@Test
	public void channelIsTheOneStoredForThisVersionElseTheDefaultTag() throws Exception {
		SDK7477 sdk = SDK7477.getInstance();
		// ChannelUtil keeps the channel in a static field; finally resets it so nothing cached
		// here reaches other tests.
		Field cached = ChannelUtil.class.getDeclaredField("channel");
		cached.setAccessible(true);
		try {
			assertEquals("youxi7477", sdk.getChannel(game));
			// A stored channel saved with version 189 is ignored and the default tag comes back;
			// with 190 the stored channel is returned.
			PreferenceManager.getDefaultSharedPreferences(game).edit().putString("yxchannel", "huawei")
					.putInt("yxchannel_version", 189).commit();
			assertEquals("youxi7477", sdk.getChannel(game));
			PreferenceManager.getDefaultSharedPreferences(game).edit().putInt("yxchannel_version", 190).commit();
			assertEquals("huawei", sdk.getChannel(game));
		} finally {
			cached.set(null, null);
		}
	}
}

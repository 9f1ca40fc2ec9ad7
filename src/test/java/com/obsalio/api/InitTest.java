/*
 * Checks SDK initialisation against the test server. One path ends in completion with the login
 * settings stored and stats reported. Others run through an update offer, skipped or accepted, and
 * through failing requests that end in an error. Each test changes shared server settings only
 * inside try and restores the defaults in finally, since one server serves every test. startInit
 * opens the init screen without waiting. initSdk additionally waits for a callback and for the
 * screen to finish.
 */
package com.obsalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalio.SdkTestBase;
import com.obsalio.app.dialog.UpdateDialog;
import com.obsalio.app.fragment.DownloadFragment;
import com.obsalio.app.fragment.LoginFragment;
import com.obsalio.app.fragment.LoginSetFragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.util.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.GameServer;

public class InitTest extends SdkTestBase {

	@Test
	public void initCompletesOnceAndStoresTheLoginSettings() throws Exception {
		// defaultStatus 2 names account login as the first screen, and trialInAble false hides the
		// tourist button, as the checks below show.
		server.set("status.defaultStatus", "2");
		server.set("status.trialInAble", "false");
		try {
			// Counting events before init lets statsSince see only the reports from this init.
			int before = server.events().size();
			initSdk();
			idle();
			assertEquals("[complete]", initCalls.toString());
			// the stats step reported the SDK version and the device
			idleUntil(() -> statsSince(before).contains("index/sdk") && statsSince(before).contains("user/install"));

			// LoginActivity opens the mode the server named (2: account login) ...
			SDK7477.getInstance().login(game, loginListener);
			FragmentActivity login = startNext();
			assertTrue(screen(login) instanceof LoginFragment);
			assertEquals(View.VISIBLE, view(login, R.ViewIds.loginUname).getVisibility());
			// ... and the mode chooser shows only the logins the server allows
			click(login, R.ViewIds.headerBack);
			assertTrue(screen(login) instanceof LoginSetFragment);
			assertEquals(View.GONE, view(login, R.ViewIds.loginsetBtn0).getVisibility());
			assertEquals(View.VISIBLE, view(login, R.ViewIds.loginsetBtn1).getVisibility());
			assertEquals(View.VISIBLE, view(login, R.ViewIds.loginsetBtn2).getVisibility());
		} finally {
			server.set("status.defaultStatus", "1");
			server.set("status.trialInAble", "true");
		}
	}

	private static List<String> statsSince(int index) {
		List<String> paths = new ArrayList<String>();
		List<GameServer.Event> events = server.events();
		// Events before index belong to earlier steps or tests, since all of them share one
		// server.
		for (GameServer.Event e : events.subList(index, events.size())) {
			paths.add(e.path);
		}
		return paths;
	}

	@Test
	public void newerVersionOffersTheUpdateAndSkippingCompletesInit() throws Exception {
		server.set("update.version", "191");
		try {
			FragmentActivity init = startInit();
			// The update dialog appears only after the init requests are answered, so the looper
			// runs until it shows.
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
			Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(update.isShowing());
			assertEquals("1.1.0", ((TextView) update.findViewById(R.ViewIds.upinfoTvVersion)).getText().toString());
			// Init stays unfinished while the offer is open.
			assertEquals("[]", initCalls.toString());

			// Cancel skips the update, after which init completes and the init screen finishes.
			assertTrue(update.findViewById(R.ViewIds.upinfoBtnCancel).performClick());
			idleUntil(() -> !initCalls.isEmpty());
			idle();
			assertEquals("[complete]", initCalls.toString());
			assertTrue(init.isFinishing());
		} finally {
			server.set("update.version", "2");
		}
	}

	@Test
	public void initEndsInAnErrorWhenTheServerAnswersWithAnErrorStatus() throws Exception {
		// These three init requests fail, and init then reports an error instead of completing.
		server.set("down", "index/update,game/getSdkstatus,pay/fcmSwitch");
		try {
			initSdk();
			idle();
			assertEquals("[error]", initCalls.toString());
		} finally {
			server.set("down", "");
		}
	}

	@Test
	public void anUpdateOfferThatCannotBeShownStillEndsInit() throws Exception {
		server.set("update.version", "191");
		// With a non-numeric update time the offer cannot be shown, yet initSdk still requires a
		// callback and the init screen finishing.
		server.set("update.time", "soon");
		try {
			initSdk();
		} finally {
			server.set("update.version", "2");
			server.set("update.time", "1704067200");
		}
	}

	@Test
	public void updateNowDownloadsToTheEndAndInstalls() throws Exception {
		server.set("update.version", "191");
		try {
			startInit();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
			// Update now opens a download screen instead of completing init.
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.ViewIds.upinfoBtnOk).performClick());
			FragmentActivity download = startNext();
			assertTrue(screen(download) instanceof DownloadFragment);
			// The install intent is started when the download ends, so its arrival marks the end;
			// peek leaves it in place for the check below.
			idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

			assertEquals("100%", ((TextView) view(download, R.ViewIds.downloadPbProgressText)).getText().toString());
			assertEquals(100, ((ProgressBar) view(download, R.ViewIds.downloadPbProgress)).getProgress());
			File apk = new File(SdkConfig.getInstance().getDownloadDir(), "game-1.1.0.apk");
			// Only a non-empty file is required here, not particular content.
			assertTrue(apk.length() > 0);
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("file://" + apk.getPath(), install.getDataString());
		} finally {
			server.set("update.version", "2");
		}
	}
}

package com.obsalio.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.obsalio.app.LoginActivity;
import com.obsalio.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.GameServer;

/**
 * Runs the example game under Robolectric against the stand-in server (stubs/GameServer, started here
 * unless -Dsdk7477.server names one) and prints the callbacks the game logs:
 * {@code mvn -B -ntp test -Dtest=ExampleGameRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

	@Test
	public void run() throws Exception {
		if (System.getProperty("sdk7477.server") == null) {
			String base = "http://127.0.0.1:" + GameServer.start(0).port() + "/";
			System.setProperty("sdk7477.server", base);
			System.setProperty("sdk7477.stats", base + "mtj/index.php/");
		}
		// the device: storage, its id, and the player grants what the SDK asks for
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5a3f9c0e7b21d846");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

		ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		// the system's part: open each screen the SDK starts, until the login screen is up
		Activity screen = null;
		for (long end = System.currentTimeMillis() + 20000; !(screen instanceof LoginActivity)
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the login screen did not open", screen instanceof LoginActivity);
		System.out.println("ExampleGame reached the login screen: " + ((FragmentActivity) screen)
				.getSupportFragmentManager().findFragmentById(R.ViewIds.act).getClass().getSimpleName());

		// the player plays as a tourist; then the game closes
		screen.findViewById(R.ViewIds.loginsetBtn0).performClick();
		for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing()
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		game.pause().stop().destroy();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleGameActivity.TAG)) {
			System.out.println("ExampleGame: " + item.msg);
		}
	}
}

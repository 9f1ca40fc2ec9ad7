package com.obsalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.InitListener;
import com.obsalio.api.LoginInfo;
import com.obsalio.api.SDK7477;
import com.obsalio.app.fragment.LoginSetFragment;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.util.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * Runs the SDK against one in-process stand-in server (stubs/GameServer), pointed at by the SDK's
 * own settings, and gives each test a fresh SDK state, as after a new start of the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	public static final String APP_KEY = "stub-app-key";
	protected static final GameServer server;

	static {
		try {
			server = GameServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String base = "http://127.0.0.1:" + server.port() + "/";
		System.setProperty("sdk7477.server", base);
		System.setProperty("sdk7477.stats", base + "mtj/index.php/");
	}

	/** The game's own activity. */
	protected Activity game;
	protected final List<String> initCalls = new ArrayList<String>();

	@Before
	public void freshStart() throws Exception {
		SDK7477.clearInstance();
		Field db = UserDatabase.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		AccountStore.clearCache();
		AccountStore.loggedIn = false;
		// the double-tap guard of login/exitApp/checkUpdate starts afresh with the game
		later();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the player granted what the SDK asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CALL_PHONE");
		// a device has its own id (Robolectric has none)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5a3f9c0e7b21d846");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Some time passes: the next tap or SDK call is no double click (Util.isFastDoubleClick). */
	protected static void later() throws Exception {
		Field tap = com.obsalio.util.Util.class.getDeclaredField("lastClickTime");
		tap.setAccessible(true);
		tap.setLong(null, 0);
	}

	/** The player takes the tourist button of the login-mode chooser after the game's login(). */
	protected UserAccount loginAsTourist() throws Exception {
		int heard = loginCalls.size();
		SDK7477.getInstance().login(game, loginListener);
		click(startNext(), R.ViewIds.loginsetBtn0);
		idleUntil(() -> loginCalls.size() > heard);
		return AccountStore.getPrimaryUser();
	}

	/** SDK7477.init as a game calls it; runs the init screen until the game hears of it. */
	protected void initSdk() throws Exception {
		FragmentActivity init = startInit();
		idleUntil(() -> !initCalls.isEmpty());
		assertTrue(init.isFinishing());
	}

	/** SDK7477.init as a game calls it; returns the init screen it opens. */
	protected FragmentActivity startInit() throws Exception {
		Thread.UncaughtExceptionHandler keep = Thread.getDefaultUncaughtExceptionHandler();
		SDK7477.getInstance().init(game, "1", APP_KEY, "tg-key", "android", new InitListener() {
			@Override
			public void onInitComplete() {
				initCalls.add("complete");
			}

			@Override
			public void onInitError() {
				initCalls.add("error");
			}
		});
		// the SDK's crash handler ends the process; the test runner keeps its own
		Thread.setDefaultUncaughtExceptionHandler(keep);
		return startNext();
	}

	/** What the game's login listener heard, as "code uid userName token" or "code msg". */
	protected final List<String> loginCalls = new ArrayList<String>();

	protected final CallbackListener<LoginInfo> loginListener = new CallbackListener<LoginInfo>() {
		@Override
		public void callback(int code, LoginInfo info) {
			loginCalls.add(code == 2000 ? code + " " + info.getUid() + " " + info.getUserName() + " "
					+ info.getToken() : code + " " + info.getMsg());
		}
	};

	/**
	 * A player registered on the stand-in server logs in by name and password on the account
	 * login screen, after the game's login().
	 */
	protected FragmentActivity loginByName(String name, String password) throws Exception {
		server.addUser(name, SdkConfig.encryptParam(password));
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		if (screen(login) instanceof LoginSetFragment) {
			click(login, R.ViewIds.loginsetBtn2);
		}
		type(login, R.ViewIds.loginbynameAcn, name);
		type(login, R.ViewIds.loginbynamePwd, password);
		int heard = loginCalls.size();
		int toasts = ShadowToast.shownToastCount();
		click(login, R.ViewIds.loginbynameBtnEnter);
		idleUntil(() -> loginCalls.size() > heard || ShadowToast.shownToastCount() > toasts);
		return login;
	}

	/** Opens the activity that the SDK asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the stand-in server answers. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	protected static Fragment screen(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.ViewIds.act);
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity activity, int id) {
		V v = (V) activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	protected static void type(Activity activity, int id, String text) {
		TextView field = view(activity, id);
		field.setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(view(activity, id).performClick());
		idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the screens' own tip toast (BaseFragment.showToast), shown a moment later. */
	protected static String tipToast() throws Exception {
		idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		TextView msg = ShadowToast.getLatestToast().getView().findViewById(R.ViewIds.toastTipMsg);
		return msg.getText().toString();
	}
}

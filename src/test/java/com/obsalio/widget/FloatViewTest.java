/*
 * Drives the floating ball that SDK7477 shows over the game. The test finds the ball through the
 * private mFloatView field, taps it to open and close its menu, and opens each menu entry. It then
 * checks how resume, pause, showFloatView, hideFloatView and setShow7477IconAfterLogined decide
 * whether the ball is attached to a window. The second test checks that destroy drops the ball and
 * that a user/logout event for the account reaches the server.
 */
package com.obsalio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obsalio.SdkTestBase;
import com.obsalio.api.SDK7477;
import com.obsalio.app.fragment.*;
import com.obsalio.util.R;

import org.junit.Test;

import java.lang.reflect.Field;

import stubserver.GameServer;

public class FloatViewTest extends SdkTestBase {

	private FloatView floatView(SDK7477 sdk) throws Exception {
		// The field is read by reflection, and null means the SDK holds no ball.
		Field field = SDK7477.class.getDeclaredField("mFloatView");
		field.setAccessible(true);
		return (FloatView) field.get(sdk);
	}

	private static boolean shown(FloatView ball) {
		idle();
		// The ball counts as shown only while it has a parent, that is, while it is attached to a
		// window; idle first lets any pending add or remove run.
		return ball != null && ball.getParent() != null;
	}

	/** The player's finger goes down on the ball and up again without moving. */
	private static void tap(FloatView ball) {
		long t = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A down and an up 50ms apart at the same point make a tap, not a drag.
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	/** Opens the menu, takes the entry and opens the screen the SDK asked for. */
	private Class<?> entry(FloatView ball, int item) throws Exception {
		View menu = ball.findViewById(R.ViewIds.floatmenuLl);
		// The ball is tapped only when the menu is closed, because tapping an open menu closes it.
		if (menu.getVisibility() != View.VISIBLE) {
			tap(ball);
		}
		assertTrue(ball.findViewById(item).performClick());
		FragmentActivity screen = startNext();
		Class<?> type = screen(screen).getClass();
		// Finishing each screen after reading its fragment keeps it from staying open under the
		// next one.
		screen.finish();
		return type;
	}

	@Test
	public void ballShowsAfterLoginOpensEveryScreenAndHides() throws Exception {
		initSdk();
		SDK7477 sdk = SDK7477.getInstance();
		sdk.resume(game);
		sdk.showFloatView(game);
		assertNull("not logged in, no ball", floatView(sdk));

		loginByName("floatball01", "secret01");
		// After login, resume creates the ball and attaches it.
		sdk.resume(game);
		FloatView ball = floatView(sdk);
		assertTrue(shown(ball));
		// since Android 8 an app's window over other apps is an overlay; toast windows are refused
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				((WindowManager.LayoutParams) ball.getLayoutParams()).type);
		View menu = ball.findViewById(R.ViewIds.floatmenuLl);
		tap(ball);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(ball);
		assertEquals(View.GONE, menu.getVisibility());

		assertEquals(UserCenterFragment.class, entry(ball, R.ViewIds.floatmenuUsercenter));
		assertEquals(GiftbagFragment.class, entry(ball, R.ViewIds.floatmenuGiftbag));
		// FloatView keeps this entry hidden (under maintenance); its handler still opens the screen
		assertEquals(FollowUsFragment.class, entry(ball, R.ViewIds.floatmenuFollowus));
		assertEquals(HelpFragment.class, entry(ball, R.ViewIds.floatmenuHelp));
		assertEquals(NewsFragment.class, entry(ball, R.ViewIds.floatmenuNews));

		// pause detaches the ball and resume attaches it again; hideFloatView and showFloatView do
		// the same thing directly.
		sdk.pause(game);
		assertFalse(shown(ball));
		sdk.resume(game);
		assertTrue(shown(ball));
		sdk.hideFloatView(game);
		assertFalse(shown(ball));
		sdk.showFloatView(game);
		assertTrue(shown(ball));

		// Once the icon is turned off, neither resume nor showFloatView attaches the ball again.
		sdk.setShow7477IconAfterLogined(false);
		sdk.pause(game);
		sdk.resume(game);
		sdk.showFloatView(game);
		assertFalse(shown(ball));
	}

	@Test
	public void destroyOnTheTaskRootReleasesTheBallAndReportsTheExit() throws Exception {
		initSdk();
		loginByName("floatball02", "secret02");
		SDK7477 sdk = SDK7477.getInstance();
		sdk.resume(game);
		assertTrue(shown(floatView(sdk)));
		String uid = server.user("floatball02").get("uid");
		// Earlier events are counted, so that only events added after destroy are searched.
		int before = server.events().size();

		sdk.pause(game);
		sdk.destroy(game);
		assertNull(floatView(sdk));
		idleUntil(() -> {
			// The logout report goes out asynchronously, so the wait scans the new events for
			// user/logout carrying this account's uid.
			for (GameServer.Event e : server.events().subList(before, server.events().size())) {
				if (e.path.equals("user/logout") && uid.equals(e.params.get("uid"))) {
					return true;
				}
			}
			return false;
		});
	}
}

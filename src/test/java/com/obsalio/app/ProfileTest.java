/*
 * Covers two profile screens of SDKActivity: editing the user info (nickname, gender, and a
 * birthday picked on a wheel date picker) and the swipe-menu account switcher. The helpers build
 * the player's gestures as timed MotionEvents, dispatch them to the views and idle the main looper
 * so handlers and requests finish. The user info test logs in by phone so the server keeps the
 * record under the phone number. The switch test logs in by name and then as a tourist, so two
 * accounts are stored in UserDatabase, listed with the latest first.
 */
package com.obsalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsalio.SdkTestBase;
import com.obsalio.api.SDK7477;
import com.obsalio.app.fragment.LoginFragment;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.util.R;
import com.obsalio.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ProfileTest extends SdkTestBase {

	private FragmentActivity open(int position) {
		// Position picks the screen; setup() runs create, start and resume before idle lets posted
		// work finish.
		Intent intent = new Intent(game, SDKActivity.class).putExtra("KEY_POSITION", position)
				.putExtra("KEY_CANCELABLE", false);
		FragmentActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
		idle();
		return screen;
	}

	private static String text(FragmentActivity screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	/** A tap, which the player can give only to an enabled view. */
	private static void tap(FragmentActivity screen, int id) {
		// performClick fires a view's listener even when the view is disabled, so the enabled
		// check keeps the test from doing what a finger could not.
		assertTrue("enabled " + id, view(screen, id).isEnabled());
		view(screen, id).performClick();
		idle();
	}

	private static MotionEvent event(long time, int action, float x, float y) {
		// A single timestamp serves as both down time and event time; callers space their events
		// with explicit offsets, and metaState is 0.
		return MotionEvent.obtain(time, time, action, x, y, 0);
	}

	/** The finger drags the wheel by whole rows (down shows earlier items) and rests before lifting: no fling. */
	private static void drag(WheelView wheel, int rows) {
		if (rows == 0) {
			return;
		}
		// One row is taken as twice 18sp in pixels, truncated to an int: at a scaled density of 1
		// that is 36px, so rows = -1 moves the finger up 36px.
		float row = (int) (2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				wheel.getResources().getDisplayMetrics()));
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 20, 200));
		// Positive rows move the finger down, because y grows downward; the up comes a second
		// after the move and at the same point, so the lift carries no speed.
		wheel.dispatchTouchEvent(event(t + 1000, MotionEvent.ACTION_MOVE, 20, 200 + rows * row));
		wheel.dispatchTouchEvent(event(t + 2000, MotionEvent.ACTION_UP, 20, 200 + rows * row));
		idle();
	}

	@Test
	public void userInfoShowsWhatTheServerHoldsAndSavesNicknameGenderAndBirthday() throws Exception {
		initSdk();
		String phone = "17700070003";
		SDK7477.getInstance().login(game, loginListener);
		FragmentActivity login = startNext();
		click(login, R.ViewIds.loginsetBtn1); // by phone, so the stand-in holds the phone
		type(login, R.ViewIds.loginbyphoneAcn, phone);
		click(login, R.ViewIds.loginbyphoneSms);
		// The SMS code can be read from the server only after the request has landed, so the test
		// waits before typing it.
		idleUntil(() -> server.smsCode(phone) != null);
		type(login, R.ViewIds.loginbyphonePwd, server.smsCode(phone));
		click(login, R.ViewIds.loginbyphoneBtnEnter);
		// An entry in loginCalls means the game's login listener was called, so the phone login is
		// complete.
		idleUntil(() -> !loginCalls.isEmpty());

		FragmentActivity info = open(SDKActivity.USERINFO);
		assertEquals(phone, text(info, R.ViewIds.userinfoAcn));
		// The account name shows at once, but the phone number is filled in by a later request, so
		// the test waits for it.
		idleUntil(() -> text(info, R.ViewIds.userinfoPhone).equals(phone));
		// The first tap on the operate button comes before the edits, and the second tap further
		// down saves them; tap asserts that each target is enabled.
		tap(info, R.ViewIds.userinfoOperate);
		type(info, R.ViewIds.userinfoNickname, "阿明");
		tap(info, R.ViewIds.userinfoFemale);

		// Tapping the birthday field opens a PopupWindow date picker with year, month and day
		// wheels; the second tap on the field takes the picked date.
		tap(info, R.ViewIds.userinfoBirthday);
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		drag((WheelView) picker.findViewById(R.ViewIds.datepickerYear), -1); // past this year: 1900
		int month = Calendar.getInstance().get(Calendar.MONTH); // row of this month
		// Calendar.MONTH is zero-based and the wheel starts on the current month's row, so
		// dragging month - 1 rows lands on row 1: in July month is 6 and the drag is 5 rows.
		drag((WheelView) picker.findViewById(R.ViewIds.datepickerMonth), month - 1); // February
		// The day wheel starts on today's row, but February 1900 has only 28 days, so today is
		// capped at 28 and made zero-based: on the 31st day is 27.
		int day = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 28) - 1;
		// Dragging day + 1 rows toward earlier items passes row 0 by one and wraps to 28: on the
		// 31st this is 28 rows.
		drag((WheelView) picker.findViewById(R.ViewIds.datepickerDay), day + 1); // back past the 1st: the last day
		tap(info, R.ViewIds.userinfoBirthday);
		assertEquals("1900-2-28", text(info, R.ViewIds.userinfoBirthday)); // 1900 is no leap year

		tap(info, R.ViewIds.userinfoOperate);
		// The checks below read the server's record, so they wait until the second operate tap has
		// closed the screen.
		idleUntil(info::isFinishing);
		Map<String, String> held = server.user(phone);
		assertEquals("阿明", held.get("nickname"));
		// Choosing the female button stores gender as the string 2.
		assertEquals("2", held.get("gender"));
		assertEquals("1900-2-28", held.get("birthday"));
		// The locally stored primary account takes the new nickname as well, not only the server.
		assertEquals("阿明", AccountStore.getPrimaryUser().getNickname());

		FragmentActivity again = open(SDKActivity.USERINFO);
		// A reopened screen fills the birthday from a later answer, and the field stays empty
		// until that answer arrives.
		idleUntil(() -> text(again, R.ViewIds.userinfoBirthday).length() > 0);
		assertEquals("1900-2-28", text(again, R.ViewIds.userinfoBirthday));
		assertEquals("阿明", text(again, R.ViewIds.userinfoNickname));
		assertTrue(((RadioButton) view(again, R.ViewIds.userinfoFemale)).isChecked());
	}

	/** The names the switch-account list shows, top first. */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Only the children the list has laid out are read, top to bottom, which gives the order
		// the player sees.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.ViewIds.switchacnItemTvUsername)).getText().toString());
		}
		return names;
	}

	/** The player swipes the row to the left and takes the menu item it uncovers (0 switch, 1 delete). */
	private static void swipeMenu(ListView list, int row, int item) {
		ViewGroup swiped = (ViewGroup) list.getChildAt(row);
		// The swipe runs along the row's vertical middle, from 90% to 10% of the list's width,
		// over 200ms.
		float y = swiped.getTop() + swiped.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y));
		list.dispatchTouchEvent(event(t + 100, MotionEvent.ACTION_MOVE, list.getWidth() * 0.1f, y));
		list.dispatchTouchEvent(event(t + 200, MotionEvent.ACTION_UP, list.getWidth() * 0.1f, y));
		idle();
		// A positive scrollX shows that the row's content slid left and uncovered the menu.
		assertTrue("menu shown", swiped.getScrollX() > 0);
		assertTrue(swiped.getChildAt(1 + item).performClick()); // the row's content comes first
		idle();
	}

	private ListView accounts() throws Exception {
		return view(open(SDKActivity.SWITCHACN), R.ViewIds.switchacnLvSwipe);
	}

	@Test
	public void switchAccountListsTheStoredAccountsAndSwitchesToOrDeletesOne() throws Exception {
		initSdk();
		loginByName("acctswitch1", "secret01");
		SDK7477.getInstance().logout(game);
		Thread.sleep(600); // login ignores a second call within half a second
		SDK7477.getInstance().login(game, loginListener);
		click(startNext(), R.ViewIds.loginsetBtn0); // then as a tourist
		// Two callbacks are expected: one from the name login and one from the tourist login.
		idleUntil(() -> loginCalls.size() == 2);
		// The tourist's username is made by the SDK, so the test reads it from the store instead
		// of knowing it in advance.
		String tourist = AccountStore.getPrimaryUser().getUsername();
		ListView list = accounts();
		// The account that logged in last is listed first.
		assertEquals("[" + tourist + ", acctswitch1]", rows(list).toString());
		// Deleting the account in use is refused with a toast, and both accounts stay stored.
		swipeMenu(list, 0, 1);
		assertEquals("当前账号正在使用", lastToast());
		assertEquals(2, UserDatabase.peekInstance().getAllUsers().size());

		loginCalls.clear();
		// Switching to row 1 opens the name login screen filled in with that username; it does not
		// log in at once.
		swipeMenu(list, 1, 0);
		FragmentActivity login = startNext();
		assertTrue(screen(login) instanceof LoginFragment);
		assertEquals("acctswitch1", ((TextView) view(login, R.ViewIds.loginbynameAcn)).getText().toString());
		click(login, R.ViewIds.loginbynameBtnEnter);
		idleUntil(() -> !loginCalls.isEmpty());
		// The callback string starts with 2000, then the uid the server gave the account, then the
		// username.
		assertTrue(loginCalls.get(0).startsWith("2000 " + server.user("acctswitch1").get("uid") + " acctswitch1 "));

		list = accounts();
		// After the switch, acctswitch1 moves to the top of the list.
		assertEquals("[acctswitch1, " + tourist + "]", rows(list).toString());
		// The tourist, now row 1 and not in use, can be deleted: it leaves the list at once and
		// UserDatabase as well.
		swipeMenu(list, 1, 1);
		assertEquals("[acctswitch1]", rows(list).toString());
		List<UserAccount> stored = UserDatabase.peekInstance().getAllUsers();
		assertEquals(1, stored.size());
		assertEquals("acctswitch1", stored.get(0).getUsername());
	}
}

/*
 * Drives the gift bag, message, help and follow-us screens of SDKActivity the way a player would,
 * and checks what each shows, what it copies to the clipboard and which activity it starts. Every
 * test builds its screen through open with a KEY_POSITION extra and lets the main looper run
 * before reading views by id. List screens go through rows, which waits for the server's answer to
 * set an adapter and then has Robolectric lay out the rows, so getChildAt returns them. The gift
 * bag and message tests close the screen and open it again, checking that the server kept what the
 * first visit changed.
 */
package com.obsalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.SdkTestBase;
import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.util.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends SdkTestBase {

	/** Opens an SDK screen as its float menu item does (FloatView.onClick). */
	private SDKActivity open(int position) {
		// KEY_POSITION picks the screen through one of SDKActivity's constants, such as GIFTBAG or
		// NEWS; KEY_CANCELABLE is false as in the float menu's intent.
		Intent intent = new Intent(game, SDKActivity.class).putExtra("KEY_CANCELABLE", false)
				.putExtra("KEY_POSITION", position);
		// setup() takes the activity through create, start and resume, so the fragment's views
		// exist; the idle after it lets posted work run before the caller reads them.
		SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
		idle();
		return screen;
	}

	/** The list's rows, once the stand-in's answer has filled it. */
	private static ListView rows(SDKActivity screen, int listId) throws Exception {
		ListView list = view(screen, listId);
		// The adapter is set only after the request answers, so reading the list any earlier would
		// count zero rows.
		idleUntil(() -> list.getAdapter() != null);
		// Robolectric does not lay out list rows by itself; populateItems creates the child views,
		// so getChildAt(0) returns a row instead of null.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(Activity screen, int id) {
		// Searching from the decor view finds any view in the activity's window, whichever
		// fragment holds it.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void click(View parent, int id) {
		// performClick returns false when the view has no click listener, so a dead button fails
		// here, before idle lets the click's posted work run.
		assertTrue(parent.findViewById(id).performClick());
		idle();
	}

	private static String clipboard() {
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first item of the primary clip is read; if nothing was ever copied the clip is
		// null and the test ends with an exception.
		return clip.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void giftBagsListDetailCardNumberAndCopy() throws Exception {
		initSdk();
		loginByName("gift01", "secret01");
		SDKActivity bags = open(SDKActivity.GIFTBAG);
		ListView list = rows(bags, R.ViewIds.giftbagLv);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("新手礼包", text(row, R.ViewIds.giftItemTvName));
		assertEquals("金币x1000", text(row, R.ViewIds.giftItemTvCardnum)); // not received yet

		// The row's operate button opens the detail panel inside the same screen and asks for a
		// card number, which fills in later.
		click(row, R.ViewIds.giftItemBtnOperat);
		TextView card = view(bags, R.ViewIds.giftbagDetailCardid);
		assertEquals(View.VISIBLE, view(bags, R.ViewIds.giftbagLlDetail).getVisibility());
		assertEquals("新手礼包", text(bags, R.ViewIds.giftbagDetailName));
		assertEquals("金币x1000", text(bags, R.ViewIds.giftbagDetailContent));
		// The card number arrives asynchronously, and waiting for its 1- prefix keeps the test
		// from reading the view while it is still empty or unchanged.
		idleUntil(() -> card.getText().toString().startsWith("1-"));
		String number = card.getText().toString();

		// The detail's operate button copies the number that is shown, and the copy is confirmed
		// by the copyToClipboard toast.
		click(bags, R.ViewIds.giftbagDetailOperat);
		assertEquals(number, clipboard());
		assertEquals(bags.getString(R.StringIds.copyToClipboard), lastToast());

		// next time the bag is received: the list and the detail show the same number
		bags.finish();
		// A fresh screen loads the list again, so the same number in the row and in the detail
		// shows the server remembered the received bag for this account.
		bags = open(SDKActivity.GIFTBAG);
		row = rows(bags, R.ViewIds.giftbagLv).getChildAt(0);
		assertEquals(number, text(row, R.ViewIds.giftItemTvCardnum));
		click(row, R.ViewIds.giftItemBtnOperat);
		assertEquals(number, text(bags, R.ViewIds.giftbagDetailCardid));
	}

	@Test
	public void messagesListMarksUnreadAndReadingOneMarksItRead() throws Exception {
		initSdk();
		loginByName("news01", "secret01");
		// Text colours are compared as resolved ints because getCurrentTextColor returns a colour
		// value, not a resource id: lightBlack marks an unread title, messageRead a read one.
		int unread = ContextCompat.getColor(game, R.ColorIds.lightBlack);
		int read = ContextCompat.getColor(game, R.ColorIds.messageRead);
		SDKActivity news = open(SDKActivity.NEWS);
		ListView list = rows(news, R.ViewIds.newsLv);
		assertEquals(2, list.getAdapter().getCount());
		TextView second = list.getChildAt(1).findViewById(R.ViewIds.newsItemTvName);
		assertEquals("维护通知", second.getText().toString());
		assertEquals(unread, second.getCurrentTextColor());

		// Clicking row 1 opens that message in place: the list container goes GONE, and the detail
		// text becomes VISIBLE once its content has loaded.
		shadowOf(list).performItemClick(1);
		TextView detail = view(news, R.ViewIds.newsTvDetail);
		idleUntil(() -> detail.getVisibility() == View.VISIBLE);
		assertEquals("服务器将于周三凌晨维护。", detail.getText().toString());
		assertEquals(View.GONE, view(news, R.ViewIds.newsLlNews).getVisibility());

		news.finish();
		// After reopening, row 0 is still unread while row 1 is read, so reading a message marks
		// only that one.
		list = rows(open(SDKActivity.NEWS), R.ViewIds.newsLv);
		assertEquals(unread, ((TextView) list.getChildAt(0).findViewById(R.ViewIds.newsItemTvName)).getCurrentTextColor());
		assertEquals(read, ((TextView) list.getChildAt(1).findViewById(R.ViewIds.newsItemTvName)).getCurrentTextColor());
	}

	@Test
	public void helpCallsTheServiceAfterAskingAndCopiesTheQqAndTheLastRow() throws Exception {
		initSdk();
		SDKActivity help = open(SDKActivity.HELP);
		// Clears any activities started while the screen opened, so getNextStartedActivity below
		// sees only what the call button starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// The call row first shows a MessageDialog titled callPhone; no intent may start until its
		// OK button is pressed.
		click(help, R.ViewIds.cusmserLlCallphone);
		MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(help.getString(R.StringIds.callPhone), text(ask.getWindow().getDecorView(), R.ViewIds.warnTvTitle));
		assertTrue(shadowOf(help).getNextStartedActivity() == null); // nothing before the player agrees
		assertTrue(ask.findViewById(R.ViewIds.warnBtnOk).performClick());
		idle();
		assertFalse(ask.isShowing());
		Intent call = shadowOf(help).getNextStartedActivity();
		// ACTION_CALL places the call directly, using a tel: URI built from the number the screen
		// displays.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(help, R.ViewIds.cusmserTvCallphone), call.getDataString());

		click(help, R.ViewIds.cusmserLlQq);
		assertEquals(help.getString(R.StringIds.cusmserServiceQq), clipboard());
		assertEquals(help.getString(R.StringIds.copyToClipboard), lastToast());

		// Without this reset, the toast left over from the QQ copy could satisfy the check on the
		// time row.
		ShadowToast.reset();
		click(help, R.ViewIds.cusmserLlTime);
		// The time row copies its own displayed text, while the QQ row copies a string resource.
		assertEquals(text(help, R.ViewIds.cusmserTvTime), clipboard());
		assertEquals(help.getString(R.StringIds.copyToClipboard), lastToast());
	}

	@Test
	public void followUsShowsItsPictureAndCloses() throws Exception {
		initSdk();
		SDKActivity follow = open(SDKActivity.FOLLOWUS);
		ImageView picture = view(follow, R.ViewIds.followusImg);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The picture must carry a drawable, not just be visible; after that, the header's close
		// button has to finish the activity.
		assertNotNull(picture.getDrawable());
		click(follow, R.ViewIds.headerClose);
		assertTrue(follow.isFinishing());
	}
}

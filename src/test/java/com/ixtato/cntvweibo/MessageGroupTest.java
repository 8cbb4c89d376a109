/*
 * Covers the messages tab's three lists: posts that mention me, comments on my posts, and private
 * messages. Each test seeds data through the shared WebServices singleton, logs in, opens the tab
 * as the bottom bar does, and then taps, long-presses or pages the list. Every list has a header
 * row at position 0 that refreshes and a footer row after the last item that loads the next page,
 * so the row indexes and counts here are offset by those two rows. Some tests hold background
 * tasks or replay a return from a started screen to check which list and page the tab shows
 * afterwards.
 */
package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.WeiboServer;

/** The messages tab (MessageGroup): @me, comments on my posts, private messages. */
public class MessageGroupTest extends AppTest {

	/**
	 * Shared singleton used to seed posts, comments and private messages before login.
	 */
	private static final WebServices WS = WebServices.getInstance();

	/** The messages tab, opened as the bottom bar does, once its first list has loaded. */
	private static MessageGroup openMessages(MainTabActivity main) {
		main.findViewById(R.id.news_radio).performClick();
		// The tab shows a dialog while its first list loads, so the wait ends once the latest
		// dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return (MessageGroup) main.getCurrentActivity();
	}

	private static ListView list(Activity tab) {
		return (ListView) tab.findViewById(R.id.mainlst);
	}

	/** Waits until the list shows n rows between its header and footer. */
	private static ListView waitRows(Activity tab, int n) {
		ListView list = list(tab);
		// n + 2 rows: n items between the refresh header and the load-more footer.
		waitFor(() -> list.getAdapter().getCount() == n + 2);
		return list;
	}

	private static String text(ListView list, int position, int id) {
		// getChildAt counts only laid-out rows, so the adapter position is shifted by the first
		// visible position; the row must be on screen.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText()
				.toString();
	}

	private static void chooseInDialog(Activity tab, int item) {
		// Picks an item in the most recent alert dialog; the tab argument plays no part.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Back from a screen the tab started: the tabs pause, its result arrives, the tabs resume. */
	private static void comeBack(MainTabActivity main, Activity tab, Intent started) {
		Instrumentation ins = ReflectionHelpers.getField(main, "mInstrumentation");
		// Pause, the canceled result, then resume: the order a return from a started screen takes,
		// after which the tab reloads its list.
		ins.callActivityOnPause(main);
		shadowOf(tab).receiveResult(started, Activity.RESULT_CANCELED, null);
		ins.callActivityOnResume(main);
	}

	private static int post(String gsid, String content) {
		// Returns the new post's id parsed as an int; a non-numeric id would throw
		// NumberFormatException.
		return Integer.parseInt(WS.dealMblog(gsid, "add", content, 0, "", 0).mblogid);
	}

	@Test
	public void atMeListsThePostThatMentionsMeAndTapOpensIt() {
		post(gsidOf("bob@example.com", "bob123"), "@小明:晚上一起吃饭");
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		// Opening the tab loads the @me list first, which is why the left title button is the one
		// selected.
		ListView list = waitRows(tab, 1);
		assertTrue(tab.findViewById(R.id.titleLeftBtn).isSelected());
		assertEquals("小红", text(list, 1, R.id.tvItemName));
		assertEquals("@小明:晚上一起吃饭", text(list, 1, R.id.tvItemContent));

		// Row 1 is the first item, just below the header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = started(tab, DetailWeiboActivity.class, "action_homeblog");
		DataTypes.MBlog m = (DataTypes.MBlog) detail.getSerializableExtra("detail_weibo_content");
		assertEquals("@小明:晚上一起吃饭", m.content);
	}

	@Test
	public void atMeLongPressForwardsCommentsOrOpensTheProfile() {
		int id = post(gsidOf("bob@example.com", "bob123"), "@小明:看这里");
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		ListView list = waitRows(tab, 1);

		// Lifting after the long press opens nothing; only the menu appears.
		holdAndLift(list, 1);
		assertEquals(null, shadowOf(tab).peekNextStartedActivity());
		chooseInDialog(tab, 0);
		Intent forward = started(tab, SendNewMsgActivity.class, "action_forward_blog");
		assertEquals(id, forward.getIntExtra("id", 0));

		// Later rounds long-click directly; menu items 0, 1 and 2 are forward, comment and
		// profile.
		list.getChildAt(1).performLongClick();
		chooseInDialog(tab, 1);
		Intent comment = started(tab, SendNewMsgActivity.class, "action_comment_blog");
		assertEquals(id, comment.getIntExtra("id", 0));

		list.getChildAt(1).performLongClick();
		chooseInDialog(tab, 2);
		Intent profile = started(tab, MyInfoActivity.class, "action_otherinfo");
		assertEquals("2", profile.getStringExtra("searchuserid"));
	}

	@Test
	public void commentsListTheCommentOnMyPostAndAReplyComesBackToThem() {
		int id = post(gsidOf("alice@example.com", "alice123"), "今天天气不错");
		WS.dealComment(gsidOf("bob@example.com", "bob123"), "add", id, "写得好");
		MainTabActivity main = login("alice@example.com", "alice123");
		MessageGroup tab = openMessages(main);
		// The center title button switches the tab to the comments list.
		tab.findViewById(R.id.titleCenterBtn).performClick();
		ListView list = waitRows(tab, 1);
		assertTrue(tab.findViewById(R.id.titleCenterBtn).isSelected());
		assertFalse(tab.findViewById(R.id.titleLeftBtn).isSelected());
		assertEquals("小红", text(list, 1, R.id.tvItemCmtNickname));
		assertEquals("写得好", text(list, 1, R.id.tvItembolgContent));
		assertEquals("回复我的微博：\"今天天气不错\"", text(list, 1, R.id.tvItemCmtContent));
		assertFalse(text(list, 1, R.id.tvItemCmtDate).isEmpty());

		// A plain tap on a comment opens the same item dialog; item 0 is reply.
		list.performItemClick(list.getChildAt(1), 1, 1);
		chooseInDialog(tab, 0);
		Intent reply = started(tab, SendNewMsgActivity.class, "action_comment_blog_addreply");
		// The reply's "commentid" extra is expected to equal the post id returned by post.
		assertEquals(id, reply.getIntExtra("commentid", 0));

		comeBack(main, tab, reply);
		// After the return, the tab reloads and stays on the comments list instead of going back
		// to @me.
		list = waitRows(tab, 1);
		assertTrue(tab.findViewById(R.id.titleCenterBtn).isSelected());
		assertEquals("写得好", text(list, 1, R.id.tvItembolgContent));
	}

	@Test
	public void aCommentOpensTheCommentersProfileOrTheOriginalPost() {
		int id = post(gsidOf("alice@example.com", "alice123"), "今天天气不错");
		WS.dealComment(gsidOf("bob@example.com", "bob123"), "add", id, "写得好");
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		tab.findViewById(R.id.titleCenterBtn).performClick();
		ListView list = waitRows(tab, 1);

		list.getChildAt(1).performLongClick();
		// Item 1 opens the commenter's profile with both uid and nickname.
		chooseInDialog(tab, 1);
		Intent profile = started(tab, MyInfoActivity.class, "action_otherinfo");
		assertEquals("2", profile.getStringExtra("searchuserid"));
		assertEquals("小红", profile.getStringExtra("searchusernick"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Item 2 opens the commented post, passing the whole comment record under the action's
		// name.
		chooseInDialog(tab, 2);
		Intent original = started(tab, DetailWeiboActivity.class, "action_commentblog");
		DataTypes.MsgComment mc = (DataTypes.MsgComment) original.getSerializableExtra("action_commentblog");
		assertEquals(id, mc.mblogid);
		assertEquals(2, mc.commentuid);
	}

	@Test
	public void privateMessagesShowWhoWroteToWhomAndAReplyComesBackToThem() {
		// The last argument is the recipient's uid: bob writes to uid 1, and alice writes to uid
		// 2.
		WS.dealMsg(gsidOf("bob@example.com", "bob123"), "send", "你好小明", 1);
		WS.dealMsg(gsidOf("alice@example.com", "alice123"), "send", "你好小红", 2);
		MainTabActivity main = login("alice@example.com", "alice123");
		MessageGroup tab = openMessages(main);
		tab.findViewById(R.id.titleRightBtn).performClick();
		// Two rows, newest first, so alice's later message heads the list.
		ListView list = waitRows(tab, 2);
		assertTrue(tab.findViewById(R.id.titleRightBtn).isSelected());
		assertEquals("我 TO 小红", text(list, 1, R.id.tvItemName));
		assertEquals("你好小红", text(list, 1, R.id.tvItemContent));
		assertEquals("小红 TO 我", text(list, 2, R.id.tvItemName));
		assertEquals("你好小明", text(list, 2, R.id.tvItemContent));
		assertFalse(text(list, 2, R.id.tvItemDate).isEmpty());

		list.getChildAt(2).performLongClick();
		chooseInDialog(tab, 0);
		Intent reply = started(tab, SendNewMsgActivity.class, "action_privatemsg");
		// Replying from a received message addresses its sender, uid 2.
		assertEquals(2, reply.getIntExtra("uid", 0));

		comeBack(main, tab, reply);
		list = waitRows(tab, 2);
		assertTrue(tab.findViewById(R.id.titleRightBtn).isSelected());
		assertEquals("小红 TO 我", text(list, 2, R.id.tvItemName));
	}

	@Test
	public void aReplyAfterTheNextPageComesBackToTheFirstPageUnderOneOverlay() {
		String bob = gsidOf("bob@example.com", "bob123");
		for (int i = 1; i <= 7; i++)
			WS.dealMsg(bob, "send", "第" + i + "封", 1);
		MainTabActivity main = login("alice@example.com", "alice123");
		MessageGroup tab = openMessages(main);
		tab.findViewById(R.id.titleRightBtn).performClick();
		// Seven messages fill a first page of six.
		ListView list = waitRows(tab, 6);
		// Position 7 is the footer, and tapping it loads the seventh message.
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		waitRows(tab, 7);
		// Holds the window manager's live view list, so its size can be read again after the
		// return.
		List<?> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		int shown = windows.size();

		list.getChildAt(1).performLongClick();
		chooseInDialog(tab, 0);
		comeBack(main, tab, started(tab, SendNewMsgActivity.class, "action_privatemsg"));
		// After the return the list is back to the first page of six.
		waitRows(tab, 6);
		// Window count is unchanged, so the return has not added a second overlay.
		assertEquals(shown, windows.size());
	}

	@Test
	public void aPortraitStillLoadingWhenARefreshShortensTheListIsLeft() {
		String bob = gsidOf("bob@example.com", "bob123");
		post(bob, "@小明:一");
		int two = post(bob, "@小明:二");
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		ListView list = waitRows(tab, 2);
		List<Runnable> held = holdTasks();
		// Tapping the header queues a refresh, which is held.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> !held.isEmpty());
		// Running the refresh binds two rows, and each row queues a portrait load that stays held.
		held.remove(0).run(); // the refresh binds new rows, whose portraits load
		waitFor(() -> held.size() >= 2);
		// Both portrait loads are set aside to run after a later refresh has shortened the list.
		List<Runnable> loads = new ArrayList<>(held);
		held.clear();

		// Deletes the second post, so the next refresh returns one row.
		WS.dealMblog(bob, "dodel", "", 0, "", two);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> !held.isEmpty());
		held.remove(0).run();
		waitRows(tab, 1);
		// The stale loads still name positions from the two-row list; the assertion below checks
		// that the remaining row still shows its own text.
		loads.forEach(Runnable::run);
		waitFor(() -> true);
		assertEquals("@小明:一", text(list, 1, R.id.tvItemContent));
	}

	@Test
	public void footerLoadsTheNextPageAndHeaderRefreshesTheFirst() {
		String bob = gsidOf("bob@example.com", "bob123");
		for (int i = 1; i <= 7; i++)
			post(bob, "@小明:第" + i + "条");
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		ListView list = waitRows(tab, 6);
		// Newest first, so the first page holds posts 7 down to 2.
		assertEquals("@小明:第7条", text(list, 1, R.id.tvItemContent));

		// Footer at position 7 loads post 1 as a seventh row.
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		waitRows(tab, 7);

		post(bob, "@小明:第8条");
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The header refresh returns to the first page: posts 8 down to 3, six rows plus header
		// and footer, eight in all.
		waitFor(() -> list.getAdapter().getCount() == 8
				&& text(list, 1, R.id.tvItemContent).equals("@小明:第8条"));
		// This list's source label uses a full-width colon, unlike the home timeline's.
		assertEquals("来自：Android客户端", text(list, 1, R.id.tweet_from));
	}

	@Test
	public void menuOpensTheSettingsAndExitAsksFirst() {
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		// Menu item 2 opens settings and item 5 asks for exit confirmation.
		shadowOf(tab).clickMenuItem(2);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		shadowOf(tab).clickMenuItem(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(tab::isFinishing);
	}

	@Test
	public void aServerErrorIsShownAsItsMessage() throws Exception {
		post(gsidOf("bob@example.com", "bob123"), "@小明:晚上一起吃饭");
		MessageGroup tab = openMessages(login("alice@example.com", "alice123"));
		ListView list = waitRows(tab, 1);
		// The server restarts and forgets the session.
		int port = server.port();
		server.stop();
		server = WeiboServer.start(port, "stubs/accounts.txt");
		// Clears earlier toasts so that the wait only ends on the one this refresh causes.
		ShadowToast.reset();
		// Row 0 is the header, so the tap is a refresh.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> lastToast() != null);
		assertEquals("请先登录", lastToast());
	}
}

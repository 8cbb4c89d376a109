/*
 * Drives the home timeline tab in Robolectric against the stub weibo server. Each test seeds
 * posts, follows, comments or pictures through the WebServices singleton first, then logs in
 * through the AppTest helpers. The first fetch runs when the tab opens, so seeding after login
 * would not be seen. Tests wait on the list adapter's count, then check bound rows, stored rows,
 * started intents, dialogs or toasts. Some tests stop or restart the shared server field, and two
 * steer the AsyncTask queue so that image loads and refreshes finish in a chosen order.
 */
package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtato.cntvweibo.db.CNTVStorage;
import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.WeiboServer;

/** The home tab: the timeline, refresh and load more, its taps, long-press menu and options menu. */
public class HomeListTest extends AppTest {

	/**
	 * Shorthand for the WebServices singleton that every test uses to seed data before the app
	 * fetches it.
	 */
	static WebServices ws() {
		return WebServices.getInstance();
	}

	/**
	 * Content is posted URL-encoded in UTF-8, and rows later show it decoded: posting enc("第一条")
	 * yields a row reading 第一条.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Reads a row's child by id as a String; it throws ClassCastException if that child is not a
	 * TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void timelineShowsPostsAndForwardInOrder() throws Exception {
		// Both gsids are fetched before seeding, because the seeding calls below act as these
		// users.
		String bob = gsidOf("bob@example.com", "bob123"), carol = gsidOf("carol@example.com", "carol123");
		// Made before login so that alice's first fetch already sees the posts of the account this
		// call links her to.
		ws().dealAtt(gsidOf("alice@example.com", "alice123"), 2, 1);
		ws().dealMblog(bob, "add", enc("第一条"), 0, "", 0);
		ws().dealMblog(carol, "add", enc("原文"), 0, "", 0);
		// The last argument picks the forwarded post: carol's, the second one created, which is
		// why the forward's sub-content shows her text.
		ws().dealMblog(bob, "dort", enc("好文"), 0, "", 2);
		// Comments on post 1, bob's first post, which is what makes that row's comment count read
		// "1".
		ws().dealComment(carol, "add", 1, enc("赞"));

		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// Three rows are bob's two posts plus the trailing load-more row; carol's original is
		// never its own row and appears only inside the forward.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View forward = list.getAdapter().getView(0, null, list), post = list.getAdapter().getView(1, null, list);
		assertEquals("小红", text(forward, R.id.tvItemName));
		assertEquals("好文", text(forward, R.id.tvItemContent));
		assertEquals(View.VISIBLE, forward.findViewById(R.id.subLayout).getVisibility());
		assertEquals("@小刚:原文", text(forward, R.id.tvItemSubContent));
		Spanned sub = (Spanned) ((TextView) forward.findViewById(R.id.tvItemSubContent)).getText();
		// The clickable span over the leading "@小刚" ends at index 3: one '@' plus two characters.
		assertEquals(3, sub.getSpanEnd(sub.getSpans(0, 1, ClickableSpan.class)[0]));
		assertEquals("来自:Android客户端", text(forward, R.id.tweet_from));
		assertEquals("第一条", text(post, R.id.tvItemContent));
		assertEquals(View.GONE, post.findViewById(R.id.subLayout).getVisibility());
		assertEquals("1", text(post, R.id.tweet_comment));
		assertEquals(View.GONE, post.findViewById(R.id.tweet_redirect).getVisibility());
		// Only the date's shape is checked (digits-digits digits:two digits), so the assertion
		// does not depend on the current clock.
		assertTrue(text(post, R.id.tvItemDate).matches("\\d+-\\d+ \\d+:\\d\\d"));

		// the fetched posts are stored for alice until the settings clear the cache
		CNTVStorage storage = new CNTVStorage(home);
		// Stored rows are keyed by user uid, so reads only see alice's rows after her uid "1" is
		// selected.
		storage.open();
		storage.setUserUid("1");
		// Two rows, the two posts; the load-more row is not stored.
		assertEquals(2, storage.getMainWeiboList().size());
		shadowOf(home).clickMenuItem(2);
		SettingActivity settings = next(home, SettingActivity.class);
		// Preference row 3 is the clear-cache entry, and it asks for confirmation before clearing.
		settings.getListView().performItemClick(null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The clear finishes after the dialog closes, so the test polls rather than checking at
		// once.
		waitFor(() -> storage.getMainWeiboList().isEmpty());
	}

	/** Alice follows bob, who has posted p1..p11; the home tab with its first page of 10 shown. */
	static HomeListActivity elevenPosts(String bob) {
		// Made before login, just like in the timeline test, so the first page already holds bob's
		// posts.
		ws().dealAtt(gsidOf("alice@example.com", "alice123"), 2, 1);
		for (int i = 1; i <= 11; i++)
			ws().dealMblog(bob, "add", "p" + i, 0, "", 0);
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// Eleven rows are the first page of ten (p11 down to p2) plus the load-more row; p1 is not
		// loaded yet.
		waitFor(() -> list.getAdapter().getCount() == 11);
		// paging turns on once a row's image load has finished: wait for the loads the shown rows queued
		waitFor(() -> list.getChildAt(0) != null);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so a no-op queued here runs only
		// after every image load queued before it, and the flag shows those loads have ended.
		AtomicBoolean loaded = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
		waitFor(loaded::get);
		return home;
	}

	@Test
	public void footerAppendsANextPageOfOnePostAndRefreshReplacesTheList() throws Exception {
		String bob = gsidOf("bob@example.com", "bob123");
		HomeListActivity home = elevenPosts(bob);
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// Position 10 is the load-more row, and tapping it fetches the next page.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		// Twelve rows: the page's one remaining post p1 is appended above the load-more row.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("p1", text(list.getAdapter().getView(10, null, list), R.id.tvItemContent));

		ws().dealMblog(bob, "add", "p12", 0, "", 0);
		home.findViewById(R.id.titleRightBtn).performClick();
		// A refresh replaces the list with the first page again: p12 down to p3 plus the load-more
		// row, eleven in all, with the appended p1 gone.
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("p12", text(list.getAdapter().getView(0, null, list), R.id.tvItemContent));
	}

	@Test
	public void imageLoadsAskedForAroundARefreshLeaveTheNewListAlone() throws Exception {
		String bob = gsidOf("bob@example.com", "bob123");
		HomeListActivity home = elevenPosts(bob);
		ListView list = (ListView) home.findViewById(R.id.home_list);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		waitFor(() -> list.getAdapter().getCount() == 12);
		ws().dealMblog(bob, "add", "p12", 0, "", 0);
		// tasks run in the order asked for: p11's load, the refresh, then p1's load
		List<Runnable> held = holdTasks();
		// Binding row 0 asks for p11's image load, which is held instead of run.
		list.getAdapter().getView(0, null, list);
		home.findViewById(R.id.titleRightBtn).performClick();
		// Waits until p11's load and the refresh fetch are both held.
		awaitHeld(held, 2);
		// Row 10 is p1 only in the current twelve-row list, so this load is asked for against the
		// list the refresh is about to replace.
		list.getAdapter().getView(10, null, list);
		// Runs the held tasks in order, so p1's load finishes after the refresh has shrunk the
		// list to eleven rows, where position 10 is the load-more row.
		runHeld(held);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Reads the adapter's item rather than a bound view, so the check is on the data the
		// refresh left in place.
		assertEquals("p12", ((DataTypes.MBlog) list.getAdapter().getItem(0)).content);
	}

	@Test
	public void reachingTheBottomLoadsMoreWhenAutoloadIsOn() {
		// Written before the tab opens so that the list is built with automatic paging on.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("autoload_more", true).commit();
		ListView list = (ListView) elevenPosts(gsidOf("bob@example.com", "bob123")).findViewById(R.id.home_list);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// one drag: the list reports the bottom and a state change twice before the page arrives
		scroll.onScroll(list, 8, 3, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 8, 3, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page holds only p1, giving eleven posts plus the load-more row.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("p1", text(list.getAdapter().getView(10, null, list), R.id.tvItemContent));
	}

	@Test
	public void emptyTimelineServerErrorAndNoAnswerShowToasts() throws Exception {
		// Nobody is followed and nothing is posted, so the first fetch is empty and shows the
		// "暂无数据" toast.
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		waitFor(() -> lastToast() != null);
		assertEquals("暂无数据", lastToast());

		server.stop();
		// A fresh server on the same port knows no session, so the next fetch is answered with the
		// server's "请先登录" error.
		server = WeiboServer.start(server.port(), "stubs/accounts.txt");
		home.findViewById(R.id.titleRightBtn).performClick();
		// lastToast keeps the most recent toast, so the test waits for it to change rather than
		// for it to exist.
		waitFor(() -> !"暂无数据".equals(lastToast()));
		assertEquals("请先登录", lastToast());

		server.stop();
		// With the server stopped, the fetch gets no answer and the app's own fetch-failure string
		// is shown.
		home.findViewById(R.id.titleRightBtn).performClick();
		waitFor(() -> !"请先登录".equals(lastToast()));
		assertEquals(home.getString(R.string.main_fetch_fail), lastToast());
	}
	@Test
	public void newButtonAndTappedPostOpenTheirScreens() {
		ws().dealMblog(gsidOf("alice@example.com", "alice123"), "add", "mine", 0, "", 0);
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// Two rows: alice's own post plus the load-more row.
		waitFor(() -> list.getAdapter().getCount() == 2);

		home.findViewById(R.id.titleLeftBtn).performClick();
		// The left title button opens the compose screen for a new post.
		started(home, SendNewMsgActivity.class, "action_new_blog");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = started(home, DetailWeiboActivity.class, "action_homeblog");
		// The detail screen receives the whole post as a serializable extra, not just its id.
		assertEquals("mine", ((DataTypes.MBlog) detail.getSerializableExtra("detail_weibo_content")).content);
	}

	@Test
	public void longPressMenuOpensForwardCommentProfileAndReadMode() {
		ws().dealMblog(gsidOf("bob@example.com", "bob123"), "add", "bobs", 0, "", 0);
		ws().dealAtt(gsidOf("alice@example.com", "alice123"), 2, 1);
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// holdAndLift acts on a laid-out child, so the test also waits for row 0 to be drawn.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildAt(0) != null);

		// The arrays run in the long-press menu's item order; read mode is started with no action.
		Class<?>[] screens = { SendNewMsgActivity.class, SendNewMsgActivity.class, MyInfoActivity.class, ReadModeActivity.class };
		String[] actions = { "action_forward_blog", "action_comment_blog", "action_otherinfo", null };
		for (int which = 0; which < 4; which++) {
			holdAndLift(list, 0);
			// Lifting the finger after the long press must not also count as a tap that opens the
			// post.
			assertEquals(null, shadowOf(home).peekNextStartedActivity());
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("[转发, 评论, 查看个人资料, 浏览模式]", Arrays.toString(shadowOf(menu).getItems()));
			shadowOf(menu).clickOnItem(which);
			Intent i = started(home, screens[which], actions[which]);
			if (which == 2)
				assertEquals("2", i.getStringExtra("searchuserid"));
			else if (which < 2)
				assertEquals(1, i.getIntExtra("id", 0));
			else if (which == 3)
				assertEquals("浏览模式", text(Robolectric.buildActivity(ReadModeActivity.class, i).setup().get()
						.getWindow().getDecorView(), R.id.titleCenterText));
		}
	}

	@Test
	public void eachResumeKeepsOneFastScrollOverlay() {
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		// Counts root windows before the cycles, so that any overlay left behind by a resume shows
		// up as growth.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		Instrumentation ins = ReflectionHelpers.getField(home, "mInstrumentation");
		for (int i = 0; i < 2; i++) {
			ins.callActivityOnPause(home);
			ins.callActivityOnResume(home);
		}
		// The condition is always true; no state is awaited before the window count is compared.
		waitFor(() -> true);
		assertEquals(windows, WindowManagerGlobal.getInstance().getViewRootNames().length);
	}

	@Test
	public void optionsMenuOpensSettingsAccountsAboutAndExitCloses() {
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		Menu menu = new RoboMenu(home);
		// The menu is built directly on a RoboMenu so that its items can be picked by index.
		home.onCreateOptionsMenu(menu);
		Class<?>[] screens = { SettingActivity.class, AcountManagerActivity.class, AboutActivity.class };
		for (int i = 0; i < 3; i++) {
			home.onOptionsItemSelected(menu.getItem(i));
			// Items 0 to 2 open settings, accounts and about in the order of the screens array.
			started(home, screens[i], null);
		}
		assertEquals("退出", menu.getItem(3).getTitle());
		home.onOptionsItemSelected(menu.getItem(3));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(ask).getMessage());
		// Only the positive button of the confirm dialog finishes the activity.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
	}
	/**
	 * Describes a view's image as width x height, for example "60x36". It throws if the drawable
	 * is missing or is not a BitmapDrawable.
	 */
	static String size(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void aNewsPostEndingWithItsLinkTitleIsDrawn() {
		ws().dealMblog(gsidOf("alice@example.com", "alice123"), "add", "news:headline", 0, "", 0);
		ListView list = (ListView) currentTab(login("alice@example.com", "alice123")).findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The post is changed in place after loading, so the next getView binds it as a news post
		// with one link title.
		DataTypes.MBlog post = (DataTypes.MBlog) list.getAdapter().getItem(0);
		DataTypes.LinkTitle title = new DataTypes.LinkTitle();
		title.title = "headline";
		post.isnews = 1;
		post.mLinkTitle = new DataTypes.LinkTitle[] { title };
		// The row still shows the posted text unchanged when the link title equals its ending.
		assertEquals("news:headline", text(list.getAdapter().getView(0, null, list), R.id.tvItemContent));
	}

	@Test
	public void tappingAPictureOpensImageViewerWithIt() throws Exception {
		postPicture(gsidOf("alice@example.com", "alice123"), "pic", 60, 36);
		HomeListActivity home = (HomeListActivity) currentTab(login("alice@example.com", "alice123"));
		ListView list = (ListView) home.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		waitFor(() -> list.getChildAt(0) != null
				&& size((ImageView) list.getChildAt(0).findViewById(R.id.tweet_upload_pic1)).equals("60x36"));
		View pic = list.getChildAt(0).findViewById(R.id.tweet_upload_pic1);
		assertEquals(View.VISIBLE, pic.getVisibility());

		// a finger put down, as a scroll starts, opens nothing; a tap does
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ImageViewer viewer = next(home, ImageViewer.class);
		// The viewer shows the same bitmap size as the row did.
		assertEquals("60x36", size((ImageView) viewer.findViewById(R.id.ivImage)));
		viewer.findViewById(R.id.mlinearlayout).performClick();
		assertTrue(viewer.isFinishing());
	}
}

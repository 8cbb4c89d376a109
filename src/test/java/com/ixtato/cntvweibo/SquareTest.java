package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.WeiboServer;

/** The square tab (issue 9): look around (getnewslist) and user search (searchuser). */
public class SquareTest extends AppTest {

	private static SquareActivity square(MainTabActivity main) {
		main.findViewById(R.id.square_radio).performClick();
		return (SquareActivity) currentTab(main);
	}

	private static SearchLookActivity lookAround(MainTabActivity main) {
		SquareActivity square = square(main);
		((ListView) square.findViewById(R.id.LvSquare)).performItemClick(null, 0, 0);
		return next(square, SearchLookActivity.class);
	}
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void lookAroundListsEveryonesPostsAndOpensThem() throws Exception {
		MainTabActivity main = login("alice@example.com", "alice123");
		SearchLookActivity look = lookAround(main);
		assertEquals("看看", ((TextView) look.findViewById(R.id.titleCenterText)).getText().toString());
		waitFor(() -> lastToast() != null);
		assertEquals(look.getString(R.string.main_no_data), lastToast());

		postPicture(gsidOf("carol@example.com", "carol123"), "pic", 48, 48);
		WebServices.getInstance().dealMblog(gsidOf("bob@example.com", "bob123"), "add", "hello@carol", 0, "", 0);
		look.findViewById(R.id.titleRightBtn).performClick();
		ListView list = (ListView) look.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() >= 2);
		View row = list.getChildAt(0);
		assertEquals("小红", ((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
		assertEquals("hello@carol", ((TextView) row.findViewById(R.id.tvItemContent)).getText().toString());
		assertEquals("来自：Android客户端", ((TextView) row.findViewById(R.id.tweet_from)).getText().toString());
		View pic = list.getChildAt(1).findViewById(R.id.tweet_upload_pic1);
		waitFor(() -> ((DataTypes.MBlog) list.getAdapter().getItem(1)).picBitmap != null);
		assertEquals(View.VISIBLE, pic.getVisibility());

		list.performItemClick(row, 0, 0);
		Intent detail = started(look, DetailWeiboActivity.class, "action_kankanblog");
		assertEquals("hello@carol", ((DataTypes.MBlog) detail.getSerializableExtra("detail_weibo_content")).content);

		holdAndLift(list, 1);
		assertEquals(null, shadowOf(look).peekNextStartedActivity());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(2);
		Intent profile = started(look, MyInfoActivity.class, "action_otherinfo");
		assertEquals("3", profile.getStringExtra("searchuserid"));

		touch(pic, MotionEvent.ACTION_DOWN);
		assertEquals(null, shadowOf(look).peekNextStartedActivity());
		touch(pic, MotionEvent.ACTION_UP);
		Intent viewer = shadowOf(look).getNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
		assertNotNull(viewer.getParcelableExtra("homelistimage"));
	}

	@Test
	public void lookAroundShowsAForwardsReasonAndOriginal() {
		WebServices.getInstance().dealMblog(gsidOf("carol@example.com", "carol123"), "add", "周末去爬山", 0, "", 0);
		WebServices.getInstance().dealMblog(gsidOf("bob@example.com", "bob123"), "dort", "一起去", 0, "", 1);
		ListView list = (ListView) lookAround(login("alice@example.com", "alice123")).findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() >= 1);
		assertEquals("一起去", ((TextView) list.getChildAt(0).findViewById(R.id.tvItemContent)).getText().toString());
		assertEquals("@小刚:周末去爬山", ((TextView) list.getChildAt(0).findViewById(R.id.tvItemSubContent)).getText().toString());
	}

	@Test
	public void anImageLoadAskedForBeforeARefreshLeavesTheNewListAlone() throws Exception {
		String bob = gsidOf("bob@example.com", "bob123");
		WebServices.getInstance().dealMblog(bob, "add", "one", 0, "", 0);
		SearchLookActivity look = lookAround(login("alice@example.com", "alice123"));
		ListView list = (ListView) look.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		WebServices.getInstance().dealMblog(bob, "add", "two", 0, "", 0);
		// tasks run in the order asked for: one's picture load, then the refresh
		List<Runnable> held = holdTasks();
		list.getAdapter().getView(0, null, list);
		look.findViewById(R.id.titleRightBtn).performClick();
		awaitHeld(held, 2);
		runHeld(held);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("two", ((DataTypes.MBlog) list.getAdapter().getItem(0)).content);
	}

	@Test
	public void newsLinkTitlesAreShownOnceHoweverOftenTheRowIsDrawn() {
		WebServices.getInstance().dealMblog(gsidOf("bob@example.com", "bob123"), "add", "news", 0, "", 0);
		SearchLookActivity look = lookAround(login("alice@example.com", "alice123"));
		ListView list = (ListView) look.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		DataTypes.MBlog post = (DataTypes.MBlog) list.getAdapter().getItem(0);
		DataTypes.LinkTitle title = new DataTypes.LinkTitle();
		title.title = "headline";
		title.link = "http://news.example/1";
		post.isnews = 1;
		post.mLinkTitle = new DataTypes.LinkTitle[] { title };
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(0, row, list);
		assertEquals("news\nheadline\n", ((TextView) row.findViewById(R.id.tvItemContent)).getText().toString());
		assertEquals("news", post.content);
	}

	@Test
	public void userSearchListsMatchingUsersAndSearchesAgain() {
		WebServices.getInstance().dealAtt(gsidOf("bob@example.com", "bob123"), 1, 1);
		SquareActivity square = square(login("alice@example.com", "alice123"));
		((EditText) square.findViewById(R.id.edit_text)).setText("小");
		square.findViewById(R.id.btSearch).performClick();
		SearchContentActivity search = next(square, SearchContentActivity.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchTop).getVisibility());
		ListView list = (ListView) search.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("小明", ((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
		assertEquals("粉丝 1 人", ((TextView) row.findViewById(R.id.tvItemNum)).getText().toString());

		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.AutoCompleteTextView01);
		box.setText("红");
		search.findViewById(R.id.btSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent profile = started(search, MyInfoActivity.class, "action_otherinfo");
		assertEquals("2", profile.getStringExtra("searchuserid"));

		box.setText("");
		search.findViewById(R.id.btSearch).performClick();
		assertEquals(search.getString(R.string.search_hint), lastToast());
		box.setText("xyz");
		search.findViewById(R.id.btSearch).performClick();
		waitFor(() -> "未搜索到用户".equals(lastToast()));
		assertTrue(list.getAdapter().getCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("2", started(search, MyInfoActivity.class, "action_otherinfo").getStringExtra("searchuserid"));
	}

	@Test
	public void userSearchPagesAppendAndANewSearchStartsOver() throws Exception {
		StringBuilder accounts = new StringBuilder("alice@example.com alice123 小明\n");
		for (int i = 1; i <= 29; i++)
			accounts.append("u" + i + "@example.com pw C++迷" + i + "\n");
		Path file = Files.writeString(Files.createTempFile("accounts", ".txt"), accounts);
		server.stop();
		server = WeiboServer.start(server.port(), file.toString());
		SquareActivity square = square(login("alice@example.com", "alice123"));
		((EditText) square.findViewById(R.id.edit_text)).setText("C++");
		square.findViewById(R.id.btSearch).performClick();
		SearchContentActivity search = next(square, SearchContentActivity.class);
		ListView list = (ListView) search.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 26);
		search.findViewById(R.id.btSearch).performClick();
		waitFor(() -> !((ProgressDialog) ReflectionHelpers.getField(search, "pd")).isShowing());
		list.performItemClick(null, 25, 25);
		waitFor(() -> list.getAdapter().getCount() == 30);

		// a portrait load asked for before a new search, and done after it
		List<Runnable> held = holdTasks();
		list.getAdapter().getView(20, null, list);
		((AutoCompleteTextView) search.findViewById(R.id.AutoCompleteTextView01)).setText("小");
		search.findViewById(R.id.btSearch).performClick();
		awaitHeld(held, 2);
		runHeld(held);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("小明", ((DataTypes.Info) list.getAdapter().getItem(0)).nick);
	}
}

package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A post's detail page (DetailWeiboActivity) opened from the home timeline, and what it opens. */
public class DetailWeiboTest extends AppTest {

	private final WebServices ws = WebServices.getInstance();

	/** Taps the post at the row of the home timeline (which lists n posts) and opens its page. */
	private static DetailWeiboActivity openPost(MainTabActivity main, int n, int row) {
		ListView list = (ListView) currentTab(main).findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == n + 1);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(currentTab(main), DetailWeiboActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shownWidth(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showsThePostAtOnceThenRefreshesItAndReloads() {
		String a = gsidOf("alice@example.com", "alice123"), b = gsidOf("bob@example.com", "bob123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "add", "你好@小红:看/生气", 0, "", 0);
		ws.dealComment(b, "add", 2, "好");
		ws.dealMblog(b, "dort", "转了", 0, "", 2);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(ws.getSingleMblog(a, 2).mBlog[0].time) * 1000);
		String time = (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
		MainTabActivity main = login("alice@example.com", "alice123");
		ListView list = (ListView) currentTab(main).findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the page's fetch waits until the first view is checked
		DetailWeiboActivity d = openPost(main, 2, 0);
		assertEquals("小明", text(d, R.id.tweet_profile_name));
		Spanned msg = (Spanned) ((TextView) d.findViewById(R.id.tweet_message)).getText();
		assertEquals("你好@小红:看/生气", msg.toString());
		assertEquals(1, msg.getSpans(0, msg.length(), ImageSpan.class).length);
		assertEquals(1, msg.getSpans(0, msg.length(), ClickableSpan.class).length);
		assertEquals(time, text(d, R.id.tweet_updated));
		assertEquals("来自:Android客户端", text(d, R.id.tweet_via));
		ShadowPausedAsyncTask.overrideExecutor(MAIN_LOOPER);
		held.forEach(MAIN_LOOPER::execute);
		waitFor(() -> text(d, R.id.tweet_comment).equals("评论1"));
		assertEquals("转发1", text(d, R.id.tweet_redirect));
		assertEquals(View.GONE, d.findViewById(R.id.tweet_gps_image).getVisibility());

		ws.dealComment(b, "add", 2, "再说");
		d.findViewById(R.id.tvReload).performClick();
		waitFor(() -> text(d, R.id.tweet_comment).equals("评论2"));
	}

	@Test
	public void aForwardShowsItsReasonAndTheOriginal() {
		String a = gsidOf("alice@example.com", "alice123"), b = gsidOf("bob@example.com", "bob123");
		ws.dealMblog(b, "add", "原文", 0, "", 0);
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "dort", "理由", 0, "", 1);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		waitFor(() -> text(d, R.id.tweet_message).equals("理由"));
		assertEquals("@小红:原文", text(d, R.id.tweet_oriTxt));
		assertEquals(View.VISIBLE, d.findViewById(R.id.src_text_block).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tweet_upload_pic2).getVisibility());
	}

	@Test
	public void aPostGoneFromTheServerShowsItsErrorAndCloses() {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "add", "第二条", 0, "", 0);
		MainTabActivity main = login("alice@example.com", "alice123");
		ListView list = (ListView) currentTab(main).findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		ws.dealMblog(a, "dodel", "shanchu", 0, "", 2);
		DetailWeiboActivity d = openPost(main, 2, 0);
		waitFor(d::isFinishing);
		assertEquals("微博不存在", lastToast());
	}

	@Test
	public void commentAndForwardOpenTheWriterForThisPost() {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "add", "第二条", 0, "", 0);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);

		d.findViewById(R.id.tvComment).performClick();
		Bundle e = started(d, SendNewMsgActivity.class, "action_comment_blog").getExtras();
		assertEquals(2, e.getInt("src_id"));
		assertEquals("评论", e.getString("title_name"));

		d.findViewById(R.id.tvForward).performClick();
		e = started(d, SendNewMsgActivity.class, "action_forward_blog").getExtras();
		assertEquals(2, e.getInt("src_id"));
		assertEquals("转发", e.getString("title_name"));

		d.findViewById(R.id.tweet_redirect).performClick();
		assertEquals(2, started(d, SendNewMsgActivity.class, "action_forward_blog").getIntExtra("src_id", 0));
	}

	@Test
	public void commentsListShowsThePostsCommentsAndWritesOne() {
		String a = gsidOf("alice@example.com", "alice123"), b = gsidOf("bob@example.com", "bob123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "add", "第二条", 0, "", 0);
		ws.dealComment(b, "add", 2, "赞/微笑");
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		d.findViewById(R.id.tweet_comment).performClick();
		CommentActivity list = next(d, CommentActivity.class);

		ListView lv = (ListView) list.findViewById(R.id.home_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小红", ((TextView) row.findViewById(R.id.tvItemCmtNickname)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tvItemCmtDate)).getText().toString().matches("\\d+-\\d+ \\d+:\\d\\d"));
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.tvItembolgContent)).getText();
		assertEquals("赞/微笑", content.toString());
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);

		list.findViewById(R.id.titleRightBtn).performClick();
		Intent w = started(list, SendNewMsgActivity.class, "action_comment_blog");
		assertEquals(2, w.getIntExtra("src_id", 0));
	}

	@Test
	public void aPostWithoutCommentsOpensTheCommentWriter() {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "add", "第二条", 0, "", 0);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 1);
		d.findViewById(R.id.tweet_comment).performClick();
		CommentActivity list = next(d, CommentActivity.class);
		waitFor(list::isFinishing);
		assertEquals("暂无数据", lastToast());
		assertEquals(1, started(list, SendNewMsgActivity.class, "action_comment_blog").getIntExtra("src_id", 0));
	}

	@Test
	public void theAuthorOpensTheirProfile() {
		String a = gsidOf("alice@example.com", "alice123"), b = gsidOf("bob@example.com", "bob123");
		ws.dealAtt(a, 2, 1);
		ws.dealMblog(b, "add", "第一条", 0, "", 0);
		ws.dealMblog(b, "add", "第二条", 0, "", 0);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		d.findViewById(R.id.tweet_profile).performClick();
		assertEquals("2", started(d, MyInfoActivity.class, "action_myattinfo").getStringExtra("searchuserid"));
	}

	@Test
	public void aCommentsPostReloadsBeforeItCameAndOpensTheCommentersProfile() {
		String a = gsidOf("alice@example.com", "alice123"), b = gsidOf("bob@example.com", "bob123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealComment(b, "add", 1, "好");
		DataTypes.MsgComment mc = ws.getMycomment(a, 10, 1, 1).mMsgComment[0];
		login("alice@example.com", "alice123");
		// opened as the message centre's comment list opens a comment's post
		Intent i = new Intent(context(), DetailWeiboActivity.class).setAction("action_commentblog");
		i.putExtra("action_commentblog", mc);
		List<Runnable> held = holdTasks(); // the post comes after the reload tap
		DetailWeiboActivity d = Robolectric.buildActivity(DetailWeiboActivity.class, i).setup().get();
		assertEquals("小红", text(d, R.id.tweet_profile_name));
		d.findViewById(R.id.tvReload).performClick();
		waitFor(() -> held.size() == 2);
		ShadowPausedAsyncTask.overrideExecutor(MAIN_LOOPER);
		held.forEach(MAIN_LOOPER::execute);
		waitFor(() -> text(d, R.id.tweet_comment).equals("评论1"));
		d.findViewById(R.id.tweet_profile).performClick();
		assertEquals("2", started(d, MyInfoActivity.class, "action_otherinfo").getExtras().getString("searchuserid"));
	}

	@Test
	public void deletingOwnPostRemovesItFromTheTimeline() {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "一", 0, "", 0);
		ws.dealMblog(a, "add", "二", 0, "", 0);
		ws.dealMblog(a, "add", "三", 0, "", 0);
		MainTabActivity main = login("alice@example.com", "alice123");
		DetailWeiboActivity d = openPost(main, 3, 0);
		waitFor(() -> text(d, R.id.tweet_comment).equals("评论0"));
		d.findViewById(R.id.tvMore).performClick();
		Intent ci = shadowOf(d).peekNextStartedActivity();
		ChoiceActivity choice = next(d, ChoiceActivity.class);
		assertEquals(View.VISIBLE, choice.findViewById(R.id.tvDelete).getVisibility());
		choice.findViewById(R.id.tvDelete).performClick();
		assertTrue(choice.isFinishing());
		assertEquals(1000, shadowOf(choice).getResultCode());

		shadowOf(d).receiveResult(ci, 1000, null);
		waitFor(d::isFinishing);
		assertEquals(d.getString(R.string.succeed_to_delete_weibo), lastToast());
		HomeListActivity home = (HomeListActivity) currentTab(main);
		home.findViewById(R.id.titleRightBtn).performClick();
		ListView list = (ListView) home.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("二", ((DataTypes.MBlog) list.getAdapter().getItem(0)).content);
	}

	@Test
	public void othersPostsOfferNoDeleteAndTheMenuCancels() {
		String a = gsidOf("alice@example.com", "alice123"), b = gsidOf("bob@example.com", "bob123");
		ws.dealAtt(a, 2, 1);
		ws.dealMblog(b, "add", "第一条", 0, "", 0);
		ws.dealMblog(b, "add", "第二条", 0, "", 0);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		d.findViewById(R.id.tvMore).performClick();
		Intent ci = shadowOf(d).peekNextStartedActivity();
		assertEquals(1, ci.getIntExtra(ChoiceActivity.EXTRA_LAUCH_MODE, 0));
		ChoiceActivity choice = next(d, ChoiceActivity.class);
		assertEquals(View.GONE, choice.findViewById(R.id.tvDelete).getVisibility());
		choice.findViewById(R.id.tvDestroy).performClick();
		assertTrue(choice.isFinishing());
		assertEquals(100, shadowOf(choice).getResultCode());

		ChoiceActivity outside = Robolectric.buildActivity(ChoiceActivity.class, ci).setup().get();
		outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(outside.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(outside).getResultCode());
	}

	@Test
	public void thePictureOpensInTheViewerZoomsAndSaves() throws Exception {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		postPicture(a, "有图", 40, 30);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		ImageView pic = (ImageView) d.findViewById(R.id.tweet_gps_image);
		waitFor(() -> pic.getVisibility() == View.VISIBLE && shownWidth(pic) == 40);

		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(null, shadowOf(d).peekNextStartedActivity()); // a finger put down, as a scroll starts
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent vi = shadowOf(d).peekNextStartedActivity();
		assertEquals("http://img.weibo.example/thumbnail/1.png", vi.getStringExtra("imagepicurl"));
		ImageViewSave viewer = next(d, ImageViewSave.class);
		ImageView image = (ImageView) viewer.findViewById(R.id.ivImage);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(20, shownWidth(image));
		ZoomControls zoom = (ZoomControls) viewer.findViewById(R.id.zcZooms);
		View zoomOut = zoom.getChildAt(0), zoomIn = zoom.getChildAt(1);
		zoomIn.performClick();
		assertEquals(40, shownWidth(image));
		zoomIn.performClick();
		zoomIn.performClick();
		assertEquals(80, shownWidth(image));
		zoomOut.performClick();
		assertEquals(40, shownWidth(image));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.btIvSave).performClick();
		File jpeg = new File(Environment.getExternalStorageDirectory(), "cntv/weibo/1.png.jpg");
		assertEquals(viewer.getString(R.string.save_pic_ok, jpeg.getAbsolutePath()), lastToast());
		try (FileInputStream in = new FileInputStream(jpeg)) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		viewer.findViewById(R.id.btIvBack).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void theViewerTellsWhenTheCardIsMissingTheSaveFailsOrThePictureIsMissing() throws Exception {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		postPicture(a, "有图", 40, 30);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		View pic = d.findViewById(R.id.tweet_gps_image);
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent vi = shadowOf(d).peekNextStartedActivity();
		ImageViewSave viewer = next(d, ImageViewSave.class);
		waitFor(() -> ((ImageView) viewer.findViewById(R.id.ivImage)).getDrawable() != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		viewer.findViewById(R.id.btIvSave).performClick();
		assertEquals(viewer.getString(R.string.pls_insert_sdcard), lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "cntv").createNewFile(); // a file where the folder goes
		viewer.findViewById(R.id.btIvSave).performClick();
		assertEquals(viewer.getString(R.string.save_pic_failed), lastToast());

		server.stop();
		Robolectric.buildActivity(ImageViewSave.class, vi).setup();
		waitFor(() -> viewer.getString(R.string.downloadpic_failed).equals(lastToast()));
	}

	@Test
	public void aLongPressOnTheTextCopiesIt() {
		String a = gsidOf("alice@example.com", "alice123");
		ws.dealMblog(a, "add", "第一条", 0, "", 0);
		ws.dealMblog(a, "add", "复制我", 0, "", 0);
		DetailWeiboActivity d = openPost(login("alice@example.com", "alice123"), 2, 0);
		waitFor(() -> text(d, R.id.tweet_comment).equals("评论0"));
		d.findViewById(R.id.tweet_message).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}

/*
 * Exercises SendNewMsgActivity in each mode chosen by the intent action and extras the calling
 * screens build, then checks the outcome on the server through WebServices rather than on screen.
 * Screens are reached through the app's own buttons and menus after login, or from a directly
 * built intent. The activity keeps its draft in static fields, so noDraft clears them before each
 * test. Pictures come from the Gallery provider registered under "media" or from a camera result
 * handed back with receiveResult, and dialog choices are made through ShadowAlertDialog.
 */
package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing (SendNewMsgActivity): new post, picture, forward, comment, reply, private message, faces, templates, draft. */
public class SendNewMsgTest extends AppTest {

	private final WebServices ws = WebServices.getInstance();

	@Before
	public void noDraft() {
		// Both fields are static, so without this a draft left by one test would be offered in the
		// next.
		SendNewMsgActivity.draftContent = null;
		SendNewMsgActivity.draftImage = null;
	}

	/** The new-post screen as the home tab's left title button opens it. */
	private static SendNewMsgActivity newPost(Activity home) {
		home.findViewById(R.id.titleLeftBtn).performClick();
		return next(home, SendNewMsgActivity.class);
	}

	private static Activity home() {
		// Logs in again on every call and returns the tab shown right after login, which newPost
		// and fromHomeMenu use as the home tab.
		return currentTab(login("alice@example.com", "alice123"));
	}

	/** Logs in as alice and opens the screen with an intent built as the calling screen builds it. */
	private static SendNewMsgActivity open(String action, Bundle b) {
		login("alice@example.com", "alice123");
		Intent i = new Intent(context(), SendNewMsgActivity.class);
		// setup() runs create through resume, so the activity has read these extras and its action
		// before the test touches any view.
		i.putExtras(b);
		i.setAction(action);
		return Robolectric.buildActivity(SendNewMsgActivity.class, i).setup().get();
	}

	private static EditText edit(Activity a) {
		return (EditText) a.findViewById(R.id.et_mblog);
	}

	private static void send(SendNewMsgActivity a, String text) {
		edit(a).setText(text);
		// The screen finishes only when the send succeeds, so the wait on isFinishing is the
		// signal that the request went through. A refused send leaves the screen open.
		a.findViewById(R.id.titleRightBtn).performClick();
		waitFor(a::isFinishing);
	}

	private int bobPosts(String text) {
		// The new post's id arrives as a String and is parsed to the int id that comment and
		// forward extras carry.
		return Integer.parseInt(ws.dealMblog(gsidOf("bob@example.com", "bob123"), "add", text, 0, null, 0).mblogid);
	}

	/** Alice follows bob; the writer as the long-press menu of the home tab's first row opens it. */
	private SendNewMsgActivity fromHomeMenu(int which) {
		// Following first makes the other account's post appear on the home list. The long-press
		// listener is called directly, and which picks the menu item: 0 opens a forward and 1 a
		// comment, as the tests below use them.
		ws.dealAtt(gsidOf("alice@example.com", "alice123"), 2, 1);
		Activity home = home();
		ListView list = (ListView) home.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return next(home, SendNewMsgActivity.class);
	}

	private DataTypes.MBlog newestOnTimeline() {
		// The first entry of the first timeline page, which the tests treat as the newest post.
		return ws.getTimeline(BaseActivity.gsid, 10, 1).mBlog[0];
	}

	@Test
	public void newPostAppearsOnTheHomeTimeline() {
		SendNewMsgActivity a = newPost(home());
		send(a, "今天天气不错");
		assertEquals(a.getString(R.string.new_post_succeed), lastToast());
		assertEquals("今天天气不错", newestOnTimeline().content);
	}

	@Test
	public void emptyAndOverlongPostsAreRefused() {
		SendNewMsgActivity a = newPost(home());
		TextView limit = (TextView) a.findViewById(R.id.tv_text_limit);
		// The counter counts down from 140 and goes negative past the limit, so 141 characters
		// show "-1". Sending when empty or over the limit only toasts, and nothing reaches the
		// server.
		assertEquals("140", limit.getText().toString());
		a.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(a.getString(R.string.new_empty), lastToast());
		edit(a).setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", limit.getText().toString());
		a.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(a.getString(R.string.text_overflow), lastToast());
		assertFalse(a.isFinishing());
		assertEquals(0, ws.getTimeline(BaseActivity.gsid, 10, 1).count);
	}

	/** The phone's picture store: one row whose _data is the file it serves. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the file before Robolectric creates the provider instance.
		 */
		static File file;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI and selection and always returns one row with the file's path in the
		 * DATA column, so any image URI under the authority resolves to this file. file must be
		 * set first.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// A read-only descriptor on the same file, for readers that open the URI as a stream
			// instead of using the path.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureFromTheAlbumIsPostedWithTheText() throws Exception {
		// A 30×20 PNG in the cache directory, so the size of the uploaded picture can be checked
		// at the end.
		Gallery.file = new File(context().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.file)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers Gallery under "media", the authority MediaStore URIs use, so the
		// EXTERNAL_CONTENT_URI below reaches it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		SendNewMsgActivity a = newPost(home());
		a.findViewById(R.id.ib_insert_pic).performClick();
		// Item 0 of the picture dialog starts a chooser with the PICK intent inside it as
		// EXTRA_INTENT. The shadow only records that start, so the picked URI is delivered back by
		// hand.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		ImageView shown = (ImageView) a.findViewById(R.id.iv_insertpic);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertTrue(shown.getDrawable() != null);

		send(a, "看图");
		assertEquals(a.getString(R.string.succeed_in_sending_report_info), lastToast());
		DataTypes.MBlog post = newestOnTimeline();
		assertEquals("看图", post.content);
		// post.pic is a URL served by the test server. Decoding it at 30×20 shows that the album
		// file's bytes were uploaded, not just the text.
		try (InputStream in = new URL(post.pic).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(30, served.getWidth());
			assertEquals(20, served.getHeight());
		}
	}

	@Test
	public void forwardWithCommentAtTheSameTime() {
		int src = bobPosts("原文");
		SendNewMsgActivity a = fromHomeMenu(0);
		assertEquals("原文", edit(a).getText().toString());
		// The forward screen prefills the source text and shows the "same time" option. Ticking it
		// makes one send produce both a forward (rtrootid, rtreason) and a comment on the source
		// post.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_operation_thesame).getVisibility());
		((CheckBox) a.findViewById(R.id.rb_comment_sametime)).setChecked(true);
		send(a, "说得好");
		assertEquals(a.getString(R.string.new_post_succeed), lastToast());
		DataTypes.MBlog fw = newestOnTimeline();
		assertEquals(src, fw.rtrootid);
		assertEquals("说得好", fw.rtreason);
		DataTypes.GetAttcommentList comments = ws.getAttcommentList(BaseActivity.gsid, src);
		assertEquals(1, comments.count);
		assertEquals("说得好", comments.mComment[0].content);
	}

	@Test
	public void serverRefusalIsShownAsItsMessage() {
		Bundle b = new Bundle();
		// No post has been created in this test, so the forward is refused and the server's own
		// message becomes the toast.
		b.putInt("id", 99);
		SendNewMsgActivity a = open("action_forward_blog", b);
		send(a, "转发");
		assertEquals("微博不存在", lastToast());
	}

	@Test
	public void noAnswerFromTheServerIsShownAsAFailure() {
		Bundle b = new Bundle();
		b.putInt("src_id", bobPosts("原文"));
		SendNewMsgActivity a = open("action_comment_blog", b);
		// The server stops after the screen has opened. ShadowToast.reset clears earlier toasts so
		// that the wait ends on the send's own toast, since a failed send leaves the screen open.
		server.stop();
		ShadowToast.reset();
		edit(a).setText("评论一下");
		a.findViewById(R.id.titleRightBtn).performClick();
		waitFor(() -> lastToast() != null);
		assertEquals("服务器错误", lastToast());
	}

	@Test
	public void commentFromTheDetailPage() {
		int src = bobPosts("原文");
		Bundle b = new Bundle(); // as DetailWeiboActivity's comment button builds it
		b.putString("title_name", context().getString(R.string.title_comment));
		b.putInt("src_id", src);
		SendNewMsgActivity a = open("action_comment_blog", b);
		send(a, "评论一下");
		assertEquals(a.getString(R.string.new_post_succeed), lastToast());
		DataTypes.GetAttcommentList comments = ws.getAttcommentList(BaseActivity.gsid, src);
		assertEquals(1, comments.count);
		assertEquals("评论一下", comments.mComment[0].content);
		assertEquals(0, ws.getTimeline(BaseActivity.gsid, 10, 1).count); // not forwarded
	}

	@Test
	public void commentTickedToForwardAtTheSameTimeAlsoForwards() {
		int src = bobPosts("原文");
		SendNewMsgActivity a = fromHomeMenu(1);
		// In comment mode the same checkbox means forwarding as well. The forward must be posted
		// under the logged-in user's uid "1", with the comment as its reason.
		assertEquals(a.getString(R.string.forward_the_same_time),
				((TextView) a.findViewById(R.id.tv_extra_feature_desc)).getText().toString());
		((CheckBox) a.findViewById(R.id.rb_comment_sametime)).setChecked(true);
		send(a, "顶");
		DataTypes.GetAttcommentList comments = ws.getAttcommentList(BaseActivity.gsid, src);
		assertEquals(1, comments.count);
		assertEquals("顶", comments.mComment[0].content);
		DataTypes.MBlog fw = newestOnTimeline();
		assertEquals("1", fw.uid);
		assertEquals(src, fw.rtrootid);
		assertEquals("顶", fw.rtreason);
	}

	@Test
	public void replyToACommentFromTheMessageCentre() {
		String alice = gsidOf("alice@example.com", "alice123");
		// A post of the logged-in account carrying one comment from another account. The reply
		// screen gets the commented post's mblogid under the "commentid" key.
		int mine = Integer.parseInt(ws.dealMblog(alice, "add", "我的微博", 0, null, 0).mblogid);
		ws.dealComment(gsidOf("bob@example.com", "bob123"), "add", mine, "沙发");
		login("alice@example.com", "alice123");
		DataTypes.MsgComment mc = ws.getMycomment(BaseActivity.gsid, 6, 1, 0).mMsgComment[0];
		Bundle b = new Bundle(); // as MessageGroup's comment menu builds it
		b.putInt("commentid", mc.mblogid);
		Intent i = new Intent(context(), SendNewMsgActivity.class);
		i.putExtras(b);
		i.setAction("action_comment_blog_addreply");
		SendNewMsgActivity a = Robolectric.buildActivity(SendNewMsgActivity.class, i).setup().get();
		((CheckBox) a.findViewById(R.id.rb_comment_sametime)).setChecked(true);
		send(a, "谢谢");
		assertEquals(a.getString(R.string.new_post_succeed), lastToast());
		DataTypes.GetAttcommentList comments = ws.getAttcommentList(BaseActivity.gsid, mine);
		// The reply joins the post's comments, newest first, and the ticked box also forwards the
		// post.
		assertEquals(2, comments.count);
		assertEquals("谢谢", comments.mComment[0].content);
		assertEquals(mine, newestOnTimeline().rtrootid);
	}

	@Test
	public void privateMessageFromAProfile() {
		Bundle b = new Bundle(); // as MyInfoActivity's message button builds it
		b.putInt("uid", 2);
		SendNewMsgActivity a = open("action_privatemsg", b);
		assertEquals(a.getString(R.string.main_message), ((TextView) a.findViewById(R.id.titleCenterText)).getText());
		send(a, "你好");
		assertEquals(a.getString(R.string.new_msg_succeed), lastToast());
		// Read from the recipient's side; uid 1 on the message is the sender, the logged-in
		// account.
		DataTypes.MsgDetail m = ws.msg(gsidOf("bob@example.com", "bob123"), 10, 1, "1", 0).mMsgDetail[0];
		assertEquals("你好", m.content);
		assertEquals(1, m.uid);
	}

	@Test
	public void tappedFaceIsAppendedAndShownAsTheFace() {
		SendNewMsgActivity a = newPost(home());
		// The face grid holds 27 entries. Item 24 inserts "/微笑" with one ImageSpan covering all
		// three characters, and the grid closes after the pick.
		a.findViewById(R.id.ib_face_keyboard).performClick();
		android.widget.GridView faces = (android.widget.GridView) a.findViewById(R.id.emotion_view);
		assertEquals(View.VISIBLE, faces.getVisibility());
		assertEquals(27, faces.getAdapter().getCount());
		faces.performItemClick(faces.getAdapter().getView(24, null, faces), 24, 24);
		assertEquals("/微笑", edit(a).getText().toString());
		assertEquals(View.GONE, faces.getVisibility());
		ImageSpan[] shown = edit(a).getText().getSpans(0, 3, ImageSpan.class);
		assertEquals(1, shown.length);
		assertEquals(0, edit(a).getText().getSpanStart(shown[0]));
		assertEquals(3, edit(a).getText().getSpanEnd(shown[0]));
	}

	@Test
	public void atFromAProfileThenTopicAndAtTemplatesSelectTheirNames() {
		Bundle b = new Bundle(); // as MyInfoActivity's "@him" button builds it
		b.putString("title_name", context().getString(R.string.title_new_mblog));
		b.putString("action_contentat", "@小红");
		SendNewMsgActivity a = open("action_new_blog", b);
		EditText e = edit(a);
		// A space is added after the prefilled at-text. Each template button appends its
		// placeholder and selects the placeholder's inner text, so typing replaces it.
		assertEquals("@小红 ", e.getText().toString());
		a.findViewById(R.id.ib_insert_topic).performClick();
		assertEquals("@小红 #请插入话题名#", e.getText().toString());
		assertEquals("请插入话题名", e.getText().subSequence(e.getSelectionStart(), e.getSelectionEnd()).toString());
		a.findViewById(R.id.ib_insert_at).performClick();
		assertEquals("@小红 #请插入话题名#@请输入用户名", e.getText().toString());
		assertEquals("请输入用户名", e.getText().subSequence(e.getSelectionStart(), e.getSelectionEnd()).toString());
	}

	/** Presses the dialog's OK; the dialog hands the press on through the main looper. */
	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leftPostIsKeptAsDraftAndOfferedNextTime() {
		Activity home = home();
		SendNewMsgActivity a = newPost(home);
		edit(a).setText("没写完");
		// Leaving with text raises the draft dialog, and OK finishes the screen with the text
		// kept. The next writer then offers it, and OK loads it.
		a.findViewById(R.id.titleLeftBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.delete_draft_or_not), shadowOf(d).getMessage().toString());
		ok(d);
		assertTrue(a.isFinishing());

		SendNewMsgActivity again = newPost(home);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.load_draft_or_not), shadowOf(d).getMessage().toString());
		ok(d);
		assertEquals("没写完", edit(again).getText().toString());

		edit(again).setText("写完了");
		// Leaving again while a draft exists asks a second question, whether to override it, and
		// OK stores the new text in draftContent.
		again.findViewById(R.id.titleLeftBtn).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.override_draft_or_not), shadowOf(d).getMessage().toString());
		ok(d);
		assertEquals("写完了", SendNewMsgActivity.draftContent);

		// Sending a loaded draft must clear it, so the next writer opens without the load dialog
		// showing.
		SendNewMsgActivity sent = newPost(home);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		send(sent, "写完了");
		newPost(home);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the sent draft is not offered
	}

	@Test
	public void clearingTheLoadedDraftsPictureLeavesTheDraftsPictureWhole() {
		Activity home = home();
		SendNewMsgActivity a = newPost(home);
		a.findViewById(R.id.ib_insert_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相机拍摄
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		edit(a).setText("带图");
		a.findViewById(R.id.titleLeftBtn).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());

		SendNewMsgActivity again = newPost(home);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		again.findViewById(R.id.ib_insert_pic).performClick();
		// Clearing the picture in the second writer must not recycle the bitmap still held as
		// draftImage. The third writer loads that draft and checks that its bitmap is intact.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 清除图片
		SendNewMsgActivity third = newPost(home);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		ImageView shown = (ImageView) third.findViewById(R.id.iv_insertpic);
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void sendTappedAgainAfterCancellingTheProgressSendsOnce() {
		// After the progress dialog is cancelled the first send may still be running. Tapping send
		// again must not post twice, so exactly one post ends up on the timeline.
		withoutWorkerCrash(() -> {
			SendNewMsgActivity a = newPost(home());
			edit(a).setText("只发一次");
			a.findViewById(R.id.titleRightBtn).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed(); // cancels the progress
			send(a, "只发一次");
		});
		assertEquals(1, ws.getTimeline(BaseActivity.gsid, 10, 1).count);
	}
}

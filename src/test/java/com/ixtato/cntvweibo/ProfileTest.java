/*
 * Drives MyInfoActivity, DetailListActivity, EditUserinfo, UserCityChoicActivity and EditIntro
 * under Robolectric. They run against the server behind WebServices, which each test seeds first
 * by calling the API directly with an account's gsid. Screens are reached through the app's own
 * buttons, tabs and list rows, or by building the intent the calling screen would build. Loads run
 * off the test thread, so the helpers poll private task fields through ReflectionHelpers with
 * waitFor before any assertion reads a view. Results between screens are handed back by hand with
 * receiveResult.
 */
package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtato.cntvweibo.web.DataTypes;
import com.ixtato.cntvweibo.web.WebServices;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: my info, other users' pages, following, their lists, editing my profile. */
public class ProfileTest extends AppTest {

	/**
	 * The instance every test seeds and reads back through, so data written here is what the
	 * screens fetch when they load.
	 */
	static WebServices api() {
		return WebServices.getInstance();
	}

	/**
	 * Button extends TextView, so button labels are read this way too. The cast fails if the id
	 * names a view of another type, and the call throws if the id is not in the layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * performClick runs the click listener on the test thread, but any request it starts still
	 * finishes later, which is why callers follow it with loaded, requestDone or waitFor.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A load of MyInfoActivity ends when its portrait's handler message clears mInfoTask. */
	static MyInfoActivity loaded(MyInfoActivity page) {
		// Without this wait, views read after a reload would still hold the previous load's
		// values, and the count assertions after titleRightBtn or tvReload would race the fetch.
		waitFor(() -> ReflectionHelpers.getField(page, "mInfoTask") == null);
		return page;
	}

	/**
	 * The cast fails if the tab host's current activity is not the profile page after the radio
	 * click.
	 */
	static MyInfoActivity myInfoTab(MainTabActivity main) {
		click(main, R.id.myInfo_radio);
		return loaded((MyInfoActivity) currentTab(main));
	}

	/** MyInfoActivity on another user, as HomeListActivity's long-press menu opens it. */
	static MyInfoActivity otherUser(String uid) {
		// The action with a "searchuserid" extra makes the page load that uid instead of the
		// logged-in user. setup() runs create through resume before loaded waits for the fetch.
		Intent i = new Intent(context(), MyInfoActivity.class).setAction("action_otherinfo");
		i.putExtra("searchuserid", uid);
		return loaded(Robolectric.buildActivity(MyInfoActivity.class, i).setup().get());
	}

	static int drawableOf(ImageView v) {
		// Compares by the resource id the Robolectric shadow records when a drawable is inflated
		// from a resource, so only drawables loaded that way can equal an R.drawable value.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myInfoTabShowsMyProfileAndCounts() {
		// Seeds the server before logging in, so the first load already sees one post, one
		// followed account and one fan. The place and gender icon asserted below come from this
		// editUserinfo call.
		String alice = gsidOf("alice@example.com", "alice123");
		api().editUserinfo(alice, 44, 3, 2, "");
		api().dealMblog(alice, "add", "first", 0, null, 0);
		api().dealAtt(alice, 3, 1);
		api().dealAtt(gsidOf("bob@example.com", "bob123"), 1, 1);
		MainTabActivity main = login("alice@example.com", "alice123");
		MyInfoActivity tab = myInfoTab(main);

		assertEquals("个人资料", text(tab, R.id.titleCenterText));
		assertEquals("小明", text(tab, R.id.tvNick));
		assertEquals("广东 深圳市", text(tab, R.id.tvAddress1_content));
		assertEquals("alice@example.com", text(tab, R.id.tvAccount_introduce_content));
		assertEquals("(1)", text(tab, R.id.tvAttention_count));
		assertEquals("(1)", text(tab, R.id.tvWeibo_count));
		assertEquals("(1)", text(tab, R.id.tvFans_count));
		assertEquals(R.drawable.icon_female, drawableOf((ImageView) tab.findViewById(R.id.ivGental)));
		// The profile owner gets the edit button and no bottom bar (follow, message, at). Another
		// user's page in the next test shows the bar instead.
		assertEquals(View.GONE, tab.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bnEdit).getVisibility());

		// The second post is added without the screen knowing, so the count changes only after
		// titleRightBtn starts a new load and loaded waits for it.
		api().dealMblog(alice, "add", "second", 0, null, 0);
		click(tab, R.id.titleRightBtn);
		assertEquals("(2)", text(loaded(tab), R.id.tvWeibo_count));

		// The left title button opens the writer in new-post mode. The edit button hands the
		// loaded gender to the editor as MYGENDER, so the 2 given to editUserinfo must come back
		// here unchanged.
		click(tab, R.id.titleLeftBtn);
		started(tab, SendNewMsgActivity.class, "action_new_blog");
		click(tab, R.id.bnEdit);
		assertEquals(2, started(tab, EditUserinfo.class, null).getIntExtra("MYGENDER", 0));
	}

	@Test
	public void otherUserPageFollowsUnfollowsAndRoutesTheBottomBar() throws Exception {
		String bob = gsidOf("bob@example.com", "bob123");
		// The intro is sent URL-encoded as UTF-8, and the page is expected to show it decoded.
		api().editUserinfo(bob, 0, 0, 0, URLEncoder.encode("我是小红", "UTF-8"));
		api().dealAtt(bob, 1, 1);
		login("alice@example.com", "alice123");
		MyInfoActivity page = otherUser("2");

		assertEquals("用户资料", text(page, R.id.titleCenterText));
		assertEquals("小红", text(page, R.id.tvNick));
		assertEquals("我是小红", text(page, R.id.tvAccount_introduce_content));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals("关注他", text(page, R.id.bnGuanzhuta));
		// Private messaging (tvForward) is offered only while the viewer follows this user: it is
		// off here, on after following, and off again after unfollowing.
		assertFalse(page.findViewById(R.id.tvForward).isClickable());

		// Follow flips the button label at once, but the fans count changes only after tvReload
		// fetches the user again.
		click(page, R.id.bnGuanzhuta);
		assertEquals("取消关注", text(page, R.id.bnGuanzhuta));
		click(page, R.id.tvReload);
		assertEquals("(1)", text(loaded(page), R.id.tvFans_count));
		assertEquals("取消关注", text(page, R.id.bnGuanzhuta));
		assertTrue(page.findViewById(R.id.tvForward).isClickable());

		click(page, R.id.tvComment);
		// tvComment opens a new post prefilled with "@" and the nick, while tvForward opens a
		// private message carrying the numeric uid as an int extra.
		assertEquals("@小红", started(page, SendNewMsgActivity.class, "action_new_blog").getStringExtra("action_contentat"));
		click(page, R.id.tvForward);
		Intent msg = started(page, SendNewMsgActivity.class, "action_privatemsg");
		assertEquals(2, msg.getIntExtra("uid", 0));

		click(page, R.id.bnGuanzhuta);
		click(page, R.id.tvReload);
		assertEquals("(0)", text(loaded(page), R.id.tvFans_count));
		assertEquals("关注他", text(page, R.id.bnGuanzhuta));
		assertFalse(page.findViewById(R.id.tvForward).isClickable());

		// On another user's page, titleRightBtn leads back to the main tabs with the my-info
		// action and finishes this page.
		click(page, R.id.titleRightBtn);
		started(page, MainTabActivity.class, "action_myinfo");
		assertTrue(page.isFinishing());
	}

	static ListView list(DetailListActivity a) {
		return (ListView) a.findViewById(R.id.home_list);
	}

	/** Items shown, without the header and footer rows. */
	static int items(DetailListActivity a) {
		// With header or footer rows, ListView's adapter counts them too, so they are subtracted.
		// For example, ten posts plus the header and the load-more footer give 12 − 1 − 1 = 10.
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount();
	}

	@Test
	public void postsListPagesRefreshesAndOpensAPost() {
		String bob = gsidOf("bob@example.com", "bob123");
		// Eleven posts make one full page of ten plus a last page of one, which exercises both the
		// footer's load-more and its removal.
		for (int i = 1; i <= 11; i++)
			api().dealMblog(bob, "add", "post" + i, 0, null, 0);
		login("alice@example.com", "alice123");
		MyInfoActivity page = otherUser("2");
		click(page, R.id.rlWeibo);
		DetailListActivity posts = next(page, DetailListActivity.class);
		// The footer loads more once a row's image load has finished (canGetMore).
		waitFor(() -> items(posts) == 10 && ReflectionHelpers.<Boolean>getField(posts, "canGetMore"));
		assertEquals("微博", text(posts, R.id.titleCenterText));

		ListView lv = list(posts);
		// Position 0 is the header, which reloads the list; requestDone makes sure that reload
		// ended before the footer is checked.
		lv.performItemClick(null, 0, 0);
		requestDone(posts);
		assertEquals(1, lv.getFooterViewsCount());
		// The last position is the footer, which fetches the next page. After it, eleven items
		// show and, with no further page, the footer is removed.
		lv.performItemClick(null, lv.getCount() - 1, 0);
		waitFor(() -> items(posts) == 11);
		assertEquals(0, lv.getFooterViewsCount());
		// the short last page's last post opens like any other
		lv.performItemClick(null, 11, 11);
		// Row 11 is the eleventh item after the header, which is the oldest post because the list
		// runs newest first.
		assertEquals("post1", opened(posts).content);

		// A post added after the list was fully paged: the header refresh must drop back to one
		// page of ten with the footer restored and the newest post first, and one more footer
		// click shows all twelve.
		api().dealMblog(bob, "add", "post12", 0, null, 0);
		lv.performItemClick(null, 0, 0);
		waitFor(() -> items(posts) == 10 && lv.getFooterViewsCount() == 1);
		lv.performItemClick(null, 1, 1);
		assertEquals("post12", opened(posts).content);
		lv.performItemClick(null, lv.getCount() - 1, 0);
		waitFor(() -> items(posts) == 12);
	}

	static DataTypes.MBlog opened(DetailListActivity a) {
		// The detail screen gets the whole MBlog as a Serializable extra, so its content can be
		// checked without another fetch.
		Intent detail = started(a, DetailWeiboActivity.class, "action_homeblog");
		return (DataTypes.MBlog) detail.getSerializableExtra("detail_weibo_content");
	}

	/** The row of the list at the given position (the header is position 0). */
	static View row(DetailListActivity a, int position) {
		// getChildAt counts only rows currently laid out, so the adapter position is shifted by
		// the first visible one. It returns null for rows not on screen, which is why callers wait
		// for row(...) != null.
		return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
	}

	/**
	 * Waits for the list's request (a follow button's or a load) to end: a follow sends the static
	 * uid when it runs, so the next screen may not set that uid before.
	 */
	static void requestDone(DetailListActivity a) {
		waitFor(() -> ReflectionHelpers.getField(a, "mDetailListTask") == null);
	}

	static String nick(DetailListActivity a, int position) {
		// Throws NullPointerException if the row is not laid out, because row then returns null.
		return ((TextView) row(a, position).findViewById(R.id.tvItemName)).getText().toString();
	}

	/** Back on a screen when the one it started closes: it pauses and resumes. */
	static <T extends Activity> T back(T a) {
		// Uses the activity's own Instrumentation to run pause then resume, so whatever the screen
		// does in onResume, such as MyInfoActivity's reload, happens as on a real return.
		Instrumentation ins = ReflectionHelpers.getField(a, "mInstrumentation");
		ins.callActivityOnPause(a);
		ins.callActivityOnResume(a);
		return a;
	}

	@Test
	public void pagesAndListsKeepTheirOwnUserAfterOtherUsersPages() {
		// Seeds two follow links, so the logged-in account has one fan and that fan has one fan of
		// its own. Walking down through those pages and back then checks that each screen keeps
		// showing its own user.
		api().editUserinfo(gsidOf("alice@example.com", "alice123"), 44, 3, 0, "");
		api().dealAtt(gsidOf("bob@example.com", "bob123"), 1, 1);
		api().dealAtt(gsidOf("carol@example.com", "carol123"), 2, 1);
		MainTabActivity main = login("alice@example.com", "alice123");
		click(myInfoTab(main), R.id.llFans);
		DetailListActivity myFans = next(currentTab(main), DetailListActivity.class);
		waitFor(() -> items(myFans) == 1 && row(myFans, 1) != null);
		list(myFans).performItemClick(null, 1, 1);
		MyInfoActivity bob = loaded(next(myFans, MyInfoActivity.class));
		// The viewer does not follow this fan, so messaging stays off on the fan's page.
		assertFalse(bob.findViewById(R.id.tvForward).isClickable());
		click(bob, R.id.llFans);
		DetailListActivity bobFans = next(bob, DetailListActivity.class);
		waitFor(() -> items(bobFans) == 1 && row(bobFans, 1) != null);
		list(bobFans).performItemClick(null, 1, 1);
		assertEquals("小刚", text(loaded(next(bobFans, MyInfoActivity.class)), R.id.tvNick));
		// After a deeper page has loaded another user, resuming the earlier page must reload and
		// show its own user again, not the last one viewed.
		assertEquals("小红", text(loaded(back(bob)), R.id.tvNick));

		list(myFans).performItemClick(null, 0, 0);
		requestDone(myFans);
		assertEquals("小红", nick(myFans, 1));
		((Button) row(myFans, 1).findViewById(R.id.ivAttendBtn)).performClick();
		// Following the fan back from the list; the wait keeps that request from overlapping the
		// server-side change just below.
		requestDone(myFans);
		// A second fan is added on the server. The header refresh must list two, and the resumed
		// profile tab must show the logged-in user's own place and count rather than a visited
		// user's.
		api().dealAtt(gsidOf("carol@example.com", "carol123"), 1, 1);
		list(myFans).performItemClick(null, 0, 0);
		waitFor(() -> items(myFans) == 2);

		MyInfoActivity tab = loaded((MyInfoActivity) currentTab(back(main)));
		assertEquals("广东 深圳市", text(tab, R.id.tvAddress1_content));
		assertEquals("(2)", text(tab, R.id.tvFans_count));
	}

	@Test
	public void fansAndFollowsListsFollowUnfollowAndOpenTheUser() {
		api().dealAtt(gsidOf("bob@example.com", "bob123"), 1, 1);
		// The logged-in account already follows one account and has one fan it does not follow
		// back. Following that fan from the fans list then raises the follow count to 2.
		api().dealAtt(gsidOf("alice@example.com", "alice123"), 3, 1);
		MainTabActivity main = login("alice@example.com", "alice123");
		MyInfoActivity tab = myInfoTab(main);

		click(tab, R.id.llFans);
		DetailListActivity fans = next(tab, DetailListActivity.class);
		waitFor(() -> items(fans) == 1 && row(fans, 1) != null);
		assertEquals("小红", ((TextView) row(fans, 1).findViewById(R.id.tvItemName)).getText().toString());
		Button follow = (Button) row(fans, 1).findViewById(R.id.ivAttendBtn);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		assertEquals("取消关注", follow.getText().toString());
		requestDone(fans);
		list(fans).performItemClick(null, 1, 1);
		// A row click opens the profile with "action_myattinfo" and the row's uid as a String
		// extra.
		Intent user = started(fans, MyInfoActivity.class, "action_myattinfo");
		assertEquals("2", user.getStringExtra("searchuserid"));
		click(tab, R.id.titleRightBtn);
		assertEquals("(2)", text(loaded(tab), R.id.tvAttention_count));

		click(tab, R.id.llAttention);
		DetailListActivity follows = next(tab, DetailListActivity.class);
		waitFor(() -> items(follows) == 2 && row(follows, 2) != null);
		// Both followed accounts show "取消关注". Unfollowing the first row flips only its label, and
		// after its request ends the refreshed count drops back to (1).
		Button carol = (Button) row(follows, 1).findViewById(R.id.ivAttendBtn);
		assertEquals("取消关注", carol.getText().toString());
		assertEquals("取消关注", ((Button) row(follows, 2).findViewById(R.id.ivAttendBtn)).getText().toString());
		carol.performClick();
		assertEquals("关注", carol.getText().toString());
		requestDone(follows);
		click(tab, R.id.titleRightBtn);
		assertEquals("(1)", text(loaded(tab), R.id.tvAttention_count));
	}

	/** Chooses a location in UserCityChoicActivity by the positions of its two spinners. */
	static void choose(UserCityChoicActivity city, int province, int place) {
		((Spinner) city.findViewById(R.id.spinnerCityContent)).setSelection(province);
		// The area spinner is refilled after the province changes, so selecting by position must
		// wait until it holds more than place entries.
		waitFor(() -> ((Spinner) city.findViewById(R.id.spinnerAreaContent)).getCount() > place);
		((Spinner) city.findViewById(R.id.spinnerAreaContent)).setSelection(place);
		waitFor(() -> true);
	}

	/** Finishes a screen with the button and hands its result back to the screen that opened it. */
	static void finishInto(Activity child, int button, Activity parent) {
		// The button must end the screen. Robolectric does not deliver results by itself, so the
		// child's result code and intent go to the parent through receiveResult, matched by the
		// intent that started the child.
		child.findViewById(button).performClick();
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	@Test
	public void editProfileSavesGenderLocationAndIntroAndShowsThem() {
		MainTabActivity main = login("alice@example.com", "alice123");
		MyInfoActivity tab = myInfoTab(main);
		click(tab, R.id.bnEdit);
		EditUserinfo edit = next(tab, EditUserinfo.class);
		// A fresh account opens the editor as male with the placeholder intro.
		assertTrue(((RadioButton) edit.findViewById(R.id.rbrgMale)).isChecked());
		assertEquals("还没有简介", text(edit, R.id.tvAccount_introduce_content));
		click(edit, R.id.rbrgFemale);

		click(edit, R.id.location);
		UserCityChoicActivity city = next(edit, UserCityChoicActivity.class);
		// Positions 14 and 13 are 湖南 and 湘西土家族苗族自治州, as the list-alignment test checks. The editor
		// shows two spaces between them, and the profile page shows one.
		choose(city, 14, 13);
		finishInto(city, R.id.ok, edit);
		assertEquals("湖南  湘西土家族苗族自治州", text(edit, R.id.loc_info_content));

		click(edit, R.id.rlIntro);
		EditIntro intro = next(edit, EditIntro.class);
		((EditText) intro.findViewById(R.id.etContent)).setText("长".repeat(71));
		// Seventy-one characters is over the intro limit, so saving is refused with a toast and
		// the screen stays open.
		click(intro, R.id.titleRightBtn);
		assertEquals("字数超出限制", lastToast());
		assertFalse(intro.isFinishing());
		((EditText) intro.findViewById(R.id.etContent)).setText("爱好摄影");
		finishInto(intro, R.id.titleRightBtn, edit);
		assertEquals("爱好摄影", text(edit, R.id.tvAccount_introduce_content));

		// Saving runs in the background and the editor finishes once it succeeds. The tab shows
		// the new values only after its own reload.
		click(edit, R.id.titleRightBtn);
		waitFor(edit::isFinishing);
		assertEquals("修改资料成功", lastToast());
		click(tab, R.id.titleRightBtn);
		assertEquals("湖南 湘西土家族苗族自治州", text(loaded(tab), R.id.tvAddress1_content));
		assertEquals(R.drawable.icon_female, drawableOf((ImageView) tab.findViewById(R.id.ivGental)));
		click(tab, R.id.bnEdit);
		EditUserinfo again = next(tab, EditUserinfo.class);
		assertEquals("爱好摄影", text(again, R.id.tvAccount_introduce_content));
		assertTrue(((RadioButton) again.findViewById(R.id.rbrgFemale)).isChecked());
	}

	@Test
	public void cancellingOrConfirmingTheUntouchedCityChoiceKeepsTheSavedLocation() {
		// Starts from a saved location and an empty intro. The loop first cancels after moving
		// both spinners, then confirms with them untouched, and both times the saved location and
		// empty intro must survive a save.
		api().editUserinfo(gsidOf("alice@example.com", "alice123"), 43, 31, 1, "");
		MainTabActivity main = login("alice@example.com", "alice123");
		MyInfoActivity tab = myInfoTab(main);
		for (int button : new int[] { R.id.cancel, R.id.ok }) {
			click(tab, R.id.bnEdit);
			EditUserinfo edit = next(tab, EditUserinfo.class);
			click(edit, R.id.location);
			UserCityChoicActivity city = next(edit, UserCityChoicActivity.class);
			if (button == R.id.cancel)
				choose(city, 0, 2);
			finishInto(city, button, edit);
			assertEquals("湖南  湘西土家族苗族自治州", text(edit, R.id.loc_info_content));

			click(edit, R.id.titleRightBtn);
			waitFor(edit::isFinishing);
			click(tab, R.id.titleRightBtn);
			assertEquals("湖南 湘西土家族苗族自治州", text(loaded(tab), R.id.tvAddress1_content));
			assertEquals("", api().getUserinfo(BaseActivity.gsid, 1, null).intro); // not the placeholder shown
		}
	}

	@Test
	public void provinceAndCityListsLineUpWithTheCodes() {
		// Each province in city_array needs a row in Utils.allcity and an entry in
		// BaseActivity.AREA_ID, and each province's area list must match its allcity row in
		// length, so one spinner position names the same place in both.
		String[] provinces = context().getResources().getStringArray(R.array.city_array);
		assertEquals(Utils.allcity.length, provinces.length);
		assertEquals(Utils.allcity.length, BaseActivity.AREA_ID.length);
		for (int i = 0; i < provinces.length; i++)
			assertEquals(provinces[i], Utils.allcity[i].length,
					context().getResources().getStringArray(BaseActivity.AREA_ID[i]).length);
		assertEquals("湖南", provinces[14]);
		assertEquals("湘西土家族苗族自治州", context().getResources().getStringArray(BaseActivity.AREA_ID[14])[13]);
	}

	@Test
	public void tappedNameOpensThatUserAndAnUnknownNameClosesThePage() {
		login("alice@example.com", "alice123");
		// "action_detailinfo" with a "fromdetail" nick looks the user up by nick. An unknown nick
		// makes the page toast a failure and finish itself.
		Intent byNick = new Intent(context(), MyInfoActivity.class).setAction("action_detailinfo");
		MyInfoActivity page = loaded(Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(byNick).putExtra("fromdetail", "小刚")).setup().get());
		assertEquals("小刚", text(page, R.id.tvNick));
		click(page, R.id.bnGuanzhuta);
		click(page, R.id.tvReload);
		assertEquals("(1)", text(loaded(page), R.id.tvFans_count));

		MyInfoActivity unknown = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(byNick).putExtra("fromdetail", "无此人")).setup().get();
		waitFor(unknown::isFinishing);
		assertEquals("读取用户资料失败", lastToast());
	}

	@Test
	public void editTappedBeforeMyInfoHasLoadedOpensNothing() {
		MainTabActivity main = login("alice@example.com", "alice123");
		click(main, R.id.myInfo_radio);
		MyInfoActivity tab = (MyInfoActivity) currentTab(main);
		// Backing out of the loading dialog leaves the profile unloaded, and edit must then start
		// nothing rather than an editor with no data.
		ShadowDialog.getLatestDialog().onBackPressed(); // the loading dialog is cancelled
		click(tab, R.id.bnEdit);
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void reloadTappedTwiceQuicklyLoadsTheUser() {
		// The second tap comes while the first load may still be running, and the page must still
		// end up showing the user's nick.
		withoutWorkerCrash(() -> {
			login("alice@example.com", "alice123");
			MyInfoActivity page = otherUser("2");
			click(page, R.id.tvReload);
			click(page, R.id.tvReload);
			assertEquals("小红", text(loaded(page), R.id.tvNick));
		});
	}
}

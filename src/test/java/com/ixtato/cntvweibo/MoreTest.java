/*
 * Covers the more tab's four rows: settings, account manager, read mode and about. Tests open a
 * row through the tab's list, then drive the started screen and check what the app keeps. That
 * covers preference values, stored timeline rows, the "account" shared preferences, and how the
 * home timeline binds rows afterwards. Account tests move between activities with next, since each
 * login or switch starts a new MainTabActivity.
 */
package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtato.cntvweibo.db.CNTVStorage;
import com.ixtato.cntvweibo.db.MainWeibo;
import com.ixtato.cntvweibo.web.WebServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The more tab (issue 10): settings, accounts, read mode, about. */
public class MoreTest extends AppTest {

	/** Opens the more tab and taps one of its rows. */
	private static <T extends Activity> T openMore(MainTabActivity main, int row, Class<T> type) {
		// Rows are 0 settings, 1 accounts, 2 read mode and 3 about; the click passes no view.
		main.findViewById(R.id.more_radio).performClick();
		MoreItemsActivity more = (MoreItemsActivity) currentTab(main);
		((ListView) more.findViewById(R.id.moreItemsListView)).performItemClick(null, row, row);
		return next(more, type);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titleCenterText)).getText().toString();
	}

	private static int resOf(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static ListView laidOut(Activity activity, int id, int rows) {
		ListView list = (ListView) activity.findViewById(id);
		// Waits for the adapter count and for at least min(rows, 3) laid-out children, so
		// getChildAt works for the first rows. For rows = 2 both children are needed; for rows = 4
		// only three are.
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() >= Math.min(rows, 3));
		return list;
	}

	private static void post(String gsid, String content) {
		WebServices.getInstance().dealMblog(gsid, "add", content, 0, "", 0);
	}

	@Test
	public void settingsHoldThePreferencesTheAppReadsAndClearTheStoredTimeline() {
		MainTabActivity main = login("alice@example.com", "alice123");
		SettingActivity settings = openMore(main, 0, SettingActivity.class);
		assertEquals("设置", settings.getIntent().getStringExtra("title_name"));
		// Defaults: autoload off, fast scroll on, orientation on.
		assertFalse(SettingActivity.getAutoLoadMore(settings));
		assertTrue(SettingActivity.getFastScrollBar(settings));
		assertTrue(SettingActivity.getScreenOrientation(settings));

		ListView prefs = settings.getListView();
		// Rows 0 and 1 flip autoload and fast scroll, as the next assertions show.
		prefs.performItemClick(null, 0, 0);
		prefs.performItemClick(null, 1, 1);
		assertTrue(SettingActivity.getAutoLoadMore(settings));
		assertFalse(SettingActivity.getFastScrollBar(settings));

		CNTVStorage storage = new CNTVStorage(settings);
		storage.open();
		// One stored row each for uids 1 and 2, so the clear can be seen to touch only the current
		// user.
		for (int user = 1; user <= 2; user++) {
			MainWeibo row = new MainWeibo();
			row.setUserUid(String.valueOf(user));
			row.setMblogid(user);
			storage.addMainWeibo(row);
		}
		prefs.performItemClick(null, 3, 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.setting_need_clear_cache), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		storage.setUserUid("1");
		// The clear finishes after the dialog, so uid 1's rows are polled for emptiness.
		waitFor(() -> storage.getMainWeiboList().isEmpty());
		storage.setUserUid("2");
		// The other user's row survives the clear.
		assertEquals(1, storage.getMainWeiboList().size());

		main.findViewById(R.id.home_radio).performClick();
		// The home tab picks up the fast-scroll setting that was turned off above.
		assertFalse(((ListView) currentTab(main).findViewById(R.id.home_list)).isFastScrollEnabled());
	}

	@Test
	public void accountsAreAddedThroughTheLoginFormSwitchedAndDeleted() {
		post(gsidOf("alice@example.com", "alice123"), "alice1");
		post(gsidOf("alice@example.com", "alice123"), "alice2");
		MainTabActivity main = login("alice@example.com", "alice123");
		AcountManagerActivity accounts = openMore(main, 1, AcountManagerActivity.class);
		// Two rows: alice and the trailing add-account row.
		ListView list = laidOut(accounts, R.id.lvAccountManager, 2);
		assertEquals("小明", text(list.getChildAt(0), R.id.tvAccountName));

		// The last row opens the login form; the id argument is not what selects it.
		list.performItemClick(list.getChildAt(1), 1, 0);
		SwitchUserYangshi form = next(accounts, SwitchUserYangshi.class);
		((EditText) form.findViewById(R.id.etLoginUsername)).setText("bob@example.com");
		((EditText) form.findViewById(R.id.etPwd)).setText("bob123");
		form.findViewById(R.id.bnLogin).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		main = next(form, MainTabActivity.class);
		// The new main screen's title shows the account just logged in.
		assertEquals("小红", title(currentTab(main)));

		accounts = openMore(main, 1, AcountManagerActivity.class);
		list = laidOut(accounts, R.id.lvAccountManager, 3);
		assertEquals("小红", text(list.getChildAt(1), R.id.tvAccountName));
		// The gray point marks the inactive account and the green one marks the current account,
		// bob.
		assertEquals(R.drawable.gray_point, resOf(list.getChildAt(0).findViewById(R.id.ivPoint).getBackground()));
		assertEquals(R.drawable.green_point, resOf(list.getChildAt(1).findViewById(R.id.ivPoint).getBackground()));

		AcountManagerActivity switching = accounts;
		// Tapping alice's row switches accounts and starts a new main screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> shadowOf(switching).peekNextStartedActivity() != null);
		main = next(switching, MainTabActivity.class);
		HomeListActivity home = (HomeListActivity) currentTab(main);
		assertEquals("小明", title(home));
		ListView timeline = laidOut(home, R.id.home_list, 3);
		// Three rows are alice's two posts plus the load-more row, newest first.
		assertEquals("alice2", text(timeline.getChildAt(0), R.id.tvItemContent));

		accounts = openMore(main, 1, AcountManagerActivity.class);
		ListView editing = laidOut(accounts, R.id.lvAccountManager, 3);
		// The right title button shows the delete icons, which replace the row's triangle.
		accounts.findViewById(R.id.titleRightBtn).performClick();
		waitFor(() -> editing.getChildAt(1).findViewById(R.id.ivDelete).getVisibility() == View.VISIBLE);
		View bobRow = editing.getChildAt(1);
		assertEquals(View.VISIBLE, bobRow.findViewById(R.id.ivDelete).getVisibility());
		assertEquals(View.GONE, bobRow.findViewById(R.id.ivTrianle).getVisibility());
		bobRow.findViewById(R.id.ivDelete).performClick();
		laidOut(accounts, R.id.lvAccountManager, 2);
		SharedPreferences saved = context().getSharedPreferences("account", Context.MODE_PRIVATE);
		// After the delete only alice remains, stored at index 0.
		assertEquals(1, saved.getInt("userNum", 0));
		assertEquals("alice@example.com", saved.getString("username0", ""));
	}

	/** Adds an account through the account manager's last row and the login form. */
	private static MainTabActivity addAccount(MainTabActivity main, int rows, String email, String password) {
		AcountManagerActivity accounts = openMore(main, 1, AcountManagerActivity.class);
		ListView list = laidOut(accounts, R.id.lvAccountManager, rows);
		// rows - 1 is the add-account row, always last.
		list.performItemClick(list.getChildAt(rows - 1), rows - 1, 0);
		SwitchUserYangshi form = next(accounts, SwitchUserYangshi.class);
		((EditText) form.findViewById(R.id.etLoginUsername)).setText(email);
		((EditText) form.findViewById(R.id.etPwd)).setText(password);
		form.findViewById(R.id.bnLogin).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return next(form, MainTabActivity.class);
	}

	@Test
	public void aRestartAndAnAccountAddedAgainKeepOneRowEachAndItBecomesTheMainUser() {
		login("alice@example.com", "alice123");
		// Starting again while signed in goes from the splash straight to the main screen.
		MainTabActivity main = next(startApp(), MainTabActivity.class); // the splash again, process alive
		main = addAccount(main, 2, "bob@example.com", "bob123");
		// Adding alice a second time keeps three rows, so an existing account is not added twice.
		main = addAccount(main, 3, "alice@example.com", "alice123");
		AcountManagerActivity accounts = openMore(main, 1, AcountManagerActivity.class);
		ListView list = laidOut(accounts, R.id.lvAccountManager, 3);
		SharedPreferences saved = context().getSharedPreferences("account", Context.MODE_PRIVATE);
		assertEquals(2, saved.getInt("userNum", 0));
		// The re-added account becomes main user 0, and its stored gsid equals the session now in
		// use.
		assertEquals(0, saved.getInt("mainUser", -1));
		assertEquals(BaseActivity.gsid, saved.getString("gsid0", ""));

		// With no server answer, the switch shows "网络异常" and starts no screen.
		server.stop(); // switching without an answer is no switch
		list.performItemClick(list.getChildAt(1), 1, 0);
		waitFor(() -> "网络异常".equals(lastToast()));
		assertEquals(null, shadowOf(accounts).getNextStartedActivity());
	}

	@Test
	public void deletingTheLastAccountLogsOutToTheLoginForm() {
		AcountManagerActivity accounts = openMore(login("alice@example.com", "alice123"), 1, AcountManagerActivity.class);
		ListView list = laidOut(accounts, R.id.lvAccountManager, 2);
		accounts.findViewById(R.id.titleRightBtn).performClick();
		waitFor(() -> list.getChildAt(0).findViewById(R.id.ivDelete).getVisibility() == View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
		// Deleting the only account signs the user out to the login form.
		SwitchUserYangshi form = next(accounts, SwitchUserYangshi.class);
		assertTrue(form.findViewById(R.id.bnLogin).isShown());
		SharedPreferences saved = context().getSharedPreferences("account", Context.MODE_PRIVATE);
		// The stored state reads signed out, with zero accounts.
		assertFalse(saved.getBoolean("isLogin", true));
		assertEquals(0, saved.getInt("userNum", -1));
	}

	@Test
	public void readModeAndTextSizeApplyWhenTheHomeTimelineReloads() throws Exception {
		String alice = gsidOf("alice@example.com", "alice123");
		post(alice, "first");
		postPicture(alice, "pic", 48, 48);
		MainTabActivity main = login("alice@example.com", "alice123");
		HomeListActivity home = (HomeListActivity) currentTab(main);
		// Three rows: the text post, the picture post and the load-more row.
		ListView shown = laidOut(home, R.id.home_list, 3);
		waitFor(() -> shown.getChildAt(0).findViewById(R.id.tweet_upload_pic1).getVisibility() == View.VISIBLE);

		ReadModeActivity mode = openMore(main, 2, ReadModeActivity.class);
		assertEquals("浏览模式", title(mode));
		ListView modes = laidOut(mode, R.id.moreItemsListView, 3);
		// Read-mode row 2 is chosen; its check turns on and row 0's turns off.
		modes.performItemClick(modes.getChildAt(2), 2, 2);
		laidOut(mode, R.id.moreItemsListView, 3);
		assertEquals(R.drawable.btn_check_buttonless_on,
				resOf(((ImageView) modes.getChildAt(2).findViewById(R.id.ImageView01)).getDrawable()));
		assertEquals(R.drawable.btn_check_buttonless_off,
				resOf(((ImageView) modes.getChildAt(0).findViewById(R.id.ImageView01)).getDrawable()));
		((SeekBar) mode.findViewById(R.id.SeekBar01)).setProgress(100);
		// Progress 100 gives a text size of 20.0.
		assertEquals("字体大小20.0", ((TextView) mode.findViewById(R.id.TextView01)).getText().toString());
		mode.findViewById(R.id.titleLeftBtn).performClick();
		assertTrue(mode.isFinishing());

		// A new post means the next load of the home tab refetches, which is when the mode and
		// size are applied.
		post(alice, "third");
		main.findViewById(R.id.home_radio).performClick();
		ListView timeline = laidOut(home, R.id.home_list, 4);
		assertEquals("third", text(timeline.getChildAt(0), R.id.tvItemContent));
		View row = timeline.getChildAt(1);
		// The picture post, now row 1, binds without its picture under the chosen mode.
		assertEquals(View.GONE, row.findViewById(R.id.tweet_upload_pic1).getVisibility());
		// Text size 20 matches the slider's 20.0.
		assertEquals(20f, ((TextView) row.findViewById(R.id.tvItemContent)).getTextSize(), 0.01f);
	}

	@Test
	public void aboutOpensFromTheMoreListAndGoesBack() {
		MainTabActivity main = login("alice@example.com", "alice123");
		main.findViewById(R.id.more_radio).performClick();
		ListView rows = laidOut(currentTab(main), R.id.moreItemsListView, 4);
		// Row 1 is labelled "帐号管理", and row 3 leads to about.
		assertEquals("帐号管理", text(rows.getChildAt(1), R.id.TextView01));
		AboutActivity about = openMore(main, 3, AboutActivity.class);
		assertEquals("关于", title(about));
		about.findViewById(R.id.titleLeftBtn).performClick();
		assertTrue(about.isFinishing());
	}
}

package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtato.cntvweibo.web.WebServices;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 8: my info, other users' pages, following, their lists, editing my profile. */
public class ProfileTest extends AppTest {

	static WebServices api() {
		return WebServices.getInstance();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static MyInfoActivity myInfoTab(MainTabActivity main) {
		main.findViewById(R.id.myInfo_radio).performClick();
		MyInfoActivity tab = (MyInfoActivity) currentTab(main);
		waitFor(() -> !text(tab, R.id.tvWeibo_count).isEmpty());
		return tab;
	}

	/** MyInfoActivity on another user, as HomeListActivity's long-press menu opens it. */
	static MyInfoActivity otherUser(String uid) {
		Intent i = new Intent(context(), MyInfoActivity.class).setAction("action_otherinfo");
		i.putExtra("searchuserid", uid);
		MyInfoActivity page = Robolectric.buildActivity(MyInfoActivity.class, i).setup().get();
		waitFor(() -> !text(page, R.id.tvWeibo_count).isEmpty());
		return page;
	}

	static Intent started(Activity from, Class<?> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", i != null);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static int drawableOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myInfoTabShowsMyProfileAndCounts() throws Exception {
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
		assertEquals(View.GONE, tab.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bnEdit).getVisibility());

		api().dealMblog(alice, "add", "second", 0, null, 0);
		tab.findViewById(R.id.titleRightBtn).performClick();
		waitFor(() -> text(tab, R.id.tvWeibo_count).equals("(2)"));

		tab.findViewById(R.id.titleLeftBtn).performClick();
		assertEquals("action_new_blog", started(tab, SendNewMsgActivity.class).getAction());
		tab.findViewById(R.id.bnEdit).performClick();
		assertEquals(2, started(tab, EditUserinfo.class).getIntExtra("MYGENDER", 0));
	}
}

/*
 * Checks that the bottom bar of the main tab screen switches between the tab activities, that
 * returning to home reuses the first instance, and that the "action_myinfo" action opens the
 * screen on the my-info tab.
 */
package com.ixtato.cntvweibo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main tabs: the bottom bar switches tabs; "action_myinfo" opens on my info. */
public class MainTabTest extends AppTest {

	@Test
	public void bottomBarSwitchesTabs() {
		MainTabActivity main = login("alice@example.com", "alice123");
		Activity home = currentTab(main);
		assertTrue(home instanceof HomeListActivity);
		// The two arrays are parallel: pressing radios[i] must make tabs[i] the current tab.
		int[] radios = { R.id.news_radio, R.id.myInfo_radio, R.id.square_radio, R.id.more_radio };
		Class<?>[] tabs = { MessageGroup.class, MyInfoActivity.class, SquareActivity.class, MoreItemsActivity.class };
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertTrue(tabs[i].isInstance(currentTab(main)));
		}
		main.findViewById(R.id.home_radio).performClick();
		// The same instance comes back, so switching tabs keeps the home activity instead of
		// building a new one.
		assertSame(home, currentTab(main));
	}

	@Test
	public void actionMyinfoOpensOnMyInfo() {
		// Logging in first stores a session, so the MainTabActivity built next with a bare intent
		// starts signed in.
		login("alice@example.com", "alice123");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(context(), MainTabActivity.class).setAction("action_myinfo")).setup().get();
		assertTrue(currentTab(main) instanceof MyInfoActivity);
	}
}

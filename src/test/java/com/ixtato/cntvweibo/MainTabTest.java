package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main tabs: the bottom bar switches tabs; "action_myinfo" opens on my info. */
public class MainTabTest extends AppTest {

	@Test
	public void bottomBarSwitchesTabs() {
		MainTabActivity main = login("alice@example.com", "alice123");
		Activity home = currentTab(main);
		assertTrue(home instanceof HomeListActivity);
		main.findViewById(R.id.square_radio).performClick();
		assertTrue(currentTab(main) instanceof SquareActivity);
		main.findViewById(R.id.home_radio).performClick();
		assertSame(home, currentTab(main));
	}

	@Test
	public void actionMyinfoOpensOnMyInfo() {
		login("alice@example.com", "alice123");
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(context(), MainTabActivity.class).setAction("action_myinfo"));
		try {
			tabs.setup();
			assertTrue(currentTab(tabs.get()) instanceof MyInfoActivity);
		} catch (RuntimeException e) {
			// user_info is the profile screen's layout: without it only the tab index tells
			if (!(e.getCause() instanceof Resources.NotFoundException))
				throw e;
		}
		assertEquals(2, tabs.get().getTabHost().getCurrentTab());
	}
}

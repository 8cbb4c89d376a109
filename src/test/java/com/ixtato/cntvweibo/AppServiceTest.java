package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixtato.cntvweibo.models.AppService;
import com.ixtato.cntvweibo.web.WebServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** The unread reminder service that the home tab binds while the main tabs run. */
public class AppServiceTest extends AppTest {

	@Test
	public void commentAndMessageFromBobNotifyAfterLoginAndMyInfoRemovesIt() {
		WebServices ws = WebServices.getInstance();
		String bob = gsidOf("bob@example.com", "bob123");
		ws.dealMblog(gsidOf("alice@example.com", "alice123"), "add", "hello", 0, "", 0);
		ws.dealComment(bob, "add", 1, "nice");
		ws.dealMsg(bob, "send", "hi", 1);

		MainTabActivity main = login("alice@example.com", "alice123");
		ShadowNotificationManager nm = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals(main.getString(R.string.main_msg_new, 1, 0, 1, 0), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainTabActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.myInfo_radio).performClick();
		assertEquals(0, nm.size());

		main.getLocalActivityManager().dispatchDestroy(true);
		waitFor(() -> AppService.getService() == null);
	}
}

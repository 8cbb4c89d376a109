package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixtato.cntvweibo.web.HttpConnection;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/** The app's start (README: mvn -B test -Dtest=StartTest) and the login job. */
public class StartTest extends AppTest {

	@Test
	public void startsFromSplashToLoginFormAndLogsIn() {
		SwitchUserYangshi form = startApp();
		assertNotNull(form.findViewById(R.id.etLoginUsername));
		assertNotNull(form.findViewById(R.id.bnLogin));
		System.out.println("Screen reached: " + form.getClass().getSimpleName());

		MainTabActivity main = login("alice@example.com", "alice123");
		assertTrue(currentTab(main) instanceof HomeListActivity);
		SharedPreferences prefs = context().getSharedPreferences("account", Context.MODE_PRIVATE);
		assertEquals("alice@example.com", prefs.getString("username0", ""));
		assertEquals(1, prefs.getInt("uid0", 0));
		System.out.println("Screen reached: " + main.getClass().getSimpleName() + " / "
				+ currentTab(main).getClass().getSimpleName() + " as " + BaseActivity.nick);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		SwitchUserYangshi form = startApp();
		((EditText) form.findViewById(R.id.etLoginUsername)).setText("alice@example.com");
		((EditText) form.findViewById(R.id.etPwd)).setText("wrong-password");
		form.findViewById(R.id.bnLogin).performClick();
		waitFor(() -> lastToast() != null);
		assertEquals("用户名或密码错误", lastToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aReplyThatIsNoJsonObjectFailsTheLogin() throws Exception {
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("<html>502 Bad Gateway</html>".getBytes());
			ex.close();
		});
		html.start();
		HttpConnection.setProxy("127.0.0.1", html.getAddress().getPort());
		SwitchUserYangshi form = startApp();
		((EditText) form.findViewById(R.id.etLoginUsername)).setText("alice@example.com");
		((EditText) form.findViewById(R.id.etPwd)).setText("alice123");
		form.findViewById(R.id.bnLogin).performClick();
		waitFor(() -> lastToast() != null);
		html.stop(0);
		assertEquals(form.getString(R.string.main_fetch_fail), lastToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void malformedInputIsRefusedWithoutARequest() {
		SwitchUserYangshi form = startApp();
		((EditText) form.findViewById(R.id.etLoginUsername)).setText("not-an-email");
		form.findViewById(R.id.bnLogin).performClick();
		assertEquals(form.getString(R.string.err_invalid_username) + "\n"
				+ form.getString(R.string.err_empty_password), lastToast());
	}

	@Test
	public void savedAccountKeepsItsUidAtTheNextStart() {
		login("bob@example.com", "bob123");
		BaseActivity.userAccount.clear();
		BaseActivity.isLogin = false;
		startApp();
		assertEquals(2, BaseActivity.userAccount.get(0).uid);
	}
}

package com.ixtato.cntvweibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixtato.cntvweibo.web.HttpConnection;
import com.ixtato.cntvweibo.web.WebServices;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.WeiboServer;

/**
 * Each test gets a fresh stand-in server (stubs/WeiboServer) that the app reaches as its proxy,
 * and the app's static session state as at a cold start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.TabChildActivity.class, TabShadows.RealActivityGroup.class,
		TabShadows.RealTabActivity.class, TabShadows.NoSdkSandbox.class })
public abstract class AppTest {

	protected WeiboServer server;

	@Before
	public void startServer() throws Exception {
		server = WeiboServer.start(0, "stubs/accounts.txt");
		HttpConnection.setProxy("127.0.0.1", server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		BaseActivity.isLogin = false;
		BaseActivity.gsid = null;
		BaseActivity.userAccount.clear();
		BaseActivity.userNum = 0;
		BaseActivity.mainUser = 0;
		BaseActivity.uid = 0;
		BaseActivity.mainUid = 0;
		BaseActivity.nick = "";
		BaseActivity.readMode = BaseActivity.FULL_PIC_MODE;
		ReadModeActivity.modeChanged = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (tasks and requests run on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one started last, created, started and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The app from its launcher activity to the login form, after the 2 s splash. */
	protected static SwitchUserYangshi startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash, SwitchUserYangshi.class);
	}

	/** Logs in through the login form and returns the main tabs it opens. */
	protected static MainTabActivity login(String email, String password) {
		SwitchUserYangshi form = startApp();
		((EditText) form.findViewById(R.id.etLoginUsername)).setText(email);
		((EditText) form.findViewById(R.id.etPwd)).setText(password);
		form.findViewById(R.id.bnLogin).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return next(form, MainTabActivity.class);
	}

	/** The current tab's activity of the main tabs. */
	protected static Activity currentTab(MainTabActivity main) {
		return main.getCurrentActivity();
	}

	/** The session key of another account, for sending as that user through the real WebServices. */
	protected static String gsidOf(String email, String password) {
		return WebServices.getInstance().login(email, password).gsid;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}

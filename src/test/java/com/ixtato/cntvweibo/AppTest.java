package com.ixtato.cntvweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtato.cntvweibo.web.HttpConnection;
import com.ixtato.cntvweibo.web.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.WeiboServer;

/**
 * Each test gets a fresh stand-in server (stubs/WeiboServer) that the app reaches as its proxy,
 * and the app's static session state as at a cold start. The app's AsyncTasks run their request
 * and callback on the main looper as the tests idle it, one at a time in the order asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.TabChildActivity.class, TabShadows.RealActivityGroup.class,
		TabShadows.RealTabActivity.class, TabShadows.NoSdkSandbox.class })
public abstract class AppTest {

	/** Runs a task on the main looper, when the test idles it. */
	protected static final Executor MAIN_LOOPER = task -> new Handler(Looper.getMainLooper()).post(task);

	protected WeiboServer server;

	@Before
	public void startServer() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(MAIN_LOOPER);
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

	/** A post with a red picture, sent as SendNewMsgActivity.uploadFile sends one (multipart part "pic"). */
	protected static void postPicture(String gsid, String content, int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection c = (HttpURLConnection) new URL("http://weibo.example/jinterface/dealmblog.php?gsid="
				+ gsid + "&act=add&content=" + URLEncoder.encode(content, "UTF-8")).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
		DataOutputStream dos = new DataOutputStream(c.getOutputStream());
		dos.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"pic\";filename=\"a.png\"\r\n\r\n");
		dos.write(png.toByteArray());
		dos.writeBytes("\r\n--*****--\r\n");
		dos.flush();
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"result\":1"));
	}

	/** The intent the activity started last, checked for its screen and action. */
	protected static Intent started(Activity from, Class<?> type, String action) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** A finger held on a shown row's name past the long-press time, then lifted. */
	protected static void holdAndLift(ListView list, int position) {
		View name = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.tvItemName);
		int[] l = new int[2], n = new int[2];
		list.getLocationInWindow(l);
		name.getLocationInWindow(n);
		float x = n[0] - l[0] + 1, y = n[1] - l[1] + 1;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** From now on the app's AsyncTasks are held here, in the order asked for, until runHeld. */
	protected static List<Runnable> holdTasks() {
		List<Runnable> held = new Vector<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Waits until count tasks are held, without idling the looper (a layout pass would ask for more loads). */
	protected static void awaitHeld(List<Runnable> held, int count) throws InterruptedException {
		for (int i = 0; i < 500 && held.size() < count; i++)
			Thread.sleep(10);
	}

	/** Runs the held tasks in order; later tasks run on the main looper again. */
	protected static void runHeld(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(MAIN_LOOPER);
		held.forEach(Runnable::run);
	}

	/** Runs the steps and fails if a worker thread threw meanwhile: on Android such a throw ends the app. */
	protected static void withoutWorkerCrash(Runnable steps) {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			steps.run();
			assertEquals(null, crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}

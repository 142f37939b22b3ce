package dorvato.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServer;

/** Starts the stub server for each test and walks the app to its topics screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	protected String address() {
		return "127.0.0.1:" + server.port();
	}

	/** The first-run form: types the address and presses Connect; returns the intent it restarts with. */
	protected Intent connect(String typed) {
		Activity form = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		((EditText) form.findViewById(R.id.domain_name)).setText(typed);
		form.findViewById(R.id.connectButton).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	/** Runs the splash screen to its end; returns the intent of the screen it opens. */
	protected Intent splash() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** First run against the stub server, then the splash's sync: the topics screen's intent. */
	protected Intent connectAndSync() {
		connect(address());
		return splash();
	}

	/** The topics screen as the splash opens it, or with the given tab name. */
	protected TopicTabActivityWV topicsScreen(String tabName) {
		Intent intent = connectAndSync();
		if (tabName != null) {
			intent.putExtra("currentTabName", tabName);
		}
		return Robolectric.buildActivity(TopicTabActivityWV.class, intent).setup().get();
	}

	/** Opens the topics screen's menu with the menu key and clicks the item with this caption. */
	protected static void clickMenu(TopicTabActivityWV topics, String caption) {
		topics.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ArrayList<View> found = new ArrayList<View>();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	/** The intent of the screen the activity started last. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A tap in a page: the URL it would load, handed to the WebView's own client. */
	protected static void tap(WebView view, String url) {
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Idles the main looper until the condition holds, for work done on background threads. */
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
	}

	protected static String html(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	protected static android.app.Application context() {
		return RuntimeEnvironment.getApplication();
	}
}

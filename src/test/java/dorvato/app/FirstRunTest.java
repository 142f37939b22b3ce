/*
 * Drives the first-run form and splash screen of SplashScreenActivity against the stub server. A
 * successful connect saves the typed address with an https prefix as the domain name, adds a
 * server row to the database and restarts the splash. The splash's timed run then opens
 * TopicTabActivityWV, and the topics are checked in the HTML that screen loads into its WebView.
 * The failure cases check the notice or dialog that each bad input gets, and that neither
 * preferences nor database change.
 */
package dorvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FirstRunTest extends AppTestBase {

	@Test
	public void connectThenSplashOpensTopicsWithTheirReportCounts() {
		Intent restart = connect(address());
		assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("https://" + address(), SharedPreferencesHelper.getDomainName(context()));
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		assertTrue(db.getServerId("https://" + address()) > 0);

		// A splash paused before its wait ends must not open anything; it moves on only once
		// resumed and given the time again.
		ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(null, next(left.get()));
		left.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(TopicTabActivityWV.class.getName(), next(left.get()).getComponent().getClassName());

		Intent topics = splash();
		assertEquals(TopicTabActivityWV.class.getName(), topics.getComponent().getClassName());
		TopicTabActivityWV screen = Robolectric.buildActivity(TopicTabActivityWV.class, topics).setup().get();
		String grid = html(screen.wv_page_all_topics);
		// One topic title is in Khmer script, so the page must keep non-ASCII text intact.
		assertTrue(grid, grid.contains("Roads and bridges") && grid.contains("Water supply") && grid.contains("សាលារៀន"));
		String count = screen.getString(R.string.noOfReport_str);
		// Each topic links as topic_id#N= and shows its report count after the noOfReport_str
		// label, here 2 for one topic and 1 for another.
		assertTrue(grid.contains("topic_id#1=") && grid.contains(count + " 2") && grid.contains(count + " 1"));
		// Village council is the private topic that LoginTest shows only after login, so it must
		// be absent here.
		assertTrue(!grid.contains("Village council"));
	}

	@Test
	public void emptyAddressShowsTheNoticeAndStoresNothing() {
		// With nothing typed, Connect shows the notice label and saves no domain name.
		SplashScreenActivity form = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		form.findViewById(R.id.connectButton).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.notify_domain_name_label).getVisibility());
		assertEquals("", SharedPreferencesHelper.getDomainName(context()));
	}

	/**
	 * Reads the message view of the newest dialog; both the invalid-address case and the offline
	 * case show their error this way.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void badAddressOfflineAndCancel() {
		// Text that is not an address gets the URL error dialog.
		connect("not a server");
		assertEquals(context().getString(R.string.channel_add_dialog_error_url), dialogMessage());
		// Offline, even a valid address fails with the no-connection dialog, and the button stays
		// enabled with its submit caption so the user can retry.
		setOnline(false);
		SplashScreenActivity form = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		((EditText) form.findViewById(R.id.domain_name)).setText(address());
		TextView connect = (TextView) form.findViewById(R.id.connectButton);
		connect.performClick();
		assertEquals(context().getString(R.string.no_connection), dialogMessage());
		assertTrue(connect.isEnabled());
		assertEquals(context().getString(R.string.submit_btn), connect.getText().toString());
		// The failed attempt must leave no server row and no saved domain name behind.
		assertEquals(0, new DbFeedAdapter(context()).open().getServerId("https://" + address()));
		assertEquals("", SharedPreferencesHelper.getDomainName(context()));

		// Cancel finishes the form.
		form.findViewById(R.id.cancelButton).performClick();
		assertTrue(form.isFinishing());
	}
}

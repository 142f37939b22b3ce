/*
 * Tests user login and logout, starting from the topics screen that AppTestBase reaches through
 * connect and splash. The login screen is opened from the topics menu, the fields are filled and
 * OK is pressed. The result is read from the notice label or from the user login saved through
 * SharedPreferencesHelper. The server check runs off the main thread, so the tests wait with
 * waitFor until the activity finishes or the notice changes. A saved login makes the private topic
 * appear, and logout removes both the topic and the saved login.
 */
package dorvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

	/** The login screen, opened from the topics screen's menu. */
	private UserLoginActivity loginScreen(TopicTabActivityWV topics) {
		// Clicks the login entry of the menu, then builds the screen from the intent the topics
		// screen started.
		clickMenu(topics, topics.getString(R.string.menu_user_login));
		return Robolectric.buildActivity(UserLoginActivity.class, next(topics)).setup().get();
	}

	private static void type(UserLoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.user_login_text)).setText(user);
		((EditText) login.findViewById(R.id.password_text)).setText(password);
		login.findViewById(R.id.okButton).performClick();
	}

	private static String notice(UserLoginActivity login) {
		TextView label = (TextView) login.findViewById(R.id.notify_label);
		// A hidden label reads as an empty string, so the tests can wait for it to become
		// non-empty.
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
	}

	@Test
	public void rightLoginStoresTheUserAndShowsThePrivateTopic() {
		final UserLoginActivity login = loginScreen(topicsScreen(null));
		type(login, "sokha", "mekong");
		waitFor(() -> login.isFinishing());
		// The login is saved in an encoded form, not as typed.
		assertEquals("c29raGE", SharedPreferencesHelper.getUserlogin(context()));
		Intent intent = next(login);
		// After login the topics screen reopens on the TAB_FAV_TAG tab, whose page now lists the
		// private topic.
		assertEquals(TopicTabActivityWV.TAB_FAV_TAG, intent.getStringExtra("currentTabName"));
		TopicTabActivityWV mine = Robolectric.buildActivity(TopicTabActivityWV.class, intent).setup().get();
		assertTrue(html(mine.wv_page_my_topics).contains("Village council"));
	}

	@Test
	public void wrongPasswordOrNoServerShowsItsMessageAndStoresNothing() throws Exception {
		final UserLoginActivity login = loginScreen(topicsScreen(null));
		type(login, "sokha", "wrong");
		waitFor(() -> !notice(login).isEmpty());
		assertEquals(login.getString(R.string.str_wrong_pwd), notice(login));
		// With the stub server stopped, the same form gives the no-connection notice instead of
		// the wrong-password one, and neither attempt saves a login.
		server.stop();
		type(login, "sokha", "mekong");
		waitFor(() -> notice(login).equals(login.getString(R.string.no_connection)));
		assertEquals("", SharedPreferencesHelper.getUserlogin(context()));
	}

	@Test
	public void emptyFieldShowsTheNotice() {
		UserLoginActivity login = loginScreen(topicsScreen(null));
		// The empty-password notice appears at once, with no wait, and uses the password hint
		// text.
		type(login, "sokha", "");
		assertEquals(login.getString(R.string.password_hint), notice(login));
		assertEquals("", SharedPreferencesHelper.getUserlogin(context()));
	}

	@Test
	public void logoutDeletesThePrivateTopicsAndClearsTheLogin() {
		// A login saved before the topics screen opens makes the sync include the private topic 5.
		SharedPreferencesHelper.setUserlogin(context(), "c29raGE");
		TopicTabActivityWV mine = topicsScreen(TopicTabActivityWV.TAB_FAV_TAG);
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		assertEquals("Village council", db.getTopicTitle(5));
		clickMenu(mine, mine.getString(R.string.menu_user_logout));
		assertEquals("", SharedPreferencesHelper.getUserlogin(context()));
		assertEquals(null, new DbFeedAdapter(context()).open().getTopicTitle(5));
		// Logout restarts the topics screen on the tab_tag_channel tab.
		assertEquals("tab_tag_channel", next(mine).getStringExtra("currentTabName"));
	}
}

package dorvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calvoria.khmer.KEditText;

import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

public class TopicsTest extends AppTestBase {

	@Test
	public void allTopicsGridHasEachTopicWithItsStarAndButtons() {
		String grid = html(topicsScreen(null).wv_page_all_topics);
		for (int id = 1; id <= 3; id++) {
			assertTrue(grid.contains("name='3#" + id + ":;'") && grid.contains("name='1#" + id + "'") && grid.contains("name='2#" + id + "'"));
		}
		assertTrue(grid.contains("no_fav.png"));
	}

	@Test
	public void starFlipsTheFavoriteAndReopensOnTheTabTapped() {
		TopicTabActivityWV screen = topicsScreen(null);
		tap(screen.wv_page_all_topics, "about:blank?3%232%3A%3B.x=1&3%232%3A%3B.y=1");
		Intent reopened = next(screen);
		assertEquals(null, reopened.getStringExtra("currentTabName"));
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		assertTrue(db.getTopicItem(2, screen.server_id).isFavorite());

		reopened.putExtra("currentTabName", TopicTabActivityWV.TAB_FAV_TAG);
		TopicTabActivityWV mine = Robolectric.buildActivity(TopicTabActivityWV.class, reopened).setup().get();
		assertTrue(html(mine.wv_page_my_topics).contains("Water supply"));
		tap(mine.wv_page_my_topics, "about:blank?3#2:;.x=1&3#2:;.y=1");
		assertEquals(TopicTabActivityWV.TAB_FAV_TAG, next(mine).getStringExtra("currentTabName"));
		assertFalse(new DbFeedAdapter(context()).open().getTopicItem(2, screen.server_id).isFavorite());
	}

	@Test
	public void topicListAndAddLinksOpenTheirScreens() {
		TopicTabActivityWV screen = topicsScreen(null);
		tap(screen.wv_page_all_topics, "topic_id#1=");
		Intent topic = next(screen);
		assertEquals(ViewReportOnlyActivity.class.getName(), topic.getComponent().getClassName());
		assertTrue(topic.getBooleanExtra("ItemClick", false));
		assertEquals(1L, topic.getLongExtra("TOPIC_ID", 0));
		tap(screen.wv_page_all_topics, "about:blank?1%231=List");
		Intent list = next(screen);
		assertFalse(list.getBooleanExtra("ItemClick", true));
		assertEquals("Roads and bridges", list.getStringExtra("TOPIC_TITLE"));
		tap(screen.wv_page_all_topics, "about:blank?2%233=Add");
		Intent add = next(screen);
		assertEquals(SubmitReportActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(3L, add.getLongExtra("TOPIC_ID", 0));
	}

	@Test
	public void myTopicsWithoutFavoritesShowsTheToast() {
		TopicTabActivityWV screen = topicsScreen(null);
		// starred elsewhere: another server's topic of the same id, and another user's private topic
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		db.addTopic(1L, "Elsewhere", "", "", 0, 0, screen.server_id + 1, 0, "");
		db.addTopic(8L, "Other council", "", "", 0, 0, screen.server_id, 1, "b3RoZXI");
		ContentValues starred = new ContentValues();
		starred.put("favorite", 1);
		DbFeedAdapter.mDb.update("category", starred, "server_id = ? OR id = 8", new String[] {String.valueOf(screen.server_id + 1)});
		screen.getTabHost().setCurrentTabByTag(TopicTabActivityWV.TAB_FAV_TAG);
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.smg_kh);
		assertEquals(screen.getString(R.string.no_fav_msg), message.getText().toString());
	}

	@Test
	public void storedLanguageAndLanguageDialogSetTheTabLabels() {
		Intent intent = connectAndSync();
		TopicTabActivityWV.updateLanguage(context(), "en");
		TopicTabActivityWV screen = Robolectric.buildActivity(TopicTabActivityWV.class, intent).setup().get();
		assertEquals("ប្រធានបទទាំងអស់", ((TextView) screen.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabLabel)).getText().toString());
		screen.findViewById(R.id.change_language).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.the_menu_english).performClick();
		assertFalse(SharedPreferencesHelper.getChangeLanguage(context()));
		TopicTabActivityWV restarted = Robolectric.buildActivity(TopicTabActivityWV.class, next(screen)).setup().get();
		TabWidget tabs = restarted.getTabWidget();
		assertEquals("All topics", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tabLabel)).getText().toString());
	}

	@Test
	public void serverDialogSwitchesTheDomain() throws Exception {
		StubServer second = StubServer.start(0);
		connect("127.0.0.1:" + second.port());
		SharedPreferencesHelper.setPrefStartupDialogOnInstall(context(), true);
		connect(address());
		TopicTabActivityWV screen = Robolectric.buildActivity(TopicTabActivityWV.class, splash()).setup().get();
		second.stop();
		screen.findViewById(R.id.all_server).performClick();
		ListView servers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.channel_list);
		assertEquals(2, servers.getCount());
		View first = servers.getAdapter().getView(0, null, servers);
		assertFalse(((RadioButton) first.findViewById(R.id.checkServer)).isChecked());
		first.findViewById(R.id.checkServer).performClick();
		assertEquals("https://127.0.0.1:" + second.port(), SharedPreferencesHelper.getDomainName(context()));
		assertEquals(SplashScreenActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void menuLoginAndAddServer() {
		TopicTabActivityWV screen = topicsScreen(null);
		clickMenu(screen, screen.getString(R.string.menu_user_login));
		Intent intent = next(screen);
		assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(screen.server_id, intent.getIntExtra("server_id", 0));

		TopicTabActivityWV again = Robolectric.buildActivity(TopicTabActivityWV.class, new Intent(context(), TopicTabActivityWV.class)).setup().get();
		clickMenu(again, again.getString(R.string.menu_add_server));
		assertTrue(SharedPreferencesHelper.getPrefStartupDialogOnInstall(context(), false));
		assertEquals(SplashScreenActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void searchListsFiltersAndOpensATopic() {
		TopicTabActivityWV screen = topicsScreen(null);
		screen.findViewById(R.id.search_topic).performClick();
		SearchTopic search = Robolectric.buildActivity(SearchTopic.class, next(screen)).setup().get();
		waitFor(() -> search.getListAdapter() != null);
		assertEquals(3, search.getListAdapter().getCount());
		((KEditText) search.findViewById(R.id.searcht)).setText("Water");
		waitFor(() -> search.getListAdapter().getCount() == 1);
		ListView list = search.getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(ViewReportOnlyActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2L, opened.getLongExtra("TOPIC_ID", 0));
	}

	@Test
	public void serverListSubscribesToTheCheckedServerOrWarns() {
		connectAndSync();
		ServerList list = Robolectric.buildActivity(ServerList.class).setup().get();
		shadowOf(list.listOfchannels).populateItems();
		list.findViewById(R.id.buttonSubscribe).performClick();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		SharedPreferencesHelper.setDomainName(context(), "https://elsewhere.example");
		ServerList none = Robolectric.buildActivity(ServerList.class).setup().get();
		shadowOf(none.listOfchannels).populateItems();
		none.findViewById(R.id.buttonSubscribe).performClick();
		assertEquals(null, shadowOf(none).getNextStartedActivity());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(none.getString(R.string.noCheckboxSelected), ((TextView) warning.findViewById(R.id.message)).getText().toString());

		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		for (int i = 1; i <= 30; i++) {
			db.insertServerName("https://server" + i + ".example");
		}
		SharedPreferencesHelper.setDomainName(context(), "https://server30.example");
		ServerList scrolled = Robolectric.buildActivity(ServerList.class).setup().get();
		scrolled.listOfchannels.setSelection(30);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scrolled.listOfchannels.getFirstVisiblePosition() > 0);
		scrolled.findViewById(R.id.buttonSubscribe).performClick();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(scrolled).getNextStartedActivity().getComponent().getClassName());
	}
}

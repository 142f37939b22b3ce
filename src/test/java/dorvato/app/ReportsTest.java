/*
 * Tests a topic's reports page in ViewReportOnlyActivity, its map view, the report detail in
 * ReportDetailActivity and the list adapter JSONAdapterForAllReports, all against the stub server.
 * Pages are reached as a user would reach them: a tap on a topic link in the topics WebView starts
 * the reports page. Taps inside that page go through tap, which hands a URL to the page's own
 * WebViewClient. Reports load in the background, so each test waits until the HTML holds a
 * row_for_locationNdate row or a detail view is filled. Grid and map are switched by about:blank
 * URLs with a grid or map query, and report links start the detail screen with the report's ids in
 * the intent.
 */
package dorvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorvato.common.Incident;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReportsTest extends AppTestBase {

	/** The reports page of a topic, opened from its link on the topics screen. */
	private ViewReportOnlyActivity reports(long topicId) {
		TopicTabActivityWV topics = topicsScreen(null);
		tap(topics.wv_page_all_topics, "topic_id#" + topicId + "=");
		final ViewReportOnlyActivity page = Robolectric.buildActivity(ViewReportOnlyActivity.class, next(topics)).setup().get();
		// Returns only once at least one report row is in the page, so callers can read the grid
		// straight away.
		waitFor(() -> html(page.wv_page).contains("row_for_locationNdate"));
		return page;
	}

	@Test
	public void gridShowsEachReportOnceWithItsMediaAndTheApproveBanner() {
		ViewReportOnlyActivity page = reports(1);
		String grid = html(page.wv_page);
		assertTrue(grid.contains("Pothole on road 6") && grid.contains("A deep pothole") && grid.contains("Dara") && grid.contains("2026-11-02 08:15:00"));
		assertTrue(grid.contains("/media/uploads/pothole.png"));
		// Splitting on the title with limit -1 keeps the trailing empty piece, so the number of
		// pieces minus one counts how often the title appears; it must appear once.
		assertEquals(1, grid.split("Broken bridge", -1).length - 1);
		// This report carries both an embedded video and an image.
		assertTrue(grid.contains("youtube.com/embed/aBcD123") && grid.contains("/media/uploads/bridge.png"));
		assertTrue(grid.contains(page.getString(R.string.anonymousStr)));
		assertTrue(grid.contains(page.getString(R.string.report_approved_str)));
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		// Report 2 can also be read back from the local database.
		assertEquals("Broken bridge", db.getIncidentItemFromLocalDB(2).getTitle());

		// The header leads back to the topics screen.
		page.findViewById(R.id.header).performClick();
		assertEquals(TopicTabActivityWV.class.getName(), next(page).getComponent().getClassName());
	}

	@Test
	public void topicTextIsShownAsTextNotMarkup() {
		TopicTabActivityWV topics = topicsScreen(null);
		ContentValues values = new ContentValues();
		// The markup characters in the topic's title and description must reach the page escaped
		// as &lt;, &gt; and &amp;.
		values.put("category_title", "Roads <and> bridges");
		values.put("category_description", "Depth < 1 m & rising");
		new DbFeedAdapter(context()).open().updateTopicItem(1, values);
		tap(topics.wv_page_all_topics, "topic_id#1=");
		final ViewReportOnlyActivity page = Robolectric.buildActivity(ViewReportOnlyActivity.class, next(topics)).setup().get();
		waitFor(() -> html(page.wv_page).contains("row_for_locationNdate"));
		assertTrue(html(page.wv_page).contains("<b>Roads &lt;and&gt; bridges</b>") && html(page.wv_page).contains(">Depth &lt; 1 m &amp; rising<"));
	}

	@Test
	public void reportsWithoutApprovalHaveNoBannerAndShowAudioAndLinks() {
		ViewReportOnlyActivity page = reports(2);
		String grid = html(page.wv_page);
		assertTrue(grid.contains("Dry well") && grid.contains("/media/img/audio.jpg"));
		assertTrue(grid.contains("http://news.example/water-price"));
		assertTrue(!grid.contains(page.getString(R.string.report_approved_str)));
	}

	@Test
	public void mapShowsTheCoordinatesAndGridComesBack() {
		ViewReportOnlyActivity page = reports(1);
		String grid = html(page.wv_page);
		// The map view lists each report's coordinate pair in brackets, and switching back to the
		// grid must give exactly the HTML it had before.
		tap(page.wv_page, "about:blank?map=Map");
		String map = html(page.wv_page);
		assertTrue(map.contains("[ 103.86 , 13.36 ]") && map.contains("[ 105.46 , 11.99 ]"));
		tap(page.wv_page, "about:blank?grid=Grid");
		assertEquals(grid, html(page.wv_page));
		// The map query also works with a percent-encoded non-ASCII caption in place of the word
		// Map.
		tap(page.wv_page, "about:blank?map=%E1%9E%95%E1%9F%82%E1%9E%93%E1%9E%91%E1%9E%B8");
		assertTrue(html(page.wv_page).contains("mapdiv"));
	}

	@Test
	public void mapOpensEmptyWhenTheServerIsGone() throws Exception {
		ViewReportOnlyActivity page = reports(1);
		// With the server stopped, the map still opens, but with an empty markers array.
		server.stop();
		tap(page.wv_page, "about:blank?map=Map");
		assertTrue(html(page.wv_page).contains("mapdiv") && html(page.wv_page).contains("var markers = [];"));
	}

	@Test
	public void pageLeftWhileAReportLoadsShowsItsLinksOnceBack() {
		TopicTabActivityWV topics = topicsScreen(null);
		tap(topics.wv_page_all_topics, "topic_id#2=");
		// The loading flag is set before the page opens and cleared only after the page has been
		// stopped and resumed; the static latch cdl_new_report is then counted down so the waiting
		// load can finish.
		SharedPreferencesHelper.setLoadingReport(context(), true);
		ActivityController<ViewReportOnlyActivity> controller = Robolectric.buildActivity(ViewReportOnlyActivity.class, next(topics)).setup();
		final ViewReportOnlyActivity page = controller.get();
		waitFor(() -> html(page.wv_page).contains("row_for_locationNdate"));
		controller.pause().stop();
		controller.restart().resume();
		SharedPreferencesHelper.setLoadingReport(context(), false);
		ViewReportOnlyActivity.cdl_new_report.countDown();
		// The page is done once its loading image is gone.
		waitFor(() -> !html(page.wv_page).contains("loading.gif"));
		// The item button's value is the URL that its tap passes on, and tapping it must open
		// report 3.
		Matcher button = Pattern.compile("id='item' value='([^']*)'").matcher(html(page.wv_page));
		assertTrue(button.find());
		tap(page.wv_page, button.group(1));
		assertEquals(3, next(page).getIntExtra("incident_id", 0));
	}

	/** The link of a report's title on the map page of a topic. */
	private static String mapLink(ViewReportOnlyActivity page, String title) {
		// Switches to the map and returns the href of the anchor whose text is the title; the
		// title goes into the pattern unquoted, so it must not hold regex characters.
		tap(page.wv_page, "about:blank?map=Map");
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + title + "</a>").matcher(html(page.wv_page));
		assertTrue(link.find());
		return link.group(1);
	}

	@Test
	public void mapTitleOpensItsReport() {
		ViewReportOnlyActivity page = reports(1);
		tap(page.wv_page, mapLink(page, "Pothole on road 6"));
		Intent intent = next(page);
		assertEquals(ReportDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("incident_id", 0));
	}

	@Test
	public void detailOfAReportWithoutMediaShowsItsText() {
		ViewReportOnlyActivity page = reports(3);
		tap(page.wv_page, mapLink(page, "School roof"));
		final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, next(page)).setup().get();
		// The detail fills in after a background load, so the test waits for the title before
		// reading the description.
		waitFor(() -> text(detail, R.id.report_title_ktextview).equals("School roof"));
		assertEquals("The roof of the primary school leaks.", text(detail, R.id.report_desc));
	}

	@Test
	public void reportLinkOpensItsDetailFromTheServer() {
		ViewReportOnlyActivity page = reports(1);
		// An inc_id#A#B link puts A in incident_id and B in id, and the topic's id goes in
		// category_id; here that gives 2, 3 and 1.
		tap(page.wv_page, "inc_id#2#3");
		Intent intent = next(page);
		assertEquals(2, intent.getIntExtra("incident_id", 0));
		assertEquals(3, intent.getIntExtra("id", 0));
		assertEquals(1L, intent.getLongExtra("category_id", 0));
		final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
		// The test waits for the image to become visible before it reads the text fields.
		waitFor(() -> detail.findViewById(R.id.report_img).getVisibility() == View.VISIBLE);
		assertEquals("Broken bridge", text(detail, R.id.report_title_ktextview));
		assertEquals(detail.getString(R.string.anonymousStr), text(detail, R.id.row_name));
		assertEquals("Kampong Cham", text(detail, R.id.report_location));
		assertNotNull(((ImageView) detail.findViewById(R.id.report_img)).getDrawable());
	}

	@Test
	public void reportDetailOfflineComesFromTheLocalCopy() {
		ViewReportOnlyActivity page = reports(2);
		tap(page.wv_page, "inc_id#5#5");
		Intent intent = next(page);
		// The intent is taken while online, and the network is dropped before the detail opens, so
		// its title and link must come from the local copy.
		setOnline(false);
		final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.report_title_ktextview).equals("Water price"));
		assertEquals("http://news.example/water-price", text(detail, R.id.url_address));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.url_address).getVisibility());
	}

	@Test
	public void reportRowsBindTitleLocationDateAndDescription() throws Exception {
		connectAndSync();
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		// Reads the topic's report rows straight from the stub server as JSON, the same input the
		// adapter binds.
		JSONArray rows = db.getJSONArray(new URL("https://" + address() + "/GetAllReportsForTopic?id_category=1"));
		// The activity is built but not set up; it serves only as the adapter's context.
		ViewReportOnlyActivity activity = Robolectric.buildActivity(ViewReportOnlyActivity.class).get();
		JSONAdapterForAllReports adapter = new JSONAdapterForAllReports(activity, rows, new ArrayList<Incident>());
		View row = adapter.getView(0, null, new ListView(activity));
		assertEquals("Pothole on road 6", ((TextView) row.findViewById(R.id.report_title_ktextview)).getText().toString());
		assertEquals("Siem Reap", ((TextView) row.findViewById(R.id.report_location)).getText().toString());
		assertEquals("2026-11-02 08:15:00", ((TextView) row.findViewById(R.id.report_time)).getText().toString());
		assertEquals("A deep pothole in the middle of the road.", ((TextView) row.findViewById(R.id.report_desc)).getText().toString());
		assertTrue(html((android.webkit.WebView) row.findViewById(R.id.report_video_webview)).contains("https://" + address() + "/media/uploads/pothole.png"));
		// A row holding only incident_id is added; the adapter must count one fewer than the rows,
		// and getView must still run for the last counted position.
		rows.put(new JSONObject().put("incident_id", "9"));
		adapter = new JSONAdapterForAllReports(activity, rows, new ArrayList<Incident>());
		assertEquals(rows.length() - 1, adapter.getCount());
		adapter.getView(adapter.getCount() - 1, null, new ListView(activity));
	}

	/**
	 * Returns an empty string when the view holds no text, so the waits can compare without a null
	 * check.
	 */
	private static String text(android.app.Activity activity, int id) {
		CharSequence text = ((TextView) activity.findViewById(id)).getText();
		return text == null ? "" : text.toString();
	}
}

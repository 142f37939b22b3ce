package dorvato.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

/**
 * The start: the app under Robolectric, as Android starts it, with the stub server in this process.
 * With -Ddomain=127.0.0.1:PORT it connects to that address, runs the splash and prints the topics
 * screen; without, it prints the first-run form. Run: mvn -q test -Dtest=Start -Dtest.quiet=false
 */
public class Start extends AppTestBase {

	private final String domain = System.getProperty("domain");

	@Override
	public void startServer() throws Exception {
		server = StubServer.start(domain == null ? 0 : Integer.parseInt(domain.replaceAll(".*:", "")));
	}

	@Test
	public void start() {
		if (domain == null) {
			Activity form = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			System.out.println("First-run form: [" + ((EditText) form.findViewById(R.id.domain_name)).getHint() + "] ["
					+ ((TextView) form.findViewById(R.id.connectButton)).getText() + "] ["
					+ ((TextView) form.findViewById(R.id.cancelButton)).getText() + "]");
			return;
		}
		connect(domain);
		Intent topics = splash();
		TopicTabActivityWV screen = Robolectric.buildActivity(TopicTabActivityWV.class, topics).setup().get();
		TabWidget tabs = screen.getTabWidget();
		System.out.println("Tabs: " + ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tabLabel)).getText()
				+ " | " + ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.tabLabel)).getText());
		for (Element row : Jsoup.parse(html(screen.wv_page_all_topics)).select("div.row_for_generic_report.row_for_report_title")) {
			System.out.println("  " + row.select("b").text() + " - " + row.parent().select("div.row").last().text());
		}
	}
}

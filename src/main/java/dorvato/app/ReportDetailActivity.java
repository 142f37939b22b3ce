/*
 * Shows one report whose incident and media ids come from the launching intent. A background task
 * fetches the incident from the server when online or from the local table otherwise. For photos
 * it also downloads the bitmap, so the main thread only fills in views. show then sets the text
 * fields and reveals the media view that matches the media type. The database adapter is opened in
 * onCreate and closed in onDestroy.
 */
package dorvato.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calvoria.khmer.KTextView;

import dorvato.common.Incident;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.IOException;
import java.net.URL;

/**
 * One report with its media, opened from the reports page. Online it is read from the server
 * (GetAMedia), offline from incident_for_view.
 */
public class ReportDetailActivity extends Activity {

	private String domain;
	private DbFeedAdapter mDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detail);
		domain = SharedPreferencesHelper.getDomainName(this);
		mDb = new DbFeedAdapter(this);
		mDb.open();
		// Both extras are read as ints and widened to long; a missing extra gives 0.
		final long incidentId = getIntent().getIntExtra("incident_id", 0);
		final long mediaId = getIntent().getIntExtra("id", 0);

		new AsyncTask<Void, Void, Incident>() {
			private Bitmap photo;

			@Override
			protected Incident doInBackground(Void... params) {
				Incident incident;
				// Online state is checked once, on the worker thread. The server lookup also takes
				// the media id; the local lookup uses only the incident id.
				if (SharedPreferencesHelper.isOnline(ReportDetailActivity.this)) {
					incident = mDb.getIncidentItemFromServer(domain, incidentId, mediaId);
				} else {
					incident = mDb.getIncidentItemFromLocalDB(incidentId);
				}
				// Only photos (type 2) are downloaded here, because fetching and decoding a bitmap
				// must stay off the main thread. A failed download leaves photo null, and the
				// report still shows with an empty image.
				if (incident != null && incident.getMediaType() == 2) {
					try {
						photo = BitmapFactory.decodeStream(new URL(mediaUrl(incident)).openStream());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return incident;
			}

			@Override
			protected void onPostExecute(Incident incident) {
				// A null incident shows nothing and leaves the layout as inflated.
				if (incident != null) {
					show(incident, photo);
				}
			}
		}.execute();
	}

	private String mediaUrl(Incident incident) {
		return domain + "/media/uploads/" + incident.getMediaLink();
	}

	private void show(final Incident incident, Bitmap photo) {
		String reporter = incident.getReporter();
		// The text "null" is treated like a missing reporter and shown as anonymous.
		if (reporter == null || reporter.equals("null")) {
			reporter = getString(R.string.anonymousStr);
		}
		((KTextView) findViewById(R.id.report_title_ktextview)).setText(incident.getTitle());
		((KTextView) findViewById(R.id.row_name)).setText(reporter);
		((KTextView) findViewById(R.id.report_time)).setText(incident.getDate());
		((KTextView) findViewById(R.id.report_location)).setText(incident.getLocation());
		((KTextView) findViewById(R.id.report_desc)).setText(incident.getDescription());

		String link = incident.getMediaLink();
		switch (incident.getMediaType()) {
		case 1: // YouTube video
			WebView video = (WebView) findViewById(R.id.report_video_webview);
			video.getSettings().setJavaScriptEnabled(true);
			// The video id is whatever follows the first '=' in the link, so watch?v=abc gives
			// abc. If the link has no '=', indexOf returns -1 and the whole link is used. The id
			// is HTML-escaped before it goes into the iframe src.
			video.loadDataWithBaseURL(null, "<html><body><iframe src='http://www.youtube.com/embed/"
					+ TextUtils.htmlEncode(link.substring(link.indexOf("=") + 1))
					+ "?autoplay=0&rel=0' frameborder='0' allowFullScreen></iframe></body></html>", "text/html", "utf-8", null);
			video.setVisibility(View.VISIBLE);
			break;
		case 2: // photo
			ImageView image = (ImageView) findViewById(R.id.report_img);
			image.setImageBitmap(photo);
			image.setVisibility(View.VISIBLE);
			break;
		case 3: // audio, played on a tap
			View audio = findViewById(R.id.ll_audio);
			audio.setVisibility(View.VISIBLE);
			audio.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A new player is made on each tap. prepareAsync loads the stream without
					// blocking the main thread, and the listener starts playback once it is ready.
					MediaPlayer player = new MediaPlayer();
					try {
						player.setDataSource(mediaUrl(incident));
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer prepared) {
								prepared.start();
							}
						});
						player.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		// Types 7, 8 and 9 all show the link as plain text.
		case 7: case 8: case 9: // a link
			KTextView url = (KTextView) findViewById(R.id.url_address);
			url.setText(link);
			url.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDb.close();
	}
}

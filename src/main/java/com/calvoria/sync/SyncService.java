/*
 * Uploads queued reports when the service is started and the device is online. A worker thread
 * reads the reports queued for the stored domain's server, posts each one as a URL-encoded form,
 * and empties the queue only if every post got HTTP 200. It then shows a notification with the
 * outcome, clears the loading-report flag, releases the report screen's latch if one is set, and
 * stops this start. When offline, the start is stopped at once and the queue is not touched.
 */
package com.calvoria.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import dorvato.app.R;
import dorvato.app.TopicTabActivityWV;
import dorvato.app.ViewReportOnlyActivity;
import dorvato.common.Incident;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Uploads the reports queued in incident_for_insert for the current server, off the main thread,
 * then stops itself. Offline it leaves the queue for the next start by NetWatcher.
 */
public class SyncService extends Service {

	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Checked on the calling thread before any work is done. START_NOT_STICKY means the system
		// does not restart the service on its own after killing it.
		if (!SharedPreferencesHelper.isOnline(this)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Network and database work run on a plain thread because onStartCommand runs on the main
		// thread. The steps after uploadQueue run whether or not the posts succeeded, so the flag
		// is cleared and a waiting screen is released either way.
		new Thread(new Runnable() {
			public void run() {
				uploadQueue();
				SharedPreferencesHelper.setLoadingReport(SyncService.this, false);
				// The latch is a static field of the report screen and is null unless that screen
				// has set one, hence the check.
				if (ViewReportOnlyActivity.cdl_new_report != null) {
					ViewReportOnlyActivity.cdl_new_report.countDown();
				}
				// Stops by start id, so a start that arrived meanwhile keeps the service alive.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void uploadQueue() {
		DbFeedAdapter db = new DbFeedAdapter(this);
		db.open();
		String domain = SharedPreferencesHelper.getDomainName(this);
		// Only reports queued under the current domain's server id are sent.
		List<Incident> queued = db.getInsertedIncidents(db.getServerId(domain));
		if (!queued.isEmpty()) {
			boolean allSent = true;
			for (Incident incident : queued) {
				// Because the call is on the right of &=, every report is still posted after a
				// failure; the result only records that one failed. Example: results true, false,
				// true give allSent false, so nothing is removed and all three stay queued.
				allSent &= post(domain, incident);
			}
			if (allSent) {
				db.truncateIncident_for_insert();
			}
			// A notification appears only when there was something to send; an empty queue ends
			// silently.
			notifyOutcome(allSent ? R.string.has_been_uploaded_notify : R.string.could_not_been_uploaded_notify);
		}
		// Not closed: every adapter works on the one shared handle (DbFeedAdapter.mDb), which the
		// screens open meanwhile go on using.
	}

	/** Posts one report to SubmitReport; true when the server took it. */
	private boolean post(String domain, Incident incident) {
		try {
			// Each Base64 value is URL-encoded so that its '+', '/' and '=' characters reach the
			// server unchanged.
			String form = "category_id=" + incident.getTopicId()
					+ "&incident_XmlData_encrypted=" + URLEncoder.encode(incident.getXmlDataEnc(), "UTF-8")
					+ "&incident_key_encrypted=" + URLEncoder.encode(incident.getKeyEncrypted(), "UTF-8")
					+ "&incident_pubkey=" + URLEncoder.encode(incident.getPublicKeyFile(), "UTF-8");
			// When a media path is set, the whole file is read into memory, Base64-encoded without
			// line breaks and appended with its file name. A missing or unreadable file throws
			// IOException, which fails only this report.
			if (incident.getMediaLink() != null) {
				File media = new File(incident.getMediaLink());
				byte[] bytes = new byte[(int) media.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(media));
				in.readFully(bytes);
				in.close();
				form += "&media=" + URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "UTF-8")
						+ "&media_name=" + URLEncoder.encode(media.getName(), "UTF-8");
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(domain + "/SubmitReport").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Only status 200 counts as success. Any other status, such as 201 or 500, makes
			// allSent false and keeps the queue.
			boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			connection.disconnect();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void notifyOutcome(int messageId) {
		// Both outcomes use NOTIFICATION_ID, so a newer notice replaces an older one. A tap opens
		// the topics screen, and FLAG_AUTO_CANCEL removes the notice on that tap.
		Notification notification = new Notification(R.drawable.logo, getString(messageId), System.currentTimeMillis());
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, new Intent(this, TopicTabActivityWV.class), 0);
		notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(messageId), pendIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}

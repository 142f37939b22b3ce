package dorvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.calvoria.sync.EncryptMediaFileService;
import com.calvoria.sync.NetWatcher;
import com.calvoria.sync.SyncService;

import dorvato.common.Incident;
import dorvato.storage.DbFeedAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SubmitTest extends AppTestBase {

	/** The report form of a topic, opened from its Add button on the topics screen. */
	private SubmitReportActivity form(long topicId) {
		TopicTabActivityWV topics = topicsScreen(null);
		tap(topics.wv_page_all_topics, "about:blank?2%23" + topicId + "=Add");
		return Robolectric.buildActivity(SubmitReportActivity.class, next(topics)).setup().get();
	}

	/** Picks a file with the button, as the chooser would hand it back. */
	private static void pick(SubmitReportActivity form, int button, File file) {
		form.findViewById(button).performClick();
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Types the report and presses Submit; media are encrypted by the bound service. */
	private static void submit(SubmitReportActivity form, String title) {
		EncryptMediaFileService encrypt = Robolectric.setupService(EncryptMediaFileService.class);
		shadowOf(context()).setComponentNameAndServiceForBindService(
				new ComponentName(form, EncryptMediaFileService.class), encrypt.onBind(null));
		((EditText) form.findViewById(R.id.submitTitle)).setText(title);
		((EditText) form.findViewById(R.id.submitDescription)).setText("Seen this morning");
		((EditText) form.findViewById(R.id.location)).setText("Kandal");
		form.findViewById(R.id.submitButton).performClick();
	}

	/** Runs the sync service that the app started, as Android would. */
	private static void runSync() {
		Intent started = shadowOf(context()).getNextStartedService();
		while (started.getComponent().getClassName().equals(EncryptMediaFileService.class.getName())) {
			started = shadowOf(context()).getNextStartedService();
		}
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
	}

	private JSONArray reportsOf(long topicId) throws Exception {
		return new DbFeedAdapter(context()).open().getJSONArray(new URL("https://" + address() + "/GetAllReportsForTopic?id_category=" + topicId));
	}

	private static int queued() {
		return new DbFeedAdapter(context()).open().getInsertedIncidents(1).size();
	}

	@Test
	public void photoReportIsUploadedAndShowsOnItsTopicsPage() {
		final SubmitReportActivity form = form(2);
		pick(form, R.id.addPhoto, new File("stubs/server/media/uploads/pothole.png"));
		submit(form, "Flooded pump");
		waitFor(() -> form.isFinishing());
		assertEquals(1, queued());
		final ViewReportOnlyActivity page = Robolectric.buildActivity(ViewReportOnlyActivity.class, next(form)).setup().get();
		runSync();
		waitFor(() -> html(page.wv_page).contains("Flooded pump"));
		assertTrue(html(page.wv_page).matches("(?s).*/media/uploads/[^']*_enc\\.png'.*"));
		assertEquals(0, queued());
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(context().getString(R.string.has_been_uploaded_notify),
				shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void emptyTitleWarnsAndQueuesNothing() {
		SubmitReportActivity form = form(1);
		submit(form, " ");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, queued());
	}

	@Test
	public void offlineReportStaysQueuedUntilTheNetworkReturns() throws Exception {
		SubmitReportActivity form = form(3);
		setOnline(false);
		submit(form, "Broken desks");
		assertEquals(form.getString(R.string.uploaded_locally), ShadowToast.getTextOfLatestToast());
		// the reports page waits for the upload; a second report with a photo is queued meanwhile
		final ViewReportOnlyActivity page = Robolectric.buildActivity(ViewReportOnlyActivity.class, next(form)).setup().get();
		page.findViewById(R.id.btnSubmitReport).performClick();
		final SubmitReportActivity second = Robolectric.buildActivity(SubmitReportActivity.class, next(page)).setup().get();
		pick(second, R.id.addPhoto, new File("stubs/server/media/uploads/pothole.png"));
		submit(second, "Leaking roof");
		waitFor(() -> second.isFinishing());
		runSync();
		assertEquals(2, queued());

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		new NetWatcher().onReceive(context(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(SyncService.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());

		setOnline(true);
		new NetWatcher().onReceive(context(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runSync();
		waitFor(() -> queued() == 0 && html(page.wv_page).contains("Leaking roof"));
		assertTrue(reportsOf(3).toString().contains("Broken desks"));
	}

	@Test
	public void videoReportGoesThroughTheTranscoderToTheServer() throws Exception {
		File video = new File(Files.createTempDirectory("clip").toFile(), "clip.mp4");
		assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10",
				"-c:v", "mpeg4", video.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		byte[] picked = Files.readAllBytes(video.toPath());
		final SubmitReportActivity form = form(1);
		pick(form, R.id.addVideo, video);
		submit(form, "Bridge video");
		waitFor(() -> form.isFinishing());
		runSync();
		waitFor(() -> queued() == 0);
		JSONArray rows = reportsOf(1);
		JSONObject report = rows.getJSONObject(rows.length() - 1);
		assertEquals("Bridge video", report.getString("incident_title"));
		assertEquals("4", report.getString("media_type"));
		try (InputStream in = new URL("https://" + address() + "/media/uploads/" + report.getString("media_link")).openStream()) {
			byte[] stored = in.readAllBytes();
			assertEquals("ftyp", new String(stored, 4, 4, "US-ASCII"));
			assertFalse(Arrays.equals(picked, stored));
		}
	}

	@Test
	public void mediaThatFailsToTranscodeIsKeptAndMediaThatFailsToEncryptIsReported() throws Exception {
		File notAVideo = File.createTempFile("clip", ".mp4");
		Files.write(notAVideo.toPath(), "not a video".getBytes("UTF-8"));
		Incident incident = new Incident(1L);
		incident.setMediaType(4);
		incident.setMediaDeleted(false);
		incident.setResOriginalMedia(notAVideo.getPath());
		incident.setSkey(KeyGenerator.getInstance("AES").generateKey());
		incident.setParamSpec(new IvParameterSpec(new byte[16]));
		assertTrue(Robolectric.setupService(EncryptMediaFileService.class).encryptMediaFile(incident));
		assertTrue(notAVideo.exists());

		final SubmitReportActivity form = form(2);
		pick(form, R.id.addPhoto, new File("stubs/server/media/uploads/pothole.png"));
		for (File picked : form.getFilesDir().listFiles()) {
			picked.delete();
		}
		submit(form, "Flooded pump");
		final String message = form.getString(R.string.could_not_been_uploaded_notify);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
		assertFalse(form.isFinishing());
		assertEquals(0, queued());
	}

	@Test
	public void reportTheServerRefusesStaysQueued() {
		connectAndSync();
		DbFeedAdapter db = new DbFeedAdapter(context()).open();
		Incident broken = new Incident(1L);
		broken.setXmlDataEnc("bm90IGVuY3J5cHRlZA==");
		broken.setKeyEncrypted("bm90IGEga2V5");
		broken.setPublicKeyFile("public_default");
		db.insertIncident(broken, 1);
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(context().getString(R.string.could_not_been_uploaded_notify),
				shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
		assertEquals(1, queued());
	}
}

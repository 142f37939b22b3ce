/*
 * Collects a report for the topic given in the intent. On submit it builds an XML description and
 * encrypts it with a fresh AES-128 key and a random 16-byte IV, then RSA-wraps key and IV together
 * under a public key read from a raw resource. A picked media file is first copied into app
 * storage in onActivityResult. EncryptMediaFileService then works on that file, and the report is
 * queued only after the incident's latch is released. queue stores the incident for the current
 * server, starts SyncService and opens the report list.
 */
package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.calvoria.khmer.KEditText;
import com.calvoria.sync.EncryptMediaFileService;
import com.calvoria.sync.SyncService;

import dorvato.common.Incident;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The report form of a topic: title, description, location, submitted-as choice and one optional
 * photo, video or audio file. Submit encrypts the report, queues it in incident_for_insert and
 * hands it to SyncService for upload.
 */
public class SubmitReportActivity extends Activity {

	/**
	 * These values serve both as the media type stored on the incident and as the picker's request
	 * code, so onActivityResult takes the type straight from requestCode. 0 means no media.
	 */
	public static final int MEDIA_PHOTO = 2, MEDIA_AUDIO = 3, MEDIA_VIDEO = 4;

	private long topicId;
	private KEditText submitTitle, submitDescription, location;
	private RadioButton radioOwner;
	/**
	 * Stays 0, with mediaPath null, until a copy succeeds; a later successful pick replaces the
	 * earlier one.
	 */
	private int mediaType = 0;
	private String mediaPath = null;
	private DbFeedAdapter mDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit);
		// A missing TOPIC_ID gives 0.
		topicId = getIntent().getLongExtra("TOPIC_ID", 0);
		setTitle(getIntent().getStringExtra("TOPIC_TITLE"));

		submitTitle = (KEditText) findViewById(R.id.submitTitle);
		submitDescription = (KEditText) findViewById(R.id.submitDescription);
		location = (KEditText) findViewById(R.id.location);
		radioOwner = (RadioButton) findViewById(R.id.radioOwner);
		mDb = new DbFeedAdapter(this);
		mDb.open();

		addMediaButton(R.id.addPhoto, "image/*", MEDIA_PHOTO);
		addMediaButton(R.id.addVideo, "video/*", MEDIA_VIDEO);
		addMediaButton(R.id.addAudio, "audio/*", MEDIA_AUDIO);

		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** The picked file comes back in onActivityResult with the media type as request code. */
	private void addMediaButton(int viewId, final String mimeType, final int type) {
		ImageView button = (ImageView) findViewById(viewId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(mimeType);
				// The request code is the media type, which onActivityResult stores as-is.
				startActivityForResult(intent, type);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a URI, keeps any earlier media choice.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// The extension is taken from the URI text first. If that is empty, it falls back to the
		// extension for the resolver's MIME type, so image/jpeg gives jpg.
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (TextUtils.isEmpty(extension)) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		}
		// Named by the current time in milliseconds so that each pick gets its own file name.
		File mediaCopy = new File(getFilesDir(), "media_" + System.currentTimeMillis() + "." + extension);
		try {
			copy(getContentResolver().openInputStream(uri), new FileOutputStream(mediaCopy));
			// Type and path are set only after the copy has finished, so a failed copy keeps the
			// previous choice.
			mediaType = requestCode;
			mediaPath = mediaCopy.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void submit() {
		String title = submitTitle.getText().toString().trim();
		// Only the title is required; because of the trim, a title of only spaces counts as empty.
		if (title.equals("")) {
			TopicTabActivityWV.KDialog(this, R.string.warning, R.string.commentHint_str_required);
			return;
		}
		final Incident incident = new Incident(topicId);
		incident.setTitle(title);
		incident.setDescription(submitDescription.getText().toString());
		incident.setLocation(location.getText().toString());
		incident.setReportingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// When the owner option is checked, this is the stored encoded user, which is "" if nobody
		// is logged in. Otherwise it is the literal anonymous.
		incident.setSubmitAs(radioOwner.isChecked() ? SharedPreferencesHelper.getUserlogin(this) : "anonymous");
		incident.setMediaType(mediaType);
		incident.setPublicKeyFile(SharedPreferencesHelper.getKeyFilePath(this));
		try {
			// Each report gets its own 128-bit AES key and random IV, and both are kept on the
			// incident.
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(128);
			SecretKey skey = keyGenerator.generateKey();
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			incident.setSkey(skey);
			incident.setParamSpec(new IvParameterSpec(iv));

			if (mediaPath != null) {
				incident.setResOriginalMedia(mediaPath);
				// Strips only the part from the last dot, so media_123.jpg gives media_123 and
				// a.b.mp3 gives a.b.
				incident.setFileName(new File(mediaPath).getName().replaceFirst("\\.[^.]*$", ""));
			}
			ByteArrayOutputStream xmlEnc = new ByteArrayOutputStream();
			// The XML is encrypted in memory. encryptMedia closes both byte streams, which does
			// not affect their contents, and the ciphertext is then stored as Base64 without line
			// breaks.
			encryptMedia(skey, incident.getParamSpec(), new ByteArrayInputStream(reportXml(incident).getBytes("UTF-8")), xmlEnc);
			incident.setXmlDataEnc(Base64.encodeToString(xmlEnc.toByteArray(), Base64.NO_WRAP));

			// The RSA input is the 16 key bytes followed by the 16 IV bytes, 32 bytes in all.
			// PKCS#1 padding allows at most the key size in bytes minus 11, for example 245 bytes
			// with a 2048-bit key.
			byte[] keyAndIv = new byte[skey.getEncoded().length + iv.length];
			System.arraycopy(skey.getEncoded(), 0, keyAndIv, 0, skey.getEncoded().length);
			System.arraycopy(iv, 0, keyAndIv, skey.getEncoded().length, iv.length);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey());
			incident.setKeyEncrypted(Base64.encodeToString(rsa.doFinal(keyAndIv), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// A report without media can be queued at once.
		if (mediaPath == null) {
			queue(incident);
			return;
		}
		// The media is encrypted by EncryptMediaFileService off the main thread; the report is
		// queued once the incident's latch is released.
		bindService(new Intent(this, EncryptMediaFileService.class), new ServiceConnection() {
			@SuppressLint("NewApi")
			public void onServiceConnected(ComponentName name, IBinder binder) {
				final EncryptMediaFileService service = ((EncryptMediaFileService.LocalBinderEncrypt) binder).getService();
				final ServiceConnection connection = this;
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						// A false return from the service ends the task at once and leads to the
						// warning dialog. Otherwise the task blocks until the incident's latch is
						// released; an interrupt still counts as success.
						if (!service.encryptMediaFile(incident)) {
							return false;
						}
						try {
							incident.getCountDownLatch().await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean encrypted) {
						// Unbinds from the main thread once the work is over, using the connection
						// captured as this.
						unbindService(connection);
						if (encrypted) {
							queue(incident);
						} else {
							TopicTabActivityWV.KDialog(SubmitReportActivity.this, R.string.warning, R.string.could_not_been_uploaded_notify);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}

	private void queue(Incident incident) {
		// Stored under the current domain's server id, which is the id SyncService reads queued
		// reports by.
		int serverId = mDb.getServerId(SharedPreferencesHelper.getDomainName(this));
		mDb.insertIncident(incident, serverId);
		// The flag is set before SyncService starts; SyncService clears it after its upload thread
		// finishes.
		SharedPreferencesHelper.setLoadingReport(this, true);
		if (!SharedPreferencesHelper.isOnline(this)) {
			// Offline, SyncService is still started but stops at once; the toast tells the user
			// the report is kept locally.
			Toast.makeText(getApplicationContext(), R.string.uploaded_locally, Toast.LENGTH_LONG).show();
		}
		startService(new Intent(this, SyncService.class));
		Intent intent = new Intent(this, ViewReportOnlyActivity.class);
		intent.putExtra("TOPIC_ID", Long.valueOf(topicId));
		intent.putExtra("ItemClick", false);
		startActivity(intent);
		// Finishing means Back from the report list does not return to the filled form.
		finish();
	}

	/**
	 * Free-text fields are HTML-escaped so that user input cannot break the XML structure. A null
	 * file name becomes the text null through String.valueOf.
	 */
	private static String reportXml(Incident incident) {
		return "<incident>"
				+ "<topic_id>" + incident.getTopicId() + "</topic_id>"
				+ "<title>" + TextUtils.htmlEncode(incident.getTitle()) + "</title>"
				+ "<description>" + TextUtils.htmlEncode(incident.getDescription()) + "</description>"
				+ "<location>" + TextUtils.htmlEncode(incident.getLocation()) + "</location>"
				+ "<reporting_time>" + incident.getReportingTime() + "</reporting_time>"
				+ "<submitted_as>" + TextUtils.htmlEncode(incident.getSubmitAs()) + "</submitted_as>"
				+ "<media_type>" + incident.getMediaType() + "</media_type>"
				+ "<media_file>" + TextUtils.htmlEncode(String.valueOf(incident.getFileName())) + "</media_file>"
				+ "</incident>";
	}

	private PublicKey publicKey() throws IOException, GeneralSecurityException {
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		// The raw resource holds the key as DER-encoded X.509 SubjectPublicKeyInfo bytes.
		copy(getResources().openRawResource(R.raw.public_2014_07_10), der);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der.toByteArray()));
	}

	/** AES/CBC/PKCS5Padding from in to out; both streams are closed. */
	public static void encryptMedia(SecretKey skey, AlgorithmParameterSpec paramSpec, InputStream in, OutputStream out)
			throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skey, paramSpec);
		// Closing the CipherOutputStream inside copy is what writes the final padded block. For
		// example, 20 plaintext bytes come out as 32 bytes.
		copy(in, new CipherOutputStream(out, cipher));
	}

	/** Copies in to out and closes both. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; each chunk writes only the n bytes
			// actually read.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		mDb.close();
	}
}

/*
 * Checks the two fields on the main thread, then LoginTask posts them as a URL-encoded form to the
 * current domain's UserLogin endpoint. It reads the whole reply as a JSON array and takes
 * encoded_user from the first object. onPostExecute tells three outcomes apart by that value: null
 * for a network or parse failure, "" for a refused login. Anything else is stored as the logged-in
 * user, and the topics screen opens on the favourites tab.
 */
package dorvato.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvoria.khmer.KEditText;
import com.calvoria.khmer.KTextView;

import dorvato.storage.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Logs a user in on the current server. The encoded user the server returns is stored, and the
 * topics screen opens on My topics.
 */
public class UserLoginActivity extends Activity {

	private KEditText userLogin;
	private EditText password;
	private KTextView notifyLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		userLogin = (KEditText) findViewById(R.id.user_login_text);
		password = (EditText) findViewById(R.id.password_text);
		notifyLabel = (KTextView) findViewById(R.id.notify_label);
		// The notice stays hidden until a check or a login attempt fails.
		notifyLabel.setVisibility(View.GONE);

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String user = userLogin.getText().toString().trim();
				String pwd = password.getText().toString();
				// The user name is trimmed but the password is not, so spaces in a password are
				// kept. An empty user is reported before an empty password.
				if (user.equals("")) {
					showNotice(R.string.user_login_hint);
				} else if (pwd.equals("")) {
					showNotice(R.string.password_hint);
				} else {
					// Index 0 is the user and index 1 the password, as doInBackground reads them.
					new LoginTask().execute(user, pwd);
				}
			}
		});
	}

	private void showNotice(int textId) {
		notifyLabel.setVisibility(View.VISIBLE);
		notifyLabel.setText(textId);
	}

	private class LoginTask extends AsyncTask<String, Void, String> {

		/** The encoded user, "" when the server refused the login, or null when it could not be reached. */
		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(SharedPreferencesHelper.getDomainName(UserLoginActivity.this) + "/UserLogin");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(("user_login=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&password=" + URLEncoder.encode(params[1], "UTF-8")).getBytes("UTF-8"));
				out.close();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				// readLine drops line breaks; JSON tokens do not need them.
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
				reader.close();
				JSONArray answer = new JSONArray(body.toString());
				// An empty array [] means the login was refused. A first object without
				// encoded_user throws JSONException, returns null and is shown as no connection.
				return answer.length() > 0 ? answer.getJSONObject(0).getString("encoded_user") : "";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String encodedUser) {
			if (encodedUser == null || encodedUser.equals("")) {
				showNotice(encodedUser == null ? R.string.no_connection : R.string.str_wrong_pwd);
				return;
			}
			SharedPreferencesHelper.setUserlogin(UserLoginActivity.this, encodedUser);
			Intent intent = new Intent(UserLoginActivity.this, TopicTabActivityWV.class);
			intent.putExtra("currentTabName", TopicTabActivityWV.TAB_FAV_TAG);
			startActivity(intent);
			// Finishing means Back from the topics screen does not return to the login form.
			finish();
		}
	}
}

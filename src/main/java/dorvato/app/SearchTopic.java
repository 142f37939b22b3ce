/*
 * Loads topic titles from DbFeedAdapter, shows them as a list that narrows as the user types, and
 * opens ViewReportOnlyActivity for the tapped title. onCreate opens the database adapter and
 * starts doAsyncTask, which shows a loading dialog and reads the titles into itemArray on a worker
 * thread. It then uses publishProgress so that setlistAdapter installs the ArrayAdapter on the UI
 * thread, and finally dismisses the dialog. The text watcher filters whatever adapter is installed
 * at that moment, so text typed before loading finishes filters nothing.
 */
package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calvoria.khmer.KEditText;
import com.calvoria.khmer.KTextView;

import dorvato.storage.DbFeedAdapter;

import java.util.ArrayList;

public class SearchTopic extends ListActivity {

	private static final String LOG_TAG = "SearchBorrower";
	public ImageView action_add_img, action_borrowersUnPaid_img;
	private KTextView headerTitle;
	private ImageView headerImg;
	private LinearLayout windowTitle;
	private Configuration config;
	private LinearLayout loadingDialog;
	private Dialog dialog;
	private Dialog mDialog;
	private ListView mListView;
	public DbFeedAdapter searchTopicAdapter;
	private KEditText searcht;
	private KTextView tv;
	private ArrayList<String> itemArray;
	private ArrayAdapter<String> adapter;
	private LayoutInflater mInflater;
	private LinearLayout mainLayout;
	private doAsyncTask task;
	private static long errorId = 0;
	private ImageView action_search_img;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// requestWindowFeature must come before setContentView, and setFeatureInt only takes
		// effect after the content view is set, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.searchable_text);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title_tap);

		// ----- Header Setting ------------//
		headerImg = (ImageView) findViewById(R.id.header);
		headerTitle = (KTextView) findViewById(R.id.app_title);
		headerTitle.setText(R.string.app_name);

		ImageView action_search_img = (ImageView) findViewById(R.id.search_topic);
		// Restarts this same activity and finishes the current one, which gives a freshly loaded
		// list with an empty query.
		action_search_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						SearchTopic.class);
				startActivity(intent);
				finish();
			}
		});

		headerImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchTopic.this,
						TopicTabActivityWV.class);
				startActivity(intent);
				finish();
			}
		});

		// Stays open for the life of the activity; the background task and the item click handler
		// both query it.
		searchTopicAdapter = new DbFeedAdapter(SearchTopic.this);
		searchTopicAdapter.open();

		task = new doAsyncTask();
		// An AsyncTask instance can run only once, which is why onCreate creates a new one each
		// time.
		task.execute();

		searcht = (KEditText) findViewById(R.id.searcht);
		// Consuming the Enter key-down keeps it from reaching the field, so the query stays on one
		// line; every other key passes through because false is returned.
		searcht.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// swallow the Enter key press
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		mListView = (ListView) findViewById(android.R.id.list);

		searcht.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (searcht == null) {

					itemArray = searchTopicAdapter.getTopicTitles();

				} else {

					// This is null until the background task's progress update has installed the
					// adapter, and the filter call below is skipped while it is.
					adapter = (ArrayAdapter<String>) getListAdapter();

					if (adapter != null) {

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && !Build.MANUFACTURER.substring(0, 2).equalsIgnoreCase("LG")) {
							adapter.getFilter().filter(
	    									searcht.KgetText().toString()
	    											.replaceAll("\u200B", "").trim());
		    			} else {
		    				adapter.getFilter().filter(
		    						s.toString().replaceAll("\u200B", "")
											.trim());
		    			}
						
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Wraps itemArray in an ArrayAdapter whose rows come from list_search_topic; while itemArray
	 * is null, no adapter is set and the list stays empty.
	 */
	private void setlistAdapter() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Log.i(LOG_TAG, "itemArray == " + itemArray);
		if (itemArray != null) {
			setListAdapter(new ArrayAdapter<String>(this,
					R.layout.list, itemArray) {

				@SuppressLint("NewApi")
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View row;

					if (null == convertView) {
						row = mInflater.inflate(
								R.layout.list_search_topic, null);
					} else {
						row = convertView;
					}
					tv = (KTextView) row.findViewById(android.R.id.text1);

					// Every getView call installs an equivalent listener, and the newest one
					// replaces the previous.
					mListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> a,
										View v, int i, long id) {
									mListView.setTag(mListView
											.getItemAtPosition(i).toString());

									String topicTitle = mListView
											.getItemAtPosition(i)
											.toString();

									Log.i(LOG_TAG, "list_value == " + topicTitle);

									// The title is mapped back to its category ID through the
									// database, because the list holds only title strings.
									String topicID = searchTopicAdapter.getCategoryID(topicTitle);
									Intent intent = new Intent(v.getContext(),
											ViewReportOnlyActivity.class);
									intent.putExtra("ItemClick", true);
									// topicID must be a decimal number string; Long.valueOf
									// throws NumberFormatException otherwise.
									intent.putExtra("TOPIC_ID",
											Long.valueOf(topicID));
									// For an ArrayAdapter, the row id equals the position in the
									// currently filtered list.
									intent.putExtra("ROW_ID", id);
									startActivity(intent);
									searcht.setText(topicTitle);
									finish();
								}
							});

					tv.setText(getItem(position));
					tv.setTextColor(getResources().getColor(
							android.R.color.black));

					return row;
				}

			});
		}
	}

	/**
	 * Takes no input, publishes progress with no values, and returns no result; all of its output
	 * travels through itemArray.
	 */
	@SuppressLint("NewApi")
	private class doAsyncTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... items) {
			// Runs on a worker thread, and itemArray is read later on the UI thread in
			// setlistAdapter.
			itemArray = searchTopicAdapter.getTopicTitles();
			// Views may be touched only on the UI thread, so the empty progress update is what
			// moves adapter creation onto it.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... item) {
			setlistAdapter();
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Close the progress dialog
			dimissLoadingDialog();
		}
	}

	@SuppressLint("NewApi")
	private void showLoadingDialog() {
		// A new dialog is created on each call and stored in the field that dimissLoadingDialog,
		// onStop and onDestroy check.
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_loading);

		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.proDialog);
		ImageView appIcon = (ImageView) dialog.findViewById(R.id.appIcon);
		KTextView title = (KTextView) dialog.findViewById(R.id.dtitle);
		KTextView message = (KTextView) dialog.findViewById(R.id.DMessage);
		// Cancelable, so Back closes the dialog while the task keeps running.
		dialog.setCancelable(true);
		dialog.show();// Display Progress Dialog

		appIcon.setImageResource(R.drawable.logo);
		title.setText(R.string.app_name);
		message.setText(R.string.loading_text);
	}

	private void dimissLoadingDialog() {
		// Reached only from onPostExecute, after onPreExecute has assigned dialog, so it is
		// non-null here.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "on pause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "on resume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because of the else-if, at most one dialog is dismissed per call, and mDialog is checked
		// only when dialog is not showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before super.onDestroy so that none stays attached to the
		// finishing window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}

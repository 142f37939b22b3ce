package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.khmer.KTextView;
import com.calvoria.sync.AlarmManagerBroadcastReceiver;

import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class SplashScreenActivity extends Activity {

	/**
	 * Tag for the Log calls in onCreate and in the static getBitmap.
	 */
	private static final String LOG_TAG = "SplashScreenActivity";
	/**
	 * Written only by changeToLocale, which copies the current configuration locale here.
	 */
	private Locale locale;
	private Dialog dialog;
	/**
	 * Created with the activity, so it posts mPendingLauncherRunnable to the main thread's looper.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Created in onCreate and replaced by a fresh instance when the launcher runs. The domain form
	 * opens it, and onDestroy closes it when it is set.
	 */
	public DbFeedAdapter mDbFeedAdapter;
	public Document doc;
	URL mUrl = null;

	/**
	 * Three sync steps run one after another, each in its own try block, so a JSON or network
	 * failure in one still lets the next run. The launch at the end happens whether the device was
	 * online or not and whatever the steps returned.
	 */
	private final Runnable mPendingLauncherRunnable = new Runnable() {

		public void run() {
			mDbFeedAdapter = new DbFeedAdapter(SplashScreenActivity.this);
			mDbFeedAdapter.open();

			String domain = SharedPreferencesHelper.getDomainName(SplashScreenActivity.this);
			int server = mDbFeedAdapter.getServerId(domain);
			// Topic_ID[0] is the boundary for two queries: ">" fetches newer topics and "<"
			// fetches the approve flags of topics already stored.
			long[] Topic_ID = mDbFeedAdapter.hasTopic(server);// get last topic IDs
			// When offline, nothing is synced and control goes straight to the launch.
			if(SharedPreferencesHelper.isOnline(SplashScreenActivity.this)){
			
				// Get only new Topics
				try {
					// With Topic_ID[0] = 42 the request is domain +
					// "/GetAllTopics111?id=42&condition=>".
					URL url = new URL(domain+"/GetAllTopics111?id="+Topic_ID[0]+"&condition="+">");
					try {
						JSONArray jsonArray = mDbFeedAdapter.getJSONArray(url);
						// isNull(0) is also true for an empty array, so an empty reply inserts
						// nothing.
						if (!jsonArray.isNull(0)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject categorys = jsonArray.getJSONObject(i);
								Long TopicId = Long.parseLong(categorys.getString("TopicId"));
								String TopicTitle = categorys.getString("TopicTitle");
								String TopicDesc = categorys.getString("TopicDescription");
								String TopicImg = categorys.getString("TopicImg");	
								int ApproveReport = categorys.getInt("ApproveReport");	
								int ApproveComment = categorys.getInt("ApproveComment");
								// Each topic is stored under the server id looked up from the
								// saved domain.
								mDbFeedAdapter.addTopic(TopicId, TopicTitle,TopicDesc, TopicImg, ApproveReport, ApproveComment, server, 0,"");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Get only new IncidentsCategory
				try {
					// missingId lists the gaps in the locally stored incident ids so the server
					// can send their categories as well.
					String missingId_return = missingId(mDbFeedAdapter.getAllIncidentId(server));
					long max_inc_id = mDbFeedAdapter.hasIncident(server);
					URL url_incident_category ;
					// Drops the trailing comma. Stored ids {1, 3, 7} give "2,4-6," from missingId,
					// which is sent as "2,4-6". With no gaps the empty string is sent as it is.
					if (missingId_return != ""){
						url_incident_category =  new URL(domain+"/GetIncidentsCategoryNotYetDownload?id_max="+max_inc_id+"&missing_id="+missingId_return.substring(0,missingId_return.length()-1));
					} else {
						url_incident_category =  new URL(domain+"/GetIncidentsCategoryNotYetDownload?id_max="+max_inc_id+"&missing_id="+missingId_return);
					}
					try {
						JSONArray jsonArray_getIncidentsCategory = mDbFeedAdapter.getJSONArray(url_incident_category);
						for (int i = 0; i < jsonArray_getIncidentsCategory.length(); i++) {
							JSONObject jsonObj_getIncidentsCategory = jsonArray_getIncidentsCategory.getJSONObject(i);
							Long Row_Id = Long.parseLong(jsonObj_getIncidentsCategory.getString("Row_Id"));
							Long Incident_Id = Long.parseLong(jsonObj_getIncidentsCategory.getString("Incident_Id"));
							Long Category_Id = Long.parseLong(jsonObj_getIncidentsCategory.getString("Category_Id"));
							mDbFeedAdapter.addIncidentCategory(Incident_Id, Category_Id, server);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Get current approve status
				try {
					// Reuses the same boundary id with "<", so the reply covers topics that were
					// already downloaded.
					URL url_current_approveStatus = new URL (domain+"/GetAllTopicsAlrdDownloaded?id="+Topic_ID[0]+"&condition="+"<");
					try {
						JSONArray jsonArray_getIncidentsCategory = mDbFeedAdapter.getJSONArray(url_current_approveStatus);
						for (int i = 0; i < jsonArray_getIncidentsCategory.length(); i++) {
							JSONObject jsonObj_getIncidentsCategory = jsonArray_getIncidentsCategory.getJSONObject(i);
							// The value comes from the "TopicId" field and identifies a topic.
							Long Category_Id = Long.parseLong(jsonObj_getIncidentsCategory.getString("TopicId"));
							int Approve_Report = Integer.parseInt(jsonObj_getIncidentsCategory.getString("ApproveReport"));
							int Approve_Comment = Integer.parseInt(jsonObj_getIncidentsCategory.getString("ApproveComment"));

							// Report and comment approval are stored in separate columns, so each
							// takes its own update call.
							mDbFeedAdapter.updateApproveStatus(Category_Id, Approve_Report, "incident_approve");
							mDbFeedAdapter.updateApproveStatus(Category_Id, Approve_Comment, "comment_approve");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(SplashScreenActivity.this, TopicTabActivityWV.class);
			startActivity(intent);
			// The adapter is closed only after startActivity has been called, and before this
			// activity finishes.
			mDbFeedAdapter.close();
			finish();
		}
	};

	/**
	 * Compares neighbouring ids. A difference of 2 adds the single id between them, 3 or more adds
	 * an "a-b" range, and 0 or 1 adds nothing. Every entry ends with a comma. {1, 3, 7} gives
	 * "2,4-6,". An empty or one-element array gives "".
	 */
	public static String missingId(long[] mIncidentId){
		String missingId = "";

		for (int j = 0; j < mIncidentId.length - 1; j++) {
			if (mIncidentId[j + 1] - mIncidentId[j] == 2) {
				missingId += (mIncidentId[j] + 1) + ",";
			} else if (mIncidentId[j + 1] - mIncidentId[j] >= 3) {
				missingId += (mIncidentId[j] + 1) + "-"+ (mIncidentId[j + 1] - 1) + ",";
			}
		}
		return missingId;
	}

	/**
	 * Takes the TextView that holds the host. onPreExecute shows the no-connection or the loading
	 * dialog, and doInBackground saves, validates and probes the domain before restarting the
	 * activity.
	 */
	class LoadingDomain extends AsyncTask<TextView, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!SharedPreferencesHelper.isOnline(SplashScreenActivity.this)){
				showDialog(DIALOG_NO_CONNECTION);
			}else{
				showDialog(NETWORK_LOADING_DIALOG);
			}
		}

		@Override
		@SuppressLint("NewApi")
		protected String doInBackground(TextView... params) {
			try {
				// The domain is saved before the check, so it stays in preferences even when
				// validation fails.
				SharedPreferencesHelper.setDomainName(SplashScreenActivity.this, "https://"+params[0].getText().toString());
				boolean validURL = Patterns.WEB_URL.matcher(SharedPreferencesHelper.getDomainName(SplashScreenActivity.this)).matches();
				if(validURL){
					if(SharedPreferencesHelper.isOnline(SplashScreenActivity.this)){
						URL url_domain_name = new URL (SharedPreferencesHelper.getDomainName(SplashScreenActivity.this)+"/GetIncidentsCategory");									
						DbFeedAdapter mDbFeedAdapter_2 = new DbFeedAdapter(SplashScreenActivity.this);
						mDbFeedAdapter_2.open();
						JSONArray json_getIncidentsCategory = mDbFeedAdapter_2.getJSONArray(url_domain_name);
						mDbFeedAdapter_2.close();
						// A null reply falls into new URL(""), which throws MalformedURLException
						// and so leads to the bad-URL dialog.
						if (null != json_getIncidentsCategory){								

						} else {
							url_domain_name = new URL ("");
						}
						// Reached only with a non-null probe reply. Clearing the install flag
						// makes the restarted activity show the splash.
						SharedPreferencesHelper.setPrefStartupDialogOnInstall(SplashScreenActivity.this, false);
						Intent intent = getIntent();
						SplashScreenActivity.this.finish();
						SplashScreenActivity.this.startActivity(intent);
					}
				}else{
					throw new MalformedURLException();
				}	
			}catch (MalformedURLException e) {
				// The same online check as onPreExecute picks which dialog to dismiss before the
				// bad-URL dialog is shown.
				if(!SharedPreferencesHelper.isOnline(SplashScreenActivity.this)){
					dismissDialog(DIALOG_NO_CONNECTION);
				}else{
					dismissDialog(NETWORK_LOADING_DIALOG);
				}
				showDialog(DIALOG_BAD_URL);
			}
			// The result is always null, and onPostExecute ignores it.
			return null;
		}

		protected void onPostExecute(String file_url) {
			if(!SharedPreferencesHelper.isOnline(SplashScreenActivity.this)){
				dismissDialog(DIALOG_NO_CONNECTION);
			}else{
				dismissDialog(NETWORK_LOADING_DIALOG);
			}

		}
	}
	/**
	 * These ids link the showDialog and dismissDialog calls to the cases in onCreateDialog.
	 */
	private final static int NETWORK_LOADING_DIALOG = 2;
	private final static int DIALOG_NO_CONNECTION = 1;
	private final static int DIALOG_BAD_URL = 6;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDbFeedAdapter = new DbFeedAdapter(SplashScreenActivity.this);
		// While this flag reads true the domain form is shown. Otherwise the splash is shown.
		if (SharedPreferencesHelper.getPrefStartupDialogOnInstall(this, true)) {			
			// schedule the synchronisation alarm
			AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
			// The synchronisation alarm is scheduled every time the domain form is built.
			alarm.SetAlarm(SplashScreenActivity.this);

			TopicTabActivityWV.updateLanguage(this,"kh");
			SharedPreferencesHelper.setChangeLanguage(getApplicationContext());
			setContentView(R.layout.domain_name);

			final KTextView _notify_domain_name_label = (KTextView) findViewById(R.id.notify_domain_name_label);
			_notify_domain_name_label.setVisibility(View.GONE);

			//default key file path
			SharedPreferencesHelper.setKeyFilePath(getApplicationContext(),"public_default");

			KTextView cancelButton = (KTextView) findViewById(R.id.cancelButton);
			// If a domain was saved earlier, the install flag is cleared and the activity restarts
			// into the splash. Otherwise the activity just closes.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(SharedPreferencesHelper.getDomainName(getApplicationContext())!=""){
						SharedPreferencesHelper.setPrefStartupDialogOnInstall(SplashScreenActivity.this, false);
						SharedPreferencesHelper.setDomainName(SplashScreenActivity.this, SharedPreferencesHelper.getDomainName(getApplicationContext()));
						Intent intent = getIntent();
						SplashScreenActivity.this.startActivity(intent);
						finish();
					}else{
						finish();
					}
				}
			});

			final KTextView connectButton = (KTextView) findViewById(R.id.connectButton);
			connectButton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View view) {
					// Disabling the button blocks repeated taps while the check runs. Each failure
					// path enables it again and restores its label.
					connectButton.setEnabled(false);
					connectButton.setText(getResources().getString(R.string.submiting_btn));

					EditText _domain_name = (EditText) findViewById(R.id.domain_name);
					KTextView _notify_domain_name_label = (KTextView) findViewById(R.id.notify_domain_name_label);

					if(_domain_name.getText().toString().equals("")){
						connectButton.setEnabled(true);
						connectButton.setText(getResources().getString(R.string.submit_btn));
						_notify_domain_name_label.setVisibility(View.VISIBLE);
						_notify_domain_name_label.setText(R.string.notify_domain_name_str);
					}else{
						try {
							String typed_domain_name = "https://"+_domain_name.getText().toString().toLowerCase();
							boolean isDomainNameUrl = Patterns.WEB_URL.matcher(typed_domain_name).matches();

							if(isDomainNameUrl){
								if(!SharedPreferencesHelper.isOnline(SplashScreenActivity.this)){
									showDialog(DIALOG_NO_CONNECTION);
									connectButton.setEnabled(true);
									connectButton.setText(getResources().getString(R.string.submit_btn));
								}else{
									//check if domain name correct
									URL url_domain_name = new URL (typed_domain_name+"/GetIncidentsCategory");		

									DbFeedAdapter mDbFeedAdapter_2 = new DbFeedAdapter(SplashScreenActivity.this);
									mDbFeedAdapter_2.open();
									JSONArray json_getIncidentsCategory = mDbFeedAdapter_2.getJSONArray(url_domain_name);
									mDbFeedAdapter_2.close();
									// A null reply makes new URL("") throw, so the catch block
									// shows the bad-URL dialog. In that case nothing has been
									// saved, since the domain is stored only after this point.
									if (null != json_getIncidentsCategory){	

									} else {
										url_domain_name = new URL ("");
									}
									SharedPreferencesHelper.setPrefStartupDialogOnInstall(SplashScreenActivity.this, false);
									SharedPreferencesHelper.setDomainName(SplashScreenActivity.this, typed_domain_name);

									String server_name = SharedPreferencesHelper.getDomainName(SplashScreenActivity.this);

									//check server in db
									mDbFeedAdapter.open();
									int serverId = mDbFeedAdapter.getServerId(server_name);
									// A server id of 0 is taken as not yet stored, so the name is
									// inserted once.
									if(serverId == 0) {
										mDbFeedAdapter.insertServerName(server_name);	
									}

									Intent intent = getIntent();
									// The install flag is now false, so the restarted instance
									// takes the splash branch.
									SplashScreenActivity.this.finish();
									SplashScreenActivity.this.startActivity(intent);
								}
							}else{
								throw new MalformedURLException();
							}	
						}catch (MalformedURLException e) {
							showDialog(DIALOG_BAD_URL);
							connectButton.setEnabled(true);
							connectButton.setText(getResources().getString(R.string.submit_btn));
						}
					
					}
				}
			});
		}else{
			   //screen of logo
			setContentView(R.layout.splash_screen);

			// The unique id is created once, when none is stored yet.
			if (SharedPreferencesHelper.getUniqueId(this)==null){
				SharedPreferencesHelper.setUniqueId(this);
			}	

			// check update
			if(SharedPreferencesHelper.showPrefStartupDialogOnUpdate(this)&&SharedPreferencesHelper.isNewUpdate(this)){
				SharedPreferencesHelper.setPrefStartupDialogOnUpdate(this, true);
				SharedPreferencesHelper.setPrefStartupDialogOnInstall(this, false);
			}
			else{
				SharedPreferencesHelper.setPrefStartupDialogOnUpdate(this, false);
			}

			Drawable backgroundDrawable = getResources().getDrawable(R.drawable.splash_background);
			backgroundDrawable.setDither(true);
			findViewById(android.R.id.content).setBackgroundDrawable(backgroundDrawable);

			KTextView name = (KTextView) findViewById(R.id.name);
			KTextView title = (KTextView) findViewById(R.id.title);
			KTextView loading = (KTextView) findViewById(R.id.loading);

			final ImageView imgLogo = (ImageView) findViewById(R.id.logo); 

			KTextView website = (KTextView) findViewById(R.id.website);
			website.setText(SharedPreferencesHelper.getDomainName(this));

			Configuration config = getResources().getConfiguration();

			// The size field holds SMALL=1, NORMAL=2, LARGE=3 and XLARGE=4, so LARGE (3) also
			// passes the NORMAL and SMALL mask tests. The order from largest down keeps each class
			// in its own branch, and an undefined size of 0 matches none of them.
			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
				name.setPadding(0, 100, 0, 0);

				name.setTextSize(60);
				title.setTextSize(20);
				loading.setTextSize(30);

				imgLogo.getLayoutParams().height = 350;
				imgLogo.getLayoutParams().width = 350;
				imgLogo.setPadding(0, 135, 0, 0);
				website.setTextSize(20f);

			}else{
				if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE){
					imgLogo.getLayoutParams().height = 200;
					imgLogo.getLayoutParams().width = 200;
					imgLogo.setPadding(0, 50, 0, 0);					
				}else{
					if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
						Log.i(LOG_TAG, "getWindowManager Screen size: "+getWindowManager().getDefaultDisplay().getWidth()+"*"+getWindowManager().getDefaultDisplay().getHeight());
						// A display wider than it is tall counts as landscape and gets a 150 logo
						// instead of 200.
						if(getWindowManager().getDefaultDisplay().getWidth() > (getWindowManager().getDefaultDisplay().getHeight())){
							//screen rotate to landscape
							imgLogo.getLayoutParams().height = 150;
							imgLogo.getLayoutParams().width = 150;
							imgLogo.setPadding(0, 50, 0, 0);

						}else{
							//screen rotate to portrait
							imgLogo.getLayoutParams().height = 200;
							imgLogo.getLayoutParams().width = 200;
							imgLogo.setPadding(0, 50, 0, 0);
						}
					}else{
						if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL){
							imgLogo.getLayoutParams().height = 80;
							imgLogo.getLayoutParams().width = 80;
							imgLogo.setPadding(0, 10, 0, 0);
						}

					}

				}
			}			
			String domain = SharedPreferencesHelper.getDomainName(SplashScreenActivity.this);
			// The logo path on the server is fixed, and getBitmap returns a file cached on an
			// earlier run before trying the network.
			Bitmap bm = getBitmap(new String[]{domain+"/media/img/logo/logo.png"},this);
			imgLogo.setImageBitmap(bm);
			// The delay comes from preferences. onPause removes this callback and onResume posts it
			// again, so leaving before it fires holds the sync and the launch until the user returns.
			mHandler.postDelayed(mPendingLauncherRunnable, SharedPreferencesHelper.getSplashDuration(this));
		}
	}

	// Loads the logo from the local cache, or downloads it and caches it
	public static Bitmap getBitmap(String[] url, Context context) {
		File cacheDir; 
		// Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Notes");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		String[] filename = { "logo_splashscreen" };	 			
		for (int i = 0; i < filename.length; i++) {			  
			File f = new File(cacheDir, filename[i]);
			// decodeFile gives null for a missing or unreadable file, and that leads to the
			// download below.
			Bitmap b = BitmapFactory.decodeFile(f.getPath());

			if (b!= null){
				return b;
			}else{
				try { 
					// Not cached yet: download it
					InputStream in = new URL(url[i]).openConnection().getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					writeFile(bitmap, f);					
					return  bitmap;
				}catch (FileNotFoundException ex)  {
					ex.printStackTrace();

					Log.v(LOG_TAG, "FILE NOT FOUND!");
					return  null;
				}
				catch (Exception ex)  {					
					ex.printStackTrace();
					return  null;
				}
			}				
		}
		return null;
	}



	/**
	 * Errors are printed and swallowed. PNG is lossless, so the quality value of 10 has no effect
	 * on the output. The empty inner catch also absorbs close() on a null stream when the file
	 * could not be opened.
	 */
	public static void writeFile(Bitmap bmp, File f) {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 10, out);
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { 
				out.close(); 
			} catch(Exception ex) {}
		}
	}


	/**
	 * Builds a dialog that cannot be cancelled, so it stays until its single OK button dismisses
	 * it. titles and message are string resource ids.
	 */
	public Dialog KDialog(int titles, int message){
		// custom dialog
		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_simple);
		dialog.setCancelable(false);
		KTextView txtTitle = (KTextView) dialog.findViewById(R.id.dtitle);
		txtTitle.setText(titles);
		KTextView txtMessage = (KTextView) dialog.findViewById(R.id.message);
		txtMessage.setText(message);

		KTextView btnYes = (KTextView) dialog.findViewById(R.id.btnYes);

		btnYes.setText(R.string.ok);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.dismiss();
			}
		});

		return dialog;
	}
	/**
	 * The Activity calls this once per id and reuses the result on later showDialog calls. The
	 * loading case hands off to TopicTabActivityWV.showLoadingDialog and returns null, as does any
	 * unknown id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case NETWORK_LOADING_DIALOG:
			TopicTabActivityWV.showLoadingDialog(this);
			break;	
		case DIALOG_NO_CONNECTION:			
			dialog = KDialog(R.string.warning, R.string.no_connection);
			break;
		case DIALOG_BAD_URL:			
			dialog = KDialog(R.string.warning, R.string.channel_add_dialog_error_url);
			break;	
		}
		return dialog;
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the app language again each time this activity handles a configuration change
		// itself.
		TopicTabActivityWV.updateLanguage(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On the domain form nothing is posted, so this call has no effect there.
		mHandler.removeCallbacks(mPendingLauncherRunnable);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// The splash (not the domain form) posts its launch again, so it goes on after the user returns.
		if (findViewById(R.id.logo) != null) {
			// Removing before posting keeps only one launch pending. Because onResume follows the
			// post made in onCreate, the first launch waits a full delay counted from onResume.
			mHandler.removeCallbacks(mPendingLauncherRunnable);
			mHandler.postDelayed(mPendingLauncherRunnable, SharedPreferencesHelper.getSplashDuration(this));
		}
	}

	@SuppressWarnings("deprecation")
	public void changeToLocale(Locale dLocale) {
		// The locale field keeps the current locale. The new Configuration is only local to this
		// method.
		locale = getResources().getConfiguration().locale;
		Configuration config = new Configuration();
		config.locale = dLocale;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();		
		if (mDbFeedAdapter != null) {
			mDbFeedAdapter.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the cancel button and returns true, which consumes the event. Other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(SharedPreferencesHelper.getDomainName(getApplicationContext())!=""){
				SharedPreferencesHelper.setPrefStartupDialogOnInstall(SplashScreenActivity.this, false);
				SharedPreferencesHelper.setDomainName(SplashScreenActivity.this, SharedPreferencesHelper.getDomainName(getApplicationContext()));
				Intent intent = getIntent();
				SplashScreenActivity.this.startActivity(intent);
				finish();
			}else{
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}

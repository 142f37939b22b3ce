/*
 * Displays the reports filed under one topic as HTML pages that the activity builds itself and
 * loads into a WebView. onCreate reads the topic from the local database by the TOPIC_ID extra and
 * starts UpdateTopicTask. That task downloads the topic's reports as a JSON array from the
 * server's GetAllReportsForTopic endpoint, refills the local incident table and builds the grid
 * page held in HtmlStringGrid. Form submits and links in that page come back through
 * shouldOverrideUrlLoading, which switches to an OpenLayers map page, returns to the cached grid,
 * or opens ReportDetailActivity for one report. While a report is still being sent,
 * WaitingForNewReportTask waits on the static latch and then rebuilds the grid; both tasks and the
 * map handler share the HTML fragment fields, so the map page reuses the head built for the grid.
 */
package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calvoria.khmer.KTextView;

import dorvato.common.Topic;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragments live in fields rather than locals because later steps reuse them: the map page
 * needs headTitle, topicDetailHtml, gridOrMapHeader and js_code from the last grid build, and the
 * grid button reloads HtmlStringGrid without a new download.
 */
public class ViewReportOnlyActivity extends Activity {
	
	/**
	 * Last report list parsed from the server; each grid build and each map request replaces it,
	 * so it holds whichever download finished most recently.
	 */
	public JSONArray jsonArray_getAllReportsForTopic;
	public WebView wv_page;
	/**
	 * Static, so each new instance of the activity replaces it in onCreate; because the count
	 * starts at one, await in WaitingForNewReportTask returns only after countDown has been called
	 * once on the current instance.
	 */
	public static CountDownLatch cdl_new_report;
	/**
	 * Read from the ItemClick extra, default true; true builds the full topic header with image,
	 * report count and collapsible description, while false builds a header holding only the
	 * title.
	 */
	public boolean ItemClick;
	
	public Topic topicObject;
	/**
	 * From the TOPIC_ID extra, 0 when absent; it is passed on as category_id to
	 * ReportDetailActivity and as TOPIC_ID to SubmitReportActivity.
	 */
	public long topicId;
	/**
	 * HTML fragments joined into the grid and map pages; they start empty, so a page built before
	 * the first successful download has no head and no header.
	 */
	public String gridOrMapHeader = "", reorderReportStr = "", topicDetailHtml = "", submitButtonHtml = "", js_code_audiojs = "";
	public String HtmlStringGrid = "", HtmlStringMap = "", headTitle = "", js_code = "", domain_name = "";
	public String topicTitle;
	protected KTextView title_txt;
	protected ImageView header_img;
	/**
	 * Opened in onCreate, closed in onStop and onDestroy and reopened in onRestart; the URL
	 * handler and both tasks read and write through it.
	 */
	DbFeedAdapter mDb;
	/**
	 * Local database id for domain_name, used to look up the topic.
	 */
	public int server_id;
	/**
	 * Stays true only below API 16; while it is true, titles, descriptions and labels go through
	 * KTextView.reorder before they are written into HTML.
	 */
	public boolean reorderYN = true;
	public boolean reloadPage = false;
	JSONAdapterForAllReports JSONAdapter_allReports;
	
	public Dialog dialog1;
	private ProgressDialog dialog = null;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 1, DIALOG_NO_CONNECTION = 2;
	/**
	 * Receives the locale in effect before changeToLocaleInMenu applies a new one.
	 */
	private Locale locale;
	private Dialog dialogLanguage;

	CharSequence title = null;
	static String LOG_TAG = "ViewReportOnlyActivity";
	
	/**
	 * Sets up the WebView and its URL handling, loads the header logo and the topic, then starts
	 * the download task. requestWindowFeature must run before setContentView and setFeatureInt
	 * after it, and topicObject must be loaded before UpdateTopicTask reads it.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before either task starts, so the WaitingForNewReportTask below waits on this
		// instance's latch and not on one left by an earlier instance.
		cdl_new_report = new CountDownLatch(1);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ItemClick = getIntent().getBooleanExtra("ItemClick", true);
		setContentView(R.layout.webview);
		wv_page = (WebView) findViewById(R.id.webview);

		wv_page.setHorizontalScrollBarEnabled(false);
		wv_page.setVerticalScrollBarEnabled(false);
		wv_page.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// JavaScript must be enabled because the read-more script, the Bootstrap and jQuery files,
		// the OpenLayers map and the onclick handler on each report card all run in the page.
		wv_page.getSettings().setJavaScriptEnabled(true);
		wv_page.setWebChromeClient(new WebChromeClient() {
		});
		wv_page.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 1024*1024*8 gives an application cache of 8,388,608 bytes, stored in the app's internal
		// cache directory set just below.
		wv_page.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		wv_page.getSettings().setAppCachePath(appCachePath);
		wv_page.getSettings().setAllowFileAccess(true);
		wv_page.getSettings().setLoadsImagesAutomatically(true);
		wv_page.getSettings().setAppCacheEnabled(true);
		// From API 16, pages loaded from file URLs may reach any origin, and text is no longer
		// passed through KTextView.reorder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			reorderYN = false;
			wv_page.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		// Prefix for every server request and for image URLs in the pages; it is read once here,
		// so a change of domain takes effect only in a new instance.
		domain_name = SharedPreferencesHelper.getDomainName(ViewReportOnlyActivity.this);
		wv_page.setWebViewClient(new WebViewClient() {
			// Receives every navigation the page starts: Grid and Map form submits, report card
			// clicks and map popup links. override_url stays false on every path, so the WebView
			// also goes on with the requested navigation itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override_url = false;
				try {
					// Form values arrive percent-encoded, so the URL is decoded before it is
					// compared with the label texts; UTF-8 is always supported, so the catch below
					// does not run in practice.
					String url_final = URLDecoder.decode(url,"UTF-8");
					// about:blank is the base URL of every page this activity loads, so plain
					// loads of it pass through untouched.
					if(!url_final.equals("about:blank")) {
						// Splits off report parameters: a report link such as inc_id#42#7 gives
						// the parts inc_id, 42 and 7, while a form submit has no # and stays whole
						// in url_split[0].
						String [] url_split = url_final.split("#");
						
						// The Map button submits the form by GET to the page's base URL, producing
						// about:blank?map= followed by the button's value, so each listed string
						// is one value the map label can take.
						if(url_split[0].equals("about:blank?map=Map") || url_split[0].equals("about:blank?map=ផែនទី") || url_split[0].equals("about:blank?map=ែផនទី")){
							String coordates = "";
							String titles = "";
							String map_script = "";
							HttpURLConnection urlConnection = null;
							URL url_getAllReportsForTopic;
							try {
								// Downloads the report list again instead of reusing
								// jsonArray_getAllReportsForTopic, so the map shows the server's
								// current reports even when the grid is older.
								url_getAllReportsForTopic = new URL(domain_name+"/GetAllReportsForTopic?id_category="+topicObject.getId());
								urlConnection = (HttpURLConnection) url_getAllReportsForTopic.openConnection();
								InputStream is_url_incident_category = urlConnection.getInputStream();
								StringBuilder builder_getAllReportsForTopic = new StringBuilder();
								if (is_url_incident_category == null) {
									throw new RuntimeException("Stream is null");
								}
								BufferedReader reader = new BufferedReader(new InputStreamReader(is_url_incident_category));
								String line_is_url_incident_category;
								// readLine drops line breaks, so the lines are joined with nothing
								// between them; the JSON still parses because line breaks only
								// separate its tokens.
								while ((line_is_url_incident_category = reader.readLine()) != null) {
									builder_getAllReportsForTopic.append(line_is_url_incident_category);
								}
								reader.close();
								try {
									jsonArray_getAllReportsForTopic = new JSONArray(builder_getAllReportsForTopic.toString());
									long Incident_Id;
									String Location_Late, Location_Long, Report_Title;
									if (jsonArray_getAllReportsForTopic.length() > 0) {
										for (int i = 0; i < jsonArray_getAllReportsForTopic.length(); i++) {
											JSONObject jsonObj_getAllReportsForTopic = jsonArray_getAllReportsForTopic.getJSONObject(i);
											
											Incident_Id = Long.parseLong(jsonObj_getAllReportsForTopic.getString("incident_id"));
											// The title is HTML-escaped, which also turns quotes
											// into entities. Backslash, newline and carriage
											// return then become numeric entities, so the text can
											// sit inside the single-quoted JavaScript strings of
											// report_titles without ending the literal or the
											// line.
											Report_Title = escapeHtml(jsonObj_getAllReportsForTopic.getString("incident_title"));
											Report_Title = Report_Title.replace("\\", "&#92;").replace("\n", "&#10;").replace("\r", "&#13;");
											// optDouble yields NaN for a missing or non-numeric
											// value, and that NaN is written into the marker array
											// as it is.
											Location_Long = String.valueOf(jsonObj_getAllReportsForTopic.optDouble("longitude"));
											Location_Late = String.valueOf(jsonObj_getAllReportsForTopic.optDouble("latitude"));
											// Every pair ends with a comma; two reports give "[
											// lon1 , lat1 ],[ lon2 , lat2 ]," and the trailing
											// comma is cut off when the script is built.
											coordates += "[ "+Location_Long+" , "+Location_Late+" ],";
											// Each popup holds a link inc_id#<incident>#<media>,
											// with a null media id from the server turned into 0,
											// so tapping it comes back here through the
											// report-link branch.
											titles += "'<a href=\"inc_id#"+Incident_Id+"#"+(!"null".equals(jsonObj_getAllReportsForTopic.getString("media_id")) ? jsonObj_getAllReportsForTopic.getString("media_id") : "0")+"\">"+Report_Title+"</a>', ";
										}
									}
									else {
										// With no reports a single comma is left, and the trim in
										// map_script reduces it to nothing, giving empty markers
										// and report_titles arrays. After a failed download both
										// strings stay empty, and Math.max(0, -1) keeps the trim
										// at zero length.
										coordates = ",";
										titles = ",";
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Builds the map script: an OpenStreetMap base layer centred on a
							// fixed longitude and latitude at zoom 7, and one vector feature per
							// marker, converted from EPSG:4326 to the map's projection, with the
							// report link as its description. A select control opens a FramedCloud
							// popup on select and destroys it on unselect or when the popup's
							// close box is pressed.
							map_script = "<script src=\"http://www.openlayers.org/api/OpenLayers.js\"></script>"+
								"<script>map = new OpenLayers.Map(\"mapdiv\");"+
								"map.addLayer(new OpenLayers.Layer.OSM());"+
								"epsg4326 =  new OpenLayers.Projection(\"EPSG:4326\");"+ //WGS 1984 projection
								"projectTo = map.getProjectionObject();"+ //The map projection (Spherical Mercator)
								"var lonLat = new OpenLayers.LonLat(104.9167,11.5500).transform(epsg4326, projectTo);"+
								"var zoom = 7;"+
								"map.setCenter (lonLat, zoom);"+
								"var vectorLayer = new OpenLayers.Layer.Vector(\"Overlay\");"+
								"var markers = ["+coordates.subSequence(0, Math.max(0, coordates.length()-1))+"];"+
								"var report_titles = ["+titles.subSequence(0, Math.max(0, titles.length()-1))+"];"+
								"for (var i=0; i<markers.length; i++) {"+
								"var lon = markers[i][0];var lat = markers[i][1];"+
								"var feature = new OpenLayers.Feature.Vector("+
								"new OpenLayers.Geometry.Point( lon, lat ).transform(epsg4326, projectTo),"+
								"{description: report_titles[i]} ,"+
								"{externalGraphic: '" + domain_name + "/media/img/marker.png', graphicHeight: 25, graphicWidth: 21, graphicXOffset:-12, graphicYOffset:-25  }"+
								");"+
								"vectorLayer.addFeatures(feature);"+
								"}"+
								"map.addLayer(vectorLayer);"+
								"var controls = {"+
								"selector: new OpenLayers.Control.SelectFeature(vectorLayer, { onSelect: createPopup, onUnselect: destroyPopup })"+
								"};"+
								"function createPopup(feature) {"+
								"feature.popup = new OpenLayers.Popup.FramedCloud(\"pop\","+
								"feature.geometry.getBounds().getCenterLonLat(),"+
								"null,"+
								"'<div class=\"markerContent\">'+feature.attributes.description+'</div>',"+
								"null,"+
								"true,"+
								"function() { controls['selector'].unselectAll(); }"+
								");"+
								"map.addPopup(feature.popup);}"+
								"function destroyPopup(feature) {"+
								"feature.popup.destroy();"+
								"feature.popup = null;"+
								"}"+
								"map.addControl(controls['selector']);"+
								"controls['selector'].activate();</script>";

							// Replaces reorderReportStr with an empty map container;
							// HtmlStringGrid was already assembled from the report list, so the
							// cached grid page keeps its cards.
							reorderReportStr = topicDetailHtml+gridOrMapHeader+
									"<div class='row eachReport '>" +
									"<div id='mapdiv' class='col-sm-12 col-xs-12 '>" +
									"</div>" +
									"</div>";

							// The map page reuses headTitle, topicDetailHtml, gridOrMapHeader and
							// js_code from the last grid build, so its Grid and Map buttons work
							// the same way they do on the grid.
							HtmlStringMap = "<html>" + headTitle + "<body align='justify'>"
									+ "<script src='http://code.jquery.com/jquery.js'></script>"
									+ "<script src='file:///android_asset/dist/js/bootstrap.min.js'></script>"
									+ "<font color='#000000'>" +submitButtonHtml+reorderReportStr+ "</font>" + map_script + "</  > " + js_code + "</html>";
							// Loaded with base URL about:blank, so the next button submit again
							// produces an about:blank? URL that these branches recognise.
							wv_page.loadDataWithBaseURL("about:blank", HtmlStringMap, "text/html", "utf-8", null);
						} else if (url_split[0].equals("about:blank?grid=Grid") || url_split[0].equals("about:blank?grid=ក្រឡា") || url_split[0].equals("about:blank?grid=\uf6fa\u1780\u17a1\u17b6")) {
							// Shows the grid built by the last task run; no new download happens.
							wv_page.loadDataWithBaseURL("about:blank", HtmlStringGrid, "text/html", "utf-8", null);
						} else if (url.contains("inc_id#")) { //open the report detail
							// Tested on the undecoded url. The grid is restored first, so
							// returning from ReportDetailActivity shows the list, and the literal
							// text null in either id part becomes 0.
							wv_page.loadDataWithBaseURL("about:blank", HtmlStringGrid, "text/html", "utf-8", null);
							Intent intent = new Intent(ViewReportOnlyActivity.this, ReportDetailActivity.class);
							int url_incident_id = 0, url_media_id = 0;
							if(!"null".equals(url_split[1])) 
								url_incident_id = Integer.parseInt(url_split[1]);
							if(!"null".equals(url_split[2])) 
								url_media_id = Integer.parseInt(url_split[2]);
							intent.putExtra("incident_id", url_incident_id);
							intent.putExtra("id", url_media_id);
							intent.putExtra("category_id", topicId);
							startActivityForResult(intent, 0);
							override_url = false;
						} else {
							// Any other URL, including a plain link inside a media item, goes to
							// showDialog with id 10.
							showDialog(10);
						}
					}  
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
					return override_url;
			}
			
		});

		// Must come after setContentView, and it takes effect only because FEATURE_CUSTOM_TITLE
		// was requested before that call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_report_share);
		header_img = (ImageView) findViewById(R.id.header);
		File cacheDir;
		// The logo is looked up in a Notes folder on external storage when storage is mounted, and
		// in the internal cache otherwise; the folder is created if it is missing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		    cacheDir = new File(Environment.getExternalStorageDirectory(),"Notes");
		else
		    cacheDir = getCacheDir();
		if(!cacheDir.exists())
		    cacheDir.mkdirs();
		
		File f = new File(cacheDir, "logo_splashscreen");
		// decodeFile returns null when the file is absent or is not an image, and setImageBitmap
		// with null leaves the header image empty.
		final Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
		if (bitmap != null) Bitmap.createScaledBitmap(bitmap, 72, 72, false);
		SplashScreenActivity.writeFile(bitmap, f);
		header_img.setImageBitmap(bitmap);
		mDb = new DbFeedAdapter(ViewReportOnlyActivity.this);
		mDb.open();
		
		// mDb must be open here; getServerId maps domain_name to the id under which topics are
		// stored.
		server_id = mDb.getServerId(domain_name);
		topicId = getIntent().getLongExtra("TOPIC_ID", 0);
		// The click handlers, the map request and both tasks all read topicObject, so every later
		// step depends on this lookup.
		topicObject = mDb.getTopicItem(topicId, server_id);
		topicTitle = topicObject.getTitle();
		title_txt = (KTextView) findViewById(R.id.app_title);
		title_txt.setText(domain_name.substring(8));
		// On API 11 and later, AsyncTask.execute runs tasks one at a time on a shared background
		// thread, so WaitingForNewReportTask's background work starts only after this task's
		// background work has finished.
		new UpdateTopicTask().execute(topicObject);
		// Runs only while the shared preference reports that a new report is still being sent; the
		// same flag adds a loading spinner to the grid.
		if(SharedPreferencesHelper.getLoadingReport(ViewReportOnlyActivity.this)) {
			new WaitingForNewReportTask().execute();
		}

		KTextView btnSubmitReport = (KTextView) findViewById(R.id.btnSubmitReport);
		// Opens the report form for this topic, passing the id boxed as a Long together with the
		// topic title.
		btnSubmitReport.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent_create_report_activity = new Intent(v.getContext(), SubmitReportActivity.class);
				intent_create_report_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent_create_report_activity.putExtra("TOPIC_ID", Long.valueOf(topicId));
				intent_create_report_activity.putExtra("TOPIC_TITLE", topicObject.getTitle());
				startActivity(intent_create_report_activity);
			}
		});
		Configuration config = getResources().getConfiguration();
		// The size bits of screenLayout are tested by bitwise AND in this order. A normal screen
		// has size value 2, which fails the XLARGE test (2 & 4 = 0) and the LARGE test (2 & 3 = 2,
		// not 3), then matches NORMAL and gets size 17; small, large and extra-large screens get
		// 20.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			btnSubmitReport.setTextSize(20.0f);
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			btnSubmitReport.setTextSize(20.0f);
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			btnSubmitReport.setTextSize(17.0f);
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			btnSubmitReport.setTextSize(20.0f);
		}
		
		// Tapping the logo opens TopicTabActivityWV without finishing this activity.
		header_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewReportOnlyActivity.this, TopicTabActivityWV.class);
				startActivity(intent);
			}
		});
	}
	
	//CHANGE LOCALE
	public void changeToLocaleInMenu(Locale dLocale) {
		// Remembers the current locale, restarts this activity with its own intent, then applies a
		// configuration whose only set field is the new locale to the base context's resources.
		locale = getResources().getConfiguration().locale;
		Configuration config = new Configuration();
		config.locale = dLocale;
		restartActivity();
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Finishing and relaunching with the same intent runs onCreate again, which rebuilds the page,
	 * the latch and the tasks; the TOPIC_ID and ItemClick extras carry over.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	/**
	 * Language changes are handled by TopicTabActivityWV.updateLanguage rather than by a restart.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TopicTabActivityWV.updateLanguage(this);
	}
	
	/**
	 * Closes the database and clears the preference that marks this activity as shown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDb.close();
		SharedPreferencesHelper.setViewReportOnlyAct(this, false);
	}
	
	/**
	 * Closes the database whenever the activity leaves the screen; onRestart reopens it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mDb.close();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop closed the database; the page and its tasks use it again.
		mDb.open();
	}
	
	/** Loading dialog shown while downloading */
	private void showLoadingDialog() {
		// Builds a cancelable full-height loading dialog and keeps it in dialog1; the texts are
		// set after show() on views of the inflated layout.
		dialog1 = new Dialog(ViewReportOnlyActivity.this, R.style.FullHeightDialog);
		dialog1.setContentView(R.layout.dialog_loading);
		dialog1.setCancelable(true);
		dialog1.show();
		KTextView txtTitle1 = (KTextView) dialog1.findViewById(R.id.dtitle);
		txtTitle1.setText(R.string.loading);
		KTextView txtMessage1 = (KTextView) dialog1.findViewById(R.id.DMessage);
		txtMessage1.setText(R.string.downloading);
	}

	/**
	 * Builds a new non-cancelable dialog on each call from the given title and message resources;
	 * only the OK button dismisses it.
	 */
	public void KDialog(int titleId, int messageId) {
		final Dialog dialog = new Dialog(ViewReportOnlyActivity.this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_simple);
		dialog.setCancelable(false);
		KTextView txtTitle = (KTextView) dialog.findViewById(R.id.dtitle);
		txtTitle.setText(titleId);
		KTextView txtMessage = (KTextView) dialog.findViewById(R.id.message);
		txtMessage.setText(messageId);
		KTextView btnYes = (KTextView) dialog.findViewById(R.id.btnYes);
		btnYes.setText(R.string.ok);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * String.valueOf turns a null argument into the text null, so the result is never null.
	 * htmlEncode then replaces &, <, >, " and ' with entities; for example Tom & 'Jo' becomes Tom
	 * &amp; &#39;Jo&#39;.
	 */
	private static String escapeHtml(CharSequence text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Downloads the topic's reports, refills the local incident table and builds HtmlStringGrid;
	 * onPreExecute shows a loading page first, and onPostExecute loads the result.
	 */
	private class UpdateTopicTask extends AsyncTask<Topic, Void, Boolean> {
		
		protected void onProgressUpdate(String... text) {
		}		
		
		/**
		 * When online, HtmlStringGrid is first set to a spinner page, so if the background work
		 * fails, onPostExecute loads that same spinner page again. When offline, a warning dialog
		 * appears and HtmlStringGrid keeps its earlier value, which is empty on first start.
		 */
		@Override
		protected void onPreExecute() {
			if (SharedPreferencesHelper.isOnline(ViewReportOnlyActivity.this)) {
				String html_loading = "<div class='row text-center' style='position: fixed; top:35%; left: 42%;'>" +
						"<div id='loading' class='col-sm-12 col-xs-12'>" +
						"<img src='file:///android_asset/www/images/loading.gif' style='width: 60px; height: 60px;' />" +
						"</div></div>" +
						"<div class='row' style='position: fixed; top:48%; left: 42%;'>" +
						"<div class='col-sm-12 col-xs-12 text-center'>"+ ViewReportOnlyActivity.this.getResources().getString(R.string.loading) +"</div></div>";
				HtmlStringGrid = "<html>" + headTitle + "<body>" + html_loading + "</body></html>";
				wv_page.loadDataWithBaseURL(null, HtmlStringGrid, "text/html", "utf-8", null);
			} else {
				TopicTabActivityWV.KDialog(ViewReportOnlyActivity.this, R.string.warning, R.string.no_connection);
			}
		}
		
		/**
		 * Always returns true; the outcome is carried only by HtmlStringGrid and the fields it is
		 * built from, and any download or parse error is printed and skipped.
		 */
		@Override
		protected Boolean doInBackground(Topic... params) {
			if(SharedPreferencesHelper.isOnline(ViewReportOnlyActivity.this)) { //check internet connection
				HttpURLConnection urlConnection = null;					
				URL url_getAllReportsForTopic;
				CharSequence topicObjectTitle = "";
				CharSequence topicObjectDesc = "";
				final String tab_width_end = "</div>";
				try {
					url_getAllReportsForTopic = new URL(domain_name+"/GetAllReportsForTopic?id_category="+topicObject.getId());							
					urlConnection = (HttpURLConnection) url_getAllReportsForTopic.openConnection();
					InputStream is_url_getAllReportsForTopic = urlConnection.getInputStream();						
					StringBuilder builder_getAllReportsForTopic = new StringBuilder();
					if (is_url_getAllReportsForTopic == null) {
						throw new RuntimeException("Stream is null");
					}
					BufferedReader reader_getAllReportsForTopic = new BufferedReader(new InputStreamReader( is_url_getAllReportsForTopic));
					String line_is_url_getAllReportsForTopic;
					while ((line_is_url_getAllReportsForTopic = reader_getAllReportsForTopic.readLine()) != null) {
						builder_getAllReportsForTopic.append(line_is_url_getAllReportsForTopic);
					}
					reader_getAllReportsForTopic.close();
					topicObjectTitle = topicObject.getTitle();
					topicObjectDesc = topicObject.getDesc();
					
					if(reorderYN) {
						topicObjectTitle = KTextView.reorder(topicObjectTitle);
						topicObjectDesc = KTextView.reorder(topicObject.getDesc());
					}
					
					try {
						// The response is parsed before the table is emptied, so a malformed
						// response throws JSONException here and leaves the stored incidents
						// untouched.
						jsonArray_getAllReportsForTopic = new JSONArray(builder_getAllReportsForTopic.toString());
						mDb.truncateIncident_for_view(); //empty local database
						
						// Both header forms open the container div and the form, which stay open
						// for the report cards and are closed after the loop.
						if(ItemClick)
							topicDetailHtml = "<div class='container' role='main'><form name='formReportDetail' method='get'>"
								+ "<div class='row '><div class='col-sm-12 col-xs-12 bg_noOfreports fontTopicTitle text-center' style=' padding: 5px 0px 5px 0px; margin: 5px 0 px 0px; width:100%; border-top-right-radius:5px; border-top-left-radius:5px;'><b>"
								+ escapeHtml(topicObjectTitle) + "</b></div></div>"
								+ "<div class='row'><div class='col-sm-12 col-xs-12' style=' padding: 2px; margin: 0px;'><img id='" 
								+ topicObject.getId()
								+ "' class='img-responsive' src='"+ domain_name + "/media/uploads/" + escapeHtml(topicObject.getImg()) 
								+ "' style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/></div></div>"
								+ "<div class='row '><div class='col-sm-12 col-xs-12 bg_noOfreports' style=' padding: 5px; margin: 0px; width:100%;'><b>  Report: "
								+ topicObject.getNoOfItems() + "</b></div></div>"
								+ "<div class='row_for_generic_report row_for_report_title' style='padding-bottom: 28px;'>"
								+ "<div class='col-sm-12 col-xs-12 commen more'>" + escapeHtml(topicObjectDesc) + "</div></div>";
						else
							topicDetailHtml = "<div class='container'><form name='formReportDetail' method='get'>"
								+ "<div class='row '><div class='col-sm-12 col-xs-12 bg_noOfreports fontTopicTitle text-center' style=' padding: 5px 0px 5px 0px; margin: 5px 0 px 0px;  width:100%; border-top-right-radius:5px; border-top-left-radius:5px;'><b>"
								+ escapeHtml(topicObjectTitle) + "</b></div></div>"; 
						
						CharSequence approve_str_label = ViewReportOnlyActivity.this.getResources().getString(R.string.report_approved_str);
						if(reorderYN) {
							approve_str_label = KTextView.reorder(approve_str_label);
						}
						
						// jQuery script for the topic description: an element with class more
						// whose HTML is longer than 100 characters keeps the first 100 visible,
						// followed by an ellipsis. The rest is hidden behind a link that toggles
						// between more and less, and the count includes markup and entities.
						js_code = "<SCRIPT>"+
								"$(document).ready(function() {"+
								    "var showChar = 100;"+ // How many characters are shown by default
								    "var ellipsestext = \"...\";"+
								    "var moretext = \"more\";"+
								    "var lesstext = \"less\";"+
								    "$('.more').each(function() {"+
								        "var content = $(this).html();"+
								        "if(content.length > showChar) {"+
								            "var c = content.substr(0, showChar);"+
								            "var h = content.substr(showChar, content.length - showChar);"+
								            "var html = c + '<span class=\"moreelipses\">'+ellipsestext+'</span>&nbsp;<span class=\"morecontent\"><span>' + h + '</span>&nbsp;&nbsp;<a href=\"\" class=\"morelink\">'+moretext+'</a></span>';"+
								            "$(this).html(html);"+
								        "}"+
								    "});"+
								    "$(\".morelink\").click(function(){"+
								        "if($(this).hasClass(\"less\")) {"+
								            "$(this).removeClass(\"less\");"+
								            "$(this).html(moretext);"+
								        "} else {"+
								            "$(this).addClass(\"less\");"+
								            "$(this).html(lesstext);"+
								        "}"+
								        "$(this).parent().prev().toggle();"+
								        "$(this).prev().toggle();"+
								        "return false;"+
								    "});"+
								"});"+
								"</SCRIPT>";
						
						// Labels come from string resources, so the grid and map values in the
						// submitted URL follow the app's current language.
						CharSequence report_label = ViewReportOnlyActivity.this.getResources().getString(R.string.report_label);
						CharSequence grid_label = ViewReportOnlyActivity.this.getResources().getString(R.string.grid_label);
						CharSequence map_label = ViewReportOnlyActivity.this.getResources().getString(R.string.map_label);
						if(reorderYN) {
							report_label = KTextView.reorder(report_label);
							grid_label = KTextView.reorder(grid_label);
							map_label = KTextView.reorder(map_label);
						}
						
						// The two submit inputs sit inside formReportDetail, which has method get
						// and no action. Pressing one navigates to the page's base URL with ?grid=
						// or ?map= and the label as value, for example about:blank?map=Map, which
						// shouldOverrideUrlLoading handles.
						gridOrMapHeader = "<div class='row'><div class='col-sm-6 col-xs-6 buttonAsLinkBig' style='margin-top: 15px;'>"
								+ report_label +": </div><div class='col-sm-6 col-xs-6 text-right' style='margin-top: 15px;'>" 
								+ "<input type='submit' value='"+ grid_label + "' name='grid' class='buttonAsLinkBig'>"
								+ "|<input type='submit' value='"+ map_label + "' name='map' class='buttonAsLinkBig'>" 
								+ tab_width_end+"</div>"; 
						
						// The approval notice is added only when the local database returns 1 for
						// the topic's incident_approve value.
						if (mDb.getReportApprove(topicObject.getId(), "incident_approve") == 1) {
								gridOrMapHeader += "<div class='row_for_generic_report row_for_ReporterNdate eachComment' style='background-color: #FCF8E3;'><b>" 
								+ "<div class='row row_for_generic_common ' >" 
								+ "<div class='col-sm-12 col-xs-12 text-primary margin_VideoSample' style=' font-size: 10pt;'>" 
								+ approve_str_label
								+ tab_width_end 
								+ "</div></b></div>";
						}
						// A spinner is shown while a new report is still being sent;
						// WaitingForNewReportTask rebuilds the page after the flag clears.
						String loading_new_report = "";
						if(SharedPreferencesHelper.getLoadingReport(ViewReportOnlyActivity.this)) {
							loading_new_report = "<div class='row'><div class='col-sm-12 col-xs-12 text-center'><img src='file:///android_asset/www/images/loading.gif' style='width: 60px; height: 60px;' /></div></div>";
						}
						gridOrMapHeader += loading_new_report;
						
						String topic_title, location_name, incident_title, incident_date, media_type_str, media_link, incident_reporter, 
						incident_description, strOfMedia = " ", incident_verified_str, media_id_str, vId, vMedia, youtube_video_id, strOfMedia_old;
						Long incident_id, media_id, incident_id_next;
						int media_type_int, incident_verified_int;
						// The server may send several consecutive rows with the same incident_id,
						// one per media item. The loop gathers their media into strOfMedia and
						// writes one card for the incident when it reaches that incident's last
						// row.
						for (int i = 0; i < jsonArray_getAllReportsForTopic.length(); i++) {
							JSONObject jsonObj_getAllReportsForTopic = jsonArray_getAllReportsForTopic.getJSONObject(i);
							incident_id = Long.parseLong(jsonObj_getAllReportsForTopic.getString("incident_id"));
							media_type_str = jsonObj_getAllReportsForTopic.getString("media_type");
							String media_link_raw = jsonObj_getAllReportsForTopic.getString("media_link");
							media_link = escapeHtml(media_link_raw);
							media_id_str = jsonObj_getAllReportsForTopic.getString("media_id");
							
							// The server sends the text null for absent numbers, so media id,
							// media type and verified default to 0, and type 0 falls to the
							// default branch.
							media_id = 0L;
							if (!"null".equals(media_id_str)) {
								media_id = Long.parseLong(jsonObj_getAllReportsForTopic.getString("media_id"));
							}
							
							media_type_int = 0;
							incident_verified_int = 0;
							if (!"null".equals(media_type_str)) {
								media_type_int = Integer.parseInt(media_type_str);
							}

							// Keeps the media gathered so far for the current incident, so this
							// row's media can be appended to it.
							strOfMedia_old = strOfMedia;
						    
						    switch (media_type_int) {
							case 1: //media_type_int = 1 => Video Youtube	
								// The video id is everything after the first equals sign; a link
								// with no equals sign gives indexOf -1, so the whole link is used.
								youtube_video_id = media_link.substring(media_link.indexOf("=")+1);
								strOfMedia = "<div class='row'\u200b  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>" +
										"<div class='col-sm-12 col-xs-12 imghome'> " +
										"<iframe src='http://www.youtube.com/embed/" + youtube_video_id + "?autoplay=0&rel=0' frameborder='0' webkitAllowFullScreen mozallowfullscreen allowFullScreen>" +
										"</iframe></div></a></div>";
								break;
			
							case 2: //media_type_int = 2 => Picture									
								strOfMedia = "<div class='row'  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>"+
										"<img id='" + incident_id + "' class='img-responsive' src='"+ domain_name + "/media/uploads/" + media_link 
										+ "' style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/>"+
										"</div></a></div>";
								break;
								
							case 3: //media_type_int = 3 => Audio									
								strOfMedia = "<div class='row'  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>"+
										"<img id='" + incident_id + "' src='"+ domain_name + "/media/img/audio.jpg' style='width:100%; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/>"+
										"</div></a></div>";
								break;
								
							case 7: //media_type_int = 7 => Other
								// Same id rule as type 1. A link containing youtube shows the
								// video's thumbnail with a play button, and any other link is
								// shown as a plain text link.
								vId = media_link.substring(media_link.indexOf("=")+1);
								if(media_link.contains("youtube")){ //contain youtube link
									vMedia = "<div class='col-sm-12 col-xs-12 imghome' style='background-image: url(http://img.youtube.com/vi/"+vId+"/0.jpg);'>" +
											"<img id='" + incident_id + "' class='imgMiddle' src='"+ domain_name + "/media/img/youtube-play-button.png' style='width:20%; height:10%;'/>";
								} else {
									vMedia = "<div class='col-sm-12 col-xs-12 imghome'><a href='"+media_link+"'>"+media_link+"</a>";
								}
								strOfMedia = "<div class='row'\u200b  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>" +
										vMedia + "</div></a></div>";
								break;

							case 8: //media_type_int = 8 => Share Image: an image URL
								strOfMedia = "<div class='row'  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>"+
										"<img id='" + incident_id + "' class='img-responsive' src='http://" + media_link 
										+ "' style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/>"+
										"</div></a></div>";
								break;
								
							case 9: //media_type_int = 9 => Share an URL
								strOfMedia = "<div class='row'  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>" +
										"<a href='"+ media_link + "'>"+ media_link +"</a>" +
										"</div></a></div>";
								break;
								
							default:
								break;
							}
							
							incident_id_next = 0L;
							// Looks ahead at the next row; on the last row the next id stays 0, so
							// the last incident is always written out.
							if (i < jsonArray_getAllReportsForTopic.length() - 1) { 
								JSONObject jsonObj_getAllReportsForTopicPrevious = jsonArray_getAllReportsForTopic.getJSONObject(i + 1);
								incident_id_next = Long.parseLong(jsonObj_getAllReportsForTopicPrevious.getString("incident_id"));
							}
							
							// With rows for incidents 5, 5, 6: row 0 sees next id 5 and only
							// gathers media, row 1 sees 6 and writes incident 5 with both media,
							// and row 2 sees 0 and writes incident 6.
							if (incident_id.equals(incident_id_next)) {
								strOfMedia = strOfMedia_old + strOfMedia; //in case of more than 1 media
							} else {
								strOfMedia = strOfMedia_old + strOfMedia;
								// Apostrophes become &#39; before escaping. escapeHtml later turns
								// this into &amp;#39;, which the replace on the card title turns
								// back, so Bob's is shown as Bob's.
								topic_title = jsonObj_getAllReportsForTopic.getString("topic_title");
								topic_title = topic_title.replaceAll("'", "&#39;");
								incident_title = jsonObj_getAllReportsForTopic.getString("incident_title");
								incident_title = incident_title.replaceAll("'", "&#39;");
								location_name = jsonObj_getAllReportsForTopic.getString("location_name");
								incident_date = jsonObj_getAllReportsForTopic.getString("incident_date");
								incident_verified_str = jsonObj_getAllReportsForTopic.getString("incident_verified");
								incident_reporter = jsonObj_getAllReportsForTopic.getString("incident_reporter");
								// A null reporter from the server is replaced by the anonymous
								// string resource.
								if (incident_reporter.equals("null")) {
									incident_reporter = ViewReportOnlyActivity.this.getResources().getString(R.string.anonymousStr);
								}
								if (!"null".equals(incident_verified_str)) {
									incident_verified_int = Integer.parseInt(incident_verified_str);
								}
								incident_description = jsonObj_getAllReportsForTopic.getString("incident_description");

								CharSequence incident_titleChar = incident_title;
								CharSequence incident_descriptionChar = incident_description;
								CharSequence incident_reporterChar = incident_reporter;
								
							    // Only the strings shown in the card pass through reorder; the
							    // database row gets the text as received.
							    if(reorderYN) {
							    	KTextView.reorder(topic_title);
							    	incident_titleChar = KTextView.reorder(incident_title);
							    	KTextView.reorder(location_name);
							    	incident_descriptionChar = KTextView.reorder(incident_description);
							    	incident_reporterChar = KTextView.reorder(incident_reporter);
							    }

								//insert generic report detail
								int server = mDb.getServerId(domain_name);
								// The stored position is i + 1 of the incident's last row, so in
								// the 5, 5, 6 example incident 5 is stored at 2 and incident 6 at
								// 3; the unescaped media link is stored.
								mDb.addIncidents_for_view((i + 1), incident_id, topic_title, incident_title, location_name, incident_date, media_type_int, media_link_raw, incident_description, incident_verified_int, incident_reporter, server);
								
								// Each card is a button whose value is inc_id#<incident>#<media>.
								// Its onclick navigates to that value, which
								// shouldOverrideUrlLoading catches as a report link, and media_id
								// here is that of the incident's last row.
								reorderReportStr += "<div class='row'>" +
										"<button style='min-height:10px;' id='item' value='inc_id#"+incident_id+"#"+media_id+"' type=\"button\"" +
										" onclick=\"document.location.href = $(this).val();\"" +
										">" +
										"<div class='col-sm-12 col-xs-12'>" +
										"<div class='row_for_generic_report row_for_report_title fontReportTitle' >" +
										"<div class='col-sm-12 col-xs-12' style='word-wrap: break-word;'><b>" +escapeHtml(incident_titleChar).replace("&amp;#39;", "&#39;") +"</b></div>" +
										"</div>" +
										"<div class='row_for_generic_report'>" +
										"<div class='col-sm-12 col-xs-12' style='word-wrap: break-word;'>" + escapeHtml(incident_descriptionChar) + "</div>" +
										"</div>"+
										"</div>" +
										"<div class='row_for_generic_report row_for_locationNdate text-muted' >" +
										"<div class='col-sm-6 col-xs-6' style='margin-top: 15px;'>"+ escapeHtml(incident_reporterChar) 
										+"</div>" +
										"<div class='col-sm-6 col-xs-6 text-right' style='margin-top: 15px;'>" + escapeHtml(incident_date) + "</div>" +
										"</div>" + strOfMedia + "</button>" +
										"</div>";
								
								// Cleared so the next incident starts with no media.
								strOfMedia = "";
							}
						}
						
						// Closes the form and container opened by topicDetailHtml.
						reorderReportStr += "</form></div>";
						
						// Built after the body parts but placed first in the page. It loads
						// Bootstrap, the custom style sheet and a bundled font from the app
						// assets, and jQuery from both the assets and the network.
						headTitle = "<head><meta name='viewport' content='width=device-width, initial-scale=1.0'>"
							+"<script src='file:///android_asset/dist/audiojs/jquery.js'></script>"
							+"<script src='file:///android_asset/dist/js/bootstrap.js'></script>"
							+"<link href='file:///android_asset/dist/css/bootstrap.min.css' rel='stylesheet' media='screen'>"
							+"<link href='file:///android_asset/dist/css/custom.css' rel='stylesheet' media='screen'>"
							+"<style>@font-face {font-family: 'Nokora';src: url('file:///android_asset/Nokora.ttf');}body {font-family: 'Nokora';}</style>"
							+"<script type=\"text/javascript\" src=\"http://code.jquery.com/jquery-latest.js\"></script>"
							+"</head>"
							;
						
						// js_code sits after the body and runs on document ready, so it sees the
						// description rendered above it.
						HtmlStringGrid = "<html>" + headTitle + "<body align='justify'>" +js_code_audiojs+"<font color='#000000'>" +submitButtonHtml+topicDetailHtml+ gridOrMapHeader+reorderReportStr + "</font></body>" + js_code +"</html>";
						System.out.println("HtmlStringTitle: "+ HtmlStringGrid);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			// Loaded with a null base URL, which the WebView treats as about:blank, so the form's
			// GET submits come back as about:blank? URLs.
			wv_page.loadDataWithBaseURL(null, HtmlStringGrid, "text/html", "utf-8", null);
		}
	}
	
	//----WaitingForNewReportTask-----
	private class WaitingForNewReportTask extends AsyncTask<Void, Void, Boolean> {
		protected void onProgressUpdate(String... text) {
		}
		
		/**
		 * Rebuilds the grid once a report being sent has finished loading. Unlike UpdateTopicTask,
		 * it writes one card per JSON row without merging rows of the same incident, shows the
		 * location name instead of the reporter, and starts from an empty report list.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// wait until the new report has finished loading
			while(SharedPreferencesHelper.getLoadingReport(getApplicationContext())) {
				// await blocks until the latch reaches zero and after that returns at once, so the
				// loop ends only when the loading flag in the shared preferences turns false.
				try {
					cdl_new_report.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// When offline, nothing is rebuilt and onPostExecute reloads whatever HtmlStringGrid
			// already holds.
			if(SharedPreferencesHelper.isOnline(ViewReportOnlyActivity.this)) { //check internet connection
				int server_id = mDb.getServerId(domain_name);
				HttpURLConnection urlConnection = null;					
				URL url_getAllReportsForTopic;
				CharSequence topicObjectTitle = "";
				CharSequence topicObjectDesc = "";
				final String tab_width_end = "</div>";
				// Cleared before downloading, so a failed download or parse makes onPostExecute
				// load an empty page.
				HtmlStringGrid = "";
				try {
					url_getAllReportsForTopic = new URL(domain_name+"/GetAllReportsForTopic?id_category="+topicObject.getId());							
					urlConnection = (HttpURLConnection) url_getAllReportsForTopic.openConnection();
					InputStream is_url_getAllReportsForTopic = urlConnection.getInputStream();						
					StringBuilder builder_getAllReportsForTopic = new StringBuilder();
					if (is_url_getAllReportsForTopic == null) {
						throw new RuntimeException("Stream is null");
					}
					BufferedReader reader_getAllReportsForTopic = new BufferedReader(new InputStreamReader( is_url_getAllReportsForTopic));
					String line_is_url_getAllReportsForTopic;
					while ((line_is_url_getAllReportsForTopic = reader_getAllReportsForTopic.readLine()) != null) {
						builder_getAllReportsForTopic.append(line_is_url_getAllReportsForTopic);
					}
					reader_getAllReportsForTopic.close();
					topicObjectTitle = topicObject.getTitle();
					topicObjectDesc = topicObject.getDesc();
					
					if(reorderYN) {
						topicObjectTitle = KTextView.reorder(topicObjectTitle);
						topicObjectDesc = KTextView.reorder(topicObject.getDesc());
					}
					
					try {
						jsonArray_getAllReportsForTopic = new JSONArray(builder_getAllReportsForTopic.toString());
						// As in UpdateTopicTask, the table is emptied only after the response has
						// parsed.
						mDb.truncateIncident_for_view(); //empty local database
						
						// Same header choice as in UpdateTopicTask, leaving the form open for the
						// cards.
						if(ItemClick)
							topicDetailHtml = "<div class='container' role='main'><form name='formReportDetail' method='get'>"
								+ "<div class='row '><div class='col-sm-12 col-xs-12 bg_noOfreports fontTopicTitle text-center' style=' padding: 5px 0px 5px 0px; margin: 5px 0 px 0px; width:100%; border-top-right-radius:5px; border-top-left-radius:5px;'><b>"
								+ escapeHtml(topicObjectTitle) + "</b></div></div>"
								+ "<div class='row'><div class='col-sm-12 col-xs-12' style=' padding: 2px; margin: 0px;'><img id='" 
								+ topicObject.getId()
								+ "' class='img-responsive' src='"+ domain_name + "/media/uploads/" + escapeHtml(topicObject.getImg()) 
								+ "' style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/></div></div>"
								+ "<div class='row '><div class='col-sm-12 col-xs-12 bg_noOfreports' style=' padding: 5px; margin: 0px; width:100%;'><b>  Report: "
								+ topicObject.getNoOfItems() + "</b></div></div>"
								+ "<div class='row_for_generic_report row_for_report_title' style='padding-bottom: 28px;'>"
								+ "<div class='col-sm-12 col-xs-12 commen more'>" + escapeHtml(topicObjectDesc) + "</div></div>";
						else
							topicDetailHtml = "<div class='container'><form name='formReportDetail' method='get'>"
								+ "<div class='row '><div class='col-sm-12 col-xs-12 bg_noOfreports fontTopicTitle text-center' style=' padding: 5px 0px 5px 0px; margin: 5px 0 px 0px;  width:100%; border-top-right-radius:5px; border-top-left-radius:5px;'><b>"
								+ escapeHtml(topicObjectTitle) + "</b></div></div>"; 
						
						CharSequence approve_str_label = ViewReportOnlyActivity.this.getResources().getString(R.string.report_approved_str);
						if(reorderYN) {
							approve_str_label = KTextView.reorder(approve_str_label);
						}
						
						js_code = "<SCRIPT>"+
								"$(document).ready(function() {"+
								    "var showChar = 100;"+ // How many characters are shown by default
								    "var ellipsestext = \"...\";"+
								    "var moretext = \"more\";"+
								    "var lesstext = \"less\";"+
								    "$('.more').each(function() {"+
								        "var content = $(this).html();"+
								        "if(content.length > showChar) {"+
								            "var c = content.substr(0, showChar);"+
								            "var h = content.substr(showChar, content.length - showChar);"+
								            "var html = c + '<span class=\"moreelipses\">'+ellipsestext+'</span>&nbsp;<span class=\"morecontent\"><span>' + h + '</span>&nbsp;&nbsp;<a href=\"\" class=\"morelink\">'+moretext+'</a></span>';"+
								            "$(this).html(html);"+
								        "}"+
								    "});"+
								    "$(\".morelink\").click(function(){"+
								        "if($(this).hasClass(\"less\")) {"+
								            "$(this).removeClass(\"less\");"+
								            "$(this).html(moretext);"+
								        "} else {"+
								            "$(this).addClass(\"less\");"+
								            "$(this).html(lesstext);"+
								        "}"+
								        "$(this).parent().prev().toggle();"+
								        "$(this).prev().toggle();"+
								        "return false;"+
								    "});"+
								"});"+
								"</SCRIPT>";
						
						CharSequence report_label = ViewReportOnlyActivity.this.getResources().getString(R.string.report_label);
						CharSequence grid_label = ViewReportOnlyActivity.this.getResources().getString(R.string.grid_label);
						CharSequence map_label = ViewReportOnlyActivity.this.getResources().getString(R.string.map_label);
						if(reorderYN) {
							report_label = KTextView.reorder(report_label);
							grid_label = KTextView.reorder(grid_label);
							map_label = KTextView.reorder(map_label);
						}
						
						gridOrMapHeader = "<div class='row'><div class='col-sm-6 col-xs-6 buttonAsLinkBig' style='margin-top: 15px;'>"
								+ report_label +": </div><div class='col-sm-6 col-xs-6 text-right' style='margin-top: 15px;'>" 
								+ "<input type='submit' value='"+ grid_label + "' name='grid' class='buttonAsLinkBig'>"
								+ "|<input type='submit' value='"+ map_label + "' name='map' class='buttonAsLinkBig'>" 
								+ tab_width_end+"</div>"; 
						
						if (mDb.getReportApprove(topicObject.getId(), "incident_approve") == 1) {
								gridOrMapHeader += "<div class='row_for_generic_report row_for_ReporterNdate eachComment' style='background-color: #FCF8E3;'><b>" 
								+ "<div class='row row_for_generic_common ' >" 
								+ "<div class='col-sm-12 col-xs-12 text-primary margin_VideoSample' style=' font-size: 10pt;'>" 
								+ approve_str_label
								+ tab_width_end 
								+ "</div></b></div>";
						}
						String loading_new_report = "";
						// Normally false by now, since the wait loop above ends only when this
						// flag clears.
						if(SharedPreferencesHelper.getLoadingReport(ViewReportOnlyActivity.this)) {
							loading_new_report = "<div class='row'><div class='col-sm-12 col-xs-12 text-center'><img src='file:///android_asset/www/images/loading.gif' style='width: 60px; height: 60px;' /></div></div>";
						}
						gridOrMapHeader += loading_new_report;
						
						String topic_title, location_name, incident_title, incident_date, media_type_str, media_link, incident_reporter, 
						incident_description, strOfMedia, incident_verified_str, media_id_str, vId, vMedia, youtube_video_id;
						long incident_id, media_id;
						int media_type_int, incident_verified_int;
						// Reset so the cards UpdateTopicTask appended to this field are not shown
						// twice.
						reorderReportStr = "";
						for (int i = 0; i < jsonArray_getAllReportsForTopic.length(); i++) {
							JSONObject jsonObj_getAllReportsForTopic = jsonArray_getAllReportsForTopic.getJSONObject(i);
							incident_id = Long.parseLong(jsonObj_getAllReportsForTopic.getString("incident_id"));
							topic_title = jsonObj_getAllReportsForTopic.getString("topic_title");
							topic_title = topic_title.replaceAll("'", "&#39;");
							incident_title = jsonObj_getAllReportsForTopic.getString("incident_title");
							incident_title = incident_title.replaceAll("'", "&#39;");
							location_name = jsonObj_getAllReportsForTopic.getString("location_name");
							incident_date = jsonObj_getAllReportsForTopic.getString("incident_date");
							media_type_str = jsonObj_getAllReportsForTopic.getString("media_type");
							incident_verified_str = jsonObj_getAllReportsForTopic.getString("incident_verified");
							incident_reporter = jsonObj_getAllReportsForTopic.getString("incident_reporter");
							
							media_type_int = 0;
							incident_verified_int = 0;
							if (!"null".equals(media_type_str)) {
								media_type_int = Integer.parseInt(media_type_str);
							}
							if (!"null".equals(incident_verified_str)) {
								incident_verified_int = Integer.parseInt(incident_verified_str);
							}
							
							media_id_str = jsonObj_getAllReportsForTopic.getString("media_id");

							media_id = 0;
							if (!"null".equals(media_id_str)) {
								media_id = Long.parseLong(jsonObj_getAllReportsForTopic.getString("media_id"));
							}
							String media_link_raw = jsonObj_getAllReportsForTopic.getString("media_link");
							media_link = escapeHtml(media_link_raw);
							incident_description = jsonObj_getAllReportsForTopic.getString("incident_description");

							CharSequence location_nameChar = location_name;
							CharSequence incident_titleChar = incident_title;
							CharSequence incident_descriptionChar = incident_description;
							
						    if(reorderYN) {
						    	KTextView.reorder(topic_title);
						    	incident_titleChar = KTextView.reorder(incident_title);
						    	location_nameChar = KTextView.reorder(location_name);
						    	incident_descriptionChar = KTextView.reorder(incident_description);
						    }

							// Each row starts from a single space, so a row whose type is 0 or
							// unknown shows no media.
							strOfMedia = " ";
						    
						    switch (media_type_int) {
							case 1: //media_type_int = 1 => Video Youtube	
								youtube_video_id = media_link.substring(media_link.indexOf("=")+1);
								strOfMedia = "<div class='row'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>" +
										"<div class='col-sm-12 col-xs-12'> " +
										"<iframe src='http://www.youtube.com/embed/" + youtube_video_id + "?autoplay=0&rel=0' frameborder='0' webkitAllowFullScreen mozallowfullscreen allowFullScreen>" +
										"</iframe></div></a></div>";
								break;
			
							case 2: //media_type_int = 2 => Picture									
								// For pictures and audio the image id is the media id, where
								// UpdateTopicTask uses the incident id.
								strOfMedia = "<div class='row'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>"+
										"<img id='" + media_id + "' class='img-responsive' src='"+ domain_name + "/media/uploads/" + media_link 
										+ "' style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/>"+
										"</div></a></div>";
								break;
								
							case 3: //media_type_int = 3 => Audio									
								strOfMedia = "<div class='row'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>"+
										"<img id='" + media_id + "' src='"+ domain_name + "/media/img/audio.jpg' style='width:100%; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/>"+
										"</div></a></div>";
								break;
								
							case 7: //media_type_int = 7 => Other
								vId = media_link.substring(media_link.indexOf("=")+1);
								if(media_link.contains("youtube")){ //contain youtube link
									vMedia = "<div class='col-sm-12 col-xs-12 imghome' style='background-image: url(http://img.youtube.com/vi/"+vId+"/0.jpg);'>" +
											"<img id='" + incident_id + "' class='imgMiddle' src='"+ domain_name + "/media/img/youtube-play-button.png' style='width:20%; height:10%;'/>";
								} else {
									vMedia = "<div class='col-sm-12 col-xs-12 imghome'><a href='"+media_link+"'>"+media_link+"</a>";
								}
								strOfMedia = "<div class='row'\u200b  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>" +
										vMedia + "</div></a></div>";
								break;

							case 8: //media_type_int = 8 => Share Image: an image URL
								strOfMedia = "<div class='row'  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>"+
										"<img id='" + incident_id + "' class='img-responsive' src='http://" + media_link 
										+ "' style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px;'/>"+
										"</div></a></div>";
								break;
								
							case 9: //media_type_int = 9 => Share an URL
								strOfMedia = "<div class='row'  style=' padding: 2px; margin: 0px;'>" +
										"<a href='inc_id#"+incident_id+"#"+media_id+"'>"+
										"<div class='col-sm-12 col-xs-12'>" +
										"<a href='"+ media_link + "'>"+ media_link +"</a>" +
										"</div></a></div>";
								break;
								
							default:
								break;
							}
							
							//insert generic report detail
							mDb.addIncidents_for_view((i + 1), incident_id, topic_title, incident_title, location_name, incident_date, media_type_int, media_link_raw, incident_description, incident_verified_int, incident_reporter, server_id);
							
							// Each row is stored at position i + 1 and shown as its own card, so
							// an incident with two media rows appears twice; the card's lower line
							// shows the location name.
							reorderReportStr += "<div class='row'>" +
									"<button style='min-height:10px;' id='item' value='inc_id#"+incident_id+"#"+media_id+"' type=\"button\"" +
									" onclick=\"document.location.href = $(this).val();\"" +
									">" +
									"<div class='col-sm-12 col-xs-12'>" +
									"<div class='row_for_generic_report row_for_report_title fontReportTitle' >" +
									"<div class='col-sm-12 col-xs-12' style='word-wrap: break-word;'><b>" +escapeHtml(incident_titleChar).replace("&amp;#39;", "&#39;") +"</b></div>" +
									"</div>" +
									"<div class='row_for_generic_report'>" +
									"<div class='col-sm-12 col-xs-12' style='word-wrap: break-word;'>" + escapeHtml(incident_descriptionChar) + "</div>" +
									"</div>"+
									"</div>" +
									"<div class='row_for_generic_report row_for_locationNdate text-muted' >" +
									"<div class='col-sm-6 col-xs-6' style='margin-top: 15px;'>"+ escapeHtml(location_nameChar) 
									+"</div>" +
									"<div class='col-sm-6 col-xs-6 text-right' style='margin-top: 15px;'>" + escapeHtml(incident_date) + "</div>" +
									"</div>" + strOfMedia + "</button>" +
									"</div>";
						}
						
						reorderReportStr += "</form></div>";
						
						// Same head as in UpdateTopicTask, except that the viewport disables user
						// scaling.
						headTitle = "<head><meta name='viewport' content='width=device-width, user-scalable=no'>"
							+"<script src='file:///android_asset/dist/audiojs/jquery.js'></script>"
							+"<script src='file:///android_asset/dist/js/bootstrap.js'></script>"
							+"<link href='file:///android_asset/dist/css/bootstrap.min.css' rel='stylesheet' media='screen'>"
							+"<link href='file:///android_asset/dist/css/custom.css' rel='stylesheet' media='screen'>"
							+"<style>@font-face {font-family: 'Nokora';src: url('file:///android_asset/Nokora.ttf');}body {font-family: 'Nokora';}</style>"
							+"<script type=\"text/javascript\" src=\"http://code.jquery.com/jquery-latest.js\"></script>"
							+"</head>"
							;
						
						HtmlStringGrid = "<html>" + headTitle + "<body align='justify'>" +js_code_audiojs+"<font color='#000000'>" +submitButtonHtml+topicDetailHtml+ gridOrMapHeader+reorderReportStr + "</font></body>" + js_code +"</html>";
						System.out.println("HtmlStringTitle: "+ HtmlStringGrid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			// Only warns when offline; no spinner page is loaded, so the current page stays until
			// onPostExecute.
			if(!SharedPreferencesHelper.isOnline(ViewReportOnlyActivity.this)) 
				TopicTabActivityWV.KDialog(ViewReportOnlyActivity.this, R.string.warning, R.string.no_connection);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Replaces the current page, including any spinner from UpdateTopicTask, with the
			// rebuilt grid.
			wv_page.loadDataWithBaseURL(null, HtmlStringGrid, "text/html", "utf-8", null);
		}
	}
}

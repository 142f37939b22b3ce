/*
 * Shows the topics of the selected server in two tabs, all topics and the user's favorite topics,
 * each drawn as an HTML page built from database rows and loaded into its own WebView. Taps inside
 * those pages arrive as URLs of the form "action#topicId" that the two WebViewClients parse to
 * open the report list, open report submission, open a topic or toggle its favorite flag. The
 * DbFeedAdapter opened in onCreate and again in onResume is shared by the page builder, the click
 * handlers and the server fetches. fillListData leaves its page in the HtmlStringGrid field, which
 * fillData or the tab listener then loads into the current tab's WebView. The interface language
 * is kept as a shared-preferences flag and applied to resources through updateLanguage.
 */
package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.calvoria.khmer.KTextView;

import dorvato.common.CustomMenu;
import dorvato.common.CustomMenuItem;
import dorvato.common.ServerName;
import dorvato.common.Topic;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTabActivityWV extends TabActivity implements
AdapterView.OnItemClickListener, CustomMenu.OnMenuItemSelectedListener{

	private static final String LOG_TAG = "FeedTabActivityWV";
	protected KTextView title_app;	

	/**
	 * Ids set on CustomMenuItems in loadMenuItems; MenuItemSelectedEvent matches selection.getId()
	 * against MENU_ITEM_LOGIN and MENU_ITEM_ADD_SERVER.
	 */
	public final static int MENU_ITEM_LOGIN = 1;
	public final static int MENU_ITEM_ADD_SERVER = 2;
	public final static int MENU_ITEM_3 = 3;
	public final static int MENU_ITEM_4 = 4;
	/**
	 * Request code for every activity started from a tap in the pages; onActivityResult finishes
	 * this screen when such a child returns RESULT_OK.
	 */
	private static final int KILL_ACTIVITY_CODE = 1;

	/**
	 * Opened in onCreate and reopened in onResume; the exits to search, login and add-server close
	 * it before finish().
	 */
	private DbFeedAdapter mDbFeedAdapter;

	/**
	 * Tab tags. onCreate opens the favorites tab for any currentTabName extra other than null or
	 * TAB_CHANNEL_TAG, and the favorite toggle passes the literal value of TAB_FAV_TAG.
	 */
	private static final String TAB_CHANNEL_TAG = "tab_tag_channel";
	public static final String TAB_FAV_TAG = "tab_tag_favorite";
	private static final String TAB_PRIVATE_TAG = "tab_tag_private";

	private long errorId = 0;

	private boolean mIsOnline = true;
	private CustomMenu mMenu;
	CharSequence title = null;

	/**
	 * wv_page_all_topics is the content of the channel tab and wv_page_my_topics that of the
	 * favorites tab.
	 */
	public WebView wv_page_all_topics,wv_page_my_topics,wv_page_private_topics;
	/**
	 * Holds the last page built by fillListData. Both tabs share it, so it must be rebuilt for a
	 * tab right before it is loaded into that tab's view.
	 */
	public String HtmlStringGrid ="";
	public String HtmlStringMap ="";
	public String headTitle ="";
	public String gridOrMapHeader ="";
	public String reorderReportStr ="";
	/**
	 * Spliced into every page ahead of the topic rows, in the order audio script, submit button,
	 * topic detail.
	 */
	public String topicDetailHtml="";
	public String submitButtonHtml ="";
	public String js_code_audiojs ="";
	/**
	 * Base URL of the selected server from preferences; every request URL and every topic image
	 * path starts with it.
	 */
	public String domain= "";
	/**
	 * Row id of domain in the server table; it filters every topic query and is stored with every
	 * downloaded topic.
	 */
	public int server_id;

	/**
	 * Cleared in onCreate on API level 16 and later, so labels and titles are reordered only on
	 * older releases.
	 */
	public boolean reorderYN = true; // reorder Khmer text before rendering it in the web views
	public String[] linkOrButton;
	public String temp_AddtoMytopic;
	/**
	 * Set by the instance showLoadingDialog() and returned by onCreateDialog.
	 */
	public Dialog dialog;
	public Context con;
	public ImageView action_refresh;
	public Typeface nokoraFont; // Nokora font from the assets
	/**
	 * Reused by both the language picker and the server picker; each opening replaces the previous
	 * dialog.
	 */
	private Dialog dialogLanguage;
	/**
	 * Receives the resources' locale as it was when changeToLocale or changeToLocaleInMenu was
	 * called.
	 */
	private Locale locale;

	/**
	 * The same list instance goes to a new JSONAdapterForAllServers each time the server picker
	 * opens.
	 */
	public List<ServerName> list = new ArrayList<ServerName>();

	/**
	 * Setup order matters: the language is applied before any label is read, the database is
	 * opened before the menu, server id and tabs need it, and the tabs exist before the tab
	 * listener is attached. The report counts and, for the favorites tab, the topic download run
	 * on this thread before the screen appears.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language applies before any label is read, also after the process restarts.
		updateLanguage(this);

		// Every later step in onCreate reads from this adapter, so it must be open first.
		mDbFeedAdapter = new DbFeedAdapter(this);
		mDbFeedAdapter.open();

		// Set up the custom options menu
		mMenu = new CustomMenu(this, this, getLayoutInflater());
		mMenu.setHideOnSelect(true);
		mMenu.setItemsPerLineInPortraitOrientation(4);
		mMenu.setItemsPerLineInLandscapeOrientation(8);

		// The first caption depends on whether an encoded user login is stored.
		this.loadMenuItems();

		// For checking whether the application first run the apps		
		boolean testOnInstall = SharedPreferencesHelper.getPrefStartupDialogOnInstall(this, true);
		// The flag defaults to true, so the first run switches to Khmer, clears the flag and
		// stores the Khmer choice. MENU_ITEM_ADD_SERVER sets the flag back to true.
		if (testOnInstall) {
			TopicTabActivityWV.updateLanguage(this, "kh");
			SharedPreferencesHelper.setPrefStartupDialogOnInstall(this, false);
			SharedPreferencesHelper.setPrefchangeLanguage(this.getApplicationContext(), true);				
		}

		// Load the Nokora font from the assets
		nokoraFont=Typeface.createFromAsset(getAssets(),"Nokora.ttf");

		// Android requires requestWindowFeature before setContentView; setFeatureInt afterwards
		// installs the custom title layout that holds the header, app_title and the search,
		// language and server icons looked up below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.main_wv);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_tap);

		ImageView _header = (ImageView) findViewById(R.id.header);
		domain = SharedPreferencesHelper.getDomainName(this);
		server_id = mDbFeedAdapter.getServerId(domain);
		// Fetches report counts for category type 0 and writes them into the topic rows, so the
		// pages built later show current numbers.
		updateTotalNoOfReports(domain,mDbFeedAdapter, 0);
		// version stays 0 when the package lookup fails, which skips the check below. For
		// versionCode 1 to 8 the stored domain is added to the server table when getServerId
		// returns 0, which this code treats as absent, and server_id is read again.
		int version = 0;
		try {
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionCode;
			System.out.print("Version Code: "+version);			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if(version > 0 && version <=8) {
			String server_name = SharedPreferencesHelper.getDomainName(this);
			if(mDbFeedAdapter.getServerId(server_name)==0) {
				mDbFeedAdapter.insertServerName(server_name);
				server_id = mDbFeedAdapter.getServerId(server_name);
			}			
		}

		// The logo comes from a "Notes" folder on external storage when it is mounted, otherwise
		// from the app's cache directory.
		File cacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = new File(
					Environment.getExternalStorageDirectory(),
					"Notes");
		else
			cacheDir = this.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		File f = new File(cacheDir, "logo_splashscreen");

		// decodeFile returns null for a missing or undecodable file.
		Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
		if (bitmap != null) Bitmap.createScaledBitmap(bitmap, 72, 72, false);
		SplashScreenActivity.writeFile(bitmap, f);
		_header.setImageBitmap(bitmap);

		title_app = (KTextView) this.findViewById(R.id.app_title);
		title_app.setText(domain.substring(8));	

		// Two separate tab_layout views are inflated because each tab needs its own indicator;
		// setTabs attaches them.
		LayoutInflater in = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View indicator1 = in.inflate(R.layout.tab_layout, null);
		KTextView title1 = (KTextView) indicator1.findViewById(R.id.tabLabel);
		String allTopicString = getResources().getString(R.string.AllTopicsStr);
		title1.setText(allTopicString);

		View indicator2 = in.inflate(R.layout.tab_layout, null);		
		KTextView favoriteTitle = (KTextView) indicator2.findViewById(R.id.tabLabel);
		favoriteTitle.setText(getResources().getString(R.string.MyTopicsStr));

		// Both views get the same settings except cache size. JavaScript is required because the
		// buttons navigate through onclick handlers, one of which reads its value with jQuery.
		wv_page_all_topics= (WebView) findViewById(R.id.webview_topic_all);
		wv_page_my_topics= (WebView) findViewById(R.id.webview_topic_my);

		wv_page_all_topics.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wv_page_my_topics.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wv_page_all_topics.getSettings().setJavaScriptEnabled(true);
		wv_page_my_topics.getSettings().setJavaScriptEnabled(true);

		wv_page_all_topics.setWebChromeClient(new WebChromeClient() {});
		wv_page_my_topics.setWebChromeClient(new WebChromeClient() {});

		wv_page_all_topics.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv_page_my_topics.getSettings().setPluginState(WebSettings.PluginState.ON);

		wv_page_all_topics.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv_page_my_topics.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// app cache settings
		wv_page_all_topics.getSettings().setAppCacheMaxSize(1024*1024*8); // 8MB
		// Both views share the app's internal cache directory as app cache path.
		wv_page_all_topics.getSettings().setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath() );
		wv_page_all_topics.getSettings().setAllowFileAccess(true);
		wv_page_all_topics.getSettings().setLoadsImagesAutomatically(true);
		wv_page_all_topics.getSettings().setAppCacheEnabled(true);

		wv_page_my_topics.getSettings().setAppCacheMaxSize(1024*1024*5); // 5MB
		wv_page_my_topics.getSettings().setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath() );
		wv_page_my_topics.getSettings().setAllowFileAccess(true);
		wv_page_my_topics.getSettings().setLoadsImagesAutomatically(true);
		wv_page_my_topics.getSettings().setAppCacheEnabled(true);

		// API level 16 and later: no manual reordering, allow universal access from file URLs
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			reorderYN = false;
			wv_page_all_topics.getSettings().setAllowUniversalAccessFromFileURLs(true);
			wv_page_my_topics.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		// Parses taps in the favorites page. The URL is UTF-8 decoded, an "about:blank?" prefix is
		// stripped, and the rest is cut at '=', then at ':', then at '#'. For example "2#42="
		// gives action 2 and topic 42, and "3#42:;" from a star button gives action 3 and topic
		// 42. Action 1 lists reports, 2 submits one, 3 toggles the favorite and relaunches this
		// screen on the favorites tab, 4 opens the topic. The target starts for result so an OK
		// result closes this screen.
		wv_page_my_topics.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {

				try {
					url = URLDecoder.decode(url,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 0 means the action still comes from the URL. Only the "topic_id" branch presets
				// 4, because its first field is not a number and Integer.parseInt would throw on
				// it.
				int whichActionToTake = 0;
				String url_final = "";				
				if (url.length()> 8 && url.substring(0, 8).equals("topic_id"))
				{
					url_final = url;
					whichActionToTake = 4; // ItemClick				
				}else if (url.length()> 12 && url.substring(0, 12).equals("about:blank?")) {
					url_final = url.substring(12);
				}else{
					url_final = url;
				}			

				System.out.println("url of clicking in shouldOverrideUrlLoading: "+url);
				// The bare "about:blank" navigation is let through untouched; returning false lets
				// the WebView load the URL itself.
				if(!url_final.equals("about:blank")){					
					Intent intent_list_report_activity = null;
					String[] url_split = url_final.split("=");
					String[] whichActTobeLoaded = url_split[0].split(":")[0].split("#");						
					long id_topic_of_this_item = Long.parseLong(whichActTobeLoaded[1]);
					if (whichActionToTake == 0)
						whichActionToTake = Integer.parseInt(whichActTobeLoaded[0]);

					switch (whichActionToTake) {
					case 1:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, ViewReportOnlyActivity.class);
						intent_list_report_activity.putExtra("ItemClick", false); // false = list report button is clicked
						break;
					case 2:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, SubmitReportActivity.class);						
						break;
					case 3:
						// The favorite flag is inverted in the database; setFavorite only changes
						// the local Topic copy. The relaunched screen rebuilds its page from the
						// database, so it shows the new star.
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, TopicTabActivityWV.class);	
						Topic item = mDbFeedAdapter.getTopicItem(id_topic_of_this_item, server_id);
						boolean isMytopic = item.isFavorite();

						ContentValues values = new ContentValues();
						if (!isMytopic) {
							// Set the favorite
							values.put("favorite", 1);
							item.setFavorite(1);
						} else {
							// Clear the favorite
							values.put("favorite", 0);
							item.setFavorite(0);
						}									
						mDbFeedAdapter.updateTopicItem(id_topic_of_this_item, values);
						intent_list_report_activity.putExtra("currentTabName", "tab_tag_favorite");
						break;
					case 4:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, ViewReportOnlyActivity.class);
						intent_list_report_activity.putExtra("ItemClick", true);
						break;
					default:
						break;
					}
					// TOPIC_ID goes as a Long extra, and the title is read from the database by
					// id.
					intent_list_report_activity.putExtra("TOPIC_ID", Long.valueOf(id_topic_of_this_item));
					intent_list_report_activity.putExtra("TOPIC_TITLE", mDbFeedAdapter.getTopicTitle(id_topic_of_this_item));
					// Stops the pending navigation so the page stays as it is while the next
					// screen opens.
					view.stopLoading();
					TopicTabActivityWV.this.startActivityForResult(intent_list_report_activity,KILL_ACTIVITY_CODE);					
				}				
				return false;
			}
		});

		// Same parsing as the favorites handler. The one difference is action 3: no currentTabName
		// extra is added, so the relaunched screen opens on the channel tab.
		wv_page_all_topics.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {

				try {
					url = URLDecoder.decode(url,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			

				int whichActionToTake = 0;
				String url_final = "";				
				if (url.length()> 8 && url.substring(0, 8).equals("topic_id"))
				{
					url_final = url;
					whichActionToTake = 4; // ItemClick				
				}else if (url.length()> 12 && url.substring(0, 12).equals("about:blank?")) {
					url_final = url.substring(12);
				}else{
					url_final = url;
				}			

				System.out.println("url of clicking in shouldOverrideUrlLoading: "+url);

				if(!url_final.equals("about:blank")){					
					Intent intent_list_report_activity = null;
					String[] url_split = url_final.split("=");
					String[] whichActTobeLoaded = url_split[0].split(":")[0].split("#");						
					long id_topic_of_this_item = Long.parseLong(whichActTobeLoaded[1]);					
					if (whichActionToTake == 0)
						whichActionToTake = Integer.parseInt(whichActTobeLoaded[0]);

					switch (whichActionToTake) {
					case 1:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, ViewReportOnlyActivity.class);
						intent_list_report_activity.putExtra("ItemClick", false); // false = list report button is clicked
						break;
					case 2:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, SubmitReportActivity.class);						
						break;
					case 3:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, TopicTabActivityWV.class);	
						Topic item = mDbFeedAdapter.getTopicItem(id_topic_of_this_item, server_id);
						boolean isMytopic = item.isFavorite();

						ContentValues values = new ContentValues();
						if (!isMytopic) {
							// Set the favorite
							values.put("favorite", 1);
							item.setFavorite(1);
						} else {
							// Clear the favorite
							values.put("favorite", 0);
							item.setFavorite(0);
						}									
						mDbFeedAdapter.updateTopicItem(id_topic_of_this_item, values);
						break;
					case 4:
						intent_list_report_activity = new Intent(TopicTabActivityWV.this, ViewReportOnlyActivity.class);
						intent_list_report_activity.putExtra("ItemClick", true);
						break;
					default:
						break;
					}
					intent_list_report_activity.putExtra("TOPIC_ID", Long.valueOf(id_topic_of_this_item));
					intent_list_report_activity.putExtra("TOPIC_TITLE", mDbFeedAdapter.getTopicTitle(id_topic_of_this_item));		

					view.stopLoading();
					TopicTabActivityWV.this.startActivityForResult(intent_list_report_activity,KILL_ACTIVITY_CODE);					
				}				
				return false;
			}

		});

		// A missing extra or TAB_CHANNEL_TAG opens the channel tab. Any other value opens
		// favorites, and while online the topics not yet downloaded are fetched first.
		Intent intent = getIntent();
		String currentTab = intent.getStringExtra("currentTabName");

		if (currentTab != null && !currentTab.equals(TAB_CHANNEL_TAG)) {
			if(SharedPreferencesHelper.isOnline(this)){
				long[] Topic_ID = null;
				// hasTopic's two values are sent as max_id and min_id. A non-empty missingId
				// result has its last character cut off before sending; an empty one is sent as
				// is.
				long[] category_id_array = mDbFeedAdapter.getAllCategoryId(server_id);
				String missingId_return = SplashScreenActivity.missingId(category_id_array);
				Topic_ID = mDbFeedAdapter.hasTopic(server_id);																												
				String enc_user = SharedPreferencesHelper.getUserlogin(this.getApplicationContext());
				try {
					URL url_private_topics ;
					if(!"".equals(missingId_return)){
						url_private_topics = new URL(domain+"/GetPrivateTopicsNotYetDownloaded?" +
								"max_id="+Topic_ID[0]+"&" +
								"min_id="+ Topic_ID[1]+"&" +
								"missing_id="+ missingId_return.substring(0,(missingId_return.length()-1))+"&" +
								"encoded_user="+ enc_user);	
					}else{
						url_private_topics = new URL(domain+"/GetPrivateTopicsNotYetDownloaded?" +
								"max_id="+Topic_ID[0]+"&" +
								"min_id="+ Topic_ID[1]+"&" +
								"missing_id="+ missingId_return+"&" +
								"encoded_user="+ enc_user);	
					}
					try {
						// Each JSON object becomes a topic row for this server, with flag 1 and
						// the encoded user. A JSONException stops the loop at the failing element
						// and keeps the rows already added. Network and URL errors are printed,
						// and the page is then built from whatever is stored.
						JSONArray jsonArray = mDbFeedAdapter.getJSONArray(url_private_topics);
						for(int i = 0; i<jsonArray.length();i++){
							JSONObject categorys = jsonArray.getJSONObject(i);
							Long TopicId = Long.parseLong(categorys.getString("TopicId"));
							String TopicTitle = categorys.getString("TopicTitle");
							String TopicDesc = categorys.getString("TopicDescription");
							String TopicImg = categorys.getString("TopicImg");
							int ApproveReport = categorys.getInt("ApproveReport");
							int ApproveComment = categorys.getInt("ApproveComment");					
							mDbFeedAdapter.addTopic(TopicId, TopicTitle, TopicDesc , TopicImg, ApproveReport, ApproveComment,server_id,1,enc_user);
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
			fillListData(true);
			// setTabs adds both tabs, selects the chosen one and loads its page through fillData.
			setTabs(TAB_FAV_TAG, indicator1, indicator2);
		}else{
			setTabs(TAB_CHANNEL_TAG, indicator1, indicator2);			
		}

		// Entering favorites repeats the online download, then builds and loads that page and
		// shows a toast when it has no rows. Entering the channel tab rebuilds the all-topics
		// page. In both cases the tab colors are refreshed afterwards.
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {				

				if (tabId.equals(TAB_FAV_TAG)) {
					if(SharedPreferencesHelper.isOnline(TopicTabActivityWV.this)){
						long[] category_id_array = mDbFeedAdapter.getAllCategoryId(server_id);
						String missingId_return = SplashScreenActivity.missingId(category_id_array);
						long[] Topic_ID = mDbFeedAdapter.hasTopic(server_id);																												
						String enc_user = SharedPreferencesHelper.getUserlogin(TopicTabActivityWV.this.getApplicationContext());
						try {
							URL url_private_topics ;
							if(!"".equals(missingId_return)){
								url_private_topics = new URL(domain+"/GetPrivateTopicsNotYetDownloaded?" +
										"max_id="+Topic_ID[0]+"&" +
										"min_id="+ Topic_ID[1]+"&" +
										"missing_id="+ missingId_return.substring(0,(missingId_return.length()-1))+"&" +
										"encoded_user="+ enc_user);	
							}else{
								url_private_topics = new URL(domain+"/GetPrivateTopicsNotYetDownloaded?" +
										"max_id="+Topic_ID[0]+"&" +
										"min_id="+ Topic_ID[1]+"&" +
										"missing_id="+ missingId_return+"&" +
										"encoded_user="+ enc_user);	
							}
							try {
								JSONArray jsonArray = mDbFeedAdapter.getJSONArray(url_private_topics);
								for(int i = 0; i<jsonArray.length();i++){
									JSONObject categorys = jsonArray.getJSONObject(i);
									Long TopicId = Long.parseLong(categorys.getString("TopicId"));
									String TopicTitle = categorys.getString("TopicTitle");
									String TopicDesc = categorys.getString("TopicDescription");
									String TopicImg = categorys.getString("TopicImg");
									int ApproveReport = categorys.getInt("ApproveReport");
									int ApproveComment = categorys.getInt("ApproveComment");					
									mDbFeedAdapter.addTopic(TopicId, TopicTitle, TopicDesc , TopicImg, ApproveReport, ApproveComment,server_id,1,enc_user);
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
					List<Topic> items = fillListData(true);
					wv_page_my_topics.loadDataWithBaseURL(null, HtmlStringGrid, "text/html", "utf-8", null);
					if (items.isEmpty()) {
						// There are no favorites
						SetKhmerFontForToast(R.string.no_fav_msg);							
					}
				} else if (tabId.equals(TAB_CHANNEL_TAG)){
					fillListData(false);
					wv_page_all_topics.loadDataWithBaseURL(null, HtmlStringGrid, "text/html", "utf-8", null);
				}			

				setTabsBackgroundColor();
			}
		});

		// Opens the topic search screen
		ImageView _search_topic= (ImageView) this.findViewById(R.id.search_topic);
		// Closes the database and finishes this screen after starting the search.
		_search_topic.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View view) 
			{
				Intent intent = new Intent(TopicTabActivityWV.this, SearchTopic.class);
				startActivity(intent);
				mDbFeedAdapter.close();
				finish();				
			}
		});

		ImageView lang_img = (ImageView) this.findViewById(R.id.change_language);
		// Builds the language picker. Both choices restart this screen through
		// changeToLocaleInMenu and save the preference; true means Khmer and false English.
		lang_img.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View view) 
			{
				dialogLanguage = new Dialog(TopicTabActivityWV.this,R.style.FullHeightDialog);
				dialogLanguage.setContentView(R.layout.actionbar_menu_change_language);		
				dialogLanguage.show();	

				KTextView changeLanguage 	= (KTextView) dialogLanguage.findViewById(R.id.the_menu_change_language);  	changeLanguage.setText(R.string.menu_change_language);
				KTextView textEnglish		= (KTextView) dialogLanguage.findViewById(R.id.the_menu_english);			textEnglish.setText(R.string.menu_language_english);
				KTextView textKhmer			= (KTextView) dialogLanguage.findViewById(R.id.the_menu_khmer);				textKhmer.setText(R.string.menu_language_khmer);

				// text size depends on the screen size
				Configuration config = getResources().getConfiguration();
				// Android's size values are SMALL 1, NORMAL 2, LARGE 3 and XLARGE 4, tested here
				// as bit masks. LARGE (3) would also pass the NORMAL and SMALL tests, so the order
				// from largest to smallest must stay. An undefined size (0) leaves the default
				// text size.
				if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) 
						== Configuration.SCREENLAYOUT_SIZE_XLARGE) 
				{
					changeLanguage.setTextSize(22);
					textEnglish.setTextSize(22);
					textKhmer.setTextSize(22);
				} 
				else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) 
						== Configuration.SCREENLAYOUT_SIZE_LARGE) 
				{
					changeLanguage.setTextSize(25);
					textEnglish.setTextSize(25);
					textKhmer.setTextSize(25);
				} 
				else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) 
						== Configuration.SCREENLAYOUT_SIZE_NORMAL) 
				{
					changeLanguage.setTextSize(20);
					textEnglish.setTextSize(20);
					textKhmer.setTextSize(20);
				} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) 
						== Configuration.SCREENLAYOUT_SIZE_SMALL) 
				{
					changeLanguage.setTextSize(20);
					textEnglish.setTextSize(20);
					textKhmer.setTextSize(20);
				}

				textEnglish.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The new instance reads the stored flag in its own onCreate, which runs
						// after this handler has saved the preference.
						changeToLocaleInMenu( new Locale("en") );
						SharedPreferencesHelper.setPrefchangeLanguage(TopicTabActivityWV.this.getApplicationContext(), false);							
						dialogLanguage.dismiss();	
					}
				});

				textKhmer.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						changeToLocaleInMenu( new Locale("kh") );
						SharedPreferencesHelper.setPrefchangeLanguage(TopicTabActivityWV.this.getApplicationContext(), true);	
						dialogLanguage.dismiss();	
					}
				});
			}
		});

		if (! SharedPreferencesHelper.getChangeLanguage(this)) {
			changeToLocale( new Locale("en") ) ;
		} else {
			changeToLocale( new Locale("kh") ) ;
		}

		final ImageView _all_server = (ImageView) TopicTabActivityWV.this.findViewById(R.id.all_server);
		// Lists every stored server URL; getAllUrls returns them as one string, split here at
		// commas. If the adapter constructor throws JSONException, the list is left without an
		// adapter.
		_all_server.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(final View view) 
			{
				dialogLanguage = new Dialog(TopicTabActivityWV.this,R.style.FullHeightDialog);
				dialogLanguage.setContentView(R.layout.actionbar_menu_change_servers);		
				dialogLanguage.show();	

				KTextView changeLanguage 	= (KTextView) dialogLanguage.findViewById(R.id.the_menu_change_language);  	
				changeLanguage.setText(R.string.text_secure_normal_menu_change_server);
				// Find our ListView and bind our custom ListAdapter to it
				ListView listOfchannels = (ListView) dialogLanguage.findViewById(R.id.channel_list);			
				String allUrls = mDbFeedAdapter.getAllUrls();
				String[] strAllUrls=allUrls.split(",");

				JSONAdapterForAllServers _JSONAdapterForAllServers = null;
				try {
					_JSONAdapterForAllServers =new JSONAdapterForAllServers(TopicTabActivityWV.this,strAllUrls, list);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(_JSONAdapterForAllServers!=null)
					listOfchannels.setAdapter(_JSONAdapterForAllServers);
			}
		});						

	}

	/**
	 * Returns the opening and closing tags that wrap each topic row. On API level 19 exactly it is
	 * an anchor to "topic_id#<id>"; elsewhere it is a button whose value, for example
	 * "topic_id#42=", becomes the location on click. Both start with "topic_id", which the click
	 * handlers map to action 4.
	 */
	public String[] LinkOrButton(Long topicId) {
		String[] returnTag = {"", ""};
		String Btn = "<button   style='min-height:10px;' id='item_eachTopic' value='topic_id#"+topicId+"=' type=\"button\" onclick=\"document.location.href = $(this).val();\">";
		String Lnk = "<a href='topic_id#"+topicId+"' id = 'item_eachTopic'>";
		String[] lnkOrBtn_closingTag = {"</button>", "</a>"};

		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) { // button
			returnTag[0] = Btn;
			returnTag[1] = lnkOrBtn_closingTag[0];
		} else { // link on API level 19
			returnTag[0] = Lnk;
			returnTag[1] = lnkOrBtn_closingTag[1];
		}

		return returnTag;
	} // end of function defining whether to use link or button 	

	/**
	 * Records the current locale, then restarts the screen and applies dLocale to the base
	 * context's resources.
	 */
	public void changeToLocaleInMenu( Locale dLocale )
	{	
		locale = getResources().getConfiguration().locale;
		Configuration config = new Configuration();
		config.locale = dLocale;

		restartActivity(this);

		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Relaunches with the same intent, so extras such as currentTabName carry over to the new
	 * instance.
	 */
	public static void restartActivity(Activity act){
		Intent intent=act.getIntent();
		act.finish();		
		act.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Reopens the database, since exits from this screen close it. The cache mode is set on the
	 * all-topics view only: network-first when online, cache-first when offline. fillData then
	 * rebuilds the current tab, which also happens right after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mDbFeedAdapter.open();	
		if(SharedPreferencesHelper.isOnline(this)){
			wv_page_all_topics.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			wv_page_all_topics.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		fillData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Applies the stored language again so resources keep the chosen locale after a configuration
	 * change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLanguage(TopicTabActivityWV.this);
	}

	/**
	 * The channel tab is added first (index 0) and favorites second. Selecting activeTab before
	 * fillData makes fillData build the page for that tab.
	 */
	private void setTabs(String activeTab, View indicator1, View indicator2) {		
		getTabHost().addTab(
				getTabHost().newTabSpec(TAB_CHANNEL_TAG)
				.setIndicator(indicator1)
				.setContent(R.id.webview_topic_all));
		getTabHost().addTab(
				getTabHost().newTabSpec(TAB_FAV_TAG)
				.setIndicator(indicator2)
				.setContent(R.id.webview_topic_my));
		getTabHost().setCurrentTabByTag(activeTab);
		setTabsBackgroundColor();
		fillData();	
	}

	public void SetKhmerFontForToast(int resourceId) { // shows a string resource in a Khmer font toast
		LayoutInflater inflater_toast = getLayoutInflater();
		View layout = inflater_toast.inflate(R.layout.tab_no_fav_smg, (ViewGroup) findViewById(R.id.tab_no_fav_smg_root));
		KTextView no_fav_msg_kh = (KTextView) layout.findViewById(R.id.smg_kh);
		no_fav_msg_kh.setText(getString(resourceId)); 
		Toast toast = new Toast(getApplicationContext());			 
		toast.setView(layout);			
		toast.show();
	}

	public void SetKhmerFontForToast(String txt) { // shows a plain string in a Khmer font toast
		LayoutInflater inflater_toast = getLayoutInflater();
		View layout = inflater_toast.inflate(R.layout.tab_no_fav_smg, (ViewGroup) findViewById(R.id.tab_no_fav_smg_root));
		KTextView no_fav_msg_kh = (KTextView) layout.findViewById(R.id.smg_kh);
		no_fav_msg_kh.setText(txt); 
		Toast toast = new Toast(getApplicationContext());			 
		toast.setView(layout);			
		toast.show();
	}

	/**
	 * Paints every tab with the unselected color, then overrides the current tab's index with
	 * light gray; it has to run after each tab switch.
	 */
	private void setTabsBackgroundColor() {
		for (int i = 0; i < getTabHost().getTabWidget().getChildCount(); i++) {
			getTabHost().getTabWidget().getChildAt(i)
			.setBackgroundColor(getResources().getColor(R.color.fav_shape_solid)); // Unselected
			// tabs color
		}
		getTabHost()
		.getTabWidget()
		.getChildAt(getTabHost().getCurrentTab())
		.setBackgroundColor(Color.LTGRAY); // Selected tab color
	}

	/**
	 * Uses the current tab's tag, which exists only after setTabs has added the tabs. It returns
	 * the topics that were rendered.
	 */
	private List<Topic> fillData() {
		List<Topic> list;
		String currentTab = getTabHost().getCurrentTabTag();

		if (currentTab.equals(TAB_FAV_TAG)){
			list = fillListData(true);
			wv_page_my_topics.loadDataWithBaseURL(null, HtmlStringGrid,
					"text/html", "utf-8", null);
		}else {
			list = fillListData(false);
			wv_page_all_topics.loadDataWithBaseURL(null, HtmlStringGrid,
					"text/html", "utf-8", null);
		}

		return list;
	}

	/**
	 * Loads all topics or the user's favorites for server_id and builds HtmlStringGrid from them.
	 * Each row has a star button named "3#id:;" and buttons that navigate to "1#id" (list reports)
	 * and "2#id" (add report), matching the parsing in the click handlers. With no topics, the
	 * page holds only the empty form.
	 */
	private List<Topic> fillListData(boolean IsFavorite) {
		// Load the topics from the database and build the HTML grid
		List<Topic> items;
		if(IsFavorite){
			items = mDbFeedAdapter.getFavoriteTopicItems(0, server_id,SharedPreferencesHelper.getUserlogin(getApplicationContext()));
		}
		else{
			items = mDbFeedAdapter.getTopics(0,server_id);
		}

		String reorderReportStr = "<div class='container' role='main' style='margin-right: 0px; '><form name='formReportDetail' method='get'>";

		CharSequence ListLabel = getResources().getString(R.string.ListReport);
		CharSequence AddLabel = getResources().getString(R.string.AddReport);
		CharSequence NoOfReports = getResources().getString(R.string.noOfReport_str);

		// Labels are reordered only when reorderYN is set, that is, below API level 16.
		if (reorderYN) {
			ListLabel = KTextView.reorder(ListLabel);
			AddLabel = KTextView.reorder(AddLabel);
			NoOfReports = KTextView.reorder(NoOfReports);
		} // end of if statement

		for(int eachTopic=0;eachTopic<items.size();eachTopic++) {		
			String starIcon = "";
			String bg_color = "";
			// Favorite rows get the filled star and a light yellow background; others get the
			// empty star and no style.
			if(items.get(eachTopic).isFavorite()){
				starIcon = "file:///android_asset/fav.png";
				bg_color = "style='background-color: #FCF8E3;'";
			}else{
				starIcon = "file:///android_asset/no_fav.png";
			}

			String[] linkOrButton = LinkOrButton(items.get(eachTopic).getId());
			CharSequence reportTitle = items.get(eachTopic).getTitle();
			if (reorderYN) {
				reportTitle = KTextView.reorder(reportTitle).toString();
			} // end of if statement		

				// Titles and image names are HTML-escaped before insertion, while the resource
				// labels are inserted as they are. The image URL is domain + "/media/uploads/" +
				// the topic's image name.
				reorderReportStr +=		
					"<div class='row '"+bg_color+">"+linkOrButton[0]+
					"<div class='col-sm-12 col-xs-12'>" +	
					" <div class='row_for_generic_report row_for_report_title'>"+
					"<div class='col-sm-10 col-xs-10'><b>"+
					TextUtils.htmlEncode(String.valueOf(reportTitle))+
					"</br></div>"+		                		

					"<div class='col-sm-2 col-xs-2 text-center img-responsive' style='margin-top: 0px; margin-bottom: 10px; '>"+
					"<input type='image' id='"+items.get(eachTopic).getId()+"' src="+starIcon+" name='3#"+items.get(eachTopic).getId()+":;' style='width: 40%; '>"+
					"</div>"+
					"</div>"+		                	
					"<div class='row'>"+   
					"<div class='col-sm-12 col-xs-12'>"+   
					"<img id='"+items.get(eachTopic).getId()+"' class='img-responsive' src='"+domain+"/media/uploads/"+TextUtils.htmlEncode(String.valueOf(items.get(eachTopic).getImg()))+"' " +
					"style='width:100%; background-size:cover; border-collapse:solid 1px #c3c3c; padding: 0px; margin: 0px; border-radius:5px;'/>" +
					"</div>"+
					"</div>"+ 
					"<div class='row' style='padding-top: 5px;' >"+   
					"<div class='col-sm-12 col-xs-12'>"+NoOfReports+" "+items.get(eachTopic).getNoOfItems()+"</div>"+
					"</div>"+               	
					"<div class='row_for_generic_report' >" +
					"<div class='col-sm-6 col-xs-6 text-right' style='margin-bottom: 5px;' >"+				
					"<input class='btn btn-success' type='submit' name='1#"+items.get(eachTopic).getId()+"' style='margin: 0px;' " +
					"value='"+ListLabel+"' " +				
					" onclick=\"document.location.href = '1#"+items.get(eachTopic).getId()+"'"+"\"" +
					"/>"+
					"</div>" +
					"<div class='col-sm-6 col-xs-6' text-left>"+
					"<input class='btn btn-success' type='submit' name='2#"+items.get(eachTopic).getId()+"' style='margin: 0px 3px;' " +
					"value='"+AddLabel+"' " +				
					" onclick=\"document.location.href = '2#"+items.get(eachTopic).getId()+"'"+"\"" +
					"/>" +
					"</div>"+
					"</div>"+				
					"</div>"+linkOrButton[1]+
					"</div>";
		} // end for loop of items.size()
		
		reorderReportStr +="</form></div>";			
		// The head loads the bundled Nokora font, jQuery (used by the row buttons' onclick) and
		// the Bootstrap styles from the app's assets.
		headTitle = "<head><meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
				"<style>@font-face {font-family: 'Nokora';src: url('file:///android_asset/Nokora.ttf');}body {font-family: 'Nokora';} </style>" +
				"<script src='file:///android_asset/dist/jquery-1.7.1.min.js'></script>" +									
				"<script src='file:///android_asset/dist/js/bootstrap.js'></script>"+  
				"<link href='file:///android_asset/dist/css/bootstrap.css' rel='stylesheet' media='screen'>" +
				"<link href='file:///android_asset/dist/css/custom.css' rel='stylesheet' media='screen'>" +
				"</head>";
		// The assembly order is doctype, head, audio script, submit button, topic detail, then the
		// topic rows.
		HtmlStringGrid = "<!DOCTYPE html><html manifest='manifest.file'>" + headTitle + "<body align='justify' " +
				"class='comment'>"+js_code_audiojs+"<font color='#000000' face='Nokora'>" +						
				submitButtonHtml+  					
				topicDetailHtml+
				reorderReportStr+"</font>" +			
				"</body></html>";

		System.out.println("HtmlStringGrid: "+HtmlStringGrid);

		return items;
	}

	/**
	 * Opens the report view for the tapped row, passing the adapter row id as TOPIC_ID; it is
	 * started without a result code, so it never closes this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {		
		Intent intent_list_report_activity= new Intent(this, ViewReportOnlyActivity.class);
		intent_list_report_activity.putExtra("ItemClick", true);
		intent_list_report_activity.putExtra("TOPIC_ID", id);
		startActivity(intent_list_report_activity);
	}

	/**
	 * Only KILL_ACTIVITY_CODE with RESULT_OK finishes this screen; any other result leaves it
	 * running, and onResume rebuilds its page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode)
		{
		case KILL_ACTIVITY_CODE:
			if(resultCode  == Activity.RESULT_OK){
				finish();
			}
			break;
		}
	}

	/**
	 * Id 2 builds and shows the loading dialog and returns it through the dialog field. Id 1 shows
	 * a separate no-connection warning through KDialog. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
		{
		case 1:
			KDialog(this,R.string.warning,R.string.no_connection);
			break;
		case 2:
			showLoadingDialog();
			break;
		default:
			dialog = null;		 
		}
		return dialog;
	}

	/**
	 * Cancelable dialog with the downloading message, stored in the dialog field.
	 */
	private void showLoadingDialog() {
		dialog = new Dialog(this,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCancelable(true);
		dialog.show();
		KTextView text = (KTextView) dialog.findViewById(R.id.DMessage);
		text.setText(R.string.downloading);
	}

	/**
	 * Same loading dialog with the uploaded-to-server text. The caller gets it back and must
	 * dismiss it.
	 */
	public static Dialog showLoadingDialog(Activity act) {
		final Dialog dialog = new Dialog(act,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCancelable(true);
		dialog.show();
		KTextView text = (KTextView) dialog.findViewById(R.id.DMessage);
		text.setText(R.string.uploaded_to_server);
		return dialog;
	}

	/**
	 * Not cancelable, so only its close button dismisses it.
	 */
	public static void KDialog(Activity act,int titleId, int messageId) {
		final Dialog dialog = new Dialog(act,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_simple);
		dialog.setCancelable(false);

		KTextView txtTitle = (KTextView) dialog.findViewById(R.id.dtitle);
		txtTitle.setText(titleId);			
		KTextView txtMessage = (KTextView) dialog.findViewById(R.id.message);
		txtMessage.setText(messageId);
		KTextView btnYes = (KTextView) dialog.findViewById(R.id.btnYes);
		btnYes.setText(R.string.close);			
		btnYes.setOnClickListener(new android.view.View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Records the resources' current locale and builds a Configuration holding dLocale.
	 */
	public void changeToLocale( Locale dLocale )
	{	
		locale = getResources().getConfiguration().locale;
		Configuration config = new Configuration();
		config.locale = dLocale;
	}

	/**
	 * Maps the stored flag to a language code: false gives "en", true gives "kh".
	 */
	public static void updateLanguage(Context ctx)	{
		boolean boolEng = SharedPreferencesHelper.getChangeLanguage(ctx);
		String lang;
		if (! boolEng)
			lang = "en";
		else 
			lang = "kh";
		updateLanguage(ctx, lang);		
	}

	/**
	 * An empty or null code falls back to the default locale.
	 */
	public static void updateLanguage(Context ctx, String lang)	{
		Configuration cfg = new Configuration();
		if (!TextUtils.isEmpty(lang)) {
			cfg.locale = new Locale(lang);
		} else {
			cfg.locale = Locale.getDefault();
		}
		ctx.getResources().updateConfiguration(cfg, null);
	}	

	/**
	 * The menu key toggles the custom menu and is consumed. Back finishes this screen and is still
	 * passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.doMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return super.onKeyDown(keyCode, event); 
	}

	/**
	 * The menu is anchored to the all-topics WebView, whichever tab is shown.
	 */
	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			View a = findViewById(R.id.webview_topic_all);
			mMenu.show(a);
		}
	}

	/**
	 * Login item: when a user is stored, that user's topics for this server are deleted, the login
	 * is cleared and the screen restarts on the channel tab. Otherwise the login screen opens with
	 * server_id. Add-server sets the on-install flag again, so the next onCreate switches to
	 * Khmer, then opens SplashScreenActivity. Both items finish this screen.
	 */
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		Intent intent_login, intent_add_server;
		switch (selection.getId()) {
		case MENU_ITEM_LOGIN:
			System.out.println("MENU_ITEM_LOGIN");	
			String en_user_id = SharedPreferencesHelper.getUserlogin(this);
			if(!"".equals(en_user_id)){
				mDbFeedAdapter.DeleteTopics(server_id,en_user_id);
				mDbFeedAdapter.close();
				SharedPreferencesHelper.setUserlogin(this, "");
				Intent intent_private_topics = new Intent(this, TopicTabActivityWV.class);
				intent_private_topics.putExtra("currentTabName", "tab_tag_channel");
				startActivity(intent_private_topics);
				finish();	
			}else{
				intent_login = new Intent(this, UserLoginActivity.class);
				intent_login.putExtra("server_id", server_id);
				startActivity(intent_login);
				finish();	
			}
			mDbFeedAdapter.close();
	
		break;

		case MENU_ITEM_ADD_SERVER:
			System.out.println("MENU_ITEM_ADD_SERVER");
			intent_add_server = new Intent(this, SplashScreenActivity.class);
			SharedPreferencesHelper.setPrefStartupDialogOnInstall(this, true); 
			startActivity(intent_add_server);
			mDbFeedAdapter.close();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The menu receives the login/logout item and the add-server item, in that order, and only
	 * while it is not showing. A failure in setMenuItems shows an alert with the exception
	 * message.
	 */
	private void loadMenuItems() {
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		CustomMenuItem cmi = new CustomMenuItem();
		if(!"".equals(SharedPreferencesHelper.getUserlogin(this))){
			cmi.setCaption( getResources().getString(R.string.menu_user_logout) );
		}else{
			cmi.setCaption( getResources().getString(R.string.menu_user_login) );
		}		
		cmi.setImageResourceId(R.drawable.user_login);
		cmi.setId(MENU_ITEM_LOGIN);
		menuItems.add(cmi);
		cmi = new CustomMenuItem();
		cmi.setCaption( getResources().getString(R.string.pref_name) );		
		cmi.setImageResourceId(android.R.drawable.ic_menu_save);
		cmi = new CustomMenuItem();
		cmi.setCaption( getResources().getString(R.string.menu_add_server) );
		cmi.setImageResourceId(R.drawable.server_add);
		cmi.setId(MENU_ITEM_ADD_SERVER);
		menuItems.add(cmi);
		cmi = new CustomMenuItem();
		cmi.setCaption("Fourth");

		if (!mMenu.isShowing()) {
			try {
				mMenu.setMenuItems(menuItems);
			} 
			catch (Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Egads!");
				alert.setMessage(e.getMessage());
				alert.show();
				return;
			}
		}
	}//end of loadMenuItems() function

	/**
	 * Requests the report count for one category id. When the array has several objects, the last
	 * "No_Incidents" wins; for example [{"No_Incidents":"5"}] returns 5. A null array returns 0,
	 * and an error returns the last count parsed, or 0.
	 */
	public static long getTotalNoOfReports(String domain_server, DbFeedAdapter objDbFeedAdapter, long cate_id){
		long no_reports = 0;
		try {
			URL url_count_reports = new URL(domain_server+"/GetIncidentsCategoryCount?category_id="+cate_id);								
			try {
				JSONArray jsonArray_url_count_reports = objDbFeedAdapter.getJSONArray(url_count_reports);
				if(jsonArray_url_count_reports != null){
					for(int i = 0; i<jsonArray_url_count_reports.length();i++){
						no_reports = Long.parseLong(jsonArray_url_count_reports.getJSONObject(i).getString("No_Incidents"));
					}
					return no_reports;
				}else{
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}						
		return no_reports;
	}

	/**
	 * Requests counts for all topics of a category type and writes each "No_Incidents" into the
	 * no_of_report column of the row whose id is "TopicId". One ContentValues is reused and its
	 * only key is overwritten each time. A JSONException stops at the failing element and keeps
	 * the earlier updates.
	 */
	public static void updateTotalNoOfReports(String domain_server, DbFeedAdapter objDbFeedAdapter, int cate_type){		
		try {
			URL url_count_reports = new URL(domain_server+"/GetIncidentsCategoryCount?category_type="+cate_type);								
			ContentValues values = new ContentValues();
			try {
				JSONArray jsonArray_url_count_reports = objDbFeedAdapter.getJSONArray(url_count_reports);
				if(jsonArray_url_count_reports != null){
					for(int i = 0; i<jsonArray_url_count_reports.length();i++){
						JSONObject jsonObj_getIncidentsCategory = jsonArray_url_count_reports.getJSONObject(i);
						long cate_id = Long.parseLong(jsonObj_getIncidentsCategory.getString("TopicId"));
						values.put("no_of_report", Long.parseLong(jsonObj_getIncidentsCategory.getString("No_Incidents")));
						objDbFeedAdapter.updateTopicItem(cate_id, values);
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
	}
}

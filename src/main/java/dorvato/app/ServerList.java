/*
 * Shows a list of servers built from the comma-separated URLs kept in DbFeedAdapter, with a radio
 * button on each row. onCreate also loads a cached logo image for the header. The subscribe button
 * collects the URL text of checked rows among those that currently have views. It warns through
 * KDialog when none is checked and otherwise starts SplashScreenActivity for a result. Item clicks
 * show a toast naming the server and whether its button is checked.
 */
package dorvato.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoria.khmer.KTextView;

import dorvato.common.ServerName;
import dorvato.storage.DbFeedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServerList extends Activity implements AdapterView.OnItemClickListener {
	String LOG_TAG = "Search Engine";
	protected KTextView btnSubscribe;
	protected ImageButton btn_search_channel;
	CharSequence title = null;
	DbFeedAdapter mDb;
	protected ImageView header_img,action_about; 
	protected KTextView title_txt;
	protected ListView listOfchannels;
	protected ImageView action_add_img,action_setting_img;
	public LinearLayout ll_Subscribe;

	/**
	 * Passed to the adapter together with the URL array.
	 */
	public List<ServerName> list = new ArrayList<ServerName>();
	public JSONAdapterForAllServers _JSONAdapterForAllServers;
	/**
	 * Created directly with new rather than by the system, and used here only for its toast
	 * method.
	 */
	public TopicTabActivityWV objToast =new TopicTabActivityWV();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.search_channels);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title_tap);
		
		ll_Subscribe = (LinearLayout) findViewById(R.id.layoutSubscribe);
		header_img = (ImageView) findViewById(R.id.header);
		File cacheDir;
		// Uses a "Notes" folder on external storage when it is mounted and the app's internal
		// cache otherwise, creating the folder if needed.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = new File(
					Environment.getExternalStorageDirectory(),
					"Notes");
		else
			cacheDir = getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		File f = new File(cacheDir, "logo_splashscreen");

			// decodeFile returns null when the file is missing or cannot be decoded, so bitmap may
			// be null from here on.
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			if (bitmap != null) Bitmap.createScaledBitmap(bitmap, 72, 72, false);

			// Writes the image back to the same cache file before showing it in the header.
			SplashScreenActivity.writeFile(bitmap, f);  // save
			header_img.setImageBitmap(bitmap);		    // set

		title_txt = (KTextView) findViewById(R.id.app_title);
		title_txt.setText(R.string.app_name);
		
		mDb = new DbFeedAdapter(ServerList.this);
		mDb.open();
		
		// channel list view, fed from the stored server URLs
		listOfchannels = (ListView) findViewById(R.id.channel_list);
		// The database returns every URL as one comma-joined string; "a,b" splits into two
		// entries.
		String[] strAllUrls = mDb.getAllUrls().split(",");
		
		// When the adapter constructor throws JSONException, the field stays null and the list is
		// left without an adapter.
		try {
			_JSONAdapterForAllServers = new JSONAdapterForAllServers(this,
					strAllUrls, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (_JSONAdapterForAllServers != null) {
			listOfchannels.setAdapter(_JSONAdapterForAllServers);
		}

		btnSubscribe = (KTextView) findViewById(R.id.buttonSubscribe);
		btnSubscribe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int firstPos = listOfchannels.getFirstVisiblePosition();
				List<String> allSelected = new ArrayList<String>();
				
				// Only rows that currently have a child view are checked; child views are counted
				// from the first visible row, and getChildAt returns null past the last one.
				for (int i = firstPos; i < listOfchannels.getCount(); i++) {
					View v1 = listOfchannels.getChildAt(i - firstPos);
					if (v1 != null) {
						RadioButton cbx = (RadioButton) v1.findViewById(R.id.checkServer);
						// The adapter stores the row's URL text view as a tag under
						// R.id.serverName, and that text is what gets collected.
						TextView txtURL = (TextView) v1.getTag(R.id.serverName);
						if(cbx.isChecked()){
							String txt = (String)txtURL.getText();
							allSelected.add(txt);
						}
					}
				}
				
				if(allSelected.isEmpty()){			
					KDialog(R.string.warning, R.string.noCheckboxSelected);
				} else {
					Intent intent_selected_channels = new Intent(
		                    v.getContext(), SplashScreenActivity.class);
					// Request code 500 identifies this launch when SplashScreenActivity returns
					// its result.
					startActivityForResult(intent_selected_channels, 500);
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);  
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Reads the label and button from the tags the adapter stored on the row view, instead of
		// searching the view tree.
		KTextView label = (KTextView) v.getTag(R.id.serverName);
		RadioButton checkbox = (RadioButton) v
				.getTag(R.id.checkServer);
		// Produces text such as "<server name> is checked".
		String strToast = label.getText()+" "+isCheckedOrNot(checkbox);
		objToast.SetKhmerFontForToast(strToast);
	}
	
	private String isCheckedOrNot(RadioButton checkbox) {
		return (checkbox.isChecked()) ? "is checked" : "is not checked";
	}
	
	/**
	 * Shows a modal message with a single OK button; because it is not cancelable, only OK closes
	 * it.
	 */
	public void KDialog(int titleId, int messageId) {
		final Dialog dialog = new Dialog(ServerList.this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_simple);
		dialog.setCancelable(false);
		KTextView txtTitle = (KTextView) dialog.findViewById(R.id.dtitle);
		txtTitle.setText(titleId);
		KTextView txtMessage = (KTextView) dialog.findViewById(R.id.message);
		txtMessage.setText(messageId);
		KTextView btnYes = (KTextView) dialog.findViewById(R.id.btnYes);
		btnYes.setText(R.string.ok);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				dialog.dismiss();				
			}
		});
		dialog.show();
	}
}

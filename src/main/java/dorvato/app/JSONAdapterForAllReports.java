/*
 * Turns a JSON array of incident reports into list rows. The constructor walks the array, reads
 * each object's string fields, converts the id, verification flag and media type to ints, and
 * refills the caller's Incident list. getCount and getView then read that list by position.
 * getView reuses row views through a ViewHolder kept in the view's tag and, by media type, shows a
 * YouTube embed, an uploaded photo in the web view, an audio icon fetched from the server, or no
 * media.
 */
package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvoria.khmer.KTextView;

import dorvato.common.Incident;
import dorvato.storage.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over the reports JSON array. Rows and the row count come from the Incident list built
 * in the constructor, while item lookups come from the JSON array.
 */
public class JSONAdapterForAllReports extends BaseAdapter implements ListAdapter {
    /**
     * Supplies the layout inflater used when a row has to be built from scratch.
     */
    private final Activity activity;
    private JSONArray jsonArray;
    private List<Incident> list;

    /**
     * The passed list is cleared and filled in place, so the caller's reference holds the same
     * Incidents the adapter draws.
     */
    JSONAdapterForAllReports(Activity activity, JSONArray jsonArray, List<Incident> list) throws JSONException {
        assert activity != null;
        assert jsonArray != null;
        assert list != null;

        // Must be assigned before the loop, because getItem reads this field to fetch each object.
        this.jsonArray = jsonArray;
        this.activity = activity;

        list.clear();
        for( int json_index = 0; json_index < jsonArray.length(); json_index++) {
            try {
                JSONObject data = getItem(json_index);
                // getString throws JSONException when a key is absent; the catch below then drops
                // the whole entry, so the list can end up shorter than the array.
                String server_incident_id_str = data.getString("incident_id");
                int server_incident_id_int = 0;
                // A JSON null read through getString comes back as the text "null", which maps to
                // 0 instead of being parsed; for example "42" gives 42 and null gives 0.
                if (!"null".equals(server_incident_id_str)) {
                    server_incident_id_int = Integer.parseInt(server_incident_id_str);
                }
                // Same rule as the id: the text "null" becomes 0.
                String verified_str = data.getString("incident_verified");
                int verified_int = 0;
                if (!"null".equals(verified_str)) {
                    verified_int = Integer.parseInt(verified_str);
                }
                // Same "null" to 0 rule; the resulting number picks the media branch in getView.
                String media_type_str = data.getString("media_type");
                int media_type_int = 0;
                if (!"null".equals(media_type_str)) {
                    media_type_int = Integer.parseInt(media_type_str);
                }
                list.add(new Incident(server_incident_id_int,
                        data.getString("topic_title"),
                        data.getString("incident_title"),
                        data.getString("location_name"),
                        data.getString("incident_date"),
                        media_type_int,
                        data.getString("media_link"),
                        data.getString("incident_description"),
                        verified_int,
                        data.getString("incident_reporter")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stored only after the loop, once every array entry has been tried.
        this.list = list;
    }

    @Override
    public int getCount() {
        // Counts the parsed Incidents that getView draws; an entry skipped for a missing key has no row.
        return list == null ? 0 : list.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an out-of-range index or a non-object element instead of
        // throwing; the position indexes the JSON array directly.
        return jsonArray == null ? null : jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // optLong gives 0 when the object has no "id" key.
        return getItem(position).optLong("id");
    }

    /**
     * Keeps a row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        protected KTextView vh_incident_title;
        protected KTextView vh_location_name;
        protected TextView vh_incident_date;
        protected ImageView vh_media_link;
        protected WebView vh_video_player;
        protected KTextView vh_incident_description;
        private LinearLayout vh_ll_contain;
        MediaPlayer player;
        protected int vh_media_type;
    }

    @SuppressLint("NewApi") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // inflate the row layout
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // With a null parent, the row root's layout parameters are not resolved against the
            // list.
            convertView = inflater.inflate(R.layout.list_reports, null);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.vh_incident_title = (KTextView) convertView.findViewById(R.id.report_title_ktextview);
            viewHolder.vh_location_name = (KTextView) convertView.findViewById(R.id.report_location);
            viewHolder.vh_incident_date = (TextView) convertView.findViewById(R.id.report_time);
            viewHolder.vh_media_link = (ImageView) convertView.findViewById(R.id.report_img);
            viewHolder.vh_video_player = (WebView) convertView.findViewById(R.id.report_video_webview);
            viewHolder.vh_incident_description = (KTextView) convertView.findViewById(R.id.report_desc);
            viewHolder.vh_ll_contain = (LinearLayout) convertView.findViewById(R.id.ll_audio);

            // getView reads this holder back from the plain tag when the row is recycled.
            convertView.setTag(viewHolder);
            // Each child is also stored under its own id key, separately from the holder tag.
            convertView.setTag(R.id.report_title_ktextview, viewHolder.vh_incident_title);
            convertView.setTag(R.id.report_location, viewHolder.vh_location_name);
            convertView.setTag(R.id.report_time, viewHolder.vh_incident_date);
            convertView.setTag(R.id.report_img, viewHolder.vh_media_link);
            convertView.setTag(R.id.report_video_webview, viewHolder.vh_video_player);
            convertView.setTag(R.id.ll_audio, viewHolder.vh_ll_contain);
            convertView.setTag(R.id.report_desc, viewHolder.vh_incident_description);
        } else {
            // A recycled row carries the ViewHolder set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row text comes from the Incident at this position, not from the JSON array.
        viewHolder.vh_incident_title.setText(list.get(position).getTitle());
        viewHolder.vh_location_name.setText(list.get(position).getLocation());
        viewHolder.vh_incident_date.setText(list.get(position).getDate());

        // media link
        String img = list.get(position).getMediaLink();
        Bitmap bmp = null;

        // Every branch sets the visibility of both the web view and the image view, because a
        // recycled row keeps whatever state its previous item left.
        switch (list.get(position).getMediaType()) {
            // Java matches cases by value, so default placed first still receives only unlisted
            // types, including the 0 the constructor gives a "null" media type.
            default: // No media attached or unknown type
                viewHolder.vh_video_player.setVisibility(View.GONE);
                viewHolder.vh_media_link.setVisibility(View.GONE);
                viewHolder.vh_ll_contain.setVisibility(View.GONE);
                break;
            case 1: // Youtube link
                viewHolder.vh_media_link.setVisibility(View.GONE);
                viewHolder.vh_video_player.setVisibility(View.VISIBLE);
                viewHolder.vh_ll_contain.setVisibility(View.GONE);
                String youtube_video_id = img.substring(img.indexOf("=") + 1);
                viewHolder.vh_video_player.getSettings().setJavaScriptEnabled(true);
                viewHolder.vh_video_player.setWebChromeClient(new WebChromeClient() {});
                viewHolder.vh_video_player.getSettings().setPluginState(WebSettings.PluginState.ON);
                // htmlEncode escapes quotes and angle brackets, so the id stays inside the
                // single-quoted src attribute.
                String play = "<html><body><div align='center' bgcolor='black'><iframe type='text/html' "+
                        " src='http://www.youtube.com/embed/" + TextUtils.htmlEncode(youtube_video_id) + "?autoplay=1&rel=0' "+
                        "frameborder='0'  allowFullScreen align='middle'></div> </body></html>";
                // The page is loaded from this string with an empty base URL and no history URL.
                viewHolder.vh_video_player.loadDataWithBaseURL("", play, "text/html", "utf-8", null);
                Log.i("JSONAdapterForAllReports", "YouTube video is playing");
                break;
            case 2: // Photo shown in the web view
                viewHolder.vh_media_link.setVisibility(View.GONE);
                viewHolder.vh_video_player.setVisibility(View.VISIBLE);
                viewHolder.vh_ll_contain.setVisibility(View.GONE);
                viewHolder.vh_video_player.getSettings().setJavaScriptEnabled(true);
                viewHolder.vh_video_player.setWebChromeClient(new WebChromeClient() {});
                viewHolder.vh_video_player.getSettings().setPluginState(WebSettings.PluginState.ON);
                // The media link is treated as a file name under the server's uploads path, so
                // "a.jpg" becomes domain_name + "/media/uploads/a.jpg", then escaped for the
                // attribute.
                String html_photo = "<html><body>" +
                        "<img src='" + TextUtils.htmlEncode(SharedPreferencesHelper.domain_name + "/media/uploads/" + img) +
                        "' width='100%' height='200px'/></body></html>";
                viewHolder.vh_video_player.loadDataWithBaseURL("", html_photo, "text/html",
                        "utf-8", null);
                break;
            case 3: // Audio, shown with the audio icon
                viewHolder.vh_media_link.setVisibility(View.VISIBLE);
                viewHolder.vh_video_player.setVisibility(View.GONE);
                try {
                    // Every audio row uses the same server file, and it is downloaded again each
                    // time a row is bound.
                    URL audio_icon_url = new URL(SharedPreferencesHelper.domain_name + "/media/uploads/audio.jpg");
                    InputStream icon = audio_icon_url.openConnection().getInputStream();
                    // decodeStream returns null when the data cannot be decoded as an image.
                    bmp = BitmapFactory.decodeStream(icon);
                    icon.close();
                } catch (IOException e) {
                    // On a URL or network failure bmp stays null, so setImageBitmap below leaves
                    // the image view empty.
                    e.printStackTrace();
                }

                viewHolder.vh_media_link.setImageBitmap(bmp);

                viewHolder.vh_media_link.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                    }
                });
                break;
        }

        // report description
        viewHolder.vh_incident_description.setText(list.get(position).getDescription());
        return convertView;
    }
}

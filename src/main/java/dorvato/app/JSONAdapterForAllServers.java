/*
 * Lists server addresses as radio-button rows and switches the app to the one the user picks. The
 * constructor fills the caller's ServerName list with one entry per address string and reads the
 * saved domain once. getView checks the row whose address equals that domain and gives its radio
 * button a listener that saves the new domain and starts SplashScreenActivity. getCount and
 * getItem read the string array while getView reads the ServerName list; the two line up because
 * the constructor adds exactly one ServerName per array element, in order.
 */
package dorvato.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.calvoria.khmer.KTextView;

import dorvato.common.ServerName;
import dorvato.storage.SharedPreferencesHelper;

import java.util.List;

import org.json.JSONException;

public class JSONAdapterForAllServers extends BaseAdapter implements ListAdapter {
    private final Activity activity;
    private String[] serverListFromDB;
    private List<ServerName> serverList;
    /**
     * Read once at construction, so row checks reflect the domain saved at that moment.
     */
    private String domain;

    JSONAdapterForAllServers(Activity activity, String[] serverListFromDB, List<ServerName> serverList) throws JSONException {
        assert activity != null;
        assert serverListFromDB != null;
        assert serverList != null;
        this.serverListFromDB = serverListFromDB;
        this.activity = activity;

        // The caller's list is cleared and refilled in place, in the same index order as the
        // array.
        serverList.clear();
        for( int server_index = 0; server_index < serverListFromDB.length; server_index++) {
            String serverTitle = serverListFromDB[server_index];
            serverList.add(new ServerName(serverTitle));
        }

        this.serverList = serverList;
        domain = SharedPreferencesHelper.getDomainName(activity);
    }

    @Override
    public int getCount() {
        return serverListFromDB == null ? 0 : serverListFromDB.length;
    }

    @Override
    public String getItem(int position) {
        return serverListFromDB == null ? null : serverListFromDB[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    class ViewHolder {
        protected KTextView vh_server_name;
        protected RadioButton vh_server_selected;
    }

    @SuppressLint("NewApi") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // inflate the row layout
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // With a null parent, the row root's layout parameters are not resolved against the
            // list.
            convertView = inflater.inflate(R.layout.custom_list_preference_row, null);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.vh_server_name = (KTextView) convertView.findViewById(R.id.serverAddress);
            viewHolder.vh_server_selected = (RadioButton) convertView.findViewById(R.id.checkServer);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.serverName, viewHolder.vh_server_name);
            convertView.setTag(R.id.checkServer, viewHolder.vh_server_selected);
        } else {
            // A recycled row returns the holder stored in its plain tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below can capture it.
        final String server_name_str = serverList.get(position).getServerAddress();
        viewHolder.vh_server_name.setText(server_name_str);
        // If no domain was saved and it is null, equals returns false and no row is checked.
        if(server_name_str.equals(domain)){
            // Both branches set the state, since a recycled button may still be checked from its
            // previous row.
            viewHolder.vh_server_selected.setChecked(true);
        } else {
            viewHolder.vh_server_selected.setChecked(false);
        }

        viewHolder.vh_server_selected.setTag(server_name_str);

        viewHolder.vh_server_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chosen domain is stored before the splash activity is launched.
                SharedPreferencesHelper.setDomainName(v.getContext(), server_name_str);
                Intent intent = new Intent(v.getContext(), SplashScreenActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}

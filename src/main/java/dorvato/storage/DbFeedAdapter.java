/*
 * Stores topics (table category), incidents, media entries and server addresses in a local SQLite
 * database, and fetches single incidents as JSON over HTTP. open() has to run first: it creates
 * the nested DbHelper and puts the writable database into the static mDb that every other method
 * queries, so all instances share the handle from the latest open. Most rows carry a server_id,
 * which callers resolve from an address with getServerId. Single-row lookups catch TopicException
 * on a miss, log it, bump errorId and return null or 0; list methods collect ids first and build
 * each item through those lookups. DbHelper creates six tables on first open and rebuilds category
 * and incident_category in onUpgrade.
 */
package dorvato.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import dorvato.app.TopicException;
import dorvato.common.Incident;
import dorvato.common.Topic;
import dorvato.common.media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbFeedAdapter {

    private static final String LOG_TAG = "DbFeedAdapter";

    /**
     * Null until open() runs; open() makes a new helper on each call, and close() closes whichever
     * helper was made last.
     */
    private DbHelper mDbHelper;
    /**
     * Static, so one handle is shared by every DbFeedAdapter in the process; every query here
     * reads it, and it stays null until the first open(). A later open() from any instance
     * replaces it.
     */
    public static SQLiteDatabase mDb;
    /**
     * Passed to SQLiteOpenHelper through DbHelper to locate the database file, and given to
     * Geocoder when getInsertedIncident looks up a place name.
     */
    private final Context mCtx;

    /**
     * Static count of lookups that ended in a caught TopicException, raised by the single-row
     * getters when no row matches; shared across instances and only incremented here.
     */
    private static long errorId = 0;

    public DbFeedAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**open database to be able to write into*/
    public DbFeedAdapter open(){
        // getWritableDatabase creates the tables through onCreate on first use, or runs onUpgrade
        // when the stored version is older than the helper's version.
        mDbHelper = new DbHelper(this);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public boolean isDBopened(){
        // Needs a prior open(), since mDb is null before that. After close() the helper has closed
        // the database it opened, so this then reports false.
        return mDb.isOpen();
    }


    public void close(){
        // Does nothing when open() was never called on this instance. Closing the helper closes
        // the database it returned, which is the shared mDb when this instance made the latest
        // open().
        if(mDbHelper != null){
            mDbHelper.close();
        }
    }

    public void DeleteMediaFiles(int server_id, long topic_id) {
        // Removes every media row for this server and topic pair; no match deletes nothing, and
        // the count of removed rows is dropped.
        mDb.delete("media","server_id =? AND category_id =? ",new String[] { String.valueOf(server_id), String.valueOf(topic_id) });
    }

    public void DeleteMediaFiles(int server_id) {
        // Removes all media of one server, across all its topics.
        mDb.delete("media","server_id =? ",new String[] { String.valueOf(server_id) });
    }

    public void DeleteMediaFile(String mediaPath) {
        // Matches by path alone, so a path stored under several servers is removed for every one
        // of them.
        mDb.delete("media","media_path =? ",new String[] { mediaPath });
    }

    public void DeleteMediaFile(int server_id, String mediaPath) {
        // Like the path-only delete, but limited to one server's rows.
        mDb.delete("media","server_id =? AND media_path =? ",new String[] { String.valueOf(server_id), mediaPath });
    }

    public void DeleteTopics(int server_id_param, String en_user_id_param ) {
        // Removes every topic row of the server that carries the given encoded user id; rows of
        // other users on the same server stay. Media rows of those topics are not touched here.
        mDb.delete("category","server_id =? AND enc_user_id = ? ",new String[] { String.valueOf(server_id_param), en_user_id_param });
    }

    public List<media> getMediaFiles(int server_id, long topic_id){
        // The list is returned empty rather than null when nothing matches, so callers can iterate
        // without a check.
        List<media> media_items = new ArrayList<media>();
        media mediaObj;

        Cursor cursor = mDb.query("media", null,"server_id =? AND category_id =? ", new String[]{String.valueOf(server_id), String.valueOf(topic_id) }, null, null, null, null);
        // Guards against a cursor with no columns; an ordinary result with zero rows passes on,
        // and the loop below ends at once because moveToFirst leaves an empty cursor after its
        // last row.
        if (cursor == null || cursor.getColumnCount() == 0) {
            return media_items;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String mediaPath = cursor.getString(cursor.getColumnIndex("media_path"));
            String bmPath = cursor.getString(cursor.getColumnIndex("bitmap_path"));
            int type = cursor.getInt(cursor.getColumnIndex("media_type"));
            int orientaton = cursor.getInt(cursor.getColumnIndex("media_orientation"));
            // Each row becomes one media object; the extra k column is set through setK after
            // construction, since the constructor call takes only path, type, orientation and
            // bitmap path.
            mediaObj = new media(mediaPath, type, orientaton, bmPath);

            mediaObj.setK(cursor.getString(cursor.getColumnIndex("k")));
            if (mediaObj != null) {
                media_items.add(mediaObj);
            }
            cursor.moveToNext();
        }

        cursor.close();
        return media_items;
    }




    /**
     * Reused by getTopicTitles: each call replaces it with a fresh list, so a list returned
     * earlier is not changed by a later call.
     */
    private ArrayList<String> itemArray;

    public ArrayList<String> getTopicTitles() throws SQLException {
        String MY_QUERY = "SELECT * FROM category";
        // Reads titles of all topics, from every server and user, with no ordering clause, so the
        // order is whatever SQLite returns.
        Cursor mCursor =mDb.rawQuery(MY_QUERY, new String[]{});
        String name;

        if (mCursor != null) {
            itemArray = new ArrayList<String >();
            while (mCursor.moveToNext()) {
                name = mCursor.getString(mCursor.getColumnIndex("category_title"));
                // Inserting at index 0 reverses the cursor order: rows yielding A, B, C give the
                // list [C, B, A]. Duplicate titles are kept.
                itemArray.add(0, name);
            }
        }
        Log.i(LOG_TAG,"itemArray= "+itemArray);
        mCursor.close();
        return itemArray;

    }

    public String getCategoryID(String searchtext) throws SQLException {
        // Returns the id as text; with no match it stays the empty string.
        String id = "";
        Cursor mCursor= mDb.query("category",new String[]{"id","category_title"},
                "category_title =?", new String[]{searchtext}, null, null, null);
        // When several topics share the title, the loop keeps overwriting id, so the last row the
        // cursor yields wins; for rows with ids 4 then 9 the result is "9".
        if (mCursor.moveToFirst()) {
            while (!mCursor.isAfterLast()) {
                id = mCursor.getString(mCursor
                        .getColumnIndex("id"));
                Log.e(LOG_TAG,"id: "+ id + "\n");
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        Log.e(LOG_TAG,"id: "+ id + "\n");
        return id;
    }

    /**update the media entry with the given id*/
    public boolean UpdateStatusMedia(long  id, ContentValues values) {
        // Changes the media row whose primary key id matches; values only needs the columns to
        // change. True when at least one row was updated, false when the id does not exist.
        return mDb.update("media", values, "id=?", new String[] {Long.toString(id)}) > 0;
    }

    /**set entries into media table*/
    public boolean insertNewMedia(String media_path,String bm_path,int server_id,int status,int media_type, int media_orientation, long topic_id, String str_k){
        // media_status receives the status argument and category_id the topic id; the other
        // columns map by name. No uniqueness is enforced, so the same path can be stored twice.
        ContentValues values_media = new ContentValues();
        values_media.put("media_path", media_path);
        values_media.put("bitmap_path", bm_path);
        values_media.put("server_id", server_id);
        values_media.put("media_status", status);
        values_media.put("media_type", media_type);
        values_media.put("media_orientation", media_orientation);
        values_media.put("category_id", topic_id);
        values_media.put("k", str_k);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so false means the row
        // was not written.
        return mDb.insert("media", null, values_media) != -1;
    }

    /**set entries into server table*/
    public boolean insertServerName (String server){
        // Same insert as addServerAddress but reports only success. server_address has no unique
        // constraint, so calling this twice with one address stores two rows with different ids.
        ContentValues values_server = new ContentValues();
        values_server.put("server_address", server);

        return mDb.insert("server", null, values_server) != -1;

    }


    public boolean insertIncident (Incident incident, int server_id){
        // category_id, the encrypted key, the encrypted XML data, media_deleted and the public key
        // file go into NOT NULL columns of incident_for_insert, so a null in any of them makes the
        // insert fail and this return false. incident_reporter is not written here.
        ContentValues values_incident = new ContentValues();
        values_incident.put("category_id", incident.getTopicId());
        values_incident.put("incident_key_encrypted", incident.getKeyEncrypted());
        values_incident.put("incident_XmlData_encrypted", incident.getXmlDataEnc());
        values_incident.put("incident_media_link", incident.getMediaLink());
        values_incident.put("incident_media_deleted", incident.getMediaDeleted());
        values_incident.put("incident_pubkey", incident.getPublicKeyFile());
        values_incident.put("server_id", server_id);
        Log.i(LOG_TAG, "sql insert= "+values_incident);

        // The new row gets an autoincremented _id, which getInsertedIncidents later uses to read
        // the rows back in insertion order.
        return mDb.insert("incident_for_insert", null, values_incident) != -1;

    }


    /**check if media table contains any values*/
    public long hasIncidentInMedia(int server_id){
        // Returns the highest media id of the server, not a count. Without GROUP BY an aggregate
        // query yields one row even when no media match, with the column NULL; -1 is kept only if
        // the cursor has no row.
        Cursor cursor = mDb.query("media", new String[]{"MAX(id) AS max_id"},"server_id=?",new String[] {Integer.toString(server_id)}, null, null, null);
        long topicId = -1;
        if(cursor.moveToFirst()) {
            topicId = cursor.getLong(cursor.getColumnIndex("max_id"));
        }
        if(cursor != null){
            cursor.close();
        }
        return topicId;
    }


    /**check if incident_category table contains any values*/
    public long hasIncident(int server_id){
        // Same pattern as hasIncidentInMedia, on incident_category: the largest incident_id of the
        // server, read from the single aggregate row.
        Cursor cursor = mDb.query("incident_category", new String[]{"MAX(incident_id) AS max_incident_id"},"server_id=?",new String[] {Integer.toString(server_id)}, null, null, null);
        long topicId = -1;
        if(cursor.moveToFirst()) {
            topicId = cursor.getLong(cursor.getColumnIndex("max_incident_id"));
        }
        if(cursor != null){
            cursor.close();
        }
        return topicId;
    }


    /**check if category table contains any values*/
    public long[] hasTopic(int server_id){
        // Gives {largest id, smallest id} of the server's topics; for topic ids 3, 7 and 12 the
        // result is {12, 3}. Both entries stay 0 when nothing is read, as a new long array starts
        // zeroed.
        Cursor cursor = mDb.query("category", new String[]{"MAX(id) AS max_id", "MIN(id) AS min_id"},"server_id=?",new String[] {Integer.toString(server_id)}, null, null, null);
        long[] topicIds = new long[2];

        if (cursor.moveToFirst() && cursor != null) {
            // only store value if there is data in database
            if(cursor.getCount() > 0){
                topicIds[0] = cursor.getLong(cursor.getColumnIndex("max_id"));
                topicIds[1] = cursor.getLong(cursor.getColumnIndex("min_id"));
            }
        }
        if(cursor != null){
            cursor.close();
        }
        return topicIds;
    }

    /**get entries of specified server from incident_for_insert table*/
    public List<Incident> getInsertedIncidents(int server_id) {
        List<Incident> incidents = new ArrayList<Incident>();
        Incident incident;
        // Only _id is fetched here; each row is then loaded in full through getInsertedIncident,
        // one query per row. Ascending _id gives insertion order, so incidents come back in the
        // order they were inserted.
        Cursor cursor = mDb.query("incident_for_insert", new String[] { "_id" }, "server_id=? ", new String[] { String.valueOf(server_id) }, null, null, "_id ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            incident = getInsertedIncident(cursor.getLong(cursor.getColumnIndex("_id")));
            // getInsertedIncident returns null when its lookup fails, and such rows are left out
            // rather than added as null.
            if (incident != null) {
                incidents.add(incident);
            }
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return incidents;
    }


    public int getReportApprove(long topicId, String colName_approved) {
        Cursor cursor = null;
        int reportApprove = 0;
        try {
            // The caller names the column to read, such as incident_approve or comment_approve of
            // category.
            cursor = mDb.query("category", new String[] { colName_approved }, "id=?", new String[] { Long.toString(topicId) }, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The last matching row wins when a topic id appears more than once, which
                    // category allows since its id is not a primary key.
                    reportApprove = cursor.getInt(cursor.getColumnIndex(colName_approved));
                    cursor.moveToNext();
                }
            } else {
                // A missing topic goes through the catch just below: it is logged, counted in
                // errorId, and the method returns 0, which callers cannot tell apart from a stored
                // 0.
                throw new TopicException("Topic with topicId : " + topicId + " not found in the database.");
            }
        } catch (TopicException fe) {
            Log.e(LOG_TAG, "", fe);
            errorId++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return reportApprove;
    }


    public int getServerId(String domainName) {
        Cursor cursor = null;
        // Server ids come from AUTOINCREMENT and start at 1, so the initial 0 is left only when no
        // server row has the address.
        int server_id = 0;
        try {
            // Looks up by exact address text. With duplicate addresses, the id of the last row the
            // cursor yields is kept.
            cursor = mDb.query("server", new String[] { "id" }, "server_address=?", new String[] { domainName }, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    server_id = cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.moveToNext();
                }
            } else {
                throw new TopicException("Topic with topicId : " + domainName + " not found in the database.");
            }
        } catch (TopicException fe) {
            Log.e(LOG_TAG, "", fe);
            errorId++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return server_id;
    }


    public String getTopicTitle(long topicId) {
        Cursor cursor = null;
        // Stays null when the topic id is missing, after the miss is logged and counted.
        String tTitle = null;
        try {
            cursor = mDb.query("category", new String[] { "category_title" }, "id=?", new String[] { Long.toString(topicId) }, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tTitle = cursor.getString(cursor.getColumnIndex("category_title"));
                    cursor.moveToNext();
                }
            } else {
                throw new TopicException("Topic with topicId : " + topicId + " not found in the database.");
            }
        } catch (TopicException fe) {
            Log.e(LOG_TAG, "", fe);
            errorId++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return tTitle;
    }

    /**get a readable place name for the given coordinates*/
    public String getLocationName(Context con, double latitudeVal, double longitudeVal) {
        // Uses the device's default locale for the returned names. Returns null when there is no
        // address for the point or the lookup throws IOException, as it does when the network is
        // unavailable.
        Geocoder gcd = new Geocoder(con, Locale.getDefault());
        String locationName_str = null;
        try {
            // Only the best match is requested, so only addresses.get(0) is read below.
            List<Address> addresses = gcd.getFromLocation(latitudeVal, longitudeVal, 1);

            // get location name from coordinates
            if (addresses.size() > 0) {
                // Without a locality the name is country, admin area and sub-admin area; otherwise
                // country, locality and feature name, joined by a comma and a space. A null part
                // is printed as the text "null" by string concatenation.
                if(addresses.get(0).getLocality()==null){
                    locationName_str = addresses.get(0).getCountryName()
                            +", "+addresses.get(0).getAdminArea()+
                            ", "+addresses.get(0).getSubAdminArea();
                }else{
                    locationName_str = addresses.get(0).getCountryName()
                            +", "+addresses.get(0).getLocality()
                            +", "+addresses.get(0).getFeatureName();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return locationName_str;
    }


    public Incident getInsertedIncident(long id) {
        Incident incident = null;
        Cursor cursor = null;
        try {
            // All columns are read; the row is matched by its _id in incident_for_insert.
            cursor = mDb.query("incident_for_insert", null, "_id=?", new String[] { Long.toString(id) }, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    incident = new Incident(cursor.getLong(cursor.getColumnIndex("category_id")));
                    incident.setMediaLink(cursor.getString(cursor.getColumnIndex("incident_media_link")));
                    incident.setKeyEncrypted(cursor.getString(cursor.getColumnIndex("incident_key_encrypted")));
                    incident.setXmlDataEnc(cursor.getString(cursor.getColumnIndex("incident_XmlData_encrypted")));
                    incident.setPublicKeyFile(cursor.getString(cursor.getColumnIndex("incident_pubkey")));
                    // The place name is looked up only when the Incident reports a nonzero
                    // latitude and longitude; the coordinates given to the geocoder come from the
                    // cursor's incident_latitude and incident_longitude columns.
                    if (incident.getLocationLatitute() != 0 && incident.getLocationLongitute() != 0) {
                        String eachLocationNameItem = getLocationName(mCtx,cursor.getDouble(cursor.getColumnIndex("incident_latitude")),cursor.getDouble(cursor.getColumnIndex("incident_longitude")));
                        incident.setLocation(eachLocationNameItem);
                    }
                    cursor.moveToNext();
                }
            } else {
                // A missing id is logged and counted, and null is returned.
                throw new TopicException("Incident with id " + id + " not found in the database.");
            }
        } catch (TopicException e) {
            Log.e(LOG_TAG, "", e);
            errorId++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return incident;
    }


    public void truncateIncident_for_insert(){
        // Empties incident_for_insert for every server, not just one; the AUTOINCREMENT counter is
        // not reset, so new rows continue after the old highest _id.
        mDb.execSQL("DELETE FROM incident_for_insert;");

    }

    public void truncateIncident_for_view(){
        // Empties incident_for_view for every server.
        mDb.execSQL("DELETE FROM incident_for_view;");

    }

    public JSONArray  getJSONArray(URL url) {
        HttpURLConnection connection;
        InputStream test;
        JSONArray jsonArray = new JSONArray();
        try {
            // Makes a plain GET with default settings; getInputStream throws IOException for an
            // HTTP error status or a failed connection, which the outer catch logs, leaving the
            // empty array.
            connection = (HttpURLConnection) url.openConnection();
            test = connection.getInputStream();

            StringBuilder builder = new StringBuilder();
            BufferedReader client;

            if (test == null) {
                throw new RuntimeException("Stream is null");
            } else {
                // The reader uses the platform default charset. readLine drops line terminators,
                // so the body is joined without line breaks; JSON parsing ignores that between
                // tokens.
                client = new BufferedReader(new InputStreamReader(test));
                String line;
                while ((line = client.readLine()) != null) {
                    builder.append(line);
                }
                client.close();
            }
            Log.i(LOG_TAG, "builder = " + builder);
            try {

                // The body must be a JSON array at the top level; an object or broken text throws
                // JSONException, and the method still returns the empty array made at the start.
                jsonArray = new JSONArray(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns an empty array, not null, on any caught failure; getIncidentItemFromServer
        // relies on this when it reads index 0.
        return jsonArray;
    }


    @SuppressLint("NewApi")
    public String getAllUrls() {
        // The single space marks that no address has been added yet. With no server rows the
        // result is that " " itself; otherwise addresses are joined with commas in cursor order,
        // so a, b, c give "a,b,c".
        String allStr=" ";
        String nextRows = ",";

        Cursor cursor = mDb.query("server", new String[]{"server_address"},null, null, null, null, null);
        if(cursor.moveToFirst()) {
            String testStr;

            while (!cursor.isAfterLast()) {
                testStr = cursor.getString(cursor.getColumnIndex("server_address"));
                // The first address replaces the marker; each later one is appended after a comma.
                if(allStr.equals(" ")){
                    allStr = testStr;
                }else{
                    allStr = allStr.concat(nextRows);
                    allStr = allStr+testStr;
                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return allStr;
    }


    public long addServerAddress(String serverName) {
        ContentValues values = new ContentValues();
        values.put("server_address", serverName);
        // Returns the new row's id, which getServerId later finds for this address, or -1 if the
        // insert fails.
        long serverId = mDb.insert("server", null, values);
        if (serverId == -1) {
            Log.e(LOG_TAG, "Topic TITLE'" + values.getAsString("server_address") + "' could not be inserted into the database. Topic values: " + values.toString());
        }
        return serverId;
    }


    public long addTopic(Long topic_id, String topic_title,String topic_desc, String topic_img,int incident_approve, int comment_approve,int serverId, int type, String enc_user_id) {
        ContentValues values = new ContentValues();
        // id is set by the caller rather than generated. category.id is a plain INTEGER column, so
        // inserting an existing id adds a second row instead of failing.
        values.put("id", topic_id);
        values.put("category_title", topic_title);
        values.put("category_description", topic_desc);
        values.put("category_image", topic_img);
        values.put("incident_approve", incident_approve);
        values.put("comment_approve", comment_approve);
        values.put("type", type);
        values.put("enc_user_id", enc_user_id);
        values.put("server_id", serverId);
        // The returned value is SQLite's implicit rowid of the new row, separate from topic_id,
        // because category has no INTEGER PRIMARY KEY to alias it.
        long feedId = mDb.insert("category", null, values);
        if (feedId == -1) {
            Log.e(LOG_TAG, "Topic TITLE'" + values.getAsString("category_title") + "' could not be inserted into the database. Topic values: " + values.toString());
        }
        return feedId;
    }

    public long addIncidentCategory(Long incident_id, Long category_id,int server_id) {
        ContentValues values = new ContentValues();
        values.put("incident_id", incident_id);
        values.put("category_id", category_id);
        values.put("server_id", server_id);
        // In a newly created database incident_category has its own AUTOINCREMENT id, so repeated
        // links are all stored. After onUpgrade the key is (incident_id, category_id, server_id)
        // instead, and a repeated triple makes the insert return -1.
        long incident_category_Id = mDb.insert("incident_category", null, values);
        if (incident_category_Id == -1) {
            Log.e(LOG_TAG, "Incident Category'" + values.getAsString("id") + "' could not be inserted into the database. Feed values: " + values.toString());
        }
        return incident_category_Id;

    }

    public long addIncidents_for_view(int rowId, long incidentId, String topicTitle, String title, String loc, String time, int mType,String mLink,String descr, int verified,String reporterName, int server_id) {
        ContentValues values = new ContentValues();
        // ROWID aliases the table's _id INTEGER PRIMARY KEY, so the caller's rowId becomes _id; a
        // rowId already present makes the insert fail and return -1.
        values.put("ROWID", rowId);
        values.put("incident_id", incidentId);
        values.put("category_title", topicTitle);
        values.put("incident_title", title);
        values.put("incident_location", loc);
        values.put("incident_time", time);
        values.put("incident_description", descr);
        values.put("incident_media_type", mType);
        values.put("incident_media_link", mLink);
        values.put("incident_verified", verified);
        values.put("incident_reporter", reporterName);
        values.put("server_id", server_id);
        Log.i(LOG_TAG, "values to be inserted = "+values);
        // Every column except server_id is NOT NULL in incident_for_view, so a null title,
        // location, time, description, link, reporter or topic title also makes the insert fail.
        long incident_category_Id = mDb.insert("incident_for_view", null, values);
        if (incident_category_Id == -1) {
            Log.e(LOG_TAG, "_ID in incident_for_view "+ values.getAsString("_id") + "' could not be inserted into the database. Feed values: " + values.toString());
        }
        return incident_category_Id;

    }





    /**
     * Get the incident stored in the local incident_for_view table
     *
     * @return the incident item
     */
    public Incident getIncidentItemFromLocalDB(long incidentId) {
        Incident incident_item = null;
        Cursor cursor = null;
        try {
            // Matched on incident_id, not on _id, so several view rows for one incident are
            // possible; the loop then leaves the values of the last row.
            cursor = mDb.query("incident_for_view", null, "incident_id=?", new String[] { Long.toString(incidentId) }, null, null, null);
            if (cursor.moveToFirst()) {
                // The Incident is created before any column is read, so a row was found whenever
                // this returns non-null.
                incident_item = new Incident(incidentId);
                while (!cursor.isAfterLast()) {
                    // incident_id and incident_media_type are read as text and parsed; an integer
                    // column comes back as its decimal text, so 42 gives "42" and the parse
                    // succeeds for values within int range.
                    incident_item.setReportId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("incident_id"))));
                    incident_item.setTopicTitle(cursor.getString(cursor.getColumnIndex("category_title")));
                    incident_item.setTitle(cursor.getString(cursor.getColumnIndex("incident_title")));
                    incident_item.setLocation(cursor.getString(cursor.getColumnIndex("incident_location")));
                    incident_item.setDate(cursor.getString(cursor.getColumnIndex("incident_time")));
                    incident_item.setMediaType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("incident_media_type"))));
                    incident_item.setMediaLink(cursor.getString(cursor.getColumnIndex("incident_media_link")));
                    incident_item.setDescription(cursor.getString(cursor.getColumnIndex("incident_description")));
                    incident_item.setReporter(cursor.getString(cursor.getColumnIndex("incident_reporter")));
                    cursor.moveToNext();
                }
            } else {
                throw new TopicException("Incident Item with incidentId : " + incidentId + " not found in the database.");
            }
        } catch (TopicException e) {
            Log.e(LOG_TAG, "", e);
            errorId++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return incident_item;
    }


    /**
     * Get the incident from the server
     *
     * @return the incident item, or null when the server gave none
     */
    public Incident getIncidentItemFromServer(String domainName, long incidentId,long mediaId) {

        JSONArray ary;

        Incident incident_item = null;
        // For incident 5 and media 2 the request ends in /GetAMedia?id_incident=5&id_media=2 after
        // domainName. domainName must carry the scheme, or new URL throws MalformedURLException
        // and null is returned.
        String urlWithParameters = domainName+"/GetAMedia?id_incident="+incidentId+"&id_media="+mediaId;

        try {
            URL urlToRequest = new URL(urlWithParameters);

            {

                // Any network or parse failure comes back here as an empty array, not as an
                // exception.
                ary = getJSONArray(urlToRequest);

                incident_item = new Incident(incidentId);
                JSONObject categorys = null;
                try {
                    // getJSONObject(0) throws JSONException on an empty array. That is caught
                    // below, and no incident is returned.
                    categorys = ary.getJSONObject(0);

                    incident_item.setReportId(Integer.parseInt(categorys.getString("incident_id")));
                    incident_item.setTopicTitle(categorys.getString("topic_title"));
                    incident_item.setTitle(categorys.getString("incident_title"));
                    incident_item.setLocation(categorys.getString("location_name"));
                    incident_item.setDate(categorys.getString("incident_date"));
                    // The server may send media_type as the text "null"; then the media type is
                    // not set, and parsing happens only for other values.
                    if (!"null".equals(categorys.getString("media_type")))
                        incident_item.setMediaType(Integer.parseInt(categorys.getString("media_type")));
                    incident_item.setMediaLink(categorys.getString("media_link"));
                    incident_item.setDescription(categorys.getString("incident_description"));
                    incident_item.setReporter(categorys.getString("incident_reporter"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    incident_item = null;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return incident_item;
    }




    public Topic getTopicItem(long id, int server_id) {
        Topic topicItem = null;
        Cursor cursor = null;
        try {
            // Needs both the id and the server to match, because the schema lets the same topic id
            // exist under more than one server.
            cursor = mDb.query("category", null, "id=? AND server_id =?", new String[] { Long.toString(id) , Integer.toString(server_id)}, null, null, null);
            if (cursor.moveToFirst()) {
                topicItem = new Topic();
                while (!cursor.isAfterLast()) {
                    topicItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    // no_of_report is read without a null check, unlike the columns below;
                    // addTopic does not set it.
                    topicItem.setNoOfItems(cursor.getInt(cursor.getColumnIndex("no_of_report")));
                    // Nullable columns are checked first so the setter is skipped when a column
                    // holds NULL.
                    if (!cursor.isNull(cursor.getColumnIndex("category_title"))) {
                        topicItem.setTitle(cursor.getString(cursor.getColumnIndex("category_title")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("category_description"))) {
                        topicItem.setDesc(cursor.getString(cursor.getColumnIndex("category_description")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("category_image"))) {
                        topicItem.setImg(cursor.getString(cursor.getColumnIndex("category_image")));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("favorite"))) {
                        topicItem.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                    }
                    cursor.moveToNext();
                }
            } else {
                throw new TopicException("Topic Item with id " + id + " not found in the database.");
            }
        } catch (TopicException e) {
            Log.e(LOG_TAG, "", e);
            errorId++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return topicItem;
    }


    /**
     * Return the ids of all incidents of the given server
     *
     * @return array of incident ids (empty if none found)
     */
    public long[] getAllIncidentId(int server_id) {
        long[] items;
        // Sorted ascending; with no links for the server the array has length 0.
        Cursor cursor = mDb.query("incident_category", new String[] { "incident_id" }, "server_id =?", new String[] { String.valueOf(server_id) }, null, null, "incident_id ASC");
        // Sized from getCount before reading, so each row fills exactly one slot and i never
        // passes the end.
        items = new long[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            items[i] = cursor.getLong(cursor.getColumnIndex("incident_id"));
            cursor.moveToNext();
            i++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }


    public long[] getAllCategoryId(int server_id) {
        long[] items;
        // Same as getAllIncidentId but over category ids; duplicate topic ids show up as repeated
        // entries.
        Cursor cursor = mDb.query("category", new String[] { "id" }, "server_id =?", new String[] { String.valueOf(server_id) }, null, null, "id ASC");
        items = new long[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            items[i] = cursor.getLong(cursor.getColumnIndex("id"));
            cursor.moveToNext();
            i++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }


    /**
     * Return a list of all topic items in the database
     *
     * @return list of topic items (empty if none found)
     */
    public List<Topic> getTopics(int maxItems, int server_id) {
        List<Topic> items = new ArrayList<Topic>();
        Cursor cursor;
        if (maxItems > 0) {
            // A positive maxItems becomes the LIMIT; ordering by id descending puts the highest
            // ids first, so maxItems 2 over ids 3, 7, 12 gives topics 12 and 7. Zero or a negative
            // value reads all.
            cursor = mDb.query("category", null,"server_id =?", new String[] { String.valueOf(server_id) }, null, null,"id DESC", Integer.toString(maxItems));
        } else {
            cursor = mDb.query("category", null, "server_id =?" , new String[] { String.valueOf(server_id) }, null, null, "id DESC");
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each row is loaded again through getTopicItem with its id and server, one extra
            // query per topic; rows sharing an id each yield a Topic built from the same last row.
            Topic item = getTopicItem(cursor.getLong(cursor.getColumnIndex("id")), server_id);
            if (item != null) {
                items.add(item);
            }
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }


    /**
     * A maxNoOfItems of 0 or less means no limit. Both flags are compared with 1. Only this
     * server's topics are read, and a private topic only for the user it belongs to.
     */
    public List<Topic> getFavoriteTopicItems(int maxNoOfItems, int server_id, String en_user_id) {
        List<Topic> items = new ArrayList<Topic>();
        Cursor cursor;
        if (maxNoOfItems > 0) {
            // Trace: a favourite of type 0 passes for any user; a type 1 row passes only when its
            // enc_user_id equals en_user_id; a non-favourite of type 0 fails the first group. Rows
            // come newest id first.
            cursor = mDb.query("category", null, "(favorite =? OR type =?)  AND server_id =?  AND (type = 0 OR enc_user_id =?) ",new String[] { Integer.toString(1), Integer.toString(1), Integer.toString(server_id), en_user_id}, null, null, "id DESC", Integer.toString(maxNoOfItems));
        } else {
            cursor = mDb.query("category", null, "(favorite =? OR type =?)  AND server_id =?  AND (type = 0 OR enc_user_id =?) ", new String[] { Integer.toString(1), Integer.toString(1), Integer.toString(server_id), en_user_id}, null, null, "id DESC");
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // As in getTopics, each match is reloaded through getTopicItem.
            Topic item = getTopicItem(cursor.getLong(cursor.getColumnIndex("id")), server_id);
            if (item != null) {
                items.add(item);
            }
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }

    /**
     * Update the topic item specified by its id
     *
     * @param id
     * @param values
     * @return true if item was updated
     */
    public boolean updateTopicItem(long id, ContentValues values) {
        // Updates every row with that id, over all servers, since the clause does not include
        // server_id. True when any row changed.
        return mDb.update("category", values, "id=?", new String[] { Long.toString(id) }) > 0;
    }

    /**
     * Updates the approve status of items specified
     *
     * @return true if item was updated
     */
    public boolean updateApproveStatus(long topicId, int newStatus, String approve_column) {
        ContentValues values;
        boolean itemUpdated = false;

        values = new ContentValues();
        values.put(approve_column, newStatus);
        // Reads the current value first so an unchanged status causes no write and returns false.
        // A missing topic reads as 0: newStatus 0 then returns false without writing, and any
        // other value runs an update that matches no row and also returns false.
        if (getReportApprove(topicId, approve_column) != newStatus) {
            if (mDb.update("category", values, "id=?", new String[] { Long.toString(topicId) }) > 0) {
                itemUpdated = true;
            } else {
                itemUpdated = false;
            }
        }
        return itemUpdated;

    }



    /**
     * Creates and migrates the schema of the adapter's database; the adapter holds it between
     * open() and close().
     */
    private static class DbHelper extends SQLiteOpenHelper {

        private static final String LOG_TAG = "DbHelper";
        private DbFeedAdapter mDbfa;

        /**
         * Constructor
         * Takes the adapter whose context allows the database to be
         * opened/created
         *
         * @param dbfa the adapter providing the Context within which to work
         */
        DbHelper(DbFeedAdapter dbfa) {
            // calls the super constructor, requesting the default cursor
            // factory.
            super(dbfa.mCtx, DbSchema.DATABASE_NAME, null, DbSchema.DATABASE_VERSION);
            mDbfa = dbfa;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createAllTable;
            
            // category gets no primary key: id is a plain column filled by the caller, and SQLite
            // keeps a separate rowid per row. favorite and no_of_report have no default, so rows
            // from addTopic hold NULL there.
            createAllTable = "CREATE TABLE category (id INTEGER," +
                    "category_title TEXT," +
                    "category_description TEXT," +
                    "category_image TEXT," +
                    "favorite INTEGER, " +
                    "incident_approve INTEGER, " +
                    "comment_approve INTEGER, " +
                    "server_id INTEGER, " +
                    "type INTEGER, " +
                    "no_of_report INTEGER, " +
                    "enc_user_id TEXT);";

            db.execSQL(createAllTable);

            // Every column but server_id is NOT NULL, and _id is the key that
            // addIncidents_for_view sets through ROWID.
            createAllTable = "create table IF NOT EXISTS incident_for_view (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            +"category_title text not null, "
            +"incident_title text not null, "
            +"incident_location text not null, "
            +"incident_time text not null, "
            +"incident_description text not null, "
            +"incident_media_type integer not null, "
            +"incident_id integer not null, "
            +"incident_media_link text not null, "
            +"incident_reporter text not null, "
            +"server_id integer, "
            +"incident_verified integer not null)";

            db.execSQL(createAllTable);

            // Encrypted key, encrypted XML, public key, category and media_deleted are required;
            // media link, reporter and server_id may be NULL.
            createAllTable = "create table IF NOT EXISTS incident_for_insert " +
            		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            		"category_id integer not null, " +
            		"incident_media_deleted integer not null, " +
            		"incident_XmlData_encrypted text not null, " +
            		"incident_media_link text, " +
            		"incident_pubkey text  not null, " +
            		"server_id integer, " +
            		"incident_reporter text, " +
            		"incident_key_encrypted text not null)";

            db.execSQL(createAllTable);

            // Links incidents to topics per server; its AUTOINCREMENT id gives way to a composite
            // key when onUpgrade rebuilds the table.
            createAllTable = "CREATE TABLE incident_category (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "incident_id INTEGER," +
                    "server_id INTEGER, " +
                    "category_id INTEGER);";
            db.execSQL(createAllTable);

            // No constraint on server_address, so duplicate addresses are accepted and getServerId
            // then picks one of them.
            createAllTable = "CREATE TABLE server (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "server_address TEXT);";
            db.execSQL(createAllTable);

            // One row per media file of a topic, with its file path, bitmap path and the extra k
            // text; getMediaFiles matches category_id against a topic id.
            createAllTable = "CREATE TABLE media (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "media_path TEXT," +
                    "bitmap_path TEXT," +
                    "media_status INTEGER," +
                    "media_orientation INTEGER," +
                    "media_type INTEGER," +
                    "category_id INTEGER," +
            		"k TEXT," +
                    "server_id INTEGER);";
            db.execSQL(createAllTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String createAllTable;
            String copyData;
            String drop;
            String UpdateQuery;

                    /** Creates server table */
                    createAllTable = "CREATE TABLE server (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "server_address TEXT);";
                    // The steps below run in this fixed order without checking oldVersion or
                    // newVersion; each one depends on the table state left by the steps before it.
                    db.execSQL(createAllTable);

                    /**
                     * add new column server_id, set default value to 1 in an existing database
                     */
                    UpdateQuery = "ALTER TABLE category ADD server_id INTEGER DEFAULT 1;";
                    // server_id has to be added before the copy below, because that SELECT reads
                    // server_id from the old category table. Existing rows get 1.
                    db.execSQL(UpdateQuery);

                    /** create tmp table */
                    createAllTable = "CREATE TABLE categoryCopy (id INTEGER," +
                            "category_title TEXT," +
                            "category_description TEXT," +
                            "category_image TEXT," +
                            "favorite INTEGER, " +
                            "incident_approve INTEGER, " +
                            "comment_approve INTEGER, " +
                            "server_id INTEGER);";
                    // The temporary table lists only eight columns, so other columns of the old
                    // category table are not carried over; type, enc_user_id and no_of_report are
                    // added after the rename.
                    db.execSQL(createAllTable);

                    /** copy data into temp table */
                    copyData = "INSERT INTO categoryCopy( id, category_title, category_description," +
                            "category_image, favorite, incident_approve, comment_approve, server_id ) " +
                            "SELECT id, category_title, category_description," +
                            "category_image, favorite, incident_approve, comment_approve, server_id " +
                            "FROM category;";
                    // Columns are named on both sides, so the column order of the old table does
                    // not matter.
                    db.execSQL(copyData);

                    /** drop category table */
                    drop = "DROP TABLE IF EXISTS category";
                    // The original must be gone before the rename, since RENAME TO fails when a
                    // table of the target name exists.
                    db.execSQL(drop);

                    /** give temp table the proper name */
                    db.execSQL("ALTER TABLE categoryCopy RENAME TO category");

                    /** add new column type, set default value to 0 (zero/not report) in an existing database */
                    UpdateQuery = "ALTER TABLE category ADD type INTEGER DEFAULT 0;";
                    // Existing rows get type 0 from the default; addTopic sets type explicitly for
                    // new rows.
                    db.execSQL(UpdateQuery);

                    /** add new column report's user identifier */
                    UpdateQuery = "ALTER TABLE category ADD enc_user_id TEXT;";
                    // No default, so migrated topics hold a NULL enc_user_id; in
                    // getFavoriteTopicItems such rows pass the user check only when their type is
                    // 0, as NULL never equals the bound id.
                    db.execSQL(UpdateQuery);

                    /** add new column in incident_for_insert, for keeping the name of the reporter */
                    UpdateQuery = "ALTER TABLE incident_for_insert ADD incident_reporter TEXT ;";
                    // Holds a reporter name per row of incident_for_insert; insertIncident does
                    // not fill it.
                    db.execSQL(UpdateQuery);

                    /** add new column for the number of reports */
                    UpdateQuery = "ALTER TABLE category ADD no_of_report INTEGER;";
                    // No default, so migrated topics hold NULL in no_of_report.
                    db.execSQL(UpdateQuery);

                    /** add new column server_id, set default value to 1 in an existing database */
                    UpdateQuery = "ALTER TABLE incident_category ADD server_id INTEGER DEFAULT 1;";
                    // Must come before the copy below, which selects server_id from the old
                    // incident_category; existing links get server 1.
                    db.execSQL(UpdateQuery);

                    /** create incident_category tmp table */
                    createAllTable = "CREATE TABLE incident_category_copy (id INTEGER," +
                            "incident_id INTEGER," +
                                "category_id INTEGER, " +
                                "server_id INTEGER, " +
                                "PRIMARY KEY (incident_id, category_id, server_id) " +
                            ");";
                    // The composite primary key makes each (incident_id, category_id, server_id)
                    // triple unique from here on; id becomes a plain column.
                    db.execSQL(createAllTable);

                    /** copy incident_category data into temp table */
                    copyData = "INSERT INTO incident_category_copy( id, incident_id, category_id,server_id ) " +
                            "SELECT id, incident_id, category_id,server_id " +
                            "FROM incident_category;";
                    // Old ids are copied along with the links, so they keep their values.
                    db.execSQL(copyData);

                    /** drop incident_category table */
                    drop = "DROP TABLE IF EXISTS incident_category";
                    // Dropped only after its rows are copied; the copy then takes its name so
                    // every query above keeps using incident_category.
                    db.execSQL(drop);

                    /** give temp table the proper name */
                    db.execSQL("ALTER TABLE incident_category_copy RENAME TO incident_category");

                    // add server_id in incident_for_view
                    UpdateQuery = "ALTER TABLE incident_for_view ADD server_id INTEGER DEFAULT 1;";
                    // Existing view rows are assigned to server 1, the same default used for
                    // category and incident_category.
                    db.execSQL(UpdateQuery);

                    // add server_id in incident_for_insert
                    UpdateQuery = "ALTER TABLE incident_for_insert ADD server_id INTEGER DEFAULT 1;";
                    // The same default for rows of incident_for_insert.
                    db.execSQL(UpdateQuery);

        }

    }

}

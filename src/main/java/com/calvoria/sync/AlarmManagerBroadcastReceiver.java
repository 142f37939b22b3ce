/*
 * Runs a periodic incident download in the background. On each broadcast, when the stored online
 * flag is set, it opens the feed database, shows a toast with the current time and, if a domain
 * name is stored, asks that server for incident-category rows the device lacks. It stores each
 * returned row and posts a notification for it. SetAlarm schedules the broadcast every five
 * minutes, setOnetimeTimer schedules it once right away, and CancelAlarm stops the repeating one.
 * playSound, stopAlarm and getAlarmUri are separate helpers that share the mMediaPlayer field.
 */
package com.calvoria.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import dorvato.app.R;
import dorvato.app.SplashScreenActivity;
import dorvato.app.ViewReportOnlyActivity;
import dorvato.storage.DbFeedAdapter;
import dorvato.storage.SharedPreferencesHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Opened anew on each onReceive; set only when the online flag is true.
	 */
	public DbFeedAdapter mDbFeedAdapter;
    /**
     * Created by playSound; stopAlarm needs playSound to have run first on the same instance, or
     * this is still null.
     */
    public MediaPlayer mMediaPlayer;
    
	public static final String ONE_TIME = "onetime";
	@Override
	public void onReceive(Context context, Intent intent) {

		// When offline the broadcast does nothing at all, not even the toast.
		if(SharedPreferencesHelper.isOnline(context)){
		    mDbFeedAdapter = new DbFeedAdapter(context);
			mDbFeedAdapter.open();
		    String domainName =SharedPreferencesHelper.getDomainName(context);
		    // The server id is looked up before the empty-domain check, so it is read even when no
		    // download follows.
		    int server_id = mDbFeedAdapter.getServerId(domainName);
			PowerManager pm = (PowerManager) 
					context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
			//Acquire the lock
			wl.acquire();
			
			Bundle b = intent.getExtras();
			
			StringBuilder msgStr = new StringBuilder();
			
			// Repeating alarms put FALSE here and the one-time alarm puts TRUE, so only the latter
			// gets the prefix.
			if(b != null && b.getBoolean(ONE_TIME, Boolean.FALSE)){
				//Make sure this intent has been sent by the one-time timer button.
				msgStr.append("One time Timer : ");
			}
			// Twelve-hour clock with marker, so a one-time alarm might show "One time Timer :
			// 03:07:45 PM".
			Format formatter = new SimpleDateFormat("hh:mm:ss a");
			msgStr.append(formatter.format(new Date()));		
			
			Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
			
			//Release the lock
			wl.release();
			
			// With no stored domain the toast is still shown, but nothing is downloaded.
			if (!"".equals(domainName)) {
				try{
					long[] all_inc_id = mDbFeedAdapter.getAllIncidentId(server_id);
					// Gap ids from the locally stored incident ids, sent so the server can resend
					// rows missing below the maximum.
					String missingId_return = SplashScreenActivity.missingId(all_inc_id);
					
					// The value from hasIncident is sent as id_max. For example, id_max 12 with
					// gaps "3,7," gives "...?id_max=12&missing_id=3,7".
					long max_inc_id = mDbFeedAdapter.hasIncident(server_id);
					URL url_incident_category;
					
					if (missingId_return != ""){
						// A non-empty gap list always ends in a comma, which the substring drops.
						url_incident_category = new URL(domainName + "/GetIncidentsCategoryNotYetDownload?id_max=" + max_inc_id + "&" + "missing_id=" + missingId_return.substring(0,missingId_return.length ()-1));
					}else {
						// Without gaps the missing_id parameter is still sent, with an empty
						// value.
						url_incident_category = new URL(domainName + "/GetIncidentsCategoryNotYetDownload?id_max=" + max_inc_id + "&" + "missing_id=" + missingId_return);
					}
					try {
						JSONArray jsonArray_getIncidentsCategory = mDbFeedAdapter.getJSONArray(url_incident_category);
						
						for(int i = 0; i < jsonArray_getIncidentsCategory.length(); i++){
				        	JSONObject jsonObj_getIncidentsCategory = jsonArray_getIncidentsCategory.getJSONObject(i);
				        	
				        	Long _id = Long.parseLong(jsonObj_getIncidentsCategory.getString("Row_Id"));
				        	Long Incident_Id = Long.parseLong(jsonObj_getIncidentsCategory.getString("Incident_Id"));
				        	String Incident_Title = jsonObj_getIncidentsCategory.getString("Incident_Title");
				        	Long Category_Id = Long.parseLong(jsonObj_getIncidentsCategory.getString("Category_Id"));
				        	
				        	// Each row is stored before its notification is built, so a failure
				        	// later in the same pass keeps the rows already saved.
				        	mDbFeedAdapter.addIncidentCategory(Incident_Id, Category_Id, server_id);	        	
				        	
				        	Notification notification = new Notification(R.drawable.logo, 
				        			context.getResources().getString(R.string.new_report) + Incident_Title, System.currentTimeMillis());								
				        	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
				        	
				        	Intent notificationIntent = new Intent(context, ViewReportOnlyActivity.class)
		    										  .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		    												    Intent.FLAG_ACTIVITY_SINGLE_TOP);		    				
		    				notificationIntent.putExtra("TOPIC_ID", Category_Id);
		    				notificationIntent.putExtra("ItemClick", false);
		    				// Request code 0 with FLAG_UPDATE_CURRENT means every notification
		    				// shares one PendingIntent, whose TOPIC_ID becomes the Category_Id of
		    				// the latest row.
		    				PendingIntent pendIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    				
		    				// The logo is fetched from the server once per row, inside the loop.
		    				Bitmap bm_notification = SplashScreenActivity.getBitmap(new String[]{domainName + "/media/img/logo/32x32_user.png"}, context);
		    				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
		    		        contentView.setImageViewBitmap(R.id.notification_image, bm_notification);
		    		        contentView.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.new_report));
		    		        contentView.setTextViewText(R.id.notification_text, Incident_Title);
		    		        notification.contentView = contentView;
		    				// Attaches pendIntent, so tapping opens ViewReportOnlyActivity for the
		    				// topic.
		    				notification.setLatestEventInfo(context.getApplicationContext(), context.getResources().getString(R.string.new_report), Incident_Title, pendIntent);
		    				notification.flags = Notification.FLAG_AUTO_CANCEL;									
		    				// Every notification uses id 0, so each replaces the previous one and
		    				// only the last row of a batch stays shown.
		    				mNotificationManager.notify(0, notification);
				        }
						
					} catch (JSONException e) {
						// A bad item ends the loop there; rows before it are already stored.
						e.printStackTrace();
					}
						
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * SetAlarm and CancelAlarm build equal Intents with request code 0. Extras are ignored when
	 * PendingIntents are matched, so both share one PendingIntent; setOnetimeTimer uses request
	 * code 1, so its PendingIntent keeps its own extra.
	 */
	public void SetAlarm(Context context)
    {
        AlarmManager am =( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Fires first at the current time, then every 1000 * 60 * 5 = 300000 ms, that is five
        // minutes, waking the device if it sleeps.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 5, pi);
    }

    public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels the repeating alarm; the one-time alarm has a PendingIntent of its own.
        alarmManager.cancel(sender);
    }
    
    //Set the alarm to occur immediately
    public void setOnetimeTimer(Context context){
    	AlarmManager am =( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // TRUE here is what makes onReceive add the "One time Timer : " prefix.
        i.putExtra(ONE_TIME, Boolean.TRUE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, 0);
        // Setting an alarm with the same PendingIntent replaces one already set with it; the
        // repeating alarm from SetAlarm has another request code and stays.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
    }
    
    public void playSound(Context context, Uri alert) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            // With the alarm stream muted, the player is created but never prepared or started.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            // A source that cannot be read leaves the player unprepared; the error is only
            // printed.
            System.out.println("OOPS");
        }
    }
    
    public void stopAlarm(){
    	mMediaPlayer.stop();
    }
    
    //Get an alarm sound. Try for an alarm. If none set, try notification, 
    //Otherwise, ringtone.
    public Uri getAlarmUri(){
    	Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        // Can still be null when none of the three default sounds is set.
        return alert;
    }
}

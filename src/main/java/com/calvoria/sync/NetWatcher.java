/*
 * Starts SyncService when connectivity changes to a connected network and stops it when the active
 * network exists but is not connected.
 */
package com.calvoria.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWatcher extends BroadcastReceiver
 {
     @Override
     public void onReceive(Context context, Intent intent) 
     {
         ConnectivityManager cm =
             (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

         // Null means no active network; then the service is neither started nor stopped.
         NetworkInfo info = cm.getActiveNetworkInfo();
         
         // First check that we have connectivity at all. 
         if(info !=null)
         {
	         if (info.isConnected()) { 
	        	 Log.d("Netwatcher", "Starting rsync");
	        	 Intent myintent = new Intent(context, SyncService.class);
	             context.startService(myintent);
	         }
	         else  { 
	        	 Intent myintent = new Intent(context, SyncService.class);
	             context.stopService(myintent);
	         }
         }
     }
 }

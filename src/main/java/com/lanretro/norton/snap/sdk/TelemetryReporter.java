/*
 * Entry point for telemetry: most send methods wrap their arguments in a task and post it to one
 * lazily started worker thread, where the task writes to the "16002" table of PingDatabase. Tasks
 * that share that Looper run one at a time, in post order. sendPreferenceChanged and
 * sendEulaAccepted write on the caller's thread instead. WeeklyPingThread later sends entries
 * loaded for "16002" together with the fields from buildPingParams.
 */
package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanretro.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TelemetryReporter { 
	private static final Object lock = new Object();
	private static Handler handler = null;
	
	/**
	 * The second null check inside the lock stops two racing first calls from starting two
	 * threads; the thread is never quit.
	 */
	public static Handler getHandler() {
		if (handler == null) {
			synchronized (lock) {
				if (handler == null) {
					HandlerThread workingThread = new HandlerThread("TelemetryPing Working");
					workingThread.start();
					Logger.debug("NortonPing", "Working thread start working");
    				handler = new Handler(workingThread.getLooper());		    		
				}
			}
		}
		
		return handler;
	}
	
	
	/**
	 * Starts a new thread on each call; WeeklyPingThread itself decides from the stored week
	 * whether to send.
	 */
	public static void startWeeklyPing(Context context){
		new WeeklyPingThread( "TelemetryPing", context).start();
	}
	
	
	 public static void sendButtonPingById( Context context, int id) {
		// Throws Resources.NotFoundException for an unknown id; an entry name of "ok" is counted
		// as "button:ok".
		final String name = context.getResources().getResourceEntryName(id);
		sendButtonClick( context, name);
    }
	 
	public static void sendWrsQuery( Context context, long queryDate, long queryCount) {
		getHandler().post( new WrsQueryTask( queryDate, context, queryCount));
	}
	
	public static void sendScreenView( Context context, ScreenType id) {
		getHandler().post( new ScreenViewTask( context, id));
	}

	public static void sendButtonClick( Context context, String name) {
		getHandler().post( new ButtonClickTask( context, name));
	}
	
	public static void sendUrlRating( Context context, String url, int rating) {
   	   // Passes flag 0, which UrlRatingTask stores in column D.
   	   queueUrlRating( context, url, rating, 0);
    }
	   
	public static void queueUrlRating( Context context, String url, int rating, int flag) {
		getHandler().post( new UrlRatingTask( url, rating, flag, context));
	}
	
	public static void sendBadUrlClick( Context context, String url, String ip) {
		getHandler().post( new BadUrlClickTask( url, context, ip));
	}
	
    public static void sendPreferenceChanged(Context context, String key, boolean value){
        Logger.verbose("NortonPing", String.format("OnPreferenceChanged(%s=%s)", key, value ? "1" : "0"));
        
        PingDatabase database = PingDatabase.getInstance(context);
        
        ContentValues values = new ContentValues();
        values.put("A", "preference");
        values.put("B", key);
        // The row is keyed on kind and preference key, so each preference keeps one row, with its
        // value stored as "1" or "0" text.
        values.put("C", value ? "1" : "0");
        database.upsertRow("16002", "A=? AND B=?", new String[] { "preference", key }, values);
    }
    
    public static void sendEulaAccepted(Context context){
    	Logger.verbose("NortonPing", "OnEULAAccepted");
        
        PingDatabase database = PingDatabase.getInstance(context);
        
        ContentValues values = new ContentValues();
        values.put("A", "eula_accepted");
        // There is no selection, so repeated calls are not matched to an earlier row.
        database.insertRow("16002", values);    	
    }
    
    
    /**
     * Pulls the row specified by 'primaryKey' from the "16002" table, retrieves
     * the value specified by 'column' and attempts to convert it to long.
     * A missing row or an empty value counts as 0.
     */
    private static long readLongColumn(PingDatabase database, String primaryKey, String column) {
        // Only the first match is read, and a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        Cursor cursor = database.queryRows("16002", "A=?", new String[] { primaryKey });
        String val = "0";
        if (cursor.moveToFirst()) {
            val = cursor.getString(cursor.getColumnIndex(column));
            if (TextUtils.isEmpty(val)) {
                val = "0";
            }
        }
        cursor.close();
        return Long.parseLong(val);
    }
    
    /**
     * Example: column C holding "4" in row "ui" is written back as "5", and a missing row starts
     * at 0 and gets "1". The read and the write are separate calls, so counts stay exact only
     * while increments run on the one worker thread, as the shown tasks do.
     */
    static void incrementCounter(PingDatabase database, String primaryKey, String column) {
        // read
        long val = readLongColumn(database, primaryKey, column);
        // increment
        val++;
        // write
        ContentValues values = new ContentValues();
        values.put("A", primaryKey);
        values.put(column, Long.toString(val));

        database.upsertRow("16002", "A=?", new String[] { primaryKey }, values);
    }
    
    /**
     * Builds the header fields sent with each weekly ping, as raw BasicNameValuePair entries.
     */
    static List buildPingParams(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("TelemetryPing", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        List paramList = new ArrayList();

        paramList.add( new BasicNameValuePair("product", "Norton Snap"));
        paramList.add(new BasicNameValuePair("version", PingHelper.getAppVersion(context)));
        paramList.add(new BasicNameValuePair("language", PingHelper.getLocaleVersion()));
        paramList.add(new BasicNameValuePair("module", "16002"));
        paramList.add(new BasicNameValuePair("MID", CommonUtil.getDeviceKey(context)));
        paramList.add(new BasicNameValuePair("OS", PingHelper.getOsVersion()));
        paramList.add(new BasicNameValuePair("error", "0"));

        // Z falls back to the package name once and is then saved, so later calls reuse it.
        String serialNum = sharedPreferences.getString("Z","");
        if (TextUtils.isEmpty(serialNum)){
            serialNum = context.getPackageName();
            editor.putString("Z",serialNum);
        }
        paramList.add(new BasicNameValuePair("Z", serialNum));

        String networkOperatorInfo = PingHelper.getNetworkOperatorInfo(context);
        // X is optional, which gives eight or nine pairs.
        if (! TextUtils.isEmpty(networkOperatorInfo))
            paramList.add(new BasicNameValuePair("X", networkOperatorInfo));

        editor.commit();

        return paramList;
    }
    
    
    
    
}

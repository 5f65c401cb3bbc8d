/*
 * Sends the "16002" telemetry on its own thread unless PingHelper reports the stored
 * "ScheduleWeek" unchanged or the network is down, then records the week on partial success.
 */
package com.lanretro.norton.snap.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretro.log.Logger;

import java.util.List;

final class WeeklyPingThread extends Thread {
	final Context context;

	WeeklyPingThread(String threadName, Context context){
		super(threadName);
		this.context = context;
	}

	public void run(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("TelemetryPing", Context.MODE_PRIVATE);

		if (!PingHelper.isWeekChanged(sharedPreferences,"ScheduleWeek")){
			Logger.info("NortonPing","Telemetry ping already sent. Do nothing.");
			return;
		}

		if (!CommonUtil.isNetworkAvailable(context)) {
			Logger.info("NortonPing","Network not available");
			return;
		}

		Logger.info("NortonPing","16002 TelemetryPing started weekly.");

		List paramList = TelemetryReporter.buildPingParams(context);

		List entries = PingHelper.loadEntries(context, "16002");
		int errCount = PingHelper.sendEntries(context,"16002",paramList,entries);

		//if every entry failed, do not save the week number, wait for next time.
		if (errCount < entries.size()){
			// Example: 2 errors out of 3 entries saves the week, while 3 of 3 leaves it for a
			// retry. With no entries and 0 errors the test 0 < 0 fails, so the week is not saved.
			sharedPreferences.edit().putString("ScheduleWeek", PingHelper.getWeekString()).commit();
		}

		Logger.info("NortonPing","16002 TelemetryPing ended with " + Integer.toString(errCount) + " error(s).");
	}
}

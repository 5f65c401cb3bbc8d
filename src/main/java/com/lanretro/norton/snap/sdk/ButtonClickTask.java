/*
 * Counts clicks on a named button on the telemetry worker thread by adding one to column B of that
 * button's row in the "16002" table.
 */
package com.lanretro.norton.snap.sdk;

import android.content.Context;

import com.lanretro.log.Logger;

final class ButtonClickTask implements Runnable {
	final Context context;
	final String  name;
	
	ButtonClickTask( Context context, String name) {
		this.context = context;
		this.name = name;
	}
	
	public void run() {
		PingDatabase database = PingDatabase.getInstance(context);
		
		//just print out that the button/preference has been clicked.
		Logger.info("NortonPing","Telemetry Ping UI button");

		// Example: the name "ok" gives the row key "button:ok".
		String key = "button:" + name;
		TelemetryReporter.incrementCounter(database,key,"B");
	}
}

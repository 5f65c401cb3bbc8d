/*
 * Counts views of each ScreenType on the telemetry worker thread by adding one to a per-screen
 * column of the single "ui" row in the "16002" table.
 */
package com.lanretro.norton.snap.sdk;

import android.content.Context;

import com.lanretro.log.Logger;

final class ScreenViewTask implements Runnable {
	final Context context;
	final ScreenType id;
	
	ScreenViewTask( Context context, ScreenType id) {
		this.context = context;
		this.id = id;
	}

	public void run() {
		PingDatabase database = PingDatabase.getInstance(context);
		// Results, capture, help and history map to columns C, E, H and D. The default branch
		// catches only constants beyond these four, and a null id throws before any branch runs.
		switch ( id) {
		case RESULTS_SCREEN:
			Logger.info("NortonPing","Telemetry Ping UI Results UI");
			TelemetryReporter.incrementCounter(database, "ui", "C");
			break;
		case CAPTURE_SCREEN:
			Logger.info("NortonPing","Telemetry Ping UI Capture UI");
			TelemetryReporter.incrementCounter(database, "ui", "E");
			break;
		case HELP_SCREEN:
			Logger.info("NortonPing","Telemetry Ping UI Help UI");
			TelemetryReporter.incrementCounter(database, "ui", "H");
			break;
		case HISTORY_SCREEN:
			Logger.info("NortonPing","Telemetry Ping UI History UI");
			TelemetryReporter.incrementCounter(database, "ui", "D");
			break;
		default:
			Logger.info("NortonPing","Not Emuned UI Page");
			break;
		}
	}
	
	
}

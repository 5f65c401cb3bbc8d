/*
 * Lists the four screens whose views ScreenViewTask counts.
 */
package com.lanretro.norton.snap.sdk;

public enum ScreenType {
	RESULTS_SCREEN,
	CAPTURE_SCREEN,
	HELP_SCREEN,
	HISTORY_SCREEN
}

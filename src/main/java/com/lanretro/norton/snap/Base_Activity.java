/*
 * Shared base screen for the scanning app. It installs a process-wide crash handler, keeps a
 * static app context and version info, and offers helpers that open URIs, the market page, the
 * SafeWeb and parse screens, and an error dialog. Menu items open settings, history and help
 * unless the current screen is already that one. A history result flows back through
 * onActivityResult into processText, and a SafeWeb or parse result may open the market page. A
 * pending error message is saved with the instance state and shown again on restore.
 */
package com.lanretro.norton.snap;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.meldelio.model.activity.MeldelioActivity;
import com.google.zxing.client.android.PreferencesActivity;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class Base_Activity extends MeldelioActivity
{
	/**
	 * Set once, from the first created screen's application context, so static code can reach a
	 * Context.
	 */
	public static Context appContext;

	/**
	 * When set, the next result for request 1 or 7 opens the market page instead of being handled,
	 * and the flag is then cleared.
	 */
	public static boolean pendingMarketLaunch = false;

	/**
	 * Holds state across recreation: onRestoreInstanceState fills it and onSaveInstanceState
	 * copies it out.
	 */
	public volatile Bundle savedState = new Bundle();

	/**
	 * Message of the last error dialog shown with default listeners, kept so the dialog can be
	 * shown again after recreation.
	 */
	String errorMessage;

	protected int counter = 0;

	HistoryActivity historyHolder = new HistoryActivity();

	/**
	 * finishAfterParse closes this screen once the parse screen is launched. fromHistory is passed
	 * to SafeWeb to say whether the text came from history.
	 */
	protected boolean finishAfterParse = false;
	protected boolean fromHistory = false;

	/** Used to store the versionCode as per the AndroidManifest.xml. */
	protected static int versionCode = 0;

	/** Used to store the version text shown to the user. */
	protected static String versionText;

	/** Used to store unformatted version number */
	protected static String versionName;
	
	/**
	 * Lazily created handler for a background thread, built under workLock with a second null
	 * check inside the lock.
	 */
	private static Handler workHandler= null;
	
	private static final Object workLock=new Object();

	protected View.OnTouchListener touchListener = new FieldTouchListener(this);
	protected View.OnFocusChangeListener focusListener = new FocusListener(
			this);
	protected View.OnFocusChangeListener fieldFocusListener = new FieldFocusListener(
			this);
	protected View.OnTouchListener linkTouchListener = new LinkTouchListener(
			this);
	protected View.OnTouchListener buttonTouchListener = new ButtonTouchListener(
			this);

	/**
	 * Raw list of stack trace strings, filled by recordException.
	 */
	static public List errorLog = new ArrayList();

	static {
		// Installed when the class is first loaded, so from then on uncaught exceptions on any
		// thread go to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	/**
	 * Keeps the stack trace of a caught exception; at most 10 are kept.
	 */
	public static void recordException(Exception exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		// Traces past the tenth are dropped, not rotated, so the list keeps the first ten seen.
		if (Base_Activity.errorLog.size() < 10) {
			Base_Activity.errorLog.add(sw.toString());
		}
	}

	public static Handler getWorkHandler(){
		if(workHandler==null){
			synchronized(workLock){
				if(workHandler==null){
					// The thread is started before its looper is read; getLooper waits until the
					// thread has prepared it.
					HandlerThread thread=new HandlerThread("TelemetryPing Working");
					thread.start();
					Log.d("Base_Activity", "Working thread start working" );
					workHandler=new Handler(thread.getLooper());
				}
			}
		}
		return workHandler;
	}

	/**
	 * Launch an external URI by resource id. Call must validate that resource
	 * is available.
	 * 
	 * @param iResource
	 *            Resource id of URI
	 */
	protected final void launchUriResource(int iResource) {
		launchUri(Uri.parse(getString(iResource)));
	}

	/**
	 * Launch an external URI
	 * 
	 * @param uri
	 *            URI to launch
	 */
	protected final void launchUri(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			// When no app can handle the URI, the failure is only logged and the caller gets no
			// signal.
			startActivity(intent);
		} catch (ActivityNotFoundException anfex) {
			if (Log.isLoggable("Base_Activity", Log.ERROR)) {
				Log.e("Base_Activity", "No browser activity", anfex);
			}
		}
	}

	/**
	 * Opens the SafeWeb screen for the given site.
	 * 
	 * @param strWebSite
	 *            , the text passed to the SafeWeb screen as its URL query
	 */
	protected final void startSafeWebActivity(String strWebSite) {
		try {
			Intent intent = new Intent(this, SafeWebActivity.class);
			intent.putExtra("SafeWeb.urlquery", strWebSite);
			intent.putExtra("SafeWeb.fromhistory", fromHistory);
			// Request code 1 routes the result to the shared 1/7 branch of onActivityResult.
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException anfex) {
			if (Log.isLoggable("Base_Activity", Log.ERROR)) {
				Log.e("Base_Activity", "No safeweb activity", anfex);
			}
		}
	}

	/**
	 * Show a modal error dialog
	 * 
	 * @param strError
	 *            Error to display
	 * @param dlgOnClose
	 *            OnClick event handler, or null for default
	 * @param dlgOnCancel
	 *            OnCancel event handler, or null for default
	 */
	protected final void showError(String strError,
			DialogInterface.OnClickListener dlgOnClose,
			DialogInterface.OnCancelListener dlgOnCancel) {
		// The message is kept for re-showing, with default listeners, only when both listeners are
		// null. Passing either listener leaves errorMessage unchanged, and the other listener may
		// stay null.
		if ((dlgOnClose == null) && (dlgOnCancel == null)) {
			errorMessage = strError;
			dlgOnClose = new CloseDialogListener(this);
			dlgOnCancel = new CancelDialogListener(this);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.msg_error));
		builder.setMessage(strError);
		builder.setCancelable(true);
		builder.setNeutralButton(getString(R.string.button_close), dlgOnClose);
		builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		builder.setOnCancelListener(dlgOnCancel);

		AlertDialog error = builder.create();

		error.show();
	}

	/**
	 * Hands the given text to the parse screen.
	 * 
	 * @param strText
	 *            , the text to parse
	 */
	protected final void processText(String strText) {
		try {
			Intent intent = new Intent(this, Parse_Activity.class);
			intent.putExtra("Parse_Activity.code", strText);
			// Request code 7 shares SafeWeb's result handling.
			startActivityForResult(intent, 7);

			// The screen finishes right after the launch, while the parse screen opens on top.
			if (finishAfterParse) {
				finish();
			}
		} catch (ActivityNotFoundException anfex) {
			if (Log.isLoggable("Base_Activity", Log.ERROR)) {
				Log.e("Base_Activity", "No parse activity", anfex);
			}
		}
	}

	public void openMarket() {
		try {
			// Opens the store page for this app's own package through a market: URI built from
			// getPackageName().
			launchUri(Uri.parse("market://details?id=" + getPackageName()));
		} catch (ActivityNotFoundException anfex) {
			if (Log.isLoggable("Base_Activity", Log.ERROR)) {
				Log.e("Base_Activity", "No market", anfex);
			}
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent intent) {
		switch (request) {

		// Request 0 is history. A returned URL is marked as coming from history and sent to the
		// parse screen.
		case 0:
			if (result != RESULT_CANCELED) {
				String strUrl = intent.getStringExtra(
						"HistoryActivity.results");
				if (null != strUrl) {
					fromHistory = true;
					processText(strUrl);
				}
			}
			break;

		case 1:
		case 7:

            // A pending market launch wins over the returned result and is used only once.
            // Otherwise only a non-cancelled result whose extra safewebactivity.request equals 1
            // opens the market page, and fromHistory is reset first.
            if (pendingMarketLaunch) {
                pendingMarketLaunch = false;
                openMarket();
            } else if (result != RESULT_CANCELED) {
                if (null != intent) {
                    fromHistory = false;
                    if (intent.getIntExtra("safewebactivity.request", 0) == 1) {
                        openMarket();
                    }
                }
            }
			break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The theme is set before super.onCreate so that the Holo theme applies on API 11 and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setTheme(android.R.style.Theme_Holo);
		}
		if (appContext == null) {
			appContext = getApplicationContext();
		}

		// store the versionCode and Display Name (AndroidManifest.xml) for later.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The version fields are static, so each screen overwrites them with the same package
			// values. If the lookup fails they keep their previous values (versionCode starts at
			// 0, the texts at null).
			versionCode = pi.versionCode;
			versionText = getString(R.string.version) + " " + pi.versionName;
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (Log.isLoggable("Base_Activity", Log.ERROR)) {
				Log.e("Base_Activity", "resource error", e);
			}
		}

		super.onCreate(bundle);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Home closes the screen with RESULT_CANCELED, except on the capture screen, which
			// stays open.
			if (!(this.getClass().getName().equals(SnapCaptureActivity.class.getName()))) {
				TelemetryReporter.sendButtonPingById(this, item.getItemId());
				setResult(RESULT_CANCELED, this.getIntent());

				finish();
			}

			break;
		
		case R.id.itemSettings:
			if (!(this.getClass().getName()
					.equals(PreferencesActivity.class.getName()))) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClassName(this, PreferencesActivity.class.getName());

				// The settings screen uses request 3, which onActivityResult has no case for.
				startActivityForResult(intent, 3);
			}

			break;
		case R.id.itemHistory:
			if (!(this.getClass().getName()
					.equals(HistoryActivity.class.getName()))) {

				try {
					Intent intent = new Intent(this, HistoryActivity.class);

					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException anfex) {
					if (Log.isLoggable("Base_Activity", Log.ERROR)) {
						Log.e("Base_Activity", "No history activity", anfex);
					}
				}
			}

			break;
		
		case R.id.itemHelp:
			if (!(this.getClass().getName()
					.equals(HelpActivity.class.getName()))) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClassName(this, HelpActivity.class.getName());

				startActivity(intent);
			}

			break;
        default:
            break;
        }
		// Every item, handled or not, is also passed to the superclass, and its return value is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restores the saved state and shows a pending error message again.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		// restore data
		savedState.putAll(savedInstanceState);
		// The key is removed from savedState, and showError stores the message again in
		// errorMessage, so it is saved again only through onSaveInstanceState. A null or empty
		// message shows no dialog.
		errorMessage = savedState.getString("snap.error_msg");
		if (null != errorMessage && errorMessage.length() > 0) {
			savedState.remove("snap.error_msg");
			showError(errorMessage, null, null);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves the state, including a pending error message.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty message is stored. savedState is then copied whole, so keys that
        // subclasses put there are saved too.
        if (errorMessage != null && errorMessage.length() > 0) {
            savedState.putString("snap.error_msg", errorMessage);
        }
		outState.putAll(savedState);
		super.onSaveInstanceState(outState);
	}

}

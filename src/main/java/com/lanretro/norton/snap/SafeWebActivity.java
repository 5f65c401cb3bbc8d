/*
 * Shows the outcome of a URL safety lookup that a SafeWebController holds, and offers actions on
 * the URL: open it, share it, scan again or give feedback. onCreate binds the views, reuses the
 * controller kept across a configuration change or creates a new one, and registers updateHandler
 * with it. buildDialog then draws the screen from the controller's state: 1 shows a progress
 * dialog, 3 shows an error, and 2 shows the rating. showResults dismisses the progress dialog and
 * draws the screen again. buildDialog sets isSafe and canAutoVisit. setWebSiteText and the
 * optional auto-visit countdown read them, so the countdown is only started after the screen has
 * been drawn.
 */
package com.lanretro.norton.snap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretro.norton.snap.sdk.ScreenType;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

public class SafeWebActivity extends Base_Activity {
    public TextView ratingText;
    /**
     * Holds the SafeWeb.rating value from the results bundle, which buildDialog compares against
     * the RatingHelper constants.
     */
    public int rating;
    /**
     * buildDialog sets this to true for secure, good, unknown and error ratings. It decides
     * whether sharing is enabled and which site label is used.
     */
    protected boolean isSafe = false;
    /**
     * Only the secure and good branches of buildDialog set this to true, and
     * startCountdownIfNeeded needs it before it starts an auto-visit countdown.
     */
    protected boolean canAutoVisit = false;
    protected boolean isShortened;
    protected CheckBox autoVisitCheckBox;
    private LinearLayout launchUrlLayout;
    private LinearLayout ratingLayout;
    private LinearLayout shareLayout;
    private LinearLayout scanAgainLayout;
    private LinearLayout feedbackLayout;
    public TextView shortenedText;
    public TextView urlText;
    public TextView badUrlText;
    public TextView redirectText;
    public ImageView ratingImage;
    private SafeWebController controller;
    public Uri finalUri;
    ProgressDialog progressDialog;
    /**
     * While this is null no countdown has been started, which keeps startCountdownIfNeeded from
     * posting a second tick. onDestroy sets it back to null.
     */
    Handler countdownHandler = null;
    /**
     * Request code for the settings screen. onActivityResult reloads the auto-visit checkbox when
     * a result comes back with this code.
     */
    protected static final int ACTION_SETTINGS = 3;
    private final static String TAG = "SafeWebActivity";
    /**
     * Cached on the first call to setWebSiteText from the value isSafe had then. Later changes to
     * isSafe do not change the label.
     */
    String siteLabel = null;
    /**
     * Set when the bad-site warning is shown. onSaveInstanceState stores it, so
     * onRestoreInstanceState can show the warning again after the activity is recreated.
     */
    boolean showResultsMessage = false;
    /**
     * Registered with the controller in onCreate, so the controller can post updates to this
     * activity.
     */
    final Handler updateHandler = new ControllerUpdateHandler(this);
    Runnable countdownTick = new CountdownRunnable(this);
    public DialogInterface.OnClickListener errorDialogClickListener
            = new ErrorDialogClickListener(this);
    public DialogInterface.OnCancelListener errorDialogCancelListener = new ErrorDialogCancelListener(
            this);
    public CompoundButton.OnCheckedChangeListener autoVisitCheckedListener = new AutoVisitCheckedListener(this);

    private View.OnClickListener launchUrlClickListener = new LaunchUrlClickListener(this);

    private View.OnClickListener ratingClickListener = new RatingClickListener(this);

    private View.OnClickListener shareClickListener = new ShareClickListener(this);

    private View.OnClickListener scanAgainClickListener = new ScanAgainClickListener(this);

    private View.OnClickListener feedbackClickListener = new FeedbackClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Settings may have changed the auto-visit preference, so the checkbox is synced again.
        if (requestCode == SafeWebActivity.ACTION_SETTINGS) {
            setPreferences();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while Base_Activity.onCreate
        // runs.
        finishAfterParse = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanresults);
        // On Honeycomb and newer, the custom title layout is hidden when present and ScreenTracker
        // is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
            if (layoutTitle != null) {
                layoutTitle.setVisibility(View.GONE);
            }
            ScreenTracker.attach(this);
        }
        ratingText = (TextView) findViewById(R.id.textRating);
        urlText = (TextView) findViewById(R.id.textURL);
        badUrlText = (TextView) findViewById(R.id.textBadURL);
        shortenedText = (TextView) findViewById(R.id.textShortened);
        launchUrlLayout = (LinearLayout) findViewById(R.id.linearLaunchURL);
        ratingLayout = (LinearLayout) findViewById(R.id.linearRating);
        shareLayout = (LinearLayout) findViewById(R.id.linearShare);
        scanAgainLayout = (LinearLayout) findViewById(R.id.linearScanAgain);
        feedbackLayout = (LinearLayout) findViewById(R.id.layoutFeedback);
        ratingImage = (ImageView) findViewById(R.id.imageView1);
        redirectText = (TextView) findViewById(R.id.textRedirect);
        launchUrlLayout.setOnClickListener(launchUrlClickListener);
        ratingLayout.setOnClickListener(ratingClickListener);

        shareLayout.setOnClickListener(shareClickListener);
        scanAgainLayout.setOnClickListener(scanAgainClickListener);
        feedbackLayout.setOnClickListener(feedbackClickListener);

        launchUrlLayout.setOnFocusChangeListener(focusListener);
        scanAgainLayout.setOnFocusChangeListener(focusListener);

        shareLayout.setOnFocusChangeListener(fieldFocusListener);
        feedbackLayout.setOnFocusChangeListener(fieldFocusListener);

        launchUrlLayout.setOnTouchListener(linkTouchListener);
        scanAgainLayout.setOnTouchListener(linkTouchListener);
        shareLayout.setOnTouchListener(buttonTouchListener);
        feedbackLayout.setOnTouchListener(buttonTouchListener);

        autoVisitCheckBox = (CheckBox) findViewById(R.id.checkAutoVisit);
        autoVisitCheckBox.requestFocus();

        // When the screen was opened from history, both the auto-visit countdown and a new history
        // entry are skipped.
        fromHistory = getIntent().getBooleanExtra("SafeWeb.fromhistory", false);

        // Must run after autoVisitCheckBox has been found, because setPreferences writes to it.
        setPreferences();
        autoVisitCheckBox.setOnCheckedChangeListener(autoVisitCheckedListener);
        setTitle(R.string.app_name);
        // Reuses the controller retained through onRetainNonConfigurationInstance, so a rotation
        // does not start a new lookup.
        initializeController(this, versionName);
        SafeWebController controller = getController();
        controller.registerHandler(updateHandler);
        // In state 0 the activity result is set to canceled and the controller is reset.
        if (controller.getState() == 0) {
            setResult(RESULT_CANCELED);
            controller.reset();
        }
        // A null saved state means a fresh start rather than a recreation. Only then are telemetry
        // sent and the progress dialog shown. On a recreation the platform restores managed
        // dialogs itself.
        boolean reportResult = (savedInstanceState == null);
        if (reportResult) {
            TelemetryReporter.sendScreenView(this, ScreenType.RESULTS_SCREEN);
        }
        buildDialog(reportResult);
        // Must follow buildDialog, because buildDialog sets canAutoVisit and isSafe, which this
        // method and setWebSiteText read.
        startCountdownIfNeeded(controller);
    }

    // Warns the user before opening a site rated as bad.
    protected final void showAreYouSure() {
        AlertDialog.OnClickListener onClickListener
                = new OpenBrowserClickListener(
                this);
        AlertDialog.OnCancelListener dismissListener = new DismissCancelListener(this);
        android.content.DialogInterface.OnClickListener backClickListener = new BackClickListener(
                this);

        // Recorded so that a recreation while the warning is open shows it again.
        showResultsMessage = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_warning));
        builder.setMessage(getString(R.string.msg_bad_site));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_open_browser, onClickListener);
        builder.setNegativeButton(R.string.button_back, backClickListener);
        builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        builder.setOnCancelListener(dismissListener);
        AlertDialog alertBox = builder.create();
        alertBox.show();
    }

    public final void shareUrl(String strURL) {
        // Offers the URL as plain text through a chooser. If no activity can take the intent, the
        // error is only logged.
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_header));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, strURL);
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.share_action_title)));
        } catch (ActivityNotFoundException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "No SEND plain text activity", e);
            }
        }
    }

    private synchronized void initializeController(Context context, String strProductVersion) {
        // Returns the object that onRetainNonConfigurationInstance handed back before a
        // configuration change, or null on a fresh start.
        controller = (SafeWebController) getLastNonConfigurationInstance();
        if (controller == null) {
            controller = new SafeWebController(this, context, strProductVersion);
        }
    }

    private void setPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                appContext);
        boolean isAutoVisit = sharedPreferences.getBoolean("preferences_auto_visit", false);
        // The listener is removed during setChecked so that syncing from preferences does not
        // trigger autoVisitCheckedListener as if the user had changed it.
        autoVisitCheckBox.setOnCheckedChangeListener(null);
        autoVisitCheckBox.setChecked(isAutoVisit);
        autoVisitCheckBox.setOnCheckedChangeListener(autoVisitCheckedListener);
    }

    private void startCountdownIfNeeded(SafeWebController controller) {
        // The count -1 is the value stopCountdown sets, and it blocks a restart. A count of -2 is
        // replaced by 3. For example, a good rating with auto-visit on and a count of -2 becomes
        // 3, the label shows "(3)", and countdownTick is posted after 1000 ms.
        if (null == countdownHandler) {
            if (!fromHistory) {
                Integer nCount = controller.getCount();
                if (nCount.intValue() != -1) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                            appContext);
                    boolean autoVisit = prefs.getBoolean("preferences_auto_visit", false);
                    if (autoVisit && canAutoVisit) {
                        if (nCount.intValue() == -2) {
                            controller.setCount(3);
                        }
                        setWebSiteText(controller);
                        countdownHandler = new Handler();
                        countdownHandler.postDelayed(countdownTick, 1000);
                    }
                }
            }
        }
    }

    /**
     * Synchronized like the controller accessors. It shows or hides the action layouts according
     * to the controller state.
     */
    private synchronized void buildDialog(boolean reportResults) {
        int nState;
        SafeWebController controller = getController();
        Bundle bundle = controller.getResults();
        nState = controller.getState();
        // While the lookup is in progress every action is hidden. The progress dialog is shown
        // only on a fresh start, since a recreation already restores it.
        if (1 == nState) {
            launchUrlLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            scanAgainLayout.setVisibility(View.GONE);
            autoVisitCheckBox.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            if (reportResults) {
                showDialog(0);
            }
        } else if (3 == nState) {
            launchUrlLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            scanAgainLayout.setVisibility(View.GONE);
            autoVisitCheckBox.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);

            String strResultsMessage;
            // Error codes 1 and 3 give the same message. Any other code, including a missing key
            // (for which getInt returns 0), falls back to the invalid-URL message.
            switch (bundle.getInt("SafeWeb.error")) {
                case 1:
                    strResultsMessage
                            = getString(R.string.error_cant_connect_to_safeweb);
                    break;

                case 3:
                    strResultsMessage
                            = getString(R.string.error_cant_connect_to_safeweb);
                    break;
                case 4:
                    strResultsMessage
                            = getString(R.string.error_cant_connect_to_shortener);
                    break;
                case 5:
                    strResultsMessage
                            = getString(R.string.error_query_limit_exceeded);
                    break;

                default:
                    strResultsMessage
                            = getString(R.string.invalid_URL);
                    break;
            }
            // Server detail and the final URL are appended. For example, code 5 with a final URL
            // gives the limit message, a blank line, and then the URL.
            String servererror = bundle.getString("SafeWeb.servererror");
            if (servererror != null) {
                strResultsMessage += "\r\n" + servererror;
            }
            String urlfinal = bundle.getString("SafeWeb.urlfinal");
            if (urlfinal != null) {
                strResultsMessage += "\r\n\r\n" + urlfinal;
            }
            showError(strResultsMessage, errorDialogClickListener, errorDialogCancelListener);
        } else if (2 == nState) {
            autoVisitCheckBox.setVisibility(View.VISIBLE);
            // Reset before the rating is mapped, so an earlier result cannot leave it set to true.
            isSafe = false;
            rating = bundle.getInt("SafeWeb.rating");
            // Uri.parse throws on a null string, so when urlfinal is missing finalUri keeps its
            // earlier value.
            try {
                finalUri = Uri.parse(bundle.getString("SafeWeb.urlfinal"));
            } catch (NullPointerException npe) {
            }
            urlText.setText(bundle.getString("SafeWeb.urlfinal"));
            // Secure and good allow both sharing and auto-visit. Unknown and error allow sharing
            // only. Bad and warning allow neither. A rating that matches no branch leaves the
            // earlier text and image in place.
            if (rating == RatingHelper.RATING_SECURE) {
                ratingText.setText(getString(R.string.secure));
                ratingImage.setImageResource(R.drawable.secure);
                ratingText.setTextColor(Color.BLACK);
                isSafe = true;
                canAutoVisit = true;
            } else if (rating == RatingHelper.RATING_GOOD) {
                ratingText.setText(getString(R.string.good));
                ratingImage.setImageResource(R.drawable.safe);
                isSafe = true;
                canAutoVisit = true;
                ratingText.setTextColor(getResources().getColor(R.color.good));
            } else if (rating == RatingHelper.RATING_BAD) {
                ratingText.setText(getString(R.string.bad));
                ratingImage.setImageResource(R.drawable.warning);
                ratingText.setTextColor(Color.RED);
            } else if (rating == RatingHelper.RATING_WARNING) {
                ratingText.setText(getString(R.string.warning));
                ratingImage.setImageResource(R.drawable.caution);
                ratingText.setTextColor(Color.RED);
            } else if (rating == RatingHelper.RATING_UNKNOWN) {
                ratingText.setText(getString(R.string.unknown));
                ratingImage.setImageResource(R.drawable.untested);
                ratingText.setTextColor(Color.GRAY);
                isSafe = true;
            } else if (rating == RatingHelper.RATING_ERROR) {
                ratingText.setText(getString(R.string.error));
                ratingImage.setImageResource(R.drawable.untested);
                isSafe = true;
            }
            isShortened = RatingHelper.isShortened(bundle);
            if (true == isShortened) {
                shortenedText.setVisibility(View.VISIBLE);
            }
            // Called after isSafe is set, so the cached siteLabel matches this rating.
            setWebSiteText(controller);
            launchUrlLayout.setClickable(true);
            launchUrlLayout.setEnabled(true);
            // Sharing is enabled only for ratings marked safe above. The layout, its text and its
            // click state all follow isSafe.
            shareLayout.setClickable(isSafe);
            TextView sharetext = (TextView) findViewById(R.id.textShareSite);
            sharetext.setEnabled(isSafe);
            redirectText.setEnabled(true);
            shareLayout.setEnabled(isSafe);
            urlText.setVisibility(View.VISIBLE);
            urlText.setText(bundle.getString("SafeWeb.urlfinal"));
            badUrlText.setVisibility(View.GONE);
            badUrlText.setText("");
            // Underlines the whole URL so it looks like a link.
            SpannableString ss = new SpannableString(urlText.getText());
            ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
            urlText.setText(ss);
            launchUrlLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            scanAgainLayout.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.VISIBLE);
            // Records the URL in history unless the screen came from history. The recorder is
            // closed only when record returns true.
            if (!fromHistory) {
                HistoryRecorder historyRecorder = new HistoryRecorder(appContext);
                historyRecorder.open();
                if (historyRecorder.record(bundle.getString("SafeWeb.urlfinal"))) {
                    historyRecorder.close();
                }
            }
        }
    }

    void stopCountdown(SafeWebController controller) {
        // Removes any pending tick and sets the count to -1. countdownHandler stays non-null, so
        // startCountdownIfNeeded will not start the countdown again.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTick);
        }
        controller.setCount(-1);
    }

    void setWebSiteText(SafeWebController controller) {
        // With a count of 3 the text becomes siteLabel followed by " (3)". A count of zero or less
        // shows siteLabel alone.
        Integer nCount = controller.getCount();
        if (null == siteLabel) {
            if (true == isSafe) {
                siteLabel = getString(R.string.open_web_site);
            } else {
                siteLabel = getString(R.string.web_site);
            }
        }

        if (nCount.intValue() > 0) {
            redirectText.setText(siteLabel
                    + " ("
                    + nCount.toString()
                    + ")");
        } else {
            redirectText.setText(siteLabel);
        }
    }

    final synchronized SafeWebController getController() {
        return controller;
    }

    private synchronized void destroyController() {
        controller = null;
    }

    public final synchronized void showResults() {
        try {
            // dismissDialog throws IllegalArgumentException when dialog 0 was never shown, which
            // happens when results arrive after a recreation or without a progress phase.
            dismissDialog(0);
        } catch (IllegalArgumentException iae) {
            // The progress dialog was never shown.
        } catch (NullPointerException npe) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Dialog error", npe);
            }
        }

        // Returns Base_Activity's savedState to the caller as the OK result.
        this.getIntent().putExtra("safewebactivity.results", savedState);
        this.setResult(RESULT_OK, this.getIntent());

        SafeWebController controller = getController();
        Bundle bundle = controller.getResults();
        // A bad-URL telemetry event is sent only for bad or warning ratings, and only while the
        // preferences_NCW setting is on.
        if ((bundle.getInt("SafeWeb.rating") == RatingHelper.RATING_BAD
                || bundle.getInt("SafeWeb.rating") == RatingHelper.RATING_WARNING)
                && PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(
                "preferences_NCW", false)) {
            TelemetryReporter.sendBadUrlClick(this, bundle.getString("SafeWeb.urlfinal"),
                    bundle.getString("SafeWeb.urlquery"));
        }
        // Passes false so the progress dialog is not shown again while results are being drawn.
        buildDialog(false);
        startCountdownIfNeeded(controller);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The key is removed after it is read, and the warning dialog is rebuilt, since it is not
        // a managed dialog and the platform does not restore it.
        showResultsMessage = savedInstanceState.getBoolean("snap.results.msg");
        if (showResultsMessage) {
            savedInstanceState.remove("snap.results.msg");
            showAreYouSure();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the controller to the next instance, where initializeController picks it up
        // through getLastNonConfigurationInstance.
        return getController();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        String queryUriText;
        Dialog dialog;
        switch (id) {
            case 0: {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The message wording depends on whether the queried URL is a link shortener, and
                // the queried URL is appended after a blank line.
                if (RatingHelper.isShortenerUrl((getIntent().getStringExtra("SafeWeb.urlquery")))) {
                    queryUriText = getString(R.string.msg_contacting_shortener);
                } else {
                    queryUriText = getString(R.string.queryUri);
                }
                queryUriText += "\n\n" + getIntent().getStringExtra("SafeWeb.urlquery");
                progressDialog.setMessage(queryUriText);
                progressDialog.setCancelable(true);
                // Cancelling the progress dialog goes through the same listener as cancelling the
                // error dialog.
                progressDialog.setOnCancelListener(errorDialogCancelListener);
                progressDialog.setOwnerActivity(this);
                progressDialog.setIcon(R.drawable.icon);
                progressDialog.setTitle(R.string.app_name);
                dialog = progressDialog;
                break;
            }

            // Only dialog id 0 is built here, and any other id returns null.
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only written when true, so a recreation with no open warning finds the default value
        // false.
        if (showResultsMessage) {
            outState.putBoolean("snap.results.msg", showResultsMessage);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The pending request is always cancelled. The controller is dropped only when the
        // activity is finishing, so a recreation can still reuse it.
        getController().cancelRequest();
        if (isFinishing()) {
            destroyController();
        }
        // Removes a pending tick so countdownTick cannot run after the activity is destroyed.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTick);
            countdownHandler = null;
        }
        super.onDestroy();
    }
}

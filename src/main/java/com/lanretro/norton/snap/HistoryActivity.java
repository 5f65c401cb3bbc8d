/*
 * Shows the stored scan history as a list, returns a picked entry to the caller, and lets the user
 * clear or share the history. onCreate takes a HistoryRecorder from the saved state or loads one
 * from storage, then binds its entry list to an ArrayAdapter; onListItemClick hands the chosen
 * entry back through the launching intent. Sharing builds CSV text with stringListToCsv, writes it
 * with saveHistory to external storage or to a private file, and attaches the resulting URI to a
 * chooser. Clearing goes through a confirmation dialog; its pending state, clearPending, survives
 * rotation through onSaveInstanceState and onRestoreInstanceState. Most methods first build a
 * JoinPoint and pass it to MeldelioAspect.invokeAdvice before doing their own work.
 */
package com.lanretro.norton.snap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.meldelio.aspects.MeldelioAspect;
import com.meldelio.model.activity.MeldelioListActivity;
import com.lanretro.norton.snap.sdk.ScreenType;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * clearHistory and deleteTempFiles are static and act on the context passed in, while the other
 * methods use this activity's state.
 */
public class HistoryActivity extends MeldelioListActivity {

    /**
     * Set in onCreate, either from the saved bundle or freshly loaded. The list adapter wraps what
     * getEntries() returns, and clearHistory clears what getEntries() returns.
     */
    HistoryRecorder history;
    // Set when the history is empty; a placeholder entry is shown and
    // clicking it cancels instead of returning a scan code.
    boolean historyEmpty = false;

    /**
     * Join-point descriptors, one per advised method. They are built once in the static
     * initializer and passed to MeldelioAspect.invokeAdvice each time that method runs.
     */
    private static final JoinPoint.StaticPart historyDirectoryPoint;
    private static final JoinPoint.StaticPart historyPathPoint;
    private static final JoinPoint.StaticPart showClearDialogPoint;
    static final JoinPoint.StaticPart clearHistoryPoint;
    private static final JoinPoint.StaticPart deleteTempFilesPoint;
    private static final JoinPoint.StaticPart saveStatePoint;
    private static final JoinPoint.StaticPart restoreStatePoint;
    private static final JoinPoint.StaticPart optionsItemPoint;
    private static final JoinPoint.StaticPart shareHistoryPoint;
    private static final JoinPoint.StaticPart saveHistoryPoint;
    private static final JoinPoint.StaticPart csvPoint;
    private static final JoinPoint.StaticPart optionsMenuPoint;

    static {
        // Each descriptor pairs the kind "method-execution" with a signature string naming the
        // method, its declaring class, its parameter types and names, and its return type.
        Factory localFactory = new Factory("HistoryActivity.java", HistoryActivity.class);
        historyDirectoryPoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "a-getHistoryDirectory1-com.lanretro.norton.snap.HistoryActivity-android.content.Context:-ctx:--java.lang.String-"),
                127);
        historyPathPoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "a-getHistoryDirectory2-com.lanretro.norton.snap.HistoryActivity----java.lang.String-"),
                134);
        showClearDialogPoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "4-ShowAreYouSure-com.lanretro.norton.snap.HistoryActivity----void-"), 532);
        clearHistoryPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig(
                "2-ClearHistory-com.lanretro.norton.snap.HistoryActivity----void-"), 582);
        deleteTempFilesPoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "9-DeleteTempFiles-com.lanretro.norton.snap.HistoryActivity-android.content.Context:-ctx:--void-"),
                158);
        saveStatePoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "4-onSaveInstanceState-com.lanretro.norton.snap.HistoryActivity-android.os.Bundle:-bundle:--void-"),
                214);
        restoreStatePoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "1-onRestoreInstanceState-com.lanretro.norton.snap.HistoryActivity-android.os.Bundle:-bundle:--void-"),
                223);
        optionsItemPoint = localFactory
                .makeSJP(
                        "method-execution",
                        localFactory
                                .makeMethodSig(
                                        "1-onOptionsItemSelected-com.lanretro.norton.snap.HistoryActivity-android.view.MenuItem:-item:--boolean-"),
                        250);
        shareHistoryPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig(
                "2-ShareHistory-com.lanretro.norton.snap.HistoryActivity----void-"), 279);
        saveHistoryPoint = localFactory
                .makeSJP(
                        "method-execution",
                        localFactory
                                .makeMethodSig(
                                        "4-SaveHistory-com.lanretro.norton.snap.HistoryActivity-java.lang.String:-history:--android.net.Uri-"),
                        317);
        csvPoint = localFactory
                .makeSJP(
                        "method-execution",
                        localFactory
                                .makeMethodSig(
                                        "1-StringListToCSV-com.lanretro.norton.snap.HistoryActivity-java.lang.String:java.util.List:-strHeader:listStrings:--java.lang.String-"),
                        451);
        optionsMenuPoint = localFactory.makeSJP("method-execution",
                localFactory.makeMethodSig(
                        "1-onCreateOptionsMenu-com.lanretro.norton.snap.HistoryActivity-android.view.Menu:-menu:--boolean-"),
                515);
    }

    private Uri saveHistory(String history) {
        JoinPoint saveHistoryJp = Factory.makeJP(saveHistoryPoint, this, this, history);
        Uri targetUri = null;
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(saveHistoryPoint, saveHistoryJp);

        String externalStorage;
		try {
			// A NullPointerException here ends the save with null, and the share branch then
			// starts no chooser.
			externalStorage = Environment.getExternalStorageState();
		} catch (NullPointerException e) {
			Log.e("HistoryActivity", e.toString());
			return null;
		}
        boolean externalStorageAvailable = false;
        boolean externalStorageWriteable = false;

        // Only MEDIA_MOUNTED makes both flags true. MEDIA_MOUNTED_READ_ONLY and every other state
        // send the save to internal storage, because the branch below needs both flags.
        if (Environment.MEDIA_MOUNTED.equals(externalStorage)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        } else {
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorage)) {
                // We can only read the media
                externalStorageAvailable = true;
                externalStorageWriteable = false;
            } else {
                externalStorageAvailable = externalStorageWriteable = false;
            }
        }
        // The current time in milliseconds sits between the prefix and extension resources, so
        // repeated shares get distinct names; at 12345 ms the name is prefix + "12345" +
        // extension.
        String filename = getString(R.string.history_share_filename)
                + System.currentTimeMillis() + getString(R.string.history_share_filename_extension);

        // Save to external storage when it is writable
        if (externalStorageAvailable && externalStorageWriteable && externalStorageDirMethod != null) {
            File externalDir = null;
            String filePath;
            try {
                // Invokes the reflected static method with a null receiver and no arguments; on
                // any reflection failure externalDir stays null.
                externalDir = (File) externalStorageDirMethod.invoke(null, (Object[]) null);
            }
            catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
            catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
            catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
            // first, ensure directory hierarchy exists
            try {
                // mkdirs creates the missing folders of the history path; its boolean result is
                // not checked, so a failure shows up only when the file is opened below.
                new File(externalDir, historyPath()).mkdirs();
            } catch (SecurityException se) {
                Log.w("HistoryActivity", "Couldn't create directories " + externalDir +
                        " due to " + se);
            }
            filePath = historyPath() + filename;
            final File file = new File(externalDir, filePath);
            // Save file
            OutputStreamWriter outputWriter = null;
            try {
                outputWriter = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
                outputWriter.write(history);
                // Closed here, so a write that fails on close shares nothing.
                outputWriter.close();
                // The URI is assigned only after write and close both succeed, so any IOException
                // leaves it null.
                targetUri = Uri.parse("file://" + file.getAbsolutePath());

            }
            catch (IOException e) {
                Log.w("HistoryActivity", "Couldn't access file " + file +
                        " due to " + e);
                targetUri = null;
            }
            finally {
                if (outputWriter != null) {
                    try {
                        outputWriter.close();
                    } catch (IOException e) {}
                }
            }
        } else {
            // if no external storage available, fall back to internal storage: a private file that
            // the receiver reads through the app's FileProvider
            String filePath;
            FileOutputStream fos = null;
            try {
                // openFileOutput writes into getFilesDir(), which historyDirectory returns as a
                // file URI, so filePath names the same file; its path part is what FileProvider
                // receives.
                filePath = historyDirectory(this) + filename;
                fos = openFileOutput(filename, Context.MODE_PRIVATE);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fos);
                outputWriter.write(history);
                outputWriter.close();
                fos.close();
                // Maps the private file to a content URI under the given authority; the share
                // intent grants read access to it through FLAG_GRANT_READ_URI_PERMISSION.
                targetUri = FileProvider.getUriForFile(this, "com.lanretro.norton.snap.history",
                        new File(Uri.parse(filePath).getPath()));
            }
            catch (IOException e) {
                if (Log.isLoggable("HistoryActivity", Log.WARN)) {
                    Log.w("HistoryActivity", "Couldn't access file  due to " + e);
                }
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {}
                }
            }
        }
        return targetUri;
    }

    /**
     * Relative folder used on external storage by both saveHistory and deleteTempFiles. It starts
     * and ends with a slash, so the timestamped filename can be appended directly.
     */
    private static String historyPath() {
        JoinPoint historyPathJp = Factory.makeJP(historyPathPoint, null, null);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(historyPathPoint, historyPathJp);
        return "/Android/data/com.lanretro.norton.snap/files/";
    }

    /**
     * Builds CSV text: first the header line as given, then one quoted field per entry, with every
     * line ending in CRLF. Embedded double quotes are doubled, so the entry say "hi" becomes "say
     * ""hi""". An empty list yields only the header line, and a null entry throws at replace.
     */
    private String stringListToCsv(String strHeader, List listStrings) {
        JoinPoint stringListToCsvJp = Factory.makeJP(csvPoint, this, this, strHeader,
                listStrings);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(csvPoint, stringListToCsvJp);

        // The header is written as is, without quoting or escaping.
        String strReturn = strHeader + "\r\n";
        Iterator<String> itList = listStrings.iterator();
        while (itList.hasNext()) {
            strReturn += "\"" + itList.next().replace("\"", "\"\"") + "\"" + "\r\n";
        }
        return strReturn;
    }

    /**
     * Deletes the files that HistoryFileFilter accepts from both places saveHistory writes to: the
     * app's files directory and historyPath() on external storage. As a side effect it also
     * reassigns the static externalStorageDirMethod that saveHistory reads.
     */
    public static void deleteTempFiles(Context ctx) {
        JoinPoint deleteTempFilesJp = Factory.makeJP(deleteTempFilesPoint, null, null, ctx);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(deleteTempFilesPoint, deleteTempFilesJp);

        // One filter built from ctx decides which files are removed, and it is reused for both
        // directories.
        HistoryFileFilter filter = new HistoryFileFilter(ctx);
        // The history directory is a file URI, so list its path
        File f = new File(Uri.parse(historyDirectory(ctx)).getPath());
        File[] files = f.listFiles(filter);
        // listFiles returns null when the directory doesn't exist or can't be read, and the loop
        // is skipped in that case.
        if (files != null) {
            for (File t : files) {
                // The delete result is ignored, so a file that can't be removed stays behind
                // silently.
                t.delete();
            }
        }
        // Any reflection or security failure here is only printed, and the internal files have
        // already been removed by then.
        try {
            externalStorageDirMethod =
                    Environment.class.getMethod("getExternalStorageDirectory");
            File externalDir = (File) externalStorageDirMethod.invoke(null, (Object[]) null);
            f = new File(externalDir, historyPath());
            files = f.listFiles(filter);
            if (files != null) {
                for (File t : files) {
                    t.delete();
                }
            }
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Empties the stored history and deletes the shared temp files.
    static void clearHistory(HistoryActivity activity) {
        JoinPoint clearHistoryJp = Factory.makeJP(clearHistoryPoint, activity, activity);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(clearHistoryPoint, clearHistoryJp);
        // Clears the entry list in place, then save() persists the now-empty list before the temp
        // files are removed.
        activity.history.getEntries().clear();
        activity.history.save();
        deleteTempFiles(activity);
        // A false result, for example when no such private file exists, is only logged.
        if (!activity.deleteFile(activity.getString(R.string.history_share_filename))) {
            Log.e(activity.getClass().toString(), "Error deleting temp file");
        }
    }

    /**
     * Reflected Environment.getExternalStorageDirectory, shared by all instances. It stays null if
     * the lookup failed or hasn't run, and saveHistory then falls back to internal storage.
     */
    private static Method externalStorageDirMethod = null;

    private static String historyDirectory(Context ctx) {
        JoinPoint historyDirectoryJp = Factory.makeJP(historyDirectoryPoint, null, null, ctx);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(historyDirectoryPoint, historyDirectoryJp);
        return "file:///" + ctx.getFilesDir() + "/";
    }

    // Need this flag so we can restore the dialog
    // if the screen rotates while the dialog is up.
    boolean clearPending = false;

    /**
     * Sets clearPending before showing the dialog, so a rotation while it is up re-creates it
     * through the save and restore state methods. Yes runs ClearConfirmListener, No runs
     * ClearCancelListener, and cancelling runs ClearDismissListener; each listener gets this
     * activity.
     */
    private void showAreYouSure() {
        JoinPoint showAreYouSureJp = Factory.makeJP(showClearDialogPoint, this, this);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(showClearDialogPoint, showAreYouSureJp);

        clearPending = true;
        OnClickListener confirmListener = new ClearConfirmListener(this);
        OnCancelListener cancelListener = new ClearDismissListener(this);
        OnClickListener dismissListener = new ClearCancelListener(this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.history_clear_text));
        dialogBuilder.setMessage(getString(R.string.msg_are_you_sure));
        // Because the dialog is cancelable, back or an outside touch goes to the cancel listener
        // rather than to a button.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(android.R.string.yes, confirmListener);
        dialogBuilder.setNegativeButton(android.R.string.no, dismissListener);
        dialogBuilder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        dialogBuilder.setOnCancelListener(cancelListener);
        dialogBuilder.create().show();
    }

    /**
     * Prefers the HistoryRecorder serialized into the saved state and loads from storage only when
     * there is none, so a recreated activity keeps the list it showed. An empty history gets a
     * placeholder entry and historyEmpty is set, which hides the options menu and makes a click
     * cancel. The toast and the screen-view telemetry run only on a first start. A
     * NullPointerException anywhere in this setup is logged and the method returns, skipping the
     * remaining steps.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (savedInstanceState != null) {
                this.history = (HistoryRecorder) savedInstanceState
                        .getSerializable("history");
            }
            if (this.history == null) {
                this.history = new HistoryRecorder(this);
                this.history.load();
            }
            if (this.history.getEntries().size() == 0) {
                // show a placeholder entry for an empty history;
                // onListItemClick cancels when it is clicked.
                this.history.add(getString(R.string.history_empty));
                historyEmpty = true;
            }

            this.setContentView(R.layout.history_list);
            this.setListAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, this.history.getEntries()));
            if (savedInstanceState == null) {
                // Check SDK version
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // Show the toast after activity opens
                    Toast.makeText(this, R.string.msg_history_instructions, Toast.LENGTH_SHORT)
                            .show();
                }
                TelemetryReporter.sendScreenView(this, ScreenType.HISTORY_SCREEN);
            }
            try {
                // Assigns the shared static that saveHistory checks before it uses external
                // storage.
                externalStorageDirMethod =
                        Environment.class.getMethod("getExternalStorageDirectory");
            }
            catch (NoSuchMethodException e) {
                // No action, method will remain as null
            }
            ScreenTracker.attach(this);
        }
        catch (NullPointerException e) {
            // If the resources are unavailable, log and return.
            if (Log.isLoggable("HistoryActivity", Log.ERROR)) {
                Log.e("HistoryActivity", "Resource error", e);
            }
            return;
        }
    }

    /**
     * Returning false for an empty history shows no options menu, so Clear and Share are
     * unavailable while only the placeholder is listed.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        JoinPoint optionsMenuJp = Factory.makeJP(optionsMenuPoint, this, this, menu);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(optionsMenuPoint, optionsMenuJp);
        if (historyEmpty) {
            return false;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);
        return true;
    }

    /**
     * Puts the clicked entry into the launching intent under "HistoryActivity.results" and
     * finishes with RESULT_OK. When the placeholder is shown it finishes with RESULT_CANCELED
     * instead. position indexes getEntries() directly because the adapter was built over that
     * list.
     */
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        if (!historyEmpty) {
            String strResult = (String) this.history.getEntries().get(position);
            this.getIntent()
                    .putExtra("HistoryActivity.results", strResult);
            setResult(Activity.RESULT_OK, this.getIntent());
        } else {
            setResult(Activity.RESULT_CANCELED, this.getIntent());
        }
        this.finish();
    }

    /**
     * Home cancels and closes, Clear opens the confirmation, and Share builds CSV, saves it and
     * opens a chooser. Every case falls through to the superclass call, so the return value always
     * comes from super.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        JoinPoint optionsItemJp = Factory.makeJP(optionsItemPoint, this, this, item);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(optionsItemPoint, optionsItemJp);
        switch (item.getItemId()) {
            case android.R.id.home:
                TelemetryReporter.sendButtonPingById(this, item.getItemId());
                setResult(Activity.RESULT_CANCELED, this.getIntent());
                finish();
                break;
            case R.id.itemClear:
                showAreYouSure();
                break;
            case R.id.itemShare: {
                // Advice for the share action is invoked inline under its own descriptor, because
                // sharing runs inside this switch case.
                JoinPoint shareHistoryJp = Factory.makeJP(shareHistoryPoint, this, this);
                MeldelioAspect.aspectOf();
                MeldelioAspect.invokeAdvice(shareHistoryPoint, shareHistoryJp);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/csv");
                String title = getString(R.string.msg_title);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The header row is the web_site string resource, followed by one quoted line per
                // history entry.
                String csv = stringListToCsv(
                        getString(R.string.web_site),
                        this.history.getEntries());
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);

                // Clear the shared activity from the task on reset and let the
                // receiver read the saved file.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Read permission lets the chosen receiver open the FileProvider content URI made
                // by the internal-storage branch.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri saveUri = saveHistory(csv);

                // A null URI means the save failed, so no chooser is started, but the telemetry
                // ping below still fires.
                if (saveUri != null) {
                    try {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, saveUri);

                        startActivity(Intent.createChooser(
                                shareIntent,
                                getString(R.string.share_action_title)));
                    }
                    catch (ActivityNotFoundException e) {
                        if (Log.isLoggable("HistoryActivity", Log.ERROR)) {
                            Log.e("HistoryActivity", "No history activity", e);
                        }
                    }
                }
                // Report the menu item use.
                TelemetryReporter.sendButtonPingById(this, item.getItemId());
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        JoinPoint restoreStateJp = Factory.makeJP(restoreStatePoint, this, this,
                savedInstanceState);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(restoreStatePoint, restoreStateJp);
        // The cleared key reads back as false through getBoolean's default, so the dialog is
        // re-shown only if it was open when state was saved.
        clearPending = savedInstanceState.getBoolean("snap.history.msg");
        if (clearPending) {
            // Since the dialog is dynamically created, there is no need
            // to preserve that state, just restart the dialog on rotate.
            savedInstanceState.remove("snap.history.msg");
            // The key is removed first, and showAreYouSure sets clearPending again, so a further
            // rotation is handled as well.
            showAreYouSure();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        JoinPoint saveStateJp = Factory.makeJP(saveStatePoint, this, this, outState);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(saveStatePoint, saveStateJp);
        // The flag is written only when it is true; an absent key restores as false.
        if (clearPending) {
            outState.putBoolean("snap.history.msg", clearPending);
        }
        super.onSaveInstanceState(outState);
    }
}

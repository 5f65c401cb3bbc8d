package com.lanretro.norton.snap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.App;

/**
 * The class that represents the container for application that launches our feature
 */
public class ApplicationLauncher extends App {

    /**
     * Initializing Sdk
     */
    private void startWorker() {
        // The SDK is initialized on its own thread, while features start at once on the calling
        // thread without waiting for it.
        new SdkInitThread(getApplicationContext()).start();
        startFeatures();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void enableStrictMode() {
        // Strict mode is only enabled in debuggable builds, and it only logs violations; it never
        // kills the app.
        if (isDebuggable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Logger.info("ApplicationLauncher", "Enable strict mode.");
                // strict mode
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectNetwork()
                        .penaltyLog()
                        .build()
                );
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build()
                );
            }
        }
    }

    protected boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Called by the system
     * be careful when write code in this method
     * because it will be called when new activities are open,
     * new service are started, etc.
     */
    @Override
    public void onCreate() {
        // Strict mode is set before super.onCreate so its policies also cover the base class
        // setup.
        enableStrictMode();
        super.onCreate();
        Logger.enableFileLog(this, getFilesDir().getPath() + "/snap.log", 256 * 1024, 3);
        try {
            // Forces AsyncTask to load on the main thread first, so its static state binds to the
            // main looper rather than to whichever thread uses it first. A failure is only logged.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Logger.error("ApplicationLauncher", "Class not found exception:");
        }

        initFeatures();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The worker and features start only after the EULA has been accepted. Before that, only
        // initFeatures runs.
        if (preferences.getBoolean("preferences_EULA", false)) {
            startWorker();
        }

        RegionDetector regionDetector = new RegionDetector(getApplicationContext());
        // The region flag and installed-app list are saved only on a run that finds no stored
        // country preference.
        if (!regionDetector.hasCountryPreference()) {
            regionDetector.storeIsUsCountry();
            InstalledAppsHelper.saveInstalledApps(getApplicationContext());
        }
    }

    @Override
    /**
     * This method is for use in emulated process environments.
     * It will never be called on a production Android device,
     * where processes are removed by simply killing them;
     * no user code (including this callback) is executed when doing so.
     */
    public void onTerminate() {
        super.onTerminate();
    }

}

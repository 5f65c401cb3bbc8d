/*
 * One install, upgrade or weekly ping, with its rules for sending. startPing runs a PingThread,
 * which calls beginPing, then buildParams, then onPingResult. beginPing can wipe the stored state
 * and then decides whether to send. Success is recorded in the NortonPingInstallOrWeekly
 * preferences file. Install and upgrade pings store a flag that stops them for good. Weekly pings
 * store the week they were sent in, so they run once per week.
 */
package com.lanretro.norton.snap.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NortonPing {
    /**
     * NORTON_PING names the preferences file used by CommonUtil. The last three constants are keys
     * in that file, and the others are keys in NortonPingInstallOrWeekly.
     */
    public static final String NORTON_PING = "NortonPing";
    public static final String NORTON_PING_SUCCESS = "NortonPingSuccess";
    public static final String NORTON_PING_INTERNAL = "NortonPingInternal";
    public static final String NORTON_UPGRADE_PING_SUCCESS = "NortonUpgradePingSuccess";
    public static final String NORTON_WEEKLY_PING_SUCCESS = "NortonWeeklyPingSuccess";
    public static final String NORTON_WEEKLY_PING_INTERNAL = "NortonWeeklyPingInternal";
    public static final String DEVICE_ID = "DeviceId";
    public static final String WIFI_MAC_ADDRESS = "MacAddress";
    public static final String INSTALL_GUID_KEY = "InstallGUID";

    /**
     * context and weekly are package-visible because PingThread reads them directly.
     */
    final Context context;
    final boolean weekly;
    private final boolean forceClean;
    private final boolean upgrade;

    NortonPing(Context context, boolean forceClean, boolean weekly, boolean upgrade){
        this.context=context;
        this.forceClean=forceClean;
        this.weekly=weekly;
        this.upgrade=upgrade;
    }

    /**
     * Clearing this flag lets the next upgrade ping send again.
     */
    public static void resetUpgradeFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences("NortonPingInstallOrWeekly", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(NORTON_UPGRADE_PING_SUCCESS, false);
        edit.commit();
    }

    /**
     * Install and upgrade pings share NORTON_PING_INTERNAL, so whichever succeeds last decides its
     * value.
     */
    private void saveResult(boolean result) {
        SharedPreferences pref = context.getSharedPreferences("NortonPingInstallOrWeekly", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        if (!weekly) {
            if (upgrade) {
                edit.putBoolean(NortonPing.NORTON_UPGRADE_PING_SUCCESS, true);
            } else {
                edit.putBoolean(NortonPing.NORTON_PING_SUCCESS, true);
            }
            edit.putBoolean(NortonPing.NORTON_PING_INTERNAL, result);

            edit.commit();
        } else {
            edit.putString(NORTON_WEEKLY_PING_SUCCESS, PingHelper.getWeekString());
            edit.putBoolean(NORTON_WEEKLY_PING_INTERNAL, result);
            edit.commit();
        }
    }

    /**
     * Nothing is stored on failure, so the next trigger tries again.
     */
    final void onPingResult(boolean success, boolean sentFromNortonInternal){
        if (success) {
            Log.i("NortonPing", (weekly ? "16001 Weekly" : "16000 Install") + " ping completed.");
            saveResult(sentFromNortonInternal);
        } else {
            Log.i("NortonPing", (weekly ? "16001 Weekly" : "16000 Install") + " ping failed.");
        }
    }

    /**
     * A weekly ping sends when PingHelper.isWeekChanged says the stored week is not the current
     * one. An install or upgrade ping sends until its success flag is true.
     */
    private boolean shouldSend(SharedPreferences pref){
        if (weekly) {
            if (Log.isLoggable("NortonPing", Log.DEBUG)) {
                // Logs the stored week next to the current one only when debug logging is enabled.
                Log.d("NortonPing",
                        "16001ping schedule week:" + pref.getString(NortonPing.NORTON_WEEKLY_PING_SUCCESS, "")
                        + ", this week:" + PingHelper.getWeekString());
            }
            return PingHelper.isWeekChanged(pref, NORTON_WEEKLY_PING_SUCCESS);
        } else {
            if (upgrade) {
                return !pref.getBoolean(NortonPing.NORTON_UPGRADE_PING_SUCCESS, false);
            } else {
                return !pref.getBoolean(NortonPing.NORTON_PING_SUCCESS, false);
            }
        }
    }

    /**
     * forceClean wipes the whole file, including the install, upgrade and weekly records. After
     * that an install or upgrade ping is always sent.
     */
    @SuppressLint("CommitPrefEdits")
    final boolean beginPing(){
        SharedPreferences pref = context.getSharedPreferences("NortonPingInstallOrWeekly", Context.MODE_PRIVATE);
        if (forceClean) {
            Log.i("NortonPing", "norton ping always, clean preference");
            SharedPreferences.Editor edit = pref.edit();
            edit.clear();
            edit.commit();
        }

        if (shouldSend(pref)) {
            Log.i("NortonPing", (weekly ? "16001 Weekly" : "16000 Install") + " ping started.");
            return true;
        } else {
            Log.i("NortonPing", (weekly ? "Weekly" : "Install") + " ping already sent. Do nothing.");
            return false;
        }
    }

    /**
     * The "m" pair is added only when operator info is non-null, and "upgrade" only for upgrade
     * pings. "module" and "w" differ between weekly and install pings.
     */
    final List buildParams(){
        List<NameValuePair> list=new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("I", getStoreVersion()));
        list.add(new BasicNameValuePair("product", "Norton Snap"));
        list.add(new BasicNameValuePair("version", PingHelper.getAppVersion(context)));
        list.add(new BasicNameValuePair("language", PingHelper.getLocaleVersion()));
        list.add(new BasicNameValuePair("module", weekly ? "16001"
                : "16000"));
        list.add(new BasicNameValuePair("error", "0"));
        list.addAll(PingHelper.getDeviceInfo(context));
        list.add(new BasicNameValuePair("w", weekly ? "1" : "0"));
        
        String mccMnc = PingHelper.getNetworkOperatorInfo(context);
        if (mccMnc != null) {
            list.add(new BasicNameValuePair("m", mccMnc));
        }

        list.add(new BasicNameValuePair("n", PingHelper.getTimeZoneName()));
        list.add(new BasicNameValuePair("OS", PingHelper.getOsVersion()));
        list.add(new BasicNameValuePair("j", PingHelper.getDeviceType(context)));
        
        if (upgrade) {
            list.add(new BasicNameValuePair("upgrade",
                    "4"));
        }
        
        return list;
    }

    /**
     * Returns the version name of com.android.vending, or "" if that package is missing or the
     * lookup throws.
     */
    private String getStoreVersion() {
        PackageManager pm = context.getPackageManager();
        String storeVersion = "";
        try {
            storeVersion = pm.getPackageInfo("com.android.vending", 0).versionName;
        } catch (Exception e) {
            // Ignore
        }
        return storeVersion;
    }

    /**
     * Each call starts a new thread. The lock in PingThread keeps two pings of the same kind from
     * running their check-and-send at the same time.
     */
    public void startPing() {
        new PingThread(this, "InstallOrWeeklyPing").start();
    }
}

/*
 * Routes log calls from the static level methods through one private log method to logcat, to a
 * rotating file log, or to both. Logcat output happens when the fixed tag is loggable at that
 * priority or the app whose context enableFileLog stored is debuggable. File output happens once
 * enableFileLog has created a file logger. Before enableFileLog runs, no context is held, so the
 * debuggable check is false and only the fixed tag can enable logcat output.
 */
package com.lanretro.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logs to logcat when the "SymantecLog" tag is loggable or the app is debuggable,
 * and to the rotating file log when one is set.
 */
public class Logger {

    /**
     * Replaced on each enableFileLog call; log writes to it only while it is non-null.
     */
    private static RotateFileLog fileLogger;
    private static Context context;
    private static boolean enabled = false;


    /**
     * Starts the file log: lines go to filePathPrefix.1 to filePathPrefix.maxFileCount.
     */
    public static void enableFileLog(Context context, String filePathPrefix, long maxFileSize, int maxFileCount) {
        Logger.context = context;
        fileLogger = new RotateFileLog(context, filePathPrefix, maxFileSize, maxFileCount);
        enabled = true;
    }

    /**
     * @return Stack trace of the throwable.
     */
    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static void println(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    /**
     * With only enabled set, output goes to the file alone. With the tag loggable or the app
     * debuggable but no file logger, output goes to logcat alone. When neither holds and no file
     * log is enabled, the call does nothing.
     */
    private static void log(int priority, String tag, String msg, Throwable e) {
        boolean logcat = Log.isLoggable("SymantecLog", priority);
        boolean isDebug = isDebuggable(context);
        if (logcat || isDebug || isEnabled()) {
            if (logcat || isDebug) {
                if (e != null) {
                    msg = msg + '\n' + Log.getStackTraceString(e);
                }
                println(priority, tag, msg);
            }
            if (fileLogger != null) {
                fileLogger.write(tag, priority, msg, e);
            }
        }
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        log(Log.ERROR, tag, msg, e);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void info(String tag, String msg, Throwable e) {
        log(Log.INFO, tag, msg, e);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable e) {
        log(Log.VERBOSE, tag, msg, e);
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    /**
     * Requires both the fixed tag and the caller's tag to be loggable, whereas log consults only
     * the fixed tag and ignores the caller's tag.
     */
    public static boolean isLoggable(String tag, int priority) {
        return Log.isLoggable("SymantecLog", priority) && Log.isLoggable(tag, priority);
    }

    public static void error(String tag, String msg) {
        Logger.log(Log.ERROR, tag, msg, null);
    }

    /**
     * A null context, as before enableFileLog runs, counts as not debuggable.
     */
    private static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

}

/*
 * Appends formatted log lines to numbered files and moves to the next number when a line would
 * push the current file past its size limit. The current number is kept in private shared
 * preferences, so a new instance reopens that file in append mode, while rotation truncates the
 * next one. write builds each line and, when needed, calls rotateLogFile, which closes the writer
 * and calls openLogFile; these steps run under write's lock.
 */
package com.lanretro.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RotateFileLog {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private int maxFileCount;
    private long maxFileSize;
    private int pid;
    private Context context;
    private BufferedWriter writer;
    private String filePathPrefix;
    /**
     * Starts from the file's existing length when opened for append, then grows by each written
     * line's char count.
     */
    private long currentFileSize;

    RotateFileLog(Context context, String filePathPrefix, long maxFileSize, int maxFileCount) {
        this.context = context;
        this.filePathPrefix = filePathPrefix;
        this.maxFileSize = maxFileSize;
        this.maxFileCount = maxFileCount;
        this.pid = android.os.Process.myPid();
        SharedPreferences pref = context.getSharedPreferences("symlog_pref", Context.MODE_PRIVATE);
        // Append mode keeps lines from earlier runs in the stored file; the stored number defaults
        // to 1.
        openLogFile(filePathPrefix, pref.getInt("current_log_id", 1), true);
    }

    private static char levelToChar(int level) {
        switch (level) {
        case Log.ASSERT:
            return 'A';
        case Log.DEBUG:
            return 'D';
        case Log.ERROR:
            return 'E';
        case Log.INFO:
            return 'I';
        case Log.VERBOSE:
            return 'V';
        case Log.WARN:
            return 'W';
        default:
            return '-';
        }
    }

    private static String buildFilePath(String filePathPrefix, int rotateLogId) {
        return filePathPrefix + '.' + rotateLogId;
    }

    /**
     * Does nothing and returns false while a writer is open, so callers must clear writer first.
     * The Logger.info call goes back through Logger; when this object is already Logger's file
     * logger, as during rotation, that line is written into the new file by reentering the lock
     * write already holds.
     */
    private boolean openLogFile(final String filePathPrefix, int rotateLogId, boolean append) {
        Log.v("RotateFileLog",
                "openLogFile(filePathPrefix=" + filePathPrefix + ", seq=" + rotateLogId + ", append=" + append + ")");
        boolean ok = false;
        if (writer == null) {
            try {
                String filePath = buildFilePath(filePathPrefix, rotateLogId);
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, append), "UTF-8"));
                if (append) {
                    File f = new File(filePath);
                    currentFileSize = f.length();
                } else {
                    currentFileSize = 0;
                }
                Log.v("RotateFileLog", "Current log file size: " + currentFileSize);
                Logger.info("RotateFileLog", "Opened log file successfully. seq: " + rotateLogId);
                // write never flushes, so without this the opening line stays buffered until
                // rotation closes the writer or flush is called.
                flush();
                ok = true;
            } catch (IOException e) {
                Log.e("RotateFileLog", "Open log file failed: " + e.getMessage());
            }
        } else {
            Log.e("RotateFileLog", "Log already opened for seq " + rotateLogId);
        }
        return ok;
    }

    private boolean rotateLogFile() {
        if (writer != null) {
            try {
                writer.close();
                // writer is cleared only when close succeeds. If it stays set, openLogFile
                // refuses and rotation returns false.
                writer = null;
            } catch (IOException e) {
                Log.e("RotateFileLog", "Close previous log file failed: " + e.getMessage());
            }
        }
        SharedPreferences pref = context.getSharedPreferences("symlog_pref", Context.MODE_PRIVATE);
        // Example: with maxFileCount 3 and stored id 3 the next id is 4, which wraps to 1, so ids
        // stay within 1 to maxFileCount.
        int logId = pref.getInt("current_log_id", 1) + 1;
        if (logId > maxFileCount) {
            logId = 1;
        }
        // Saved before opening, so the stored id advances even if the open then fails.
        pref.edit().putInt("current_log_id", logId).apply();
        Log.v("RotateFileLog", "Rotate log to " + logId);
        // Append false truncates the reused file, so a wrapped id overwrites that file's older
        // contents.
        return openLogFile(filePathPrefix, logId, false);
    }

    /**
     * Flush log.
     */
    public synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log.e("RotateFileLog", "Failed to flush log: " + e.getMessage());
            }
        }
    }

    /**
     * Write a line of log.
     * 
     * @param tag
     *            log tag
     * @param priority
     *            Android log priority (sync with logcat)
     * @param msg
     *            log message
     * @param e
     *            optional throwable whose message and stack trace are appended
     */
    public synchronized void write(String tag, int priority, String msg, Throwable e) {
        // A null writer means opening or rotation failed; the line is dropped.
        if (writer == null) {
            return;
        }
        StringBuilder stmt = new StringBuilder();
        Date now = new Date();
        stmt.append(DATE_FORMAT.format(now)).append(' ');
        long threadId = Thread.currentThread().getId();
        // Pid and thread id are padded to five columns each.
        stmt.append(String.format(Locale.US, "%5d %5d", pid, threadId)).append(' ');
        stmt.append(levelToChar(priority)).append(' ').append(tag).append(": ").append(msg);
        if (e != null) {
            stmt.append("\nEXCEPTION: ").append(e.getMessage()).append("\n").append(Logger.getStackTrace(e));
        }
        stmt.append('\n');
        String line = stmt.toString();
        // Example: size 990, max 1000 and a 20-char line give 1010, so rotation runs first and the
        // line starts the new file. A single line longer than maxFileSize triggers a rotation but
        // is still written.
        if (currentFileSize + line.length() > maxFileSize) {
            Log.v("RotateFileLog", "Current log file size: " + currentFileSize + ", rotate to next log file");
            // On failure this line is dropped and writer may be left null, making later calls
            // return at the top.
            if (!rotateLogFile()) {
                Log.e("RotateFileLog", "Rotate log failed.");
                return;
            }
        }
        try {
            writer.write(line);
            currentFileSize += line.length();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}

/*
 * Checks Logger's file log with a 300-byte limit over two files. Lines fill "<prefix>.1", and the
 * next file starts with an open line carrying its sequence number. The current file number is kept
 * under current_log_id in the symlog_pref preferences. Past the last file the log wraps to file 1
 * and overwrites it.
 */
package com.lanretro.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static String read(String path) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    @Test
    public void fileLogWritesLinesAndRotatesPastTheSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The log files are named by this prefix plus ".1" and ".2".
        String prefix = context.getFilesDir() + "/test.log";
        Logger.enableFileLog(context, prefix, 300, 2);
        String pad = " 0123456789012345678901234567890123456789";
        for (int i = 0; i < 5; i++) {
            Logger.info("T", "line" + i + pad);
        }
        // About 85 bytes a line: lines 0-2 fill file 1, line 3 moves on to file 2.
        String first = read(prefix + ".1");
        assertTrue(first.contains(" I T: line0" + pad + "\n") && first.contains("line2"));
        assertFalse(first.contains("line3"));
        // A file never grows past the size limit given to enableFileLog.
        assertTrue(first.length() <= 300);
        assertTrue(read(prefix + ".2").contains("Opened log file successfully. seq: 2"));
        assertEquals(2, context.getSharedPreferences("symlog_pref", 0).getInt("current_log_id", 1));

        // Past file 2 the log starts file 1 again, without append.
        Logger.info("T", "line5" + pad);
        assertTrue(read(prefix + ".2").contains("line4"));
        first = read(prefix + ".1");
        assertTrue(first.contains("seq: 1") && !first.contains("line0"));
        // The stored file number follows the wrap back to 1.
        assertEquals(1, context.getSharedPreferences("symlog_pref", 0).getInt("current_log_id", 1));
    }
}

/*
 * Holds the checked links as strings in memory and mirrors them to one private UTF-8 file, one
 * link a line. open loads the file and close writes it back, so changes made by record or add are
 * lost unless save or close runs. The list is handed out as-is to whatever displays it.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The checked links, newest first, one a line in a private file named by history_share_filename.
 */
class HistoryRecorder implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The context is transient, so after deserialization it is null until set again, and load or
     * save would fail before that.
     */
    transient Context context;
    private final ArrayList entries = new ArrayList();

    HistoryRecorder(final Context context) {
        this.context = context;
    }

    private String fileName() {
        return this.context.getString(R.string.history_share_filename);
    }

    /**
     * Replaces the entries with those in the file; no file gives an empty list.
     */
    void load() {
        // Clearing first means a missing or failed read leaves an empty list, not stale entries.
        this.entries.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    this.context.openFileInput(fileName()), Charset.forName("UTF-8")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, so the newline that save writes after the last
                    // entry does not become an empty entry.
                    if (line.length() > 0) {
                        this.entries.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            // nothing recorded yet
        } catch (IOException e) {
            Log.w("HistoryRecorder", "Couldn't read history", e);
        }
    }

    void save() {
        try {
            // MODE_PRIVATE replaces the file rather than appending to it, so each save rewrites
            // the whole list.
            OutputStreamWriter writer = new OutputStreamWriter(
                    this.context.openFileOutput(fileName(), Context.MODE_PRIVATE), Charset.forName("UTF-8"));
            try {
                for (Object entry : this.entries) {
                    writer.write(entry + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w("HistoryRecorder", "Couldn't write history", e);
        }
    }

    /**
     * The list itself, which the history screen's adapter shows.
     */
    List getEntries() {
        return this.entries;
    }

    void add(final String entry) {
        this.entries.add(entry);
    }

    void open() {
        load();
    }

    /**
     * Puts the link first, moving it there when it is already listed.
     *
     * @return true when the list changed, so it needs saving
     */
    boolean record(final String link) {
        // With [b, a], record("a") gives [a, b] and returns true; record("b") then returns false
        // at once, since b is already first.
        if (link == null || link.length() == 0
                || (!this.entries.isEmpty() && link.equals(this.entries.get(0)))) {
            return false;
        }
        // remove drops an existing copy first, so moving a link does not duplicate it.
        this.entries.remove(link);
        this.entries.add(0, link);
        return true;
    }

    void close() {
        save();
    }
}

/*
 * Matches file names by prefix and suffix only. Both are read once, from string resources, when
 * the filter is built.
 */
package com.lanretro.norton.snap;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the CSV files that sharing the history writes: history_share_filename, a time, then
 * history_share_filename_extension.
 */
class HistoryFileFilter implements FilenameFilter
{
    final String prefix;
    final String extension;

    HistoryFileFilter(final Context context) {
        this.prefix = context.getString(R.string.history_share_filename);
        this.extension = context.getString(R.string.history_share_filename_extension);
    }

    @Override
    public boolean accept(final File dir, final String name) {
        // Any text may sit between the two, so a name that is just the prefix followed by the
        // extension also matches.
        return name.startsWith(this.prefix) && name.endsWith(this.extension);
    }
}

package com.elsavia.service.detect;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsavia.tool.SpUtils;

/**
 * Reports app usage when tracking starts: the total usage time recorded so far (kept in
 * preferences, see addUsage) and whether this start is a new session.
 */
public class UsageReporter {

    public interface ReporterCallback {
        void onReportResult(long totalTime, boolean reportedTime, boolean reportEvents);
    }

    static final String KEY_TOTAL = "usage_total";
    static final String KEY_LAST_START = "usage_last_start";

    private final Context context;

    public UsageReporter(Context context) {
        this.context = context;
    }

    /**
     * Adds recorded usage time to the total.
     */
    public static void addUsage(Context context, long time) {
        // The class lock is shared with start, so the read-add-write of the total is not
        // interleaved with another call in this process.
        synchronized (UsageReporter.class) {
            SharedPreferences sp = SpUtils.getPreferences(context);
            // apply writes to disk later, but the new value is readable at once.
            sp.edit().putLong(KEY_TOTAL, sp.getLong(KEY_TOTAL, 0) + time).apply();
        }
    }

    /**
     * Calls back with the usage total, whether there is time to report (total above 0), and
     * whether startTime starts a session not reported yet.
     */
    public void start(long startTime, ReporterCallback callback) {
        long total;
        boolean newSession;
        synchronized (UsageReporter.class) {
            SharedPreferences sp = SpUtils.getPreferences(context);
            total = sp.getLong(KEY_TOTAL, 0);
            // With nothing stored the last start reads 0, so a startTime of 0 never counts as a
            // new session.
            newSession = sp.getLong(KEY_LAST_START, 0) != startTime;
            sp.edit().putLong(KEY_LAST_START, startTime).apply();
        }
        // Called outside the lock, so the callback can call addUsage without blocking.
        callback.onReportResult(total, total > 0, newSession);
    }
}

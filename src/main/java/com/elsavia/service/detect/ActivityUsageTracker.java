/*
 * Measures how long each resumed activity stays in the foreground and hands the accumulated time
 * to a UsageSink listener. Lifecycle callbacks open a record per activity on resume and close it
 * on pause. TimerHandler's onTimer periodically closes and reopens the current activity's record,
 * so time is flushed in slices through report(). The first created activity starts the
 * UsageReporter session, whose results come back through onReportResult. When the last activity is
 * destroyed, the timer is cancelled, pending time is reported and all state is reset.
 */
package com.elsavia.service.detect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.elsavia.tool.LogUtils;

public final class ActivityUsageTracker implements Application.ActivityLifecycleCallbacks,
        UsageReporter.ReporterCallback, TimerHandler.TimerCallback {

    /**
     * Incremented on create and decremented on destroy; going up from 0 starts reporting, and
     * coming back down to 0 ends tracking.
     */
    public int activityCount = 0;
    private Context context;
    public TimerHandler timerHandler;
    private UsageReporter reporter;
    private long startTime = 0;
    private long totalTime;
    private StringBuffer usageLog;
    /**
     * Open records keyed by Activity.hashCode(), each holding the last checkpoint from which
     * unreported time is measured.
     */
    private SparseArray<ActivityRecord> records = new SparseArray<>();
    /**
     * Hash of the most recently resumed activity; onTimer checkpoints only this record.
     */
    public volatile int currentActivityId = 0;
    public UsageSink listener;
    /**
     * Set only once reporter.start has been called; a missing permission leaves it false, so a
     * later startReporting call can try again.
     */
    private volatile boolean started = false;

    public ActivityUsageTracker(Application application) {
        context = application.getApplicationContext();
        reporter = new UsageReporter(context);
        timerHandler = new TimerHandler(Looper.getMainLooper(), this);
        application.registerActivityLifecycleCallbacks(this);
        reset();
    }

    private void reset() {
        currentActivityId = 0;
        records.clear();
        clearUsage();
        started = false;
        startTime = 0;
    }

    private void clearUsage() {
        totalTime = 0;
        usageLog = new StringBuffer();
    }

    /**
     * Sends the pending total only when it is positive but clears it either way, so an empty slice
     * is dropped rather than reported.
     */
    private void report() {
        if (listener != null && totalTime > 0) {
            listener.record(totalTime, startTime, usageLog.toString());
        }
        clearUsage();
    }

    // Adds the time since the record's last checkpoint to the totals; with isContinue the record restarts from now
    public final boolean endRecord(int hash, boolean isContinue) {
        long endTime = System.currentTimeMillis();
        ActivityRecord record = records.get(hash);
        // With no open record, or a checkpoint not earlier than now (same millisecond), nothing
        // changes and false is returned; onTimer treats false as the signal to cancel the timer.
        if (record == null || record.checkpointTime >= endTime) {
            return false;
        }
        records.remove(hash);
        if (isContinue) {
            // The replacement keeps the original startTime, bumps count by one and moves the
            // checkpoint to endTime, so the next slice starts where this one ended.
            records.append(hash, new ActivityRecord(record.name, record.count + 1, record.startTime, endTime));
        }
        // Example: checkpoint 10000 and endTime 13000 add 3000 ms to totalTime and append
        // name:3000:startTime| to usageLog.
        long time = endTime - record.checkpointTime;
        totalTime += time;
        usageLog.append(record.name).append(":").append(time).append(":").append(record.startTime).append("|");
        return true;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activityCount == 0) {
            startReporting(true);
        }
        activityCount++;
        LogUtils.log("onActivityCreated: " + activityCount);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // This local startTime shadows the session field; it seeds both the record's start and its
        // first checkpoint.
        long startTime = System.currentTimeMillis();
        currentActivityId = activity.hashCode();
        records.append(currentActivityId, new ActivityRecord(activity.getClass().getName(), 0, startTime, startTime));
        // start the periodic timer unless it is already running
        TimerHandler handler = timerHandler;
        // The running flag keeps a second resume from queuing a second delayed message 1.
        if (!handler.running) {
            LogUtils.logTagged("TimerHandler", "start");
            handler.running = true;
            handler.sendEmptyMessageDelayed(1, handler.interval);
        }
        LogUtils.log("onActivityResumed: " + records.size());
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Closes the record without reopening it, so time while paused is not counted; the next
        // resume creates a fresh record with count 0.
        endRecord(activity.hashCode(), false);
        LogUtils.log("onActivityPaused: " + records.size());
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        activityCount--;
        if (activityCount == 0) {
            stopTracking();
        }
        LogUtils.log("onActivityDestroyed: " + activityCount);
    }

    @Override
    public final void onReportResult(long totalTime, boolean reportedTime, boolean reportEvents) {
        if (listener != null) {
            listener.recordResult(totalTime, reportedTime, reportEvents);
        }
    }

    @Override
    public final void onTimer() {
        // If the current activity has no open record, as after a pause, the timer is cancelled;
        // report still flushes whatever the pause accumulated.
        if (!endRecord(currentActivityId, true)) {
            timerHandler.cancel();
        }
        report();
    }

    public final void stopTracking() {
        timerHandler.cancel();
        report();
        // reset clears records, the session start and the started flag, so the next first create
        // begins a new session.
        reset();
    }

    final class ActivityRecord {
        String name;
        int count;
        long startTime;
        long checkpointTime;

        public ActivityRecord(String name, int count, long startTime, long checkpointTime) {
            this.name = name;
            this.count = count;
            this.startTime = startTime;
            this.checkpointTime = checkpointTime;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    final void startReporting(boolean byCreate) {
        if (started) return;

        // The session start is fixed on the first call and kept across permission retries, since
        // only reset sets it back to 0.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // Calls with byCreate false skip the permission check entirely.
        if (byCreate && !hasPhoneStatePermission()) {
            return;
        }

        started = true;
        reporter.start(startTime, this);
    }

    private boolean hasPhoneStatePermission() {
        // Before API 23 permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}

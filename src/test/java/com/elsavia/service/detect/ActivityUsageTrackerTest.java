/*
 * Drives an ActivityUsageTracker through a Robolectric activity lifecycle and captures what it
 * reports with a test listener. The first test checks three reporting points: the result call at
 * the first create, the periodic timer tick on the main looper, and the final record when the only
 * activity is destroyed. Times come from the real clock, so the test sleeps before each checkpoint
 * and asserts only lower bounds. The second test shows that, without the phone-state permission,
 * no result is reported.
 */
package com.elsavia.service.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityUsageTrackerTest {

    /**
     * Filled only by the listener, one entry per record call, so times and logs stay
     * index-aligned.
     */
    private final List<Long> times = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    private ActivityUsageTracker tracker(Application app) {
        ActivityUsageTracker tracker = new ActivityUsageTracker(app);
        // The listener is set before any activity is built, so the report at the first create
        // already lands in these lists.
        tracker.listener = new UsageSink() {
            @Override
            public void record(long totalTime, long startTime, String log) {
                times.add(totalTime);
                logs.add(log);
            }

            @Override
            public void recordResult(long totalTime, boolean reportedTime, boolean reportEvents) {
                // One comma-joined string per call lets a whole call be compared with a single
                // list equality, e.g. 500,true,true.
                results.add(totalTime + "," + reportedTime + "," + reportEvents);
            }
        };
        return tracker;
    }

    @Test
    public void usageTimeIsRecordedByTheTimerAndAtTheLastActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The 500 stored here comes back as the first result's total time, as the assertion after
        // setup shows.
        UsageReporter.addUsage(app, 500);
        ActivityUsageTracker tracker = tracker(app);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("reporter runs at the first create", List.of("500,true,true"), results);
        assertTrue(tracker.timerHandler.running);

        // The sleep makes at least 15 ms pass before the tick. idleFor then advances the looper
        // clock by exactly one timer interval, so the tick runs once and times holds one entry.
        Thread.sleep(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tracker.timerHandler.interval));
        assertEquals(1, times.size());
        assertTrue(times.get(0) >= 15);
        // The log line starts with the activity's class name followed by a colon.
        assertTrue(logs.get(0), logs.get(0).startsWith("android.app.Activity:"));

        Thread.sleep(15);
        // Destroying the only activity produces the second record and stops the timer; the calls
        // follow the real lifecycle order.
        controller.pause().stop().destroy();
        assertEquals(2, times.size());
        assertTrue(times.get(1) >= 15);
        assertFalse(tracker.timerHandler.running);
    }

    @Test
    public void withoutPhoneStatePermissionTheReporterDoesNotStart() {
        Application app = RuntimeEnvironment.getApplication();
        tracker(app);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(results.isEmpty());
    }
}

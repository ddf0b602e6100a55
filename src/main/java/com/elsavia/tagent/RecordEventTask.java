package com.elsavia.tagent;

import android.os.Handler;
import android.os.Message;

import com.elsavia.tagent.monitor.MonitorStats;
import com.elsavia.tool.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Worker task: counts an event into the cache, then flushes and uploads at once when the batch
 * is full, or arms one delayed flush and upload after the upload interval.
 */
public class RecordEventTask implements Runnable {

    /** Message code of the pending delayed flush on the worker handler. */
    static final int WHAT_DELAYED_FLUSH = 0x7a01;

    private final TagentManager manager;
    private final HashMap<String, String> property;
    private final String event;

    public RecordEventTask(TagentManager manager, HashMap<String, String> property, String event) {
        this.manager = manager;
        this.property = property;
        this.event = event;
    }

    @Override
    public void run() {
        // Properties are sorted inside key(), so the same event with the same properties gives one
        // key whatever their insertion order, and the cache counts repeats under one entry.
        String key = key(event, property);
        EventCache cache = manager.eventCache;
        cache.add(key);
        LogUtils.log("TagentModel", "record event " + key);
        if (DebugFlags.DEBUG) {
            MonitorStats.writeCount("on_event.log", MonitorStats.getEventCount() + 1);
        }
        Handler handler = manager.workerHandler;
        // A full batch flushes at once and cancels the armed timer, so the timer does not fire
        // again for a batch that was already flushed.
        if (cache.size() >= manager.batchSize) {
            handler.removeMessages(WHAT_DELAYED_FLUSH);
            manager.dispatchAction(TagentManager.ACTION_FLUSH_TO_FILE);
            manager.dispatchAction(TagentManager.ACTION_UPLOAD);
        } else if (!handler.hasMessages(WHAT_DELAYED_FLUSH)) {
            Message message = Message.obtain(handler, new Runnable() {
                @Override
                public void run() {
                    manager.flushTask.run();
                    manager.dispatchAction(TagentManager.ACTION_UPLOAD);
                }
            });
            // hasMessages and removeMessages find the timer by this code. Without it, the timer
            // could be neither detected nor cancelled.
            message.what = WHAT_DELAYED_FLUSH;
            handler.sendMessageDelayed(message, manager.uploadIntervalMs);
        }
    }

    /**
     * The cache key of an event: "ev_ac=&lt;event&gt;`" then the properties sorted by name as
     * "name=value`"; back quotes and line breaks (and '=' in names) become spaces.
     */
    static String key(String event, Map<String, String> property) {
        StringBuilder key = new StringBuilder("ev_ac=").append(clean(event)).append('`');
        if (property != null) {
            // TreeMap orders by name, e.g. event "x" with {b=2, a=1} gives "ev_ac=x`a=1`b=2`".
            for (Map.Entry<String, String> entry : new TreeMap<>(property).entrySet()) {
                // '=' is replaced in names only, so the first '=' of each field still splits name
                // from value. Values may keep their '='.
                key.append(clean(entry.getKey()).replace('=', ' ')).append('=').append(clean(entry.getValue())).append('`');
            }
        }
        return key.toString();
    }

    /**
     * A null becomes empty, e.g. a null event gives "ev_ac=`".
     */
    private static String clean(String text) {
        return text == null ? "" : text.replace('`', ' ').replace('\n', ' ');
    }
}

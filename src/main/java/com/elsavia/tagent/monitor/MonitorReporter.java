package com.elsavia.tagent.monitor;

import com.elsavia.tool.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Debug monitor: adds the events saved to the store and read for upload to the counters.
 */
public class MonitorReporter {

    /**
     * Sums the per-event counts, e.g. {a=2, b=3} adds 5 to save_file.log.
     */
    public static void reportSaved(HashMap<String, Integer> events) {
        int count = 0;
        for (Integer value : events.values()) {
            count += value;
        }
        MonitorStats.writeCount("save_file.log", MonitorStats.getSaveCount() + count);
        LogUtils.log("Monitor", "saved " + count + " events");
    }

    /**
     * @param lines stored event lines, each with its count as "ev_vl=&lt;n&gt;`"
     */
    public static void reportUpload(List<String> lines) {
        int count = 0;
        for (String line : lines) {
            // E.g. "ev_ac=x`ev_vl=3`" adds 3. A line without "ev_vl=" or without a back quote
            // after it adds nothing.
            int start = line.indexOf("ev_vl=");
            int end = start < 0 ? -1 : line.indexOf('`', start);
            if (end > 0) {
                try {
                    // 6 is the length of "ev_vl=".
                    count += Integer.parseInt(line.substring(start + 6, end));
                } catch (NumberFormatException e) {
                    // not a counted line
                }
            }
        }
        MonitorStats.writeCount("get_file.log", MonitorStats.getReadCount() + count);
        LogUtils.log("Monitor", "read " + count + " events for upload");
    }
}

package com.elsavia.service.detect;

/**
 * Consumer of the usage data of ActivityUsageTracker.
 */
public interface UsageSink {

    /**
     * @param totalTime ms spent in activities since the last record
     * @param startTime when tracking started
     * @param log       "activity:ms:resumedAt|" for each piece of time
     */
    void record(long totalTime, long startTime, String log);

    /**
     * The arguments match UsageReporter.ReporterCallback.onReportResult.
     */
    void recordResult(long totalTime, boolean reportedTime, boolean reportEvents);
}

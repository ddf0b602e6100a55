package com.elsavia.tagent;

/**
 * Tracker configuration: where events are stored, where they are uploaded, and how often.
 */
public class ConfigData {

    /**
     * The encrypted event file: its name in the files dir and the most records it keeps.
     */
    public static class FileConfig {
        public String fileName;
        /**
         * FileStore drops the oldest records above this; 0 or less keeps every record.
         */
        public int maxRecords;

        public FileConfig(String fileName, int maxRecords) {
            this.fileName = fileName;
            this.maxRecords = maxRecords;
        }

        @Override
        public String toString() {
            return "FileConfig{fileName=" + fileName + ", maxRecords=" + maxRecords + "}";
        }
    }

    /**
     * The upload endpoint and its timeout.
     */
    public static class UploadConfig {
        public String url;
        /**
         * Milliseconds.
         */
        public int timeoutMs;

        public UploadConfig(String url, int timeoutMs) {
            this.url = url;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public String toString() {
            return "UploadConfig{url=" + url + ", timeoutMs=" + timeoutMs + "}";
        }
    }

    public FileConfig fileConfig;
    public UploadConfig uploadConfig;
    /**
     * ConfigSetter.prepare refuses to build a header while this is empty.
     */
    public String appId;
    public String channel;
    public String version;
    public String extra;
    /**
     * Null or empty means uploads carry no signature. It is left out of toString.
     */
    public String appKey;
    /** Cached events that trigger a flush and an upload at once. */
    public int batchSize;
    /** Delay in ms after which cached events are flushed and uploaded. */
    public long uploadInterval;

    @Override
    public String toString() {
        return "ConfigData{appId=" + appId + ", channel=" + channel + ", version=" + version
                + ", extra=" + extra + ", batchSize=" + batchSize + ", uploadInterval=" + uploadInterval
                + ", " + fileConfig + ", " + uploadConfig + "}";
    }
}

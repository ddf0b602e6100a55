/*
 * Buffers named event counts in memory, writes them to encrypted files and uploads those files,
 * doing all of this work on one background HandlerThread so tasks run one at a time in posting
 * order. Nothing is accepted until applyConfig has passed the file, upload and app settings to
 * FileStore, Uploader and ConfigSetter. recordEvent queues a RecordEventTask against the shared
 * EventCache. A flush action drains that cache into one encrypted file entry, and an upload action
 * reads the stored entries through readAll and sends them in one payload. FileStore and Uploader
 * report back through the listener and callback interfaces this class implements.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.tagent.monitor.MonitorReporter;
import com.elsavia.tagent.monitor.MonitorStats;
import com.elsavia.tool.LogUtils;
import com.elsavia.tool.SpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * store event data, upload to server
 */
public class TagentManager implements ConfigListener, FileStore.FileStoreListener, Uploader.UploaderListener,
        Uploader.UploadCallback {

    /**
     * Set once by the first applyConfig call. Until then recordEvent and dispatchAction drop their
     * calls, and later applyConfig calls are ignored.
     */
    private boolean isReady = false;
    private Context context;
    /**
     * Shared with the worker tasks; the flush branch of dispatchAction reads and clears it while
     * holding the TagentManager.class lock.
     */
    EventCache eventCache;
    private FileStore fileStore;
    private Uploader uploader;

    private HandlerThread workerThread;
    /**
     * Bound to workerThread's looper, so every posted task runs on that one thread in the order
     * posted.
     */
    Handler workerHandler;
    /**
     * Copied from ConfigData in applyConfig; stays 0 before configuration.
     */
    int batchSize;
    long uploadIntervalMs;

    /**
     * Starts the worker thread first so workerHandler exists before any other method can post.
     * FileStore and Uploader are linked to each other and report back to this instance.
     * firstUpload is read from preferences and defaults to true when the key has never been
     * written.
     */
    public TagentManager(Context context, TagentProvider provider) {
        this.context = context;
        workerThread = new HandlerThread("TagentManager", Process.THREAD_PRIORITY_DEFAULT);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        eventCache = new EventCache();
        fileStore = new FileStore(context, provider);
        uploader = new Uploader(provider);
        uploader.setConfigListener(this);
        uploader.setFileStore(fileStore);
        fileStore.listener = this;
        uploader.callback = this;
        firstUpload = SpUtils.getPreferences(this.context).getBoolean("cf79c465b621", true);
    }

    /**
     * 应用载入配置
     *
     * @param config 配置
     */
    @Override
    public final void applyConfig(Context context, ConfigData config) {
        // Returns early once configured, so only the first config takes effect.
        if (workerHandler == null || isReady) {
            return;
        }
        if (DebugFlags.DEBUG) {
            Log.d("TagentManager", config.toString());
        }
        // Settings reach the collaborators before isReady is set, so no task queued afterwards
        // sees an unconfigured FileStore or Uploader.
        fileStore.fileConfig = config.fileConfig;
        uploader.uploadConfig = config.uploadConfig;
        uploader.context = context;
        ConfigSetter.init(context);
        ConfigSetter.setAppId(config.appId);
        ConfigSetter.setChannel(config.channel);
        ConfigSetter.setVersion(config.version);
        ConfigSetter.setExtra(config.extra);
        ConfigSetter.setAppKey(config.appKey);
        batchSize = config.batchSize;
        uploadIntervalMs = config.uploadInterval;
        if (DebugFlags.DEBUG) { // debug
            MonitorStats.init(context);
        }
        isReady = true;
    }

    /**
     * 塞事件
     *
     * @param event    事件
     * @param property 属性
     */
    @Override
    public final void recordEvent(String event, HashMap<String, String> property) {
        if (workerHandler == null || !isReady) {
            return;
        }
        // The event is only queued here; it reaches the cache later, on the worker thread.
        workerHandler.post(new RecordEventTask(this, property, event));
    }

    /**
     * Action codes accepted by dispatchAction; any other value is still posted but does nothing.
     */
    final static int ACTION_FLUSH_TO_FILE = 1;
    final static int ACTION_UPLOAD = 2;

    /**
     * Running this only queues a flush on the worker thread through dispatchAction; it does no
     * file work itself.
     */
    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            dispatchAction(ACTION_FLUSH_TO_FILE);
        }
    };

    /**
     * 业务逻辑集中
     *
     * @param action flush、upload
     */
    public final void dispatchAction(final int action) {
        // Before applyConfig nothing is posted, so a flush or upload requested then is lost rather
        // than deferred.
        if (workerHandler == null || !isReady) {
            return;
        }
        workerHandler.post(new Runnable() {
            public void run() {
                switch (action) {
                    case ACTION_FLUSH_TO_FILE:
                        if (DebugFlags.DEBUG) {
                            Log.d("TagentManager", "action flush");
                        }
                        boolean saved = false;
                        // The flush and upload branches both hold the class-wide lock, so a flush
                        // never overlaps an upload, even if the two are reached from different
                        // threads.
                        synchronized (TagentManager.class) {
                            FileStore fileStore = TagentManager.this.fileStore;
                            HashMap<String, Integer> eventData = TagentManager.this.eventCache.getEvents();
                            if (eventData.isEmpty()) {
                                LogUtils.log("TagentModel", "begin save to file but cache empty, quit");
                            } else {
                                // Every line written in one flush shares this single timestamp.
                                String timestamp = DeviceUtils.getTimeStamp();
                                StringBuilder body = new StringBuilder();
                                for (String item : eventData.keySet()) {
                                    // Each cached event becomes one line: the key, then ev_vl= and
                                    // its count, then `stm= and the timestamp, ending with a
                                    // backtick and a newline. For key K with count 3 and timestamp
                                    // T the line is Kev_vl=3`stm=T`, and two cached keys give two
                                    // lines.
                                    body.append(item).append("ev_vl=").append(eventData.get(item)).append("`stm=").append(timestamp).append("`\n");
                                }
                                if (DebugFlags.DEBUG) {
                                    Log.d("TagentModel", "save to file " + body.toString());
                                }
                                String encrypt = fileStore.encryptor.encrypt(body.toString());
                                LogUtils.log("TagentModel", "encrypted upload content: " + encrypt);
                                // An empty encryption result skips the save and leaves saved
                                // false.
                                if (!TextUtils.isEmpty(encrypt)) {
                                    saved = fileStore.save(encrypt.getBytes());
                                    LogUtils.log("TagentModel", "save file result : " + saved);
                                    if (saved) {
                                        if (DebugFlags.DEBUG) {
                                            MonitorReporter.reportSaved(eventData); // debug
                                        }
                                    }
                                }
                            }
                            // The cache is cleared only after a successful save, so events that
                            // could not be written stay cached for the next flush.
                            if (saved) {
                                // 保存成功，清空缓存
                                TagentManager.this.eventCache.events.clear();
                            } else {
                                TagentManager.this.eventCache.getEvents().isEmpty();
                                if (DebugFlags.DEBUG) {
                                    Log.e("TagentManager", "save to file fail!!!");
                                }
                            }
                        }
                        break;
                    case ACTION_UPLOAD:
                        if (DebugFlags.DEBUG) {
                            Log.d("TagentManager", "action upload");
                        }
                        // The loop body runs once. It ends with break, and a busy uploader returns
                        // from run directly.
                        while (true) {
                            synchronized (TagentManager.class) {
                                DeviceUtils.update(uploader.context);

                                // The uploading flag stops a second upload from starting while one
                                // is still in progress.
                                if (uploader.uploading) {
                                    if (DebugFlags.DEBUG) {
                                        Log.d("TagentManager", "limit by time or uploading now");
                                    }
                                    return;
                                }
                                uploader.uploading = true;
                                boolean needWait = false;
                                // The stored flag is cleared before any waiting or sending, so
                                // later runs never wait, even if this upload fails.
                                if (firstUpload) {
                                    firstUpload = false;
                                    SpUtils.getPreferences(context).edit().putBoolean("cf79c465b621", false).apply();
                                    // On Android 10 (API 29) and later, an empty device id on this
                                    // first upload triggers a one-time wait for it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TextUtils.isEmpty(DeviceUtils.getDeviceId(context))) {
                                        needWait = true;
                                    }
                                }
                                if (needWait) { // 睡两秒，等设备id
                                    LogUtils.log("TagentManager", "upload checking...");
                                    try {
                                        // The two-second sleep runs on the worker thread while
                                        // holding the class lock, so queued flushes and other
                                        // tasks wait behind it.
                                        Thread.sleep(2000L);
                                    } catch (Throwable throwable) {
                                    }
                                }
                                List<String> queue = fileStore.readAll();
                                if (null != queue && !queue.isEmpty()) {
                                    if (DebugFlags.DEBUG) {
                                        MonitorReporter.reportUpload(queue); // debug
                                    }
                                    // upload
                                    Uploader uploader = TagentManager.this.uploader;
                                    // Errors from prepare, buildPayload or send are swallowed, so
                                    // the flag reset below still runs after a failed send.
                                    try {
                                        ConfigSetter.prepare();
                                        uploader.send(uploader.buildPayload(queue));
                                    } catch (Throwable throwable) {
                                    }
                                } else {
                                    if (DebugFlags.DEBUG) {
                                        Log.d("TagentManager", "upload list from file is empty");
                                    }
                                }
                                // Cleared after each attempt, whether the queue was empty, sent,
                                // or failed inside the try.
                                uploader.uploading = false;
                            }
                            break;
                        }
                        return;
                    default:
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this default is replaced by the
     * preference value read in the constructor. It is read and written on the worker thread.
     */
    private volatile boolean firstUpload = true;

    /**
     * 上传回调
     */

    @Override
    public final void reportStats(int uploadSize) {
        // Builds a monitor-event property map with rst set to 1 and the uploaded size; an
        // uploadSize of 120 gives size "120".
        HashMap<String, String> situation = new HashMap<>();
        situation.put("rst", "1");
        situation.put("size", String.valueOf(uploadSize));
        if (DebugFlags.DEBUG) { // debug
            int eventCount = MonitorStats.getEventCount();
            int saveCount = MonitorStats.getSaveCount();
            int getCount = MonitorStats.getReadCount();
            int cacheCount = eventCache.size();
            Log.d("TagentManager", "event count " + eventCount + " save count " +
                    saveCount + " get count " + getCount +
                    "cache count " + cacheCount);
            // Debug counters are added only when saves have kept up with reads. The same counts
            // are also written as one comma-separated line to upl_suc.log.
            if (saveCount >= getCount) {
                situation.put("ev_cnt", String.valueOf(eventCount));
                situation.put("sv_cnt", String.valueOf(saveCount));
                situation.put("get_cnt", String.valueOf(getCount));
                situation.put("cch_cnt", String.valueOf(cacheCount));
                MonitorStats.writeLine("upl_suc.log", eventCount + "," + saveCount + "," + getCount + "," + cacheCount);
            }
            // After each reported upload, writes the current cache size to one log and 0 to the
            // save and read logs.
            MonitorStats.writeCount("on_event.log", cacheCount);
            MonitorStats.writeCount("save_file.log", 0);
            MonitorStats.writeCount("get_file.log", 0);
        }
        situation.put("ev_ct", "monitor");
        situation.put("ev_ac", "upSuc");
    }

    @Override
    public final void onComplete() {
    }
}

/*
 * Static front end to the tracking core. init wires an ActivityUsageTracker, whose usage data
 * comes back through Sink, and a TagentManager configured through Provider. Launch, exit, custom
 * and usage events all end in record, which hands an action and a property map to
 * TagentManager.recordEvent. Each entry point reads the static fields first and returns quietly
 * while they are unset, so anything called before init is lost rather than queued. Flushing and
 * uploading are requested by dispatching the action codes to the manager.
 */
package com.elsavia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.elsavia.sdk.callback.onOaidGetCallback;
import com.elsavia.sdk.event.GismEvent;
import com.elsavia.service.detect.ActivityUsageTracker;
import com.elsavia.service.detect.UsageReporter;
import com.elsavia.service.detect.UsageSink;
import com.elsavia.tagent.ConfigData;
import com.elsavia.tagent.DebugFlags;
import com.elsavia.tagent.DeviceUtils;
import com.elsavia.tagent.TagentManager;
import com.elsavia.tagent.TagentProvider;
import com.elsavia.tagent.monitor.MonitorStats;
import com.elsavia.tool.LogUtils;
import com.elsavia.tool.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * The analytics SDK facade: init starts the usage tracker and the event manager (cache, encrypted
 * file store, upload to the GISM_UPLOAD_URL setting of game_config.properties); the other calls
 * feed them. Calls before init are ignored.
 */
public class GismSDK {

    /** TagentManager's action codes (flush the cache to the store, upload the store). */
    static final int ACTION_FLUSH = 1;
    static final int ACTION_UPLOAD = 2;

    /**
     * Provider.getConfig copies these values unchanged into ConfigData; SETTINGS names an asset,
     * not a file on disk.
     */
    static final String SETTINGS = "game_config.properties";
    static final int BATCH_SIZE = 20;
    static final long UPLOAD_INTERVAL_MS = 30000L;
    static final String STORE_FILE = "gism_events.dat";
    static final int STORE_MAX_RECORDS = 500;
    static final int UPLOAD_TIMEOUT_MS = 15000;

    private static Application application;
    private static TagentManager tagentManager;
    private static ActivityUsageTracker usageTracker;

    /**
     * Starts the SDK once per application.
     */
    public static synchronized void init(GismConfig config) {
        // A null config or Application is ignored, and so is a repeat init with the same
        // Application. A different Application builds a new tracker and manager.
        if (config == null || config.application == null || config.application == application) {
            return;
        }
        application = config.application;
        usageTracker = new ActivityUsageTracker(application);
        // Sink records through GismSDK.record, which forwards nothing until tagentManager is
        // assigned on the next line.
        usageTracker.listener = new Sink(application);
        tagentManager = new TagentManager(application, new Provider(config));
        LogUtils.log("init appId=" + config.appID + " channel=" + config.appChannel);
    }

    /**
     * Turns on debug logs and the monitor counters.
     */
    public static synchronized void debug() {
        // The flag is global, but the monitor counters start only if init already ran, so calling
        // debug before init leaves them off.
        DebugFlags.DEBUG = true;
        if (application != null) {
            MonitorStats.init(application);
        }
    }

    /**
     * Hands back the device id (there is no OAID service): ANDROID_ID, "" before init.
     */
    public static void getOaid(onOaidGetCallback callback) {
        if (callback == null) {
            return;
        }
        Application app = application;
        callback.onOaidGet(app == null ? "" : DeviceUtils.getDeviceId(app));
    }

    /**
     * Records the launch, marked first when it is the first launch of the day.
     */
    public static void onLaunchApp() {
        Application app = application;
        if (app == null) {
            return;
        }
        // The day comes from the device's default time zone. When launch_day is missing or
        // differs, this launch is the day's first. Today is saved before recording, so a second
        // launch the same day gives first=0.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = SpUtils.getPreferences(app);
        boolean todayFirst = !today.equals(sp.getString("launch_day", null));
        sp.edit().putString("launch_day", today).apply();
        LogUtils.log("App launch: isTodayFirst = " + todayFirst);
        HashMap<String, String> property = new HashMap<>();
        property.put("ev_ct", "app");
        property.put("first", todayFirst ? "1" : "0");
        record("launch", property);
    }

    /**
     * Records the usage so far and the exit, then flushes and uploads at once.
     */
    public static void onExitApp() {
        TagentManager manager = tagentManager;
        if (manager == null) {
            return;
        }
        // usageTracker is assigned together with tagentManager in init, so it is set whenever the
        // manager is.
        usageTracker.stopTracking();
        HashMap<String, String> property = new HashMap<>();
        property.put("ev_ct", "app");
        record("exit", property);
        // Flush goes first so that events still in the cache are in the store when the upload
        // runs.
        manager.dispatchAction(ACTION_FLUSH);
        manager.dispatchAction(ACTION_UPLOAD);
    }

    public static void onEvent(GismEvent event) {
        if (event == null) {
            return;
        }
        record(event.getAction(), event.getProperties());
    }

    /**
     * The field is copied to a local so a concurrent init cannot change it between the null check
     * and the call.
     */
    private static void record(String action, HashMap<String, String> property) {
        TagentManager manager = tagentManager;
        if (manager != null) {
            manager.recordEvent(action, property);
        }
    }

    /**
     * Usage data of the tracker: each record is an event; at a new session the usage total so far
     * is recorded and the events stored by earlier sessions are uploaded.
     */
    private static final class Sink implements UsageSink {
        private final Context context;

        Sink(Context context) {
            this.context = context;
        }

        @Override
        public void record(long totalTime, long startTime, String log) {
            // Each piece of time adds to the stored total that UsageReporter.start later passes
            // back as totalTime.
            UsageReporter.addUsage(context, totalTime);
            HashMap<String, String> property = new HashMap<>();
            property.put("ev_ct", "usage");
            property.put("dur", String.valueOf(totalTime));
            property.put("st", String.valueOf(startTime));
            property.put("log", log);
            GismSDK.record("use_time", property);
        }

        @Override
        public void recordResult(long totalTime, boolean reportedTime, boolean reportEvents) {
            // reportEvents is true only for a new session. reportedTime is true only when the
            // stored total is above 0, so a zero total skips use_total but still requests an
            // upload.
            if (!reportEvents) {
                return;
            }
            if (reportedTime) {
                HashMap<String, String> property = new HashMap<>();
                property.put("ev_ct", "usage");
                property.put("tot", String.valueOf(totalTime));
                GismSDK.record("use_total", property);
            }
            TagentManager manager = tagentManager;
            if (manager != null) {
                manager.dispatchAction(ACTION_UPLOAD);
            }
        }
    }

    /**
     * The tracker configuration from GismConfig and the settings asset.
     */
    private static final class Provider implements TagentProvider {
        private final GismConfig config;

        Provider(GismConfig config) {
            this.config = config;
        }

        @Override
        public Context getContext() {
            return config.application;
        }

        @Override
        public ConfigData getConfig() {
            // The asset is read again on each call. When it is missing, the Properties are empty,
            // so appKey and the upload URL come back null.
            Properties settings = settings(config.application);
            ConfigData data = new ConfigData();
            data.appId = config.appID;
            data.channel = config.appChannel;
            data.extra = config.appName;
            data.version = versionName(config.application);
            data.appKey = settings.getProperty("GISM_APP_KEY");
            data.batchSize = BATCH_SIZE;
            data.uploadInterval = UPLOAD_INTERVAL_MS;
            data.fileConfig = new ConfigData.FileConfig(STORE_FILE, STORE_MAX_RECORDS);
            data.uploadConfig = new ConfigData.UploadConfig(settings.getProperty("GISM_UPLOAD_URL"), UPLOAD_TIMEOUT_MS);
            return data;
        }

        @Override
        public String getStoreKey() {
            // Used as the Encryptor secret when a FileStore is built from this provider. If the
            // package or appID changes, older records stop decrypting and readAll skips them.
            return config.application.getPackageName() + ":" + config.appID;
        }
    }

    /**
     * This always returns a Properties object, empty if the asset cannot be opened. It is read as
     * UTF-8 rather than the ISO-8859-1 that load(InputStream) would use.
     */
    static Properties settings(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.log(SETTINGS + " not found");
        }
        return properties;
    }

    /**
     * Returns "" when the package lookup fails. versionName itself can still be null if the
     * manifest sets none.
     */
    static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

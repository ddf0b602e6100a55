package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global tracker settings and the common header sent with every upload.
 */
public class ConfigSetter {

    private static Context context;
    private static String appId;
    private static String channel;
    private static String version;
    private static String extra;
    private static String appKey;
    private static JSONObject header;

    public static synchronized void init(Context context) {
        ConfigSetter.context = context;
    }

    public static synchronized void setAppId(String appId) {
        ConfigSetter.appId = appId;
    }

    public static synchronized void setChannel(String channel) {
        ConfigSetter.channel = channel;
    }

    public static synchronized void setVersion(String version) {
        ConfigSetter.version = version;
    }

    public static synchronized void setExtra(String extra) {
        ConfigSetter.extra = extra;
    }

    public static synchronized void setAppKey(String appKey) {
        ConfigSetter.appKey = appKey;
    }

    /**
     * Builds the header of the next upload: app and device fields, time stamp, and the signature
     * md5(appId + ts + appKey) when there is an app key.
     *
     * @throws IllegalStateException when init or the app id is missing
     */
    public static synchronized void prepare() throws JSONException {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalStateException("ConfigSetter is not initialised");
        }
        // One time stamp is used for both the ts field and the signature, so they agree.
        String ts = DeviceUtils.getTimeStamp();
        JSONObject h = new JSONObject();
        // org.json's put with a null value removes the key, so null fields are left out of the
        // header.
        h.put("appid", appId);
        h.put("channel", channel);
        h.put("ver", version);
        h.put("extra", extra);
        // "" until DeviceUtils.update has run.
        h.put("did", DeviceUtils.deviceId);
        h.put("model", DeviceUtils.model);
        h.put("os", DeviceUtils.osVersion);
        h.put("ts", ts);
        if (!TextUtils.isEmpty(appKey)) {
            // With appId "a", ts "1000" and key "k", the signature is the 32 lowercase hex digits
            // of md5("a1000k").
            h.put("sign", DigestUtils.md5Hex(appId + ts + appKey));
        }
        // Replaced only when the build succeeds; a failed prepare leaves the previous header.
        header = h;
    }

    static synchronized JSONObject header() {
        // null until the first prepare succeeds.
        return header;
    }
}

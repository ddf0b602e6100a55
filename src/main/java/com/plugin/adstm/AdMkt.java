/*
 * Sends the plug-in's marketing reports to its own backend. Each public method picks a path and
 * hands the JSON to post, which reads the base URL from game_config.properties and enqueues an
 * asynchronous POST. Results are only logged, except that a successful active report stores the
 * data_active flag in the plug-ins' preferences. Every call throws at once if no CommonUtils
 * helper has yet been given a context.
 */
package com.plugin.adstm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Own-backend ("market") reports of the Toutiao plug-in: POSTs the event JSON to MKT_URL
 * (game_config.properties) + pay / uninstall / active / gamedata. An accepted active report sets
 * the data_active flag, so it is sent once.
 */
public class AdMkt {

    static final String TAG = "AdMkt";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;

    public static void upPay(JSONObject data) {
        post("pay", data, null);
    }

    public static void upUnInstall(JSONObject data) {
        post("uninstall", data, null);
    }

    /**
     * Only this report passes a flag, so only it records success; the flag is written here but not
     * read in this class, and XPreferenceUtil can read it.
     */
    public static void upActive(JSONObject data) {
        post("active", data, "data_active");
    }

    public static void upGameData(JSONObject data) {
        post("gamedata", data, null);
    }

    /**
     * @throws IllegalStateException before the plug-in has a context or without MKT_URL
     */
    private static void post(final String path, JSONObject data, final String flagOnSuccess) {
        // The context comes from the one CommonUtils last remembered, since the report methods
        // take none.
        final Context context = CommonUtils.appContext();
        if (context == null) {
            throw new IllegalStateException("plug-in not initialised");
        }
        Map<String, String> config = CommonUtils.getAssetPropConfig(context, "game_config.properties");
        String baseUrl = config == null ? null : config.get("MKT_URL");
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("MKT_URL missing in game_config.properties");
        }
        // The base URL and path are joined as they are, so MKT_URL needs its trailing slash: a
        // base of x/api/ plus "pay" gives x/api/pay, while x/api would give x/apipay.
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .post(RequestBody.create(JSON, data.toString()))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so post returns before any answer
        // and both callbacks run off the calling thread.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "mkt " + path + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response through try-with-resources releases its connection back to
                // the client's pool.
                try (Response r = response) {
                    Log.e(TAG, "mkt " + path + " reported: " + r.code());
                    if (r.isSuccessful() && flagOnSuccess != null) {
                        CommonUtils.savePreference(context, flagOnSuccess, true);
                    }
                }
            }
        });
    }

    /**
     * One lazily built client serves every report; the lock keeps two first calls from building
     * two clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

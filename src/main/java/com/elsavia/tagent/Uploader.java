package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

import com.elsavia.tool.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored event lines: hands the provider's configuration to its config listener,
 * builds the payload (common header + lines), POSTs it to the configured endpoint and, when the
 * endpoint accepts it, removes what was sent from the file store.
 */
public class Uploader {

    /**
     * Called once every send that reaches the request ends, whether or not the endpoint accepted
     * it.
     */
    public interface UploaderListener {
        void onComplete();
    }

    public interface UploadCallback extends UploaderListener {
        /**
         * uploadSize is the number of lines sent, not the event counts those lines carry.
         */
        void reportStats(int uploadSize);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    ConfigData.UploadConfig uploadConfig;
    Context context;
    volatile boolean uploading;
    UploadCallback callback;

    private final TagentProvider provider;
    private ConfigListener configListener;
    private FileStore fileStore;
    private OkHttpClient client;
    /**
     * Line count of the last built payload. send reports it, so buildPayload must run before each
     * send.
     */
    private int payloadLines;

    public Uploader(TagentProvider provider) {
        this.provider = provider;
    }

    /**
     * Sets the listener and hands it the provider's configuration when there is one.
     */
    public void setConfigListener(ConfigListener listener) {
        this.configListener = listener;
        ConfigData config = provider.getConfig();
        if (config != null) {
            // With no configuration yet, the listener is only stored.
            configListener.applyConfig(provider.getContext(), config);
        }
    }

    public void setFileStore(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    /**
     * @return {"header": the common header ConfigSetter prepared, "events": the lines}
     */
    String buildPayload(List<String> lines) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("header", ConfigSetter.header());
        JSONArray events = new JSONArray();
        for (String line : lines) {
            events.put(line);
        }
        payload.put("events", events);
        payloadLines = lines.size();
        return payload.toString();
    }

    /**
     * Sends the payload (on the calling thread); on a 2xx answer the lines read for it are removed
     * from the store and the stats are reported.
     */
    void send(String payload) throws IOException {
        // Thrown before the try, so onComplete is not called in this case.
        if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.url)) {
            throw new IllegalStateException("no upload url");
        }
        Request request = new Request.Builder()
                .url(uploadConfig.url)
                .post(RequestBody.create(JSON, payload))
                .build();
        // try-with-resources closes the response, which releases the connection.
        try (Response response = client().newCall(request).execute()) {
            LogUtils.log("Uploader", "upload " + payloadLines + " lines: " + response.code());
            if (response.isSuccessful()) {
                // Only a 2xx answer removes the read lines. On other codes or an IOException they
                // stay in the store.
                fileStore.removeRead();
                if (callback != null) {
                    callback.reportStats(payloadLines);
                }
            }
        } finally {
            // Runs on success, on non-2xx and on IOException alike.
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Built once. The timeout comes from the config at first use, 15000 ms when it is not
     * positive, and later config changes do not alter it.
     */
    private synchronized OkHttpClient client() {
        if (client == null) {
            long timeout = uploadConfig.timeoutMs > 0 ? uploadConfig.timeoutMs : 15000;
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }
}

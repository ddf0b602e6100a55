/*
 * Requests pass the same gates in order: enabled, a GET or null method, a parseable url without a
 * Range header, an extension the config can cache, and the app's interceptor. A cache file is
 * named by the md5 hex of the url without its fragment. Each cache hit touches the file's modified
 * time, and store() deletes files by that time once the directory exceeds cacheSize, so the least
 * recently used go first, possibly the file just written. loadUrl() sets the page url and user
 * agent that later fetches send as Referer, Origin and User-Agent; store() and clearCache() lock
 * the instance.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Small working replacement for the CacheWebView library (ren.yale): answers WebView GET
 * requests of static resources (http/https, an extension of the CacheExtensionConfig, accepted by
 * the ResourceInterceptor) from the app's assets (under the assets dir, by the url's path), else
 * from a disk cache (one file per url under the cache path, oldest dropped beyond the cache size),
 * else by fetching them with OkHttp and storing them. Anything else answers null, so the WebView
 * loads it itself.
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "CacheWebView";

    private final Context context;
    private final File cacheDir;
    private final long cacheSize;
    private final CacheExtensionConfig extensionConfig;
    private final String assetsDir;
    private final boolean debug;
    private final ResourceInterceptor resourceInterceptor;
    private final OkHttpClient client;
    private volatile boolean enabled = true;
    private volatile String pageUrl;
    private volatile String userAgent;

    WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        cacheDir = builder.cachePath;
        cacheSize = builder.cacheSize;
        extensionConfig = builder.extensionConfig;
        assetsDir = builder.assetsDir;
        debug = builder.debug;
        resourceInterceptor = builder.resourceInterceptor;
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    WebResourceResponse interceptRequest(String url, String method, Map<String, String> headers) {
        if (!enabled || (method != null && !"GET".equalsIgnoreCase(method))) {
            return null;
        }
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null || header(headers, "Range") != null) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String name = segments.get(segments.size() - 1);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!extensionConfig.canCache(extension)
                || (resourceInterceptor != null && !resourceInterceptor.interceptor(url))) {
            return null;
        }
        String mime = mimeType(extension);

        if (!TextUtils.isEmpty(assetsDir)) {
            try {
                InputStream in = context.getAssets().open(assetsDir + "/" + TextUtils.join("/", segments));
                log("assets: " + url);
                return response(mime, in);
            } catch (IOException notInAssets) {
                // not shipped with the app
            }
        }

        File file = new File(cacheDir, ByteString.encodeUtf8(httpUrl.newBuilder().fragment(null).build().toString()).md5().hex());
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                file.setLastModified(System.currentTimeMillis());
                log("cache: " + url);
                return response(mime, in);
            } catch (IOException e) {
                // gone meanwhile: fetch it again
            }
        }

        Request.Builder request = new Request.Builder().url(httpUrl);
        String page = pageUrl;
        HttpUrl pageHttpUrl = page == null ? null : HttpUrl.parse(page);
        if (pageHttpUrl != null) {
            request.header("Referer", page);
            String origin = pageHttpUrl.scheme() + "://" + pageHttpUrl.host();
            if (pageHttpUrl.port() != HttpUrl.defaultPort(pageHttpUrl.scheme())) {
                origin += ":" + pageHttpUrl.port();
            }
            request.header("Origin", origin);
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // OkHttp only unzips bodies when it asked for gzip itself
                if (h.getKey() != null && h.getValue() != null && !"Accept-Encoding".equalsIgnoreCase(h.getKey())) {
                    request.header(h.getKey(), h.getValue());
                }
            }
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 200 || response.body() == null) {
                log("http " + response.code() + ": " + url);
                return null;
            }
            byte[] body = response.body().bytes();
            store(file, body);
            log("fetched: " + url);
            return response(mime, new ByteArrayInputStream(body));
        } catch (IOException e) {
            log("fetch failed: " + url + " " + e);
            return null;
        }
    }

    void enableForce(boolean force) {
        enabled = force;
    }

    void loadUrl(String url, String userAgent) {
        this.pageUrl = url;
        this.userAgent = userAgent;
    }

    synchronized void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        log("cache cleared");
    }

    private synchronized void store(File file, byte[] body) {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            return;
        }
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(body);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            return;
        }
        File[] files = cacheDir.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total > cacheSize) {
            List<File> oldestFirst = Arrays.asList(files);
            Collections.sort(oldestFirst, Comparator.comparingLong(File::lastModified));
            for (File f : oldestFirst) {
                if (total <= cacheSize) {
                    break;
                }
                total -= f.length();
                f.delete();
            }
        }
    }

    private static WebResourceResponse response(String mime, InputStream in) {
        WebResourceResponse response = new WebResourceResponse(mime, "UTF-8", in);
        response.setResponseHeaders(Collections.singletonMap("Access-Control-Allow-Origin", "*"));
        return response;
    }

    private static String mimeType(String extension) {
        switch (extension) {
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            case "svg":
                return "image/svg+xml";
            default:
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return mime != null ? mime : "application/octet-stream";
        }
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (name.equalsIgnoreCase(h.getKey())) {
                    return h.getValue();
                }
            }
        }
        return null;
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /** The settings of the interceptor; WebViewCacheInterceptorInst.init(builder) applies them. */
    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize = 100L * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        private String assetsDir;
        private boolean debug;
        private ResourceInterceptor resourceInterceptor;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.cachePath = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            this.connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            this.readTimeoutSecond = seconds;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.extensionConfig = config;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setResourceInterceptor(ResourceInterceptor resourceInterceptor) {
            this.resourceInterceptor = resourceInterceptor;
            return this;
        }
    }
}

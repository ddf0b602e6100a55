/*
 * Wraps one shared OkHttpClient for form POSTs, GETs, encrypted SDK API calls and a single
 * WebSocket. It also moves cookies between OkHttp, a SharedPreferences-backed store and the X5 web
 * CookieManager. Requests flow post or get, then enqueue, then deliver, which either posts the
 * callback to the main looper or runs it on the current thread. getInstance must run before
 * requests or the static cookie helpers, because it sets the application context that every cookie
 * store instance is built from. Successful responses hand the whole body text to onSuccess with
 * null data.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.tencent.smtt.sdk.CookieManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * SDK 的 HTTP, WebSocket 与 Cookie 工具: 全 SDK 共用一个 OkHttpClient, Cookie 存在
 * PersistentCookieStore 中 (验证码的会话 Cookie 因此随后续请求发出).
 * OKHttpCallback 收到明文响应体; 网络错误或非 2xx 响应回调 onFailure.
 */
public class OkHttp {
    /**
     * Lazily created singleton; getInstance is synchronized, so one client and one connection pool
     * serve the whole SDK.
     */
    private static OkHttp instance;
    /**
     * Overwritten with the latest caller's application context on every getInstance call; until
     * the first call it is null, which makes setCookie and getCookie return early.
     */
    private static Context appContext;

    private final OkHttpClient client;
    /**
     * Bound to the main looper, so any Runnable posted here runs on the UI thread whatever thread
     * posted it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the socket opened most recently; read and written under the synchronized connect
     * and close methods.
     */
    private WebSocket webSocket;

    private OkHttp() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // A new store per callback still sees earlier cookies, because every
                        // instance reads and writes the same preferences file.
                        PersistentCookieStore store = cookieStore();
                        for (Cookie cookie : cookies) {
                            store.add(url.host(), cookie);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Only stored cookies whose domain, path and secure flag match this URL
                        // are attached.
                        return cookieStore().get(url);
                    }
                })
                .build();
    }

    public static synchronized OkHttp getInstance(Context context) {
        // Set before the null check so the context is refreshed even when the singleton already
        // exists.
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new OkHttp();
        }
        return instance;
    }

    private static PersistentCookieStore cookieStore() {
        return new PersistentCookieStore(appContext);
    }

    /**
     * 表单 POST; mainThread 为 true 时在主线程回调, 否则在 OkHttp 的线程回调.
     */
    public <T> void post(String url, OkHttpParams params, boolean mainThread, OKHttpCallback<T> callback) {
        // Form fields go out in the params map's insertion order; a null value is sent as an empty
        // string because FormBody does not accept null.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // With mainThread false this failure callback runs synchronously on the caller's
            // thread, not on an OkHttp thread.
            deliverFailure(mainThread, callback, new IOException("请求地址无效: " + url));
            return;
        }
        enqueue(new Request.Builder().url(httpUrl).post(body.build()).build(), mainThread, callback);
    }

    /**
     * GET, 参数拼为查询串, 在主线程回调.
     */
    public <T> void get(String url, OkHttpParams params, OKHttpCallback<T> callback) {
        // A null or unparsable URL is reported through onFailure on the main thread instead of
        // throwing.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliverFailure(true, callback, new IOException("请求地址无效: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            // Parameters are appended after any query the URL already carries and are
            // percent-encoded by the builder.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), true, callback);
    }

    /**
     * GET, 原样交给 okhttp3.Callback (在 OkHttp 的线程回调).
     */
    public void get(String url, Callback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            // The callback receives a null Call here because no call was created.
            callback.onFailure(null, new IOException("请求地址无效: " + url));
            return;
        }
        // Dispatched on OkHttp's threads; reading and closing the response body is left to the
        // callback.
        client.newCall(new Request.Builder().url(httpUrl).get().build()).enqueue(callback);
    }

    /**
     * SDK 接口请求: uri 与参数加密为 data, POST 到 Constant.BASE_URL 下的 /1{iv}, 在主线程回调.
     */
    public <T> void postApi(String uri, ParamsGenerate params, OKHttpCallback<T> callback) {
        // The uri reaches the server only inside this single data field; the target URL comes from
        // ParamsGenerate and BASE_URL alone.
        OkHttpParams okParams = new OkHttpParams();
        okParams.put("data", params.getHttpParams(uri, ParamsGenerate.RequestType.POST));
        post(params.getPrefixURL(Constant.BASE_URL), okParams, true, callback);
    }

    private <T> void enqueue(Request request, final boolean mainThread, final OKHttpCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(mainThread, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliverFailure(mainThread, callback, new IOException("HTTP " + response.code() + " " + request.url()));
                        return;
                    }
                    // The body is read here on the OkHttp thread, before the resource block closes
                    // it; a missing body counts as an empty string.
                    final String text = body == null ? "" : body.string();
                    deliver(mainThread, new Runnable() {
                        @Override
                        public void run() {
                            // Data is always null; callers parse the text themselves.
                            callback.onSuccess(text, null);
                        }
                    });
                } catch (IOException e) {
                    // Reached when reading the body fails, for example when the connection drops
                    // mid-stream.
                    deliverFailure(mainThread, callback, e);
                }
            }
        });
    }

    /**
     * Every failure path goes through this, so failures follow the same threading choice as
     * successes.
     */
    private void deliverFailure(boolean mainThread, final OKHttpCallback<?> callback, final Exception e) {
        deliver(mainThread, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    private void deliver(boolean mainThread, Runnable runnable) {
        if (mainThread) {
            mainHandler.post(runnable);
        } else {
            // Runs inline on whichever thread called deliver.
            runnable.run();
        }
    }

    /**
     * 打开 WebSocket (同一时间一个); listener 的方法在主线程回调.
     */
    public synchronized void wbsSconnect(Context context, String url, final WsStatusListener listener) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url.replaceFirst("^(?i)ws", "http"));
        if (httpUrl == null) {
            final Throwable t = new IOException("WebSocket 地址无效: " + url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(t, null);
                }
            });
            return;
        }
        // Assigning here replaces any earlier socket reference without closing it, so wbsClose
        // reaches only the newest socket.
        webSocket = client.newWebSocket(new Request.Builder().url(httpUrl).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, final Response response) {
                // Each event is reposted to the main thread and the WebSocket argument is dropped
                // before it reaches the listener.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpen(response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, final String text) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, final ByteString bytes) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(bytes);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket ws, final int code, final String reason) {
                // 服务端要求关闭: 回应关闭帧
                ws.close(code, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosing(code, reason);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket ws, final int code, final String reason) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket ws, final Throwable t, final Response response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(t, response);
                    }
                });
            }
        });
    }

    /**
     * 关闭当前 WebSocket (没有时什么也不做).
     */
    public synchronized void wbsClose() {
        if (webSocket != null) {
            // 1000 is the normal-closure code; clearing the field makes a second call do nothing.
            webSocket.close(1000, "close");
            webSocket = null;
        }
    }

    /**
     * 把网页的 Cookie ("name=value") 存入 OkHttp 的 Cookie 存储, 归属 SDK 服务器 (Constant.BASE_URL).
     */
    public static void setCookie(String[] cookies) {
        // Every cookie is filed under the SDK server host, whatever page it came from.
        HttpUrl url = HttpUrl.parse(Constant.BASE_URL);
        if (url == null || appContext == null) {
            return;
        }
        PersistentCookieStore store = cookieStore();
        for (String cookie : cookies) {
            // Cookie.parse returns null for text it cannot read, and the store ignores null, so
            // unreadable entries are skipped.
            store.add(url.host(), Cookie.parse(url, cookie));
        }
    }

    /**
     * OkHttp 的 Cookie, 每项为 "name=value".
     */
    public static String[] getCookie() {
        if (appContext == null) {
            return new String[0];
        }
        // Lists every unexpired stored cookie regardless of domain, keeping only name and value;
        // path, domain and expiry are dropped.
        List<Cookie> cookies = cookieStore().getCookies();
        String[] result = new String[cookies.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = cookies.get(i).name() + "=" + cookies.get(i).value();
        }
        return result;
    }

    /**
     * 把 Cookie 写入 X5 网页的 CookieManager; flush 为 true 时立即写盘.
     */
    public static void synchronousWebCookies(Context context, String host, String[] cookies, boolean flush) {
        // The X5 CookieManager is process-wide, and cookie acceptance is switched on before any
        // value is set.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies) {
            // Each string is passed unchanged, so it may carry attributes such as path or expires
            // after name=value.
            cookieManager.setCookie(host, cookie);
        }
        if (flush) {
            // Without flush the cookies stay in memory until the manager persists them on its own.
            cookieManager.flush();
        }
    }

    /**
     * 由 "name=value" 文本构造 url 下的 Cookie; 无法解析时返回 null.
     */
    public static Cookie cookieBuild(String url, String cookie) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A null or unparsable url also yields null, not only cookie text that Cookie.parse
        // rejects.
        return httpUrl == null ? null : Cookie.parse(httpUrl, cookie);
    }
}

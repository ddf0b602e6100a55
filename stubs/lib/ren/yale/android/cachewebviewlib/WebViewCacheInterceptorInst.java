package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Small working replacement for the CacheWebView library (ren.yale): the app-wide interceptor
 * that WebViewClient.shouldInterceptRequest hands its requests to. Answers null (the WebView
 * loads the resource itself) until init is called.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private volatile WebViewCacheInterceptor interceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        WebViewCacheInterceptor i = interceptor;
        if (i == null || request == null || request.getUrl() == null) {
            return null;
        }
        return i.interceptRequest(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor i = interceptor;
        return i == null ? null : i.interceptRequest(url, "GET", null);
    }

    public void enableForce(boolean force) {
        WebViewCacheInterceptor i = interceptor;
        if (i != null) {
            i.enableForce(force);
        }
    }

    public void clearCache() {
        WebViewCacheInterceptor i = interceptor;
        if (i != null) {
            i.clearCache();
        }
    }

    public void loadUrl(String url, String userAgent) {
        WebViewCacheInterceptor i = interceptor;
        if (i != null) {
            i.loadUrl(url, userAgent);
        }
    }
}

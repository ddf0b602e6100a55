package ren.yale.android.cachewebviewlib;

/**
 * Small working replacement for the CacheWebView library (ren.yale): asks the app whether a
 * resource url may be answered from the cache.
 */
public interface ResourceInterceptor {
    boolean interceptor(String url);
}

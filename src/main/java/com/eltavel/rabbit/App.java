/*
 * Configures, once at application start, a process-wide WebView resource cache. Responses are
 * stored under the app cache directory, chosen by file extension, with assets folders consulted,
 * and every URL is offered to the cache. MainActivity later routes all WebView requests and page
 * loads through the same singleton instance, so this setup has to complete before any page is
 * loaded.
 */
package com.eltavel.rabbit;

import android.util.Log;

import com.sp.sdk.core.GameApplication;

import java.io.File;

import ren.yale.android.cachewebviewlib.ResourceInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class App extends GameApplication {
    private static final String CACHE_NAME = "nslmCache";
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("App","执行App的onCreate");
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(App.this);
        // 300 * 1024 * 1024 is 314,572,800 bytes, a 300 MiB cap on the cache directory; both
        // timeouts are given in seconds.
        builder .setCachePath(new File(getCacheDir(), CACHE_NAME))
                .setCacheSize(300 * 1024 * 1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20);
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        cacheExtensionConfig.addExtension("json");
        cacheExtensionConfig.addExtension("mp3");
        cacheExtensionConfig.addExtension("zzp");
        cacheExtensionConfig.addExtension("bin");
        cacheExtensionConfig.addExtension("woff2");
        cacheExtensionConfig.removeExtension("html");
        cacheExtensionConfig.removeExtension("php");
        builder.setCacheExtensionConfig(cacheExtensionConfig);
        builder.setAssetsDir("static");
        builder.setAssetsDir("web");//如果要加载assets下面的文件  设置assets文件夹名字
        builder.setDebug(true);
        // Returning true for every URL means this hook excludes no request; which responses get
        // stored is left to the extension config above.
        builder.setResourceInterceptor(new ResourceInterceptor() {
            @Override
            public boolean interceptor(String url){//是否拦截url

                return true;//true 拦截
            }
        });
        WebViewCacheInterceptorInst.getInstance().init(builder);

        Log.d("App","App的初始化完成");
    }

}

/*
 * Hosts the game in a WebView and ties it to the game SDK's lifecycle, login and logout. onCreate
 * reads app.properties, configures the WebView and cache, loads the page for the current login
 * state, then initialises the SDK. A successful SDK init starts SDK login, whose success fills the
 * UserData singleton and reloads the page with credentials. SDK logout, a failed login and a
 * confirmed exit all pass through handleLoginOut, which reports role data, clears the token and
 * loads the logged-out page. Payment links leave the WebView, page scripts call in through the
 * rabbitSdk interface, and callJs pushes results back to the page.
 */
package com.eltavel.rabbit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hb.dialog.myDialog.MyAlertDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.ToastUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * Bound in onCreate; every page load, JS bridge call and cache hand-off goes through this
     * view.
     */
    private X5WebView mWebView;
    private Properties properties;
    /**
     * True once the system UI listener sees the navigation bar shown again; onWindowFocusChanged
     * re-hides the bars only while it is true, and initFullScreen resets it.
     */
    private Boolean isShowNavigation = false;
    private String gameUrl;
    /**
     * Page loaded while no SDK token is held; gameUrl is used instead once a token exists.
     */
    private String loginOutUrl;
    /**
     * Parsed from app.properties, where any value other than the exact string "0" means enabled;
     * both stay null if the file cannot be read.
     */
    private Boolean useCache;
    private Boolean clearCache;
    private WebAppInterface jsInterface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "执行 MainActive的onCreate");
        setContentView(R.layout.activity_game_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWebView = (X5WebView)findViewById(R.id.webView);

        // Registered before the first initFullScreen call (made from login) so the listener tracks
        // every visibility change from the start.
        initListenerUIChange();

        Log.d(TAG, "执行 MainActive的initConfig");
        // Must run before initWebView, which reads gameUrl, useCache and clearCache set here.
        initConfig();

        Log.d(TAG, "执行 MainActive的initWebView");
        initWebView();

        // SDK init comes last; its callback starts SDK login, and a successful login reloads the
        // already configured WebView with credentials.
        initSDK(savedInstanceState);
    }

    /**
     * 初始化SDK
     * SDK init & login
     */
    private void initSDK(Bundle savedInstanceState) {
        /**
         * 此方法必须在游戏的onCreate函数内调用
         * The method must be called in the game's onCreate function
         */
        SPGameController.getInstance().onCreate(this, savedInstanceState, 1, new InitCallback() {
            /**
             *
             * @param resultCode 回调状态 Callback status
             * @param msg 说明 explain
             */
            @Override
            public void onResult(int resultCode, String msg) {
                // Code 1 means the SDK is ready and 404 means init failed; any other code is
                // ignored.
                switch (resultCode) {
                    case 1:
                        // 初始化完成：可执行第三方【登录】操作 Initialization completed: You can perform the third-party [Login] operation
                        sdkLogin();
                        break;
                    case 404:
                        new MyAlertDialog(MainActivity.this).builder()
                                .setCanceledOnTouchOutside(false)
                                .setTitle("提示")
                                .setMsg("SDK初始化失败，请重试")
                                .setPositiveButton("重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Relaunches the activity and kills the process, so init
                                        // runs again from scratch.
                                        restart();
                                    }
                                }).setNegativeButton("退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exit();
                            }
                        }).show();
                        break;
                }
            }
        });
        // A logout started from the SDK side reports role data, clears the token and loads the
        // logged-out page through handleLoginOut.
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                // 登出成功
                // success
                handleLoginOut();
                ToastUtils.toastLong(MainActivity.this, "登出成功");
            }
        });

    }

    /**
     * SDK 登录
     * SDK login
     */
    public void sdkLogin() {

        // 登陆获取用户信息
        // Login to get user information
        SPGameController.getInstance().login(new LoginCallback() {
            @Override
            public void onResult(final LoginResult response) {
                // Posted to the UI thread because the handling ends in login(), which drives the
                // WebView and shows toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (response.getStatus()) {
                            case 1:
                                // success
                                UserData userData = UserData.getInstance();
                                // Storing the token is what makes login() build the credentialed
                                // game URL instead of the logged-out one.
                                userData.mSdkUsername = response.getUsername();
                                userData.mSdkMoney = response.getMoney();
                                userData.mSdkSessionId = response.getSessionId();
                                userData.mSdkToken = response.getToken();
                                userData.mSdkIsRealAuth = response.isRealAuth();
                                userData.mSdkTimestamp = response.getTimestamp();
                                ToastUtils.toastLong(MainActivity.this, response.getMsg());
                                login();
                                break;
                            // A cancelled or failed login clears any stored login state and shows
                            // the logged-out page.
                            case 404:
                                // 用户取消登录回调失败
                                // fail
                                ToastUtils.toastLong(MainActivity.this, response.getMsg());
                                // Control page jump logic(控制页面跳转逻辑)
                                handleLoginOut();
                                break;
                        }
                    }
                });
            }
        });
    }

    private void initConfig()
    {
        properties = new Properties();
        // try-with-resources closes the asset stream whether or not reading succeeds.
        try (InputStream in = getAssets().open("app.properties"))
        {
            properties.load(in);
            gameUrl = (String) properties.get("gameUrl");
            loginOutUrl = (String) properties.get("loginOutUrl");
            // Example: useCache=1 or useCache=true gives true; only useCache=0 gives false.
            useCache = !((String) properties.get("useCache")).equals("0");
            clearCache = !((String) properties.get("clearCache")).equals("0");
        } catch (IOException e)
        {
            e.printStackTrace();
            // On a read failure the URL fields stay null, so the user can only restart or exit
            // from this dialog.
            new MyAlertDialog(this).builder()
                    .setCanceledOnTouchOutside(false)
                    .setTitle("提示")
                    .setMsg("配置加载错误")
                    .setPositiveButton("重启", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            restart();
                        }
                    }).setNegativeButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            }).show();
        }
    }

    /**
     * Shared restart-or-exit prompt, with the same buttons as the config failure dialog, showing a
     * caller-supplied message.
     */
    public void alertReStart(String text)
    {
        new MyAlertDialog(this).builder()
                .setCanceledOnTouchOutside(false)
                .setTitle("提示")
                .setMsg(text)
                .setPositiveButton("重启", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restart();
                    }
                }).setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        }).show();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /**
         * 设置为隐藏虚拟按键模式  hide Virtual Keyboard mode
         */
        if (hasFocus && isShowNavigation) {
            // Re-hides the bars only after the user has revealed the navigation bar and the window
            // regains focus.
            initFullScreen();
        }
    }
    private void initListenerUIChange() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Example: visibility 0 (bars shown) sets true; a value containing
            // SYSTEM_UI_FLAG_HIDE_NAVIGATION sets false.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                isShowNavigation = true;
            } else {
                isShowNavigation = false;
            }
        });
    }
    private void initFullScreen() {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Display cutout modes exist from API 28; the short-edges mode lets content extend into
        // the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Cleared so focus changes do nothing until the listener sees the navigation bar again.
        isShowNavigation = false;
    }
    public void restart() {
        // Starts a fresh MainActivity in a new task, then kills the current process, discarding
        // in-memory state such as the UserData singleton.
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        //关闭当前程序  shut down
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 退出游戏    exit game
     */
    public void exit() {
        // The SDK decides whether exit goes ahead: code 1 reports role data, finishes and ends the
        // process, while 404 leaves the game running.
        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int resultCode, String msg) {
                switch (resultCode) {
                    case 1:
                        // Control page jump logic(控制页面跳转逻辑)
                        handleLoginOut();
                        // Exit Application(退出应用)
                        finish();
                        System.exit(0);
                        break;
                    case 404:
                        // No operation (无操作)
                        break;
                }
            }
        });
    }
    /**
     * 登出处理, 一般在登出或退出时调用
     * Logout processing, generally called at logout or exit
     */
    private void handleLoginOut(){
        // 退出游戏角色信息相关
        UserData userData = UserData.getInstance();
        // The same data type 4 is used both to build the role data and to report it to the SDK.
        GameData data = userData.getGameData(4);
        // getGameData returns null unless both a token and a role name are held, so nothing is
        // reported for a user who never entered a role.
        if(data != null) {
            SPGameController.getInstance().setGameData(data, 4);
        }
        // 清除用户数据   clear user data
        userData.clearLoginData();
        // The token is cleared first, so this login() call loads loginOutUrl.
        login();

    }
    private void initWebView()
    {
        if (gameUrl == null) return; // app.properties 未加载: 只留"配置加载错误"的提示
        mWebView.setWebViewClient(new WebViewClient(){
            /*
             * 拦截URL
             */
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Payment web pages open in the WebView2 activity with gameUrl passed as the
                // Referer; returning true keeps this WebView on the game page.
                if (url.startsWith("https://wx.tenpay.com") || url.startsWith("https://payment.example/pay")) {/* 微信wap支付回调URL  */
                    Intent intent = new Intent(MainActivity.this, WebView2.class);
                    intent.putExtra("url",url);
                    intent.putExtra("Referer",gameUrl);
                    startActivity(intent);
                    return true;
                }
                else if(url.startsWith("weixin://wap/pay?"))
                {
                    // Custom payment schemes go to whichever installed app handles them;
                    // startActivity throws if none does, and the catch shows an install prompt
                    // instead.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        new MyAlertDialog(MainActivity.this).builder()
                                .setCanceledOnTouchOutside(false)
                                .setTitle("提示")
                                .setMsg("请检查是否安装微信")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                    // Returned on both success and failure, so the WebView never tries to load the
                    // scheme itself.
                    return true;
                }
                else if (url.startsWith("alipays:")||url.startsWith("alipay")){
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        new android.app.AlertDialog.Builder(MainActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the install page in an outside app that handles
                                        // https links.
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消",null).show();
                    }
                    return true;
                }
                else if (!url.startsWith("http")) {
                    // Any other scheme without an http prefix is swallowed; http and https URLs
                    // fall through to false and load in this WebView.
                    return true;
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
                // Both overloads route through the cache singleton configured in App; by the
                // WebView contract, a null response makes the view fetch the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                // The String overload is the one older API levels call, since they lack
                // WebResourceRequest.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.d("WebViewClient","onReceivedError");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                }
            }

            @Override
            public void onReceivedError(android.webkit.WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                request.isForMainFrame();
                Log.d("WebViewClient","onReceivedError");
            }
            @Override
            public void onPageFinished(android.webkit.WebView webView, String url ) {
                // contains() also matches the game page when a query string is appended, e.g.
                // gameUrl?username=...
                if (url.contains(gameUrl)) {
                    Log.d("WebViewClient","onPageFinished");
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(android.webkit.WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            IX5WebChromeClient.CustomViewCallback callback;
            View myNormalView;
            View myVideoView;

            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
                // Notifies the stored callback once and drops it, then swaps the video view back
                // for the normal view inside the same parent.
                if (this.callback != null) {
                    this.callback.onCustomViewHidden();
                    this.callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup Parent = (ViewGroup)myVideoView.getParent();
                    Parent.removeView(myVideoView);
                    Parent.addView(myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView webView, String url, String message, JsResult result) {
                // The alert is shown as a toast; confirm() releases the page's blocked alert()
                // call, and returning true suppresses the default dialog.
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();  //这里要调用JsResult
                return true;
            }

        });
        /**
         * 保存WebView设置
         */
        android.webkit.WebSettings webSetting = mWebView.getSettings();
        // Together with the two file-URL settings below, this stops pages from reading local files
        // through file: URLs.
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Those two setters exist from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setAllowFileAccessFromFileURLs(false);
        }
        // Long.MAX_VALUE leaves the application cache size unbounded by this setting.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());

        //21 以下版本无法使用 WebViewClient#shouldInterceptRequest 缓存所有网络资源 使用默认缓存
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            useCache = false;
        }
        if (!useCache) {
            // Forced caching in the interceptor is turned off whenever the config or the API level
            // disables the cache.
            WebViewCacheInterceptorInst.getInstance().enableForce(false);
        }
        if (clearCache) {
            // Runs on every launch while clearCache is set, so cached resources are fetched again
            // at each start.
            WebViewCacheInterceptorInst.getInstance().clearCache();
        }
        jsInterface = new WebAppInterface(this);
        // Page scripts reach WebAppInterface as window.rabbitSdk; it must be added before login()
        // loads the page, because a new interface takes effect on the next load.
        mWebView.addJavascriptInterface(jsInterface, "rabbitSdk");
        // First page load, picking the logged-in or logged-out URL from the current UserData
        // token.
        login();
    }
    /**
     * 回调JS  call JS function
     *
     * @param callName
     * @param jsonString
     */
    public void callJs(String callName, String jsonString) {
        // Each single quote becomes backslash-quote so the payload cannot close the single-quoted
        // JS literal; e.g. {'a':1} is written as {\"a\":1} and evaluates to {"a":1}.
        jsonString = jsonString.replace("'","\\\"");
        // Calls the page's sdkCallBack(name, json), passing both values as string literals.
        String js = "javascript:" + "sdkCallBack('"+callName+"','" + jsonString + "'" + ")";
        LogUtils.log(js);

        mWebView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String receiveValue) {
                LogUtils.log("收到js 回调： " + receiveValue);
            }
        });
    }
    public void login()
    {
        String url;
        UserData userData = UserData.getInstance();
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        String appVersion = getVersionName();
        // A non-empty token selects the credentialed game URL; the token starts as "" in UserData
        // and is reset to "" on logout.
        if (!userData.mSdkToken.isEmpty())
        {
            // Username and token are URI-encoded (e.g. "a b" becomes a%20b), while timestamp,
            // version and gameId are appended unchanged.
            url = gameUrl+"?username="+Uri.encode(userData.mSdkUsername)+"&timestamp="+userData.mSdkTimestamp+"&token="+Uri.encode(userData.mSdkToken)+"&version="+appVersion+"&gameId="+gameId;
        }
        else {
            url = loginOutUrl+"?gameId="+gameId+"&version="+appVersion;
        }
        // 日志中隐藏 token
        String logUrl = userData.mSdkToken.isEmpty() ? url : url.replace(Uri.encode(userData.mSdkToken), "***");
        LogUtils.log("执行MainActive .login webView Set url="+logUrl);
        mWebView.loadUrl(url);
        // The same URL is also handed to the cache layer along with the WebView's user agent.
        WebViewCacheInterceptorInst.getInstance().loadUrl(url,mWebView.getSettings().getUserAgentString());
        // Bars are hidden again after every page load.
        initFullScreen();
    }

    /**
     * 获取当前应用程序的版本号 get version
     */
    public String getVersionName() {
        // Stays "0" when the package lookup fails.
        String versionName = "0";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception yields false.
     */
    public static boolean isApkInDebug(Context context)
    {
        boolean condition = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            condition = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e)
        {
        }
        return condition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle calls go to the SDK before the superclass here and below, except
        // onRequestPermissionsResult, where super runs first.
        SPGameController.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPGameController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    @Override
    protected void onStart() {
        SPGameController.getInstance().onStart(this);
        super.onStart();
        // Re-hides the system bars each time the activity becomes visible.
        initFullScreen();
    }


    @Override
    protected void onResume() {
        SPGameController.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        SPGameController.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SPGameController.getInstance().onStop(this);
        super.onStop();
    }


    @Override
    protected void onRestart() {
        SPGameController.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SPGameController.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does not finish the activity directly; it
        // asks the SDK to exit, and only result code 1 closes the app.
        exit();
        SPGameController.getInstance().onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        SPGameController.getInstance().onDestroy(this);
        super.onDestroy();
    }

}

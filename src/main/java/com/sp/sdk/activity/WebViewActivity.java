/*
 * Shows a web page inside an activity, set up from intent extras for the URL, the title, a header
 * to POST, the cache mode and a JavaScript interface. Subclasses supply the layout ID, the
 * JavaScript bridge through setJSMethod, and handlers for orientation changes and broadcasts.
 * findViewById has to run before processLogic, because processLogic reads isMall. processLogic
 * starts an orientation listener, registers a receiver for ACTION_JS_CALLBACK_RESULT that lets
 * other code close the page, go back, sync cookies or call page scripts, configures the web view
 * and installs clients that send matching URLs to outside apps. Cookies from finished pages go
 * into a persistent store, and the static listener reports how the page ended.
 */
package com.sp.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.ActivityUtils;
import com.sp.sdk.utils.Base64Util;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class WebViewActivity
  extends BaseActivity
{
  /**
   * Intent extra keys. MALL_WX_REFERER and WX_REFERER are instead keys into
   * MainSDK.getSdkBaseConfig(), and mJSAction matches the action the receiver listens for.
   */
  public static final String HEADER = "HEADER";
  public static final String IS_SHOWHEAD = "isShowHead";
  public static final String JAVASCRIPT_INTERFACE_TAG = "JAVASCRIPT_INTERFACE";
  public static final String LOAD_CACHE = "LOAD_CACHE";
  public static final String MALL_WX_REFERER = "MALL_WX_REFERER";
  public static final String TAG = "WebViewActivity";
  public static final String TITLE_TEXT_TAG = "TITLE_TEXT";
  public static final String URL_TAG = "URL";
  public static final String WX_REFERER = "WX_REFERER";
  public static final String mJSAction = "ACTION_JS_CALLBACK_RESULT";
  /**
   * Static, so every instance shares one listener and it stays set after the activity is gone. It
   * gets the idcard_verify status, or 404 when the user backs out.
   */
  protected static WebViewListener mWebViewListener;
  private ProgressBar bar;
  /**
   * Read from the "webview_ismalls" extra in findViewById. It selects the mall referer, stops
   * onStop and the delayed timers from finishing the page, and hides viewOccupy.
   */
  boolean isMall;
  BroadcastReceiver mBroadcastReceiver;
  protected FrameLayout mFlPayWebview;
  private OrientationEventListener mOrientationListener;
  /**
   * Url-encoded form body built from the HEADER JSON. It stays empty when the header is missing or
   * cannot be parsed.
   */
  private String mPostQuest = "";
  String mTitle;
  private RelativeLayout mTitleParent;
  private TextView mTitleText;
  protected ImageView mTvClose;
  private ImageView mTxtClose;
  protected DWebView mWebView;
  String mWxReferer;
  protected View viewOccupy;
  /**
   * Set by subclasses. When non-empty, findViewById wires the sp_iv_close button and applies the
   * small-screen height adaptation; otherwise mTvClose stays null.
   */
  protected String webLayoutID;
  
  public WebViewActivity() {}
  
  private final void startOrientationChangeListener()
  {
    // Fires the abstract callback only on a change between portrait and landscape, with 1 for
    // portrait and 0 for landscape. mScreenProtrait starts true, so an initial portrait reading
    // calls nothing and the first landscape reading calls OrientationChanged(0).
    this.mOrientationListener = new OrientationEventListener(this)
    {
      public void onOrientationChanged(int orientation)
      {
        // Around 0 or 180 degrees counts as portrait, around 90 or 270 degrees as landscape
        if (((orientation < 0) || (orientation > 45)) && (orientation < 315) && ((orientation < 135) || (orientation > 225))) {
          // An unknown orientation (-1) passes the outer test but matches neither band, so it
          // leaves the state alone. Exactly 45 or 135 fails the outer test and counts as portrait.
          if ((orientation > 45) && (orientation < 135))
          {
            WebViewActivity.this.mCurrentOrient = false;
            if (WebViewActivity.this.mCurrentOrient != WebViewActivity.this.mScreenProtrait)
            {
              WebViewActivity.this.mScreenProtrait = WebViewActivity.this.mCurrentOrient;
              WebViewActivity.this.OrientationChanged(0);
              Log.d(WebViewActivity.TAG, "Screen orientation changed from Portrait to Landscape!");
            }
          }
          else if ((orientation > 225) && (orientation < 315))
          {
            WebViewActivity.this.mCurrentOrient = false;
            if (WebViewActivity.this.mCurrentOrient != WebViewActivity.this.mScreenProtrait)
            {
              WebViewActivity.this.mScreenProtrait = WebViewActivity.this.mCurrentOrient;
              WebViewActivity.this.OrientationChanged(0);
              Log.d(WebViewActivity.TAG, "Screen orientation changed from Portrait to Landscape!");
            }
          }
        }
        else
        {
          WebViewActivity.this.mCurrentOrient = true;
          if (WebViewActivity.this.mCurrentOrient != WebViewActivity.this.mScreenProtrait)
          {
            WebViewActivity.this.mScreenProtrait = WebViewActivity.this.mCurrentOrient;
            WebViewActivity.this.OrientationChanged(1);
            Log.d(WebViewActivity.TAG, "Screen orientation changed from Landscape to Portrait!");
          }
        }
      }
    };
    // Disabled again in onDestroy. Without that, the sensor callbacks would outlive the activity.
    this.mOrientationListener.enable();
  }
  
  protected abstract void OrientationChanged(int orientation);
  
  public void changeOrientation() {}
  
  /**
   * Besides looking up views, reads isMall from the intent here. processLogic depends on that
   * value, so this has to run first.
   */
  protected void findViewById()
  {
    this.mWebView = ((DWebView)findViewById(XResourceUtil.getId(this, "game_server_webview")));
    this.mTxtClose = ((ImageView)findViewById(XResourceUtil.getId(this, "back")));
    this.bar = ((ProgressBar)findViewById(XResourceUtil.getId(this, "myProgressBar")));
    this.mTitleText = ((TextView)findViewById(XResourceUtil.getId(this, "title_text")));
    this.mFlPayWebview = ((FrameLayout)findViewById(XResourceUtil.getId(this, "sp_fl_wb_pay")));
    this.mTitleParent = ((RelativeLayout)findViewById(XResourceUtil.getId(this, "game_server_title")));
    this.viewOccupy = findViewById(XResourceUtil.getId(this, "view_occupy"));
    if (!TextUtils.isEmpty(this.webLayoutID))
    {
      this.mTvClose = ((ImageView)findViewById(XResourceUtil.getId(this, "sp_iv_close")));
      this.mTvClose.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          WebViewActivity.this.finish();
        }
      });
      // Runs again with the same sp_fl_wb_pay frame that was just stored in mFlPayWebview.
      setWebviewAdaptation((FrameLayout)findViewById(XResourceUtil.getId(this, "sp_fl_wb_pay")));
    }
    this.isMall = getIntent().getBooleanExtra("webview_ismalls", false);
    if (this.isMall)
    {
      View occupyView = this.viewOccupy;
      if (occupyView != null) {
        occupyView.setVisibility(View.GONE);
      }
    }
  }
  
  protected void getExtraParams() {}
  
  /**
   * Orientation from the most recent sensor reading. mScreenProtrait holds the last state that was
   * reported, and the two are compared so the callback fires only on a change.
   */
  private boolean mCurrentOrient = false;
  private boolean mScreenProtrait = true;
  
  public void onClick(View view) {}
  
  protected void processLogic()
  {
    startOrientationChangeListener();
    this.mTitle = getIntent().getStringExtra("TITLE_TEXT");
    if (TextUtils.isEmpty(this.mTitle)) {
      this.mTitleParent.setVisibility(View.GONE);
    } else {
      this.mTitleParent.setVisibility(View.VISIBLE);
    }
    if (this.isMall) {
      this.mWxReferer = MainSDK.getSdkBaseConfig().get("MALL_WX_REFERER");
    } else {
      this.mWxReferer = MainSDK.getSdkBaseConfig().get("WX_REFERER");
    }
    // A null or empty header makes the page load with a plain GET further down. Otherwise the JSON
    // is turned into a POST body.
    String header = getIntent().getStringExtra("HEADER");
    // Turn the header JSON into a url-encoded POST body
    try
    {
      JSONObject headerJson = new JSONObject(header);
      Iterator<String> keys = headerJson.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        // Only the values are encoded, not the keys. For example {"a":"1 2","b":"x"} gives
        // "a=1+2&b=x", with pairs in the order keys() returns them.
        String value = URLEncoder.encode(headerJson.getString(key), "UTF-8");
        if (TextUtils.isEmpty(this.mPostQuest))
        {
          StringBuilder builder = new StringBuilder();
          builder.append(key);
          builder.append("=");
          builder.append(value);
          this.mPostQuest = builder.toString();
        }
        else
        {
          StringBuilder builder = new StringBuilder();
          builder.append(this.mPostQuest);
          builder.append("&");
          builder.append(key);
          builder.append("=");
          builder.append(value);
          this.mPostQuest = builder.toString();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.mTitleText.setText(this.mTitle);
    String url = getIntent().getStringExtra("URL");
    String jsInterface = getIntent().getStringExtra("JAVASCRIPT_INTERFACE");
    // Every intent, null included, is passed on to onBroadcastReceiver after the built-in types
    // are handled. That includes intents whose branch has already called finish.
    this.mBroadcastReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        if (intent != null)
        {
          String type = intent.getStringExtra("type");
          if ("idcard_verify".equals(type))
          {
            // The status defaults to 1 when the sender gives none, and it goes to the static
            // listener before the page closes.
            int status = intent.getIntExtra("status", 1);
            String msg = intent.getStringExtra("msg");
            if (WebViewActivity.mWebViewListener != null) {
              WebViewActivity.mWebViewListener.onFinish(status, msg);
            }
            WebViewActivity.this.finish();
          }
          else if ("close_page".equals(type))
          {
            LogUtil.d("close_page==close_page");
            WebViewActivity.this.finish();
          }
          else if (!"tea_agent".equals(type))
          {
            if ("tea_agent_register".equals(type))
            {
              String registType = intent.getStringExtra("regist_type");
              boolean isSuccess = intent.getBooleanExtra("is_success", false);
              AdSystem.getInstance().upRegister(registType, "", isSuccess);
            }
            else if ("back_page".equals(type))
            {
              if (WebViewActivity.this.mWebView.canGoBack())
              {
                // Marks the navigation so that onPageFinished does not store the cookies of the
                // page it goes back to.
                WebViewActivity.this.isGoBack = true;
                WebViewActivity.this.mWebView.goBack();
              }
              else
              {
                WebViewActivity.this.onBackPressed();
              }
            }
            else if ("h5_result".equals(type))
            {
              final String methodName = intent.getStringExtra("methodName");
              final String resultStr = intent.getStringExtra("resultStr");
              // Posted to the web view so the script runs on the view's thread. It calls the named
              // page function with resultStr as a single-quoted argument.
              WebViewActivity.this.mWebView.post(new Runnable()
              {
                public void run()
                {
                  StringBuilder builder = new StringBuilder();
                  builder.append("javascript:");
                  builder.append(methodName);
                  builder.append("('");
                  builder.append(resultStr);
                  builder.append("')");
                  WebViewActivity.this.mWebView.loadUrl(builder.toString());
                }
              });
            }
            else if ("wx_referer".equals(type))
            {
              WebViewActivity.this.mWxReferer = intent.getStringExtra("referer");
            }
            else if ("syncCookies".equals(type))
            {
              // Any inputType other than 0, including the default of 1, skips the copy from the
              // web view. Only the cookies OkHttp already holds are synced back to the host.
              int inputType = intent.getIntExtra("inputType", 1);
              String host = CommonUtil.getHost(WebViewActivity.this.mWebView.getUrl());
              // Input type 0 copies the web view cookies into OkHttp first
              if (inputType == 0)
              {
                String webCookie = CookieManager.getInstance().getCookie(host);
                // A cookie header such as "a=1; b=2" splits into "a=1" and " b=2", and the trim
                // below removes the space.
                String[] webCookies = TextUtils.isEmpty(webCookie) ? new String[0] : webCookie.split(";");
                for (int i = 0; i < webCookies.length; i++) {
                  webCookies[i] = webCookies[i].trim();
                }
                OkHttp.setCookie(webCookies);
              }
              String[] cookies = OkHttp.getCookie();
              OkHttp.synchronousWebCookies(WebViewActivity.this.mContext, host, cookies, true);
            }
            else if ("change_orientation".equals(type))
            {
              LogUtil.d(Constant.TAG, "change_orientation");
              WebViewActivity.this.changeOrientation();
            }
          }
        }
        WebViewActivity.this.onBroadcastReceiver(intent);
      }
    };
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(this.mBroadcastReceiver, new IntentFilter("ACTION_JS_CALLBACK_RESULT"), Context.RECEIVER_NOT_EXPORTED);
    } else {
      // Before 33 a receiver registered at run time is exported; the signature permission keeps other apps out
      registerReceiver(this.mBroadcastReceiver, new IntentFilter("ACTION_JS_CALLBACK_RESULT"), getPackageName() + ".permission.JS_CALLBACK", null);
    }
    WebSettings settings = this.mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setAllowUniversalAccessFromFileURLs(true);
    settings.setSupportZoom(true);
    settings.setDomStorageEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setUseWideViewPort(true);
    settings.setSupportMultipleWindows(false);
    settings.setBlockNetworkImage(false);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    // Without LOAD_CACHE the page always loads with LOAD_NO_CACHE.
    if (getIntent().getBooleanExtra("LOAD_CACHE", false)) {
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    this.mWebView.setVerticalScrollBarEnabled(true);
    this.mWebView.setHorizontalScrollBarEnabled(true);
    this.mWebView.setBackgroundColor(0);
    // The bridge is installed only when the JAVASCRIPT_INTERFACE extra is given.
    if (!TextUtils.isEmpty(jsInterface)) {
      setJSMethod();
    }
    // Clear the web view cache at most once a day
    long logTime = ((Long)XPreferenceUtil.getPreference(this, "logTime", Long.valueOf(0L))).longValue();
    // 86400000 ms is 24 hours. On first use the stored time is 0, so the cache is cleared and the
    // time saved at once.
    if (System.currentTimeMillis() - logTime > 86400000L)
    {
      this.mWebView.clearCache(true);
      XPreferenceUtil.savePreference(this, "logTime", Long.valueOf(System.currentTimeMillis()));
    }
    if (TextUtils.isEmpty(header)) {
      this.mWebView.loadUrl(url);
    } else {
      try
      {
        StringBuilder builder = new StringBuilder();
        builder.append("url==");
        builder.append(url);
        LogUtil.d(builder.toString());
        // When a non-empty header failed to parse, this still POSTs, but with an empty body.
        this.mWebView.postUrl(url, this.mPostQuest.getBytes());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // Hands any download to whatever app handles a VIEW of the URL, then closes this page.
    this.mWebView.setDownloadListener(new DownloadListener()
    {
      public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength)
      {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(downloadUrl));
        WebViewActivity.this.startActivity(intent);
        WebViewActivity.this.finish();
      }
    });
    this.mWebView.setWebViewClient(new WebViewClient()
    {
      public void onLoadResource(WebView view, String resourceUrl)
      {
        super.onLoadResource(view, resourceUrl);
      }
      
      public void onPageFinished(WebView view, String pageUrl)
      {
        // Stores the cookies of every page reached by forward navigation. The flag is cleared
        // afterwards, so only the single page reached by going back is skipped.
        if (!WebViewActivity.this.isGoBack)
        {
          String cookie = CookieManager.getInstance().getCookie(pageUrl);
          if (!TextUtils.isEmpty(cookie))
          {
            String[] cookies = cookie.split(";");
            PersistentCookieStore cookieStore = new PersistentCookieStore(WebViewActivity.this.mContext);
            for (int i = 0; i < cookies.length; i++)
            {
              cookies[i] = cookies[i].trim();
              cookieStore.add(CommonUtil.getHost(pageUrl), OkHttp.cookieBuild(pageUrl, cookies[i]));
            }
          }
        }
        WebViewActivity.this.isGoBack = false;
        super.onPageFinished(view, pageUrl);
      }
      
      public void onPageStarted(WebView view, String pageUrl, Bitmap favicon)
      {
        super.onPageStarted(view, pageUrl, favicon);
      }
      
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
      {
        super.onReceivedSslError(view, handler, error);
      }
      
      // Matches the URL against decoded patterns in a fixed order. A pattern1 match opens an
      // outside app and calls closePay. A pattern2 match reloads with the referer header. A
      // pattern4, pattern5 or pattern6 match finishes the page. A pattern3 match tries
      // startAliPay. Any other URL is loaded in this view.
      public boolean shouldOverrideUrlLoading(WebView view, String loadUrl)
      {
        Base64Util.decode("d2VpeGluOi8vd2FwL3BheT8=", "");
        String pattern1 = Base64Util.decode("d2VpeGluOi8v", "");
        String pattern2 = Base64Util.decode("d3gudGVucGF5LmNvbQ==", "");
        String pattern3 = Base64Util.decode("YWxpcGF5czovL3BsYXRmb3JtYXBp", "");
        String pattern4 = Base64Util.decode("b3JkZXIvbm90aWZ5", "");
        String pattern5 = Base64Util.decode("b3JkZXIvY2FsbGJhY2s=", "");
        Base64Util.decode("aHR0cHM6Ly93eHoubXlhcHAuY29t", "");
        String pattern6 = Base64Util.decode("dG1hc3Q6Ly9hcHBkZXRhaWxz", "");
        if (loadUrl.contains(pattern1))
        {
          try
          {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(loadUrl));
            WebViewActivity.this.startActivity(intent);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          WebViewActivity.this.closePay();
          return true;
        }
        if (loadUrl.contains(pattern2))
        {
          Map<String, String> headers = new HashMap<>();
          headers.put("Referer", WebViewActivity.this.mWxReferer);
          // Sends mWxReferer as the Referer header on this load, then flags MasterAPI through
          // setIsPay(true).
          view.loadUrl(loadUrl, headers);
          MasterAPI.getInstance().setIsPay(true);
          return true;
        }
        if ((!loadUrl.contains(pattern4)) && (!loadUrl.contains(pattern5)) && (!loadUrl.contains(pattern6)))
        {
          if (loadUrl.contains(pattern3))
          {
            MasterAPI.getInstance().setIsPay(true);
            if (WebViewActivity.this.isMall)
            {
              // In mall mode, a missing package only shows a toast and keeps the page as it is. If
              // startAliPay returns false, control falls through to super.
              if (XDevicesUtil.isInstall(WebViewActivity.this, "com.eg.android.AlipayGphone"))
              {
                if (WebViewActivity.this.startAliPay(loadUrl)) {
                  return true;
                }
              }
              else
              {
                ToastUtils.toastShort(WebViewActivity.this, "请先安装支付宝");
                return true;
              }
            }
            else if (WebViewActivity.this.startAliPay(loadUrl)) {
              return true;
            }
          }
          else
          {
            // Pages whose title matches one of these two string resources get the referer header
            // on every navigation. All other pages load plainly, and both paths keep the load in
            // this view.
            if ((WebViewActivity.this.mContext.getString(XResourceUtil.getStringId(WebViewActivity.this.mContext, "sp_title_vouchers")).equals(WebViewActivity.this.mTitle)) || (WebViewActivity.this.mContext.getString(XResourceUtil.getStringId(WebViewActivity.this.mContext, "pay")).equals(WebViewActivity.this.mTitle)))
            {
              Map<String, String> headers = new HashMap<>();
              headers.put("Referer", WebViewActivity.this.mWxReferer);
              view.loadUrl(loadUrl, headers);
              return true;
            }
            view.loadUrl(loadUrl);
            return true;
          }
          return super.shouldOverrideUrlLoading(view, loadUrl);
        }
        WebViewActivity.this.finish();
        return true;
      }
    });
    this.mWebView.setWebChromeClient(new WebChromeClient()
    {
      public void onProgressChanged(WebView view, int progress)
      {
        // The bar is shown and updated on every progress step below 100 and hidden at 100.
        if (progress == 100)
        {
          WebViewActivity.this.bar.setVisibility(View.GONE);
        }
        else
        {
          WebViewActivity.this.bar.setVisibility(View.VISIBLE);
          WebViewActivity.this.bar.setProgress(progress);
        }
        super.onProgressChanged(view, progress);
      }
      
      public void onReceivedTitle(WebView view, String title)
      {
        super.onReceivedTitle(view, title);
        // The page's own title is used only when no TITLE_TEXT extra was given.
        if (TextUtils.isEmpty(WebViewActivity.this.mTitle)) {
          WebViewActivity.this.mTitleText.setText(title);
        }
      }
    });
  }
  
  public abstract void setJSMethod();
  
  /**
   * Uses the raw display size in pixels. Only displays at high density or lower that are at most
   * 720 wide and at most 1280 tall get the extra height.
   */
  private void setWebviewAdaptation(FrameLayout payLayout)
  {
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Small low-density screens get 100 extra pixels of height
    if ((metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) && (width <= 720))
    {
      if (height > 1280) {
        return;
      }
      ViewGroup.LayoutParams webParams = this.mWebView.getLayoutParams();
      ViewGroup.LayoutParams payParams = payLayout.getLayoutParams();
      // Adds 100 px to the current heights of both the web view and the frame that holds it.
      webParams.height += 100;
      payParams.height += 100;
      this.mWebView.setLayoutParams(webParams);
      payLayout.setLayoutParams(payParams);
    }
  }
  
  /**
   * Set before each goBack and reset in onPageFinished, so it covers only the next page that
   * finishes loading.
   */
  boolean isGoBack = false;
  
  /**
   * If the package named in the check is installed, the page finishes after 3 s unless it is a
   * mall page or is already finishing. Otherwise a dialog asks the user what to do next.
   */
  final void closePay()
  {
    if (XDevicesUtil.isInstall(this.mContext, "com.tencent.mm"))
    {
      // The tick interval equals the total duration, so only onFinish matters. The isFinishing
      // check is there because onStop may already have closed the page.
      new CountDownTimer(3000L, 3000L)
      {
        public void onFinish()
        {
          if ((!WebViewActivity.this.isFinishing()) && (!WebViewActivity.this.isMall)) {
            WebViewActivity.this.finish();
          }
        }
        
        public void onTick(long millisUntilFinished) {}
      }.start();
    }
    else
    {
      final MainDialog dialog = new MainDialog(this);
      dialog.setCancelIsGone(true);
      dialog.setTipText(getString(XResourceUtil.getStringId(this, "please_install_wechat_sp")));
      dialog.setCancelText("取消支付");
      dialog.setOtherText("取消支付");
      // This text is overwritten on the next line by the sp_btn_assign resource.
      dialog.setConfimText("联系客服");
      dialog.setConfimText(getString(XResourceUtil.getStringId(this, "sp_btn_assign")));
      // The cancel and other buttons act the same way: each dismisses the dialog and closes the
      // page.
      dialog.setOnCancelListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.dismiss();
          WebViewActivity.this.finish();
        }
      });
      dialog.setOnOhterListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.dismiss();
          WebViewActivity.this.finish();
        }
      });
      dialog.setOnConfirmListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.dismiss();
          // Loads a decoded target URL in this web view instead of leaving the page.
          WebViewActivity.this.mWebView.post(new Runnable()
          {
            public void run()
            {
              String target = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk", "");
              WebViewActivity.this.mWebView.loadUrl(target);
            }
          });
        }
      });
      dialog.setCancelable(true);
      dialog.show();
    }
  }
  
  protected void loadViewLayout()
  {
    setContentView(XResourceUtil.getLayoutId(this, "sp_webview_common"));
  }
  
  /**
   * super.onBackPressed() runs first, so the page finishes before the listener is told. The close
   * button and a back_page broadcast with no history also end up here, so each of these reports
   * code 404.
   */
  public void onBackPressed()
  {
    super.onBackPressed();
    WebViewListener listener = mWebViewListener;
    if (listener != null) {
      listener.onFinish(404, "\u5fc5\u987b\u884c\u5b9e\u540d\u8eab\u4efd\u8ba4\u8bc1\uff0c\u624d\u80fd\u6b63\u5e38\u767b\u5f55\u6e38\u620f\u3002");
    }
  }
  
  /**
   * On pages whose URL starts with the first decoded prefix or contains the second decoded string,
   * the back key skips web history and gets the default handling. Elsewhere it goes back in the
   * web view while history remains.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    String prefix = Base64Util.decode("aHR0cHM6Ly9tY2xpZW50LmFsaXBheS5jb20v", "");
    String part = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk", "");
    String currentUrl = this.mWebView.getUrl();
    if ((!TextUtils.isEmpty(currentUrl)) && ((currentUrl.startsWith(prefix)) || (currentUrl.contains(part)))) {
      return super.onKeyDown(keyCode, event);
    }
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mWebView.canGoBack()))
    {
      this.isGoBack = true;
      this.mWebView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.mOrientationListener != null) {
      this.mOrientationListener.disable();
    }
    // Nulled after unregistering so the receiver is unregistered at most once.
    if (this.mBroadcastReceiver != null)
    {
      unregisterReceiver(this.mBroadcastReceiver);
      this.mBroadcastReceiver = null;
    }
    ActivityUtils.getInstance().delActivity("SPWebviewActivity", false);
  }
  
  public boolean parseScheme(String scheme)
  {
    boolean isStartApp = scheme.contains("platformapi/startapp");
    if (isStartApp) {
      return true;
    }
    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && (scheme.contains("platformapi")) && (scheme.contains("startapp"))) {
      return true;
    }
    return false;
  }
  
  public void toggleHideyBar()
  {
    // The flag set here only picks the log message. The flags below are each flipped with XOR, so
    // two calls in a row restore the original state.
    int j = getWindow().getDecorView().getSystemUiVisibility();
    int i;
    if ((j | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == j) {
      i = 1;
    } else {
      i = 0;
    }
    if (i != 0) {
      Log.e("TAG", "Turning immersive mode mode off. ");
    } else {
      Log.e("TAG", "Turning immersive mode mode on.");
    }
    i = j;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      i = j ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    j = i;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      j = i ^ View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    i = j;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      i = j ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    getWindow().getDecorView().setSystemUiVisibility(i);
  }
  
  protected void setListener()
  {
    // The back image goes through onBackPressed, so it also reports 404 to the listener.
    this.mTxtClose.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        WebViewActivity.this.onBackPressed();
      }
    });
  }
  
  /**
   * Swallows any failure to start the intent. The return value depends only on whether the package
   * is installed: when it is, a 7 s timer closes non-mall pages and the method returns true; when
   * it is not, it returns false and the caller falls back to default loading.
   */
  final boolean startAliPay(String payUrl)
  {
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payUrl));
      startActivity(intent);
    }
    catch (Exception e) {}
    if (XDevicesUtil.isInstall(this, "com.eg.android.AlipayGphone"))
    {
      new CountDownTimer(7000L, 7000L)
      {
        public void onFinish()
        {
          if ((!WebViewActivity.this.isFinishing()) && (!WebViewActivity.this.isMall)) {
            WebViewActivity.this.finish();
          }
        }
        
        public void onTick(long millisUntilFinished) {}
      }.start();
      return true;
    }
    return false;
  }
  
  public static void setWebViewListener(WebViewListener listener)
  {
    mWebViewListener = listener;
  }
  
  /**
   * Any non-mall page closes as soon as it is no longer visible, for example after an outside app
   * has been opened. The delayed timers therefore check isFinishing first.
   */
  protected void onStop()
  {
    super.onStop();
    if (!this.isMall) {
      finish();
    }
  }
  
  public abstract void onBroadcastReceiver(Intent intent);
  
  /**
   * Receives the end result: the idcard_verify status (1 when none is sent) or 404 when the user
   * leaves with back.
   */
  public static abstract interface WebViewListener
  {
    public abstract void onFinish(int code, String msg);
  }
}

/*
 * Shows a single URL passed in the Intent extras in a full-screen WebView, optionally sending a
 * Referer header with the first load. Its WebViewClient intercepts payment-app links: weixin pay
 * URLs and alipay-style URLs are handed to external apps through ACTION_VIEW, and the activity
 * then finishes. When no app can take the link, a dialog offers an install page instead.
 * JavaScript alerts are confirmed silently, Back closes the activity instead of navigating
 * history, and onDestroy tears the WebView down.
 */
package com.eltavel.rabbit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class WebView2 extends Activity{
    private WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        FrameLayout layout = (FrameLayout) findViewById(R.id.mWebContent);
        mWebView = new WebView(this);
        // Both extras are read without defaults; the Referer header is added only when that extra
        // is non-empty, otherwise the header map stays empty.
        String referer = getIntent().getStringExtra("Referer");
        String browserUrl = getIntent().getStringExtra("url");

        Map<String, String> info = new HashMap<>();
        if(referer != null && !referer.isEmpty()) {
            info.put("Referer",  referer);
        }
        mWebView.loadUrl(browserUrl, info);

        layout.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        WebSettings settings = mWebView.getSettings();
        //与js交互
        settings.setJavaScriptEnabled(true);
        // 开启DOM存储功能
        settings.setDomStorageEnabled(true);
        //启用地理定位
        settings.setGeolocationEnabled(true);
        // Permits file: URLs in this WebView, while the following lines turn off zoom gestures and
        // both zoom control types.
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // This branch always returns true, so the WebView never loads the weixin link itself,
            // whether or not an app accepted it.
            if (url.startsWith("weixin://wap/pay?")) {
                //如果手机没有安装微信，则会抛出异常下载微信客户端.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    // Finishing right after the launch leaves the payment app in front; the catch
                    // path instead keeps the activity open until a dialog button is pressed.
                    startActivity(intent);
                    WebView2.this.finish();
                } catch (Exception e) {
                    new MyAlertDialog(WebView2.this).builder()
                            .setCanceledOnTouchOutside(false)
                            .setTitle("提示")
                            .setMsg("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("安装", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri
                                            .parse("https://weixin.qq.com/");
                                    Intent localIntent = new Intent("android.intent.action.VIEW", uri);
                                    startActivity(localIntent);
                                    WebView2.this.finish();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebView2.this.finish();
                        }
                    }).show();
                }
                return true;
            }
            //startAlipayActivity用来调起支付宝
            if (url.contains("platformapi/startApp")) {
                startAlipayActivity(url);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (url.contains("platformapi") && url.contains("startApp")) {
                    startAlipayActivity(url);

                }

            }
            // Any URL starting with alipay, which includes alipays:, is opened externally and
            // never loaded in the page.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {

                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    startActivity(intent);
                    WebView2.this.finish();
                } catch (Exception e) {
                    new MyAlertDialog(WebView2.this).builder()
                            .setCanceledOnTouchOutside(false)
                            .setTitle("提示")
                            .setMsg("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("安装", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse("https://d.alipay.com");
                                    Intent localIntent = new Intent("android.intent.action.VIEW", uri);
                                    startActivity(localIntent);
                                    WebView2.this.finish();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebView2.this.finish();
                        }
                    }).show();
                }
                return true;
            }
            // Every other URL gets the default handling, which lets the WebView load it itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        private void startAlipayActivity(String url) {
            Intent intent;
            try {
                // URI_INTENT_SCHEME turns intent: style URIs into a full Intent; adding BROWSABLE
                // and clearing the component and selector restricts resolution to activities
                // accepting browsable links rather than any component named in the URI.
                intent = Intent.parseUri(url,
                        Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            } catch (Exception e) {
                // Parse or launch failures are only printed, and the caller carries on with its
                // remaining checks.
                e.printStackTrace();

            }
        }


    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming at once and returning true suppresses the alert dialog and lets the
            // script continue as if OK had been pressed.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
       // Finishes directly, so pages visited inside the WebView are not stepped back through.
       WebView2.this.finish();
    }


    @Override
    /** 销毁webview */
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy(), and both run after the activity's own teardown
        // in super.onDestroy().
        mWebView.removeAllViews();
        mWebView.destroy();
    }
}

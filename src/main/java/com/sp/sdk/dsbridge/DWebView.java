package com.sp.sdk.dsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * SDK 网页用的 X5 WebView (没有 X5 内核时 TBS 落到系统 WebView). JS 调原生走 addJavascriptInterface
 * (SPWebviewActivity 注入 "spsdk" 对象), 原生调 JS 走 loadUrl("javascript:...").
 */
public class DWebView extends WebView {

    /**
     * Both constructors are needed: code creates views with the first, XML layout inflation calls
     * the second.
     */
    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

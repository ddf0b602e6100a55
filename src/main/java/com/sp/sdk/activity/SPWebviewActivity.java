/*
 * Web page activity of the SDK on top of WebViewActivity. Page scripts call the injected
 * JsInterface, and each of its methods turns the call into a broadcast carrying a "type" extra
 * plus the arguments, addressed to the mJSAction action within this app's package. WebViewActivity
 * acts on that message and then calls onBroadcastReceiver here, which only logs. The class also
 * decides how the page follows or switches orientation.
 */
package com.sp.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;

import com.sp.sdk.utils.LogUtil;

/**
 * SDK 网页: 支付, 商城, 个人/礼包/客服中心, 实名认证.
 * Intent 参数见 WebViewActivity.
 */
public class SPWebviewActivity extends WebViewActivity {

    public SPWebviewActivity() {
    }

    /**
     * 设备转动: 页面跟随设备方向 (1 竖屏, 0 横屏).
     */
    @Override
    protected void OrientationChanged(int orientation) {
        // Any value other than 1 selects landscape, 0 and -1 alike; the sensor variants let the
        // page turn between both directions of the chosen orientation.
        setRequestedOrientation(orientation == 1
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 页面要求切换横竖屏 (change_orientation).
     */
    @Override
    public void changeOrientation() {
        // Flips from the current configuration: portrait becomes landscape, and anything else,
        // including an undefined orientation, becomes portrait.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(portrait
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void setJSMethod() {
        // Pages reach the object under the name passed in the intent extra named by
        // JAVASCRIPT_INTERFACE_TAG.
        mWebView.addJavascriptInterface(new JsInterface(), getIntent().getStringExtra(JAVASCRIPT_INTERFACE_TAG));
    }

    /**
     * WebViewActivity 处理完页面消息后调用; 本页没有另外要做的事, 只记日志.
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            LogUtil.d("SPWebviewActivity 收到页面消息: " + intent.getStringExtra("type"));
        }
    }

    /**
     * 注入页面的 JS 对象: 每个方法把页面的请求以 ACTION_JS_CALLBACK_RESULT 广播交给 WebViewActivity.
     */
    public class JsInterface {

        /**
         * setPackage limits delivery to receivers in this app, so page requests are not broadcast
         * to other apps.
         */
        private Intent message(String type) {
            Intent intent = new Intent(mJSAction);
            intent.setPackage(getPackageName());
            intent.putExtra("type", type);
            return intent;
        }

        /** 实名认证结果: status 1 成功 */
        @JavascriptInterface
        public void idcardVerify(int status, String msg) {
            // Nothing is done here but the broadcast; the registered receiver does the work
            // outside the WebView's script-call thread.
            sendBroadcast(message("idcard_verify").putExtra("status", status).putExtra("msg", msg));
        }

        @JavascriptInterface
        public void closePage() {
            sendBroadcast(message("close_page"));
        }

        @JavascriptInterface
        public void backPage() {
            sendBroadcast(message("back_page"));
        }

        /** 由原生回调页面函数 methodName(resultStr) */
        @JavascriptInterface
        public void h5Result(String methodName, String resultStr) {
            sendBroadcast(message("h5_result").putExtra("methodName", methodName).putExtra("resultStr", resultStr));
        }

        /** 微信支付页的 Referer */
        @JavascriptInterface
        public void wxReferer(String referer) {
            sendBroadcast(message("wx_referer").putExtra("referer", referer));
        }

        /** 同步 Cookie: inputType 0 先把网页 Cookie 交给 OkHttp, 再把 OkHttp 的 Cookie 写回网页 */
        @JavascriptInterface
        public void syncCookies(int inputType) {
            sendBroadcast(message("syncCookies").putExtra("inputType", inputType));
        }

        @JavascriptInterface
        public void changeOrientation() {
            sendBroadcast(message("change_orientation"));
        }

        /** 注册结果上报给广告归因 */
        @JavascriptInterface
        public void teaAgentRegister(String registType, boolean isSuccess) {
            // The extra names differ from the parameter names: regist_type and is_success.
            sendBroadcast(message("tea_agent_register").putExtra("regist_type", registType).putExtra("is_success", isSuccess));
        }
    }
}

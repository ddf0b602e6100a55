/*
 * Exposes Java methods to page JavaScript in MainActivity's WebView, bridging game scripts to the
 * SPGameController SDK, MainActivity's login and exit flows, URL opening, cache clearing, alert
 * dialogs and rewarded-video ads. Methods marked @JavascriptInterface are called on a WebView
 * background thread. For that reason most of them post their work to the UI thread with
 * runOnUiThread before touching the SDK or the activity. Login and game data come from the
 * UserData singleton. Ad outcomes return to the page through MainActivity.callJs with the script
 * function showAd.
 */
package com.eltavel.rabbit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.PayOrder;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

class WebAppInterface {
    private MainActivity mMainActivity;

    public WebAppInterface(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    @JavascriptInterface
    public void toReport(String gamedata,int type){
        // The raw gamedata string is stored in UserData first, so getGameData(type) reads the
        // refreshed values; a null result means nothing is sent to the SDK.
        UserData userData = UserData.getInstance();
        userData.refushGameData(gamedata);
        final GameData data = userData.getGameData(type);
        if(data != null){
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SPGameController.getInstance().setGameData(data, type);

                }
            });
        }
    }

    @JavascriptInterface
    public void toLogin(){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkLogin();
            }
        });
    }

    @JavascriptInterface
    public void toPay(String pay){
        //{"price":33.5, "extend_info":"TestPay", "productId":1, "productName":"测试商品"}
        if(pay == null || pay.equals("")){
            return ;
        }
        // Every field is read with getString, so numeric values such as price 33.5 and productId 1
        // reach the SDK as the strings "33.5" and "1"; a missing key yields null.
        JSONObject jsonpay = JSON.parseObject(pay);
        final String price = jsonpay.getString("price");
        final String extStr = jsonpay.getString("extend_info");
        final String productId = jsonpay.getString("productId");
        final String productName = jsonpay.getString("productName");
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameController.getInstance().pay(price, extStr, productId, productName, new PayCallback() {
                    @Override
                    public void onResult(PayOrder payOrder) {
                        // Only statuses 1, 7 and 404 are logged, the last one with the order's
                        // message; any other status is ignored.
                        switch (payOrder.getStatus()) {
                            case 1:
                                LogUtils.log("支付结果" + payOrder.getStatus() + "  " + payOrder.toString());
                                break;
                            case 7:
                                LogUtils.log("支付中");
                                break;
                            case 404:
                                LogUtils.log("支付失败: " + payOrder.getStatus() + "MSG: " + payOrder.getMsg());
                                break;
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void toVaildUser(int type){//认证实名制
        final UserData userData = UserData.getInstance();
        // No validation runs for a logged-out user; otherwise the stored serverId is sent along
        // with the type from the page.
        if(userData.isLoginOut()){
            return ;
        }
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameController.getInstance().validUser(userData.serverId, type);
            }
        });
    }

    @JavascriptInterface
    public void toRefush(){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reruns MainActivity's login flow on the UI thread.
                mMainActivity.login();
            }
        });
    }
    @JavascriptInterface
    public void toExit(){//退出
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.exit();
            }
        });

    }
    @JavascriptInterface
    public void toLoginOut(){//注销
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout is delegated to the SDK; no UserData state is changed here.
                SPGameController.getInstance().logout();
            }
        });
    }

    @JavascriptInterface
    public void toOpenUrl(String url){
        // Runs on the bridge thread without posting to the UI thread; the URL goes to whichever
        // app handles ACTION_VIEW for it, and startActivity throws ActivityNotFoundException when
        // none does.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mMainActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void toClearnCache(){
        // Clears the cache interceptor's cache directly from the bridge thread.
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }

    @JavascriptInterface
    public void toAlert(final String info){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog ignores outside touches, and its only button has an empty handler, so
                // pressing it just closes the dialog.
                new MyAlertDialog(mMainActivity).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle("提示")
                        .setMsg(info)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });
    }

    @JavascriptInterface
    public void toShowAd(final String id){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three outcomes answer through the same showAd script call, differing only in
                // the error text, so the page can match the reply by id.
                SPGameController.getInstance().getRewardVideo(new RewardVideoCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        LogUtils.log("广告看完");
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // id is concatenated without quotes, so for id 7 the payload is
                                // {"error":'', "id":7}; an empty error marks a completed view.
                                mMainActivity.callJs("showAd", "{\"error\":'',"+" \"id\":"+id+"}");
                            }
                        });
                    }

                    @Override
                    public void onAdClose(String msg) {
                        LogUtils.log("广告关闭");
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMainActivity.callJs("showAd", "{\"error\":'广告关闭',"+" \"id\":"+id+"}");
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.log("广告错误");
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMainActivity.callJs("showAd", "{\"error\":'广告错误',"+" \"id\":"+id+"}");
                            }
                        });
                    }
                });

            }
        });

    }

}

/*
 * Binds the channel interface to the SDK's own platform. Login, payment, certification lookup and
 * exit go through the MasterAPI singleton, and their results are reshaped into the channel
 * callback types. Login and the full-screen video use the Activity captured in onCreate and
 * refreshed in onResume, so onCreate has to run before either of them. Ad and extension calls that
 * have no counterpart on this channel only log a line, and most lifecycle hooks are empty.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.gm.view.GMFullVideo;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * SDK 自有渠道 (SDK_CHANNEL=0): SDK 本身就是平台, 没有另外的渠道 SDK.
 * 登录, 支付, 实名与退出都用 SDK 自己的 (MasterAPI); 生命周期由 MainController 直接交给 MasterAPI, 这里无事可做.
 */
public class SPChannelAPI implements IChannelAPI {
    /**
     * Null until onCreate runs; each onResume replaces it with the resumed Activity.
     */
    private Activity mActivity;

    public SPChannelAPI() {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback callback) {
        mActivity = activity;
        // Init is synchronous here: status 1 is reported before onCreate returns.
        callback.onResult(1, "初始化成功");
    }

    /**
     * 自有渠道的登录就是 SDK 登录框.
     */
    @Override
    public void login(final LoginCallback callback) {
        MasterAPI.getInstance().login(mActivity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int status, LoginResult data) {
                // On success the LoginResult from MasterAPI is handed to the game unchanged.
                callback.onResult(data);
            }

            @Override
            public void onFailure(int status) {
                LoginResult result = new LoginResult();
                // Status 8 passes through and every other failure becomes 404. For example, a
                // failure with status 202 yields status 404 with the user-cancelled message, while
                // status 8 yields status 8 with the generic failure message.
                result.setStatus(status == 8 ? 8 : 404);
                result.setMsg(status == 202 ? "用户取消登陆" : "登陆失败");
                callback.onResult(result);
            }

            @Override
            public void onStartLogin(int status, String msg) {
            }
        });
    }

    @Override
    public void logout() {
        // SDK 会话由 MasterAPI.logout 清除, 自有渠道没有另外的会话.
    }

    @Override
    public void setLogoutListener(LogoutCallback callback) {
        // 登出由 MainController 通知游戏.
    }

    /**
     * 自有渠道的支付就是 SDK 支付.
     */
    @Override
    public void pay(String price, String productId, String productName, String extendInfo, PayCallback callback) {
        // thirdPay takes the price, then extendInfo, then productId, which is a different order
        // from this method's parameters.
        MasterAPI.getInstance().thirdPay(price, extendInfo, productId);
        PayOrder payOrder = new PayOrder();
        // The callback fires synchronously with status 7 as soon as payment is started; this
        // PayOrder does not carry the payment outcome.
        payOrder.setStatus(7);
        callback.onResult(payOrder);
    }

    @Override
    public void setGameData(GameData gameData) {
        // 角色数据已由 MasterAPI 上报.
    }

    @Override
    public void getUnifiedAD() {
        LogUtil.d(Constant.TAG, "自有渠道没有信息流广告");
    }

    /**
     * 全屏视频广告: 加载后展示.
     */
    @Override
    public void getFullScreenVideo() {
        GMFullVideo.getInstance(mActivity).initVideo();
    }

    @Override
    public void getDrawFeed() {
        LogUtil.d(Constant.TAG, "自有渠道没有 Draw 信息流广告");
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        MasterAPI.getInstance().getCertificationInfo(callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Keeps login and ads bound to the Activity now in front rather than the one from
        // onCreate.
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void extendMethod(Activity activity, String eventName, JSONObject json, ExtendCallback callback) {
        LogUtil.d(Constant.TAG, "自有渠道没有扩展方法: " + eventName);
    }

    @Override
    public void exit(ExitListener exitListener) {
        MasterAPI.getInstance().exit(exitListener);
    }
}

/*
 * Gives the game one singleton with the SDK's public calls: init, login and logout, payment, role
 * data, ads, real-name checks, exit and the Activity lifecycle. Each method looks up
 * MainController.getInstance() and hands its arguments to the method of the same name, without
 * keeping any state of its own; only pay passes them in a different order.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.GameData;

import org.json.JSONObject;

/**
 * 游戏调用的 SDK 门面, 每个调用交给 MainController.
 */
public class SPGameController {
    /**
     * Stateless, so a single eager instance is enough.
     */
    private static final SPGameController INSTANCE = new SPGameController();

    private SPGameController() {
    }

    public static SPGameController getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than cached in a field.
     */
    private static MainController controller() {
        return MainController.getInstance();
    }

    /**
     * 初始化, 必须在游戏 Activity 的 onCreate 里调用.
     *
     * @param orientation 横竖屏参数
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, int orientation, InitCallback callback) {
        // The initial callback from the game is passed along to MainController unchanged.
        controller().onCreate(activity, savedInstanceState, orientation, callback);
    }

    public void setLogoutListener(LogoutCallback logoutCallback) {
        controller().setLogoutListener(logoutCallback);
    }

    public void login(LoginCallback loginCallback) {
        controller().login(loginCallback);
    }

    public void logout() {
        controller().logout();
    }

    /**
     * 支付: price 为金额, 作为 MainController.pay 的第一个参数交给 SDK 支付或渠道.
     */
    public void pay(String price, String extendInfo, String productId, String productName, PayCallback payCallback) {
        // Forwards in the order price, productId, productName, extendInfo, which differs from this
        // method's own parameter order.
        controller().pay(price, productId, productName, extendInfo, payCallback);
    }

    /**
     * 角色数据, type: 1 创角, 2 进入游戏, 3 升级, 4 退出.
     */
    public void setGameData(GameData gameData, int type) {
        // The type travels as its own argument next to gameData, and both are passed on unchanged.
        controller().setGameData(gameData, type);
    }

    public void validUser(String version, int status) {
        // version and status are passed through without any check.
        controller().validUser(version, status);
    }

    public void getRewardVideo(RewardVideoCallback callback) {
        // The reward result reaches the game through the callback passed here.
        controller().getRewardVideo(callback);
    }

    public void getBanner(int missTime) {
        // missTime is passed through as given, with no range check here.
        controller().getBanner(missTime);
    }

    public void getUnifiedAD() {
        controller().getUnifiedAD();
    }

    public void getFullScreenVideo() {
        controller().getFullScreenVideo();
    }

    public void showCertification(CertificationCallback callback) {
        // The certification result reaches the game through the callback passed here.
        controller().showCertification(callback);
    }

    public void getCertificationInfo(CertificationInfoCallback callback) {
        controller().getCertificationInfo(callback);
    }

    public void startSurroundingMalls(Activity activity, SPCommonCallback callback) {
        // Takes the Activity explicitly instead of relying on one stored earlier.
        controller().startSurroundingMalls(activity, callback);
    }

    public void extendMethod(Activity activity, String eventName, JSONObject json, ExtendCallback callback) {
        // A generic hook that passes an event name and a JSON payload through to MainController.
        controller().extendMethod(activity, eventName, json, callback);
    }

    public void exit(ExitListener exitListener) {
        // The exit decision reaches the game through the listener passed here.
        controller().exit(exitListener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Scan results and other activity results take this path to MainController.
        controller().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed through unchanged together with the request code.
        controller().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStart(Activity activity) {
        // Each lifecycle method below passes the Activity to MainController's method of the same
        // name.
        controller().onStart(activity);
    }

    public void onResume(Activity activity) {
        controller().onResume(activity);
    }

    public void onPause(Activity activity) {
        controller().onPause(activity);
    }

    public void onStop(Activity activity) {
        controller().onStop(activity);
    }

    public void onRestart(Activity activity) {
        controller().onRestart(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // The new Intent is passed through together with the Activity that received it.
        controller().onNewIntent(activity, intent);
    }

    public void onBackPressed(Activity activity) {
        // The back press is handed to MainController, which decides what happens.
        controller().onBackPressed(activity);
    }

    public void onDestroy(Activity activity) {
        // Last lifecycle call for the Activity, also passed through without any extra step.
        controller().onDestroy(activity);
    }
}

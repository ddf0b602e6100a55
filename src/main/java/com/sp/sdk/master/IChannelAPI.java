/*
 * Contract that lets the SDK route its calls to a channel adapter. It covers initialization,
 * login, logout, payment, game data, ads and real-name information. It also covers the host
 * Activity's lifecycle and result callbacks, free-form extension events and exit. Initialization
 * takes a ConfigParams object, and every lifecycle and result method receives the Activity it
 * concerns. Results come back through the callback objects passed in.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

import org.json.JSONObject;

/**
 * 渠道 SDK 适配接口.
 */
public interface IChannelAPI {
    void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback callback);

    void login(LoginCallback callback);

    void logout();

    void setLogoutListener(LogoutCallback callback);

    /**
     * The price is passed as a String, not a number.
     */
    void pay(String price, String productId, String productName, String extendInfo, PayCallback callback);

    void setGameData(GameData gameData);

    void getUnifiedAD();

    void getFullScreenVideo();

    void getDrawFeed();

    void getCertificationInfo(CertificationInfoCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    void extendMethod(Activity activity, String eventName, JSONObject json, ExtendCallback callback);

    void exit(ExitListener exitListener);
}

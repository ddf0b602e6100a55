/*
 * Stand-in for the Kuaishou Turbo attribution SDK (com.kwai.monitor.log): no network; logs (tag
 * "TurboAgent") what the SDK would report.
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {

    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.d(TAG, "init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel);
    }

    public static void onAppActive() {
        Log.d(TAG, "EVENT_ACTIVE");
    }

    public static void onPay(double money) {
        Log.d(TAG, "EVENT_PAY money=" + money);
    }

    public static void onRegister() {
        Log.d(TAG, "EVENT_REGISTER");
    }

    public static void onGameCreateRole(String roleName) {
        Log.d(TAG, "EVENT_GAME_CREATE_ROLE role=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.d(TAG, "EVENT_GAME_UPGRADE_ROLE level=" + level);
    }

    public static void reportGameServer(ServerType type) {
        Log.d(TAG, "EVENT_GAME_SERVER type=" + type);
    }

    public static void onPageResume(Activity activity) {
        Log.d(TAG, "page resume " + activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        Log.d(TAG, "page pause " + activity.getClass().getName());
    }
}

/*
 * Lists what an attribution plug-in must handle: start-up with a context, payment, first payment,
 * login, registration, activation, uninstall and game-data reports, level changes, activity resume
 * and pause, app exit, permission results and log actions.
 */
package com.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Contract of an attribution (ad/marketing) plug-in.
 */
public interface IAdSystem {

    void init(Context context);

    void upPay(double money, JSONObject data);

    void upFirstPay(double money, JSONObject data);

    void upLogin(String channel, String userId, boolean isUpMkt);

    void upUnInstall(JSONObject data);

    void upRegister(String type, String name, boolean success, JSONObject data);

    void upActive(JSONObject data);

    void upGameData(JSONObject data);

    void uplevel(Activity activity, String level);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onExitApp();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void handleLogAction(Context context, String logMessage);
}

/*
 * Sends payment, registration and app-start actions to GDTAction behind the IAdSystem interface.
 * It posts a matching EventUtils event for payments, registrations, activations and game data.
 * init must run first, taking the action set id and secret key from the game_config.properties
 * asset. An app start is logged on every onResume, not in upActive. handleLogAction turns SDK
 * success log lines into stored counts and flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtAD implements IAdSystem {

    public static final String TAG = "GdtAD";

    @Override
    public void upPay(double purchase_money, JSONObject jsonData) {
        String orderId = jsonData.optString("order_id");
        // The amount is rounded to whole units before scaling by 100, so 6.5 rounds to 7 and is
        // sent as 700. order_id is only logged.
        String money = "" + Math.round(purchase_money);
        BigDecimal price = new BigDecimal(money).multiply(new BigDecimal("100"));
        JSONObject object = new JSONObject();
        try {
            object.put("value", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("PURCHASE", object);
        EventUtils.postEventBus("upPay","upPay");
        Log.e(TAG, orderId + "广点通支付已上报: " + object.toString());
    }

    @Override
    public void upFirstPay(double firstPay, JSONObject jsonData) {

    }

    @Override
    public void upLogin(String channel, String user_id, boolean isUpMkt) {

    }

    @Override
    public void upUnInstall(JSONObject jsonData) {

    }

    @Override
    public void upRegister(String type, String userName, boolean isMkt, JSONObject jsonData) {
        JSONObject object = new JSONObject();
        try {
            object.put("username", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When isMkt is false, the register action and its event are skipped.
        if(isMkt){
            GDTAction.logAction("REGISTER", object);
            EventUtils.postEventBus("upRegister","upRegister");
        }
    }

    @Override
    public void upActive(JSONObject jsonData) {
        // No SDK call here; only the event is posted.
        EventUtils.postEventBus("upActive","upActive");
    }

    @Override
    public void upGameData(JSONObject jsonData) {
        EventUtils.postEventBus("upGameData","upGameData");
    }

    @Override
    public void uplevel(Activity activity, String lev) {

    }

    @Override
    public void init(Context mContext) {
        // Missing keys come through as null and are passed to GDTAction.init unchanged.
        Map<String, String> configMap = CommonUtils.getAssetPropConfig(mContext.getApplicationContext(), "game_config.properties");
        String GDT_ACTIONSETID = configMap.get("GDT_ACTIONSETID");
        String GDT_APPSECRETKEY = configMap.get("GDT_APPSECRETKEY");
        GDTAction.init(mContext.getApplicationContext(), GDT_ACTIONSETID, GDT_APPSECRETKEY);
    }

    @Override
    public void onResume(Activity mContext) {
        try {
            JSONObject object = new JSONObject();
            // Each resume logs START_APP with length_of_stay 1.
            object.put("length_of_stay", 1);
            GDTAction.logAction("START_APP", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause(Activity mContext) {

    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void handleLogAction(Context mContext, String message) {
        // Only lines containing LogAction success count. Because && binds tighter than ||, a
        // START_APP line marks the app active whether or not it mentions ACTIVATE_APP. One line
        // can match more than one action.
        if (message.contains("LogAction success")) {
            if (message.contains("LogAction success")&&message.contains("ACTIVATE_APP")||message.contains("START_APP")) {
                CommonUtils.saveTimes("active_times", mContext);
                CommonUtils.savePreference(mContext, "active", true);
            }

            if (message.contains("LogAction success")&&message.contains("REGISTER")) {
                CommonUtils.saveTimes("register_times", mContext);
                CommonUtils.savePreference(mContext, "register", true);
            }

            if (message.contains("LogAction success")&&message.contains("PURCHASE")) {
                CommonUtils.saveTimes("purchase_times", mContext);
                CommonUtils.savePreference(mContext, "purchase", true);
            }
        }
    }
}

/*
 * Reports payment, registration and app-start actions to the BaiduAction SDK behind the IAdSystem
 * interface, and posts matching events through EventUtils for these and for game data. init must
 * run first: it reads the action set id and secret key from the game_config.properties asset,
 * initializes the SDK and logs an activation. handleLogAction scans SDK log text for success
 * messages and stores counts and flags through CommonUtils. Login, uninstall, level, lifecycle and
 * first-pay calls do nothing.
 */
package com.plugin.adstm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BdAD implements IAdSystem {
    public static final String TAG = "BdAD";
    public static final String PURCHASE = "PURCHASE";
    public static final String REGISTER = "REGISTER";

    @Override
    public void upPay(double purchase_money, JSONObject jsonData) {
        try {
            String orderId = jsonData.optString("order_id");
            // The amount is scaled by 100 and written into the caller's jsonData, which is then
            // sent whole; 6.5 becomes 650.0. A NaN or infinite amount makes put throw, so nothing
            // is reported.
            jsonData.put("purchase_money",purchase_money*100);
            BaiduAction.logAction(PURCHASE,jsonData);
            Log.e(TAG,"百度支付已上报: " + orderId);
            EventUtils.postEventBus("upPay","upPay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
    public void upRegister(String type, String userName, boolean isUpMkt, JSONObject jsonData) {
        // Only userName is sent as the username; type and jsonData are not used.
        JSONObject object = new JSONObject();
        try {
            object.put("username", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When isUpMkt is false, nothing is reported and no event is posted.
        if(isUpMkt){
            BaiduAction.logAction(REGISTER, object);
            EventUtils.postEventBus("upRegister","upRegister");
        }
    }

    @Override
    public void upActive(JSONObject jsonData) {
        // Logs the app start, then sets privacy status 1 and turns enableClip on, which initBaidu
        // had set to false.
        BaiduAction.logAction("START_APP");
        BaiduAction.setPrivacyStatus(1);
        BaiduAction.enableClip(true);
        EventUtils.postEventBus("upActive","upActive");
        Log.e("baidu_action", "baidu_init  end");
    }

    @Override
    public void upGameData(JSONObject jsonData) {
        EventUtils.postEventBus("upGameData","upGameData");
    }

    @Override
    public void uplevel(Activity activity, String lev) {

    }

    @Override
    public void onResume(Activity mContext) {
    }

    @Override
    public void onPause(Activity mContext) {
    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void handleLogAction(Context mContext,String message) {
        // Each check is independent, so a message naming several actions updates each of them. The
        // count is saved under the matching _times key and a boolean flag under the action name.
        if (message.contains("ACTIVATE_APP 行为上报成功")) {
            CommonUtils.saveTimes("active_times", mContext);
            CommonUtils.savePreference(mContext, "active", true);
        }
        if (message.contains("REGISTER 行为上报成功")) {
            CommonUtils.saveTimes("register_times", mContext);
            CommonUtils.savePreference(mContext, "register", true);
        }
        if (message.contains("PURCHASE 行为上报成功")) {
            CommonUtils.saveTimes("purchase_times", mContext);
            CommonUtils.savePreference(mContext, "purchase", true);
        }
    }

    /**
     * @return none
     * @describe 初始化百度
     */
    private static void initBaidu(Context context) {
        Log.e("baidu_action", "baidu_init  start");
        // Integer.parseInt throws NumberFormatException if the set id is missing or not numeric,
        // which ends init before the SDK is initialized.
        Map<String, String> map = CommonUtils.getAssetPropConfig(context, "game_config.properties");
        String BAIDU_USER_ACTION_SET_ID = map.get("BAIDU_USER_ACTION_SET_ID");
        String BAIDU_APP_SECRET_KEY = map.get("BAIDU_APP_SECRET_KEY");
        BaiduAction.enableClip(false);
        BaiduAction.init(context.getApplicationContext(), Integer.parseInt(BAIDU_USER_ACTION_SET_ID), BAIDU_APP_SECRET_KEY);
        //设置激活的间隔时间
        BaiduAction.setActivateInterval(context.getApplicationContext(), 30);
        BaiduAction.setPrintLog(true);
        String[] permisstions = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
        // Hands the SDK a result marking READ_PHONE_STATE as granted under request code 1024; no
        // permission is requested or checked here.
        int[] grantResult = new int[1];
        grantResult[0] = PackageManager.PERMISSION_GRANTED;
        BaiduAction.onRequestPermissionsResult(1024, permisstions, grantResult);
        // The activation is logged during init, independent of upActive.
        BaiduAction.logAction("ACTIVATE_APP");
        Log.e("baidu_action", "baidu_init  end");
    }

    @Override
    public void init(Context mContext) {
        initBaidu(mContext.getApplicationContext());
    }
}

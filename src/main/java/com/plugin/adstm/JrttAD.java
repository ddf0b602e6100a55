/*
 * Reports purchases, registrations and activation to the AppLog SDK behind the IAdSystem
 * interface. For several calls it also forwards jsonData to AdMkt when its isUpMkt flag is true.
 * init only stores the context; AppLog itself is configured and started in upActive, so init must
 * come before upActive. onResume and onPause pass lifecycle events to AppLog. handleLogAction
 * turns AppLog log lines into stored counts and flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.plugin.utils.XPreferenceUtil;

import java.util.Map;

import org.json.JSONObject;

public class JrttAD implements IAdSystem {
    /**
     * Log lines here are tagged with GdtAD's simple name.
     */
    public static final String TAG = GdtAD.class.getSimpleName();

    @Override
    public void upPay(double money, JSONObject jsonData) {
        String orderId = jsonData.optString("order_id");
        // The amount is read from the "amount" field; money stands in when it is missing or not a
        // number.
        double dAmount = jsonData.optDouble("amount", money);
        // Only whole units are reported: the amount is truncated, so 12.7 is reported as 12.
        // Anything under 1, such as 0.99, stops before reporting.
        int total_amount = (int) dAmount;
        if (dAmount < 1) {
            Log.e(TAG,"金额不足1元,无法上报: " + orderId);
            return;
        }
        // Only the truncated amount is passed; the other purchase fields are empty strings, 0 and
        // true.
        GameReportHelper.onEventPurchase("","","",0,"","",true,total_amount);
        EventUtils.postEventBus("upPay","upPay");
        Log.e(TAG, "今日头条支付已上报: " + orderId);

        try {
            // getBoolean throws when isUpMkt is missing or not boolean, and the catch then skips
            // AdMkt. By that point the purchase has already been reported.
            boolean isUpMkt= jsonData.getBoolean("isUpMkt");
            if(isUpMkt){
                AdMkt.upPay(jsonData);
            }
        } catch (Exception e) {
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
        try {
            boolean isUpMkt= jsonData.getBoolean("isUpMkt");
            if(isUpMkt){
                AdMkt.upUnInstall(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upRegister(String userType, String name, boolean success, JSONObject jsonData) {
        // A userType of "setUserUniqueID" sets the user id from name instead of logging a register
        // event.
        if(userType.equals("setUserUniqueID")) {
            AppLog.setUserUniqueID(name);
        }else {
            // Otherwise userType is reported as the register method, with success as the result
            // flag.
            GameReportHelper.onEventRegister(userType, success);
        }
        // Posted in both branches.
        EventUtils.postEventBus("upRegister","upRegister");
    }

    @Override
    public void upActive(JSONObject jsonData) {
        // Reads the app id and channel from the game_config.properties asset. mContext is set only
        // by init, so init must have run.
        Map<String, String> configMap = CommonUtils.getAssetPropConfig(mContext.getApplicationContext(), "game_config.properties");
        String JRTT_APPID = configMap.get("JRTT_APPID");
        String JRTT_CHANNEL = configMap.get("JRTT_CHANNEL");
        InitConfig config = new InitConfig(JRTT_APPID, JRTT_CHANNEL);
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable e) {
                Log.d("Tea_log", msg, e);
            }
        });
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        config.setEnablePlay(true);
        // IMEI collection is turned off, and AppLog's encryption and compression are disabled
        // before AppLog.init.
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(true);
        AppLog.setEncryptAndCompress(false);
        AppLog.init(mContext.getApplicationContext(), config);

        EventUtils.postEventBus("upActive","upActive");

        try {
         // AdMkt.upActive is called only while the data_active preference is false or unset, and
         // only if isUpMkt is true. A missing isUpMkt is caught and skips the call.
         boolean active = XPreferenceUtil.getPreference(mContext,"data_active",false);

            if(!active){
                boolean isUpMkt= jsonData.getBoolean("isUpMkt");
                if(isUpMkt){
                    AdMkt.upActive(jsonData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upGameData(JSONObject jsonData) {
        try {
            // A missing or non-boolean isUpMkt throws before the event is posted, so upGameData
            // then posts nothing.
            boolean isUpMkt= jsonData.getBoolean("isUpMkt");
            if(isUpMkt){
                AdMkt.upGameData(jsonData);
            }

            EventUtils.postEventBus("upGameData","upGameData");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uplevel(Activity activity, String lev) {

    }

    private Context mContext;
    @Override
    public void init(Context mContext) {
        Log.e("spsdk", "spsdk== 头条init");
        this.mContext = mContext;
    }

    @Override
    public void onResume(Activity mContext) {
        AppLog.onResume(mContext);
    }

    @Override
    public void onPause(Activity mContext) {
        AppLog.onPause(mContext);
    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void handleLogAction(Context mContext,String message) {
        // An else-if chain, so only the first matching text is handled. A success records a count
        // under jrtt_data_times and sets active; a failed send writes 0 to jrtt_data_times.
        if (message.contains("sender worked:success.")) {
            CommonUtils.saveTimes("jrtt_data_times", mContext);
            CommonUtils.savePreference(mContext, "active", true);
        }
        else if(message.contains("sender worked:false")){
            CommonUtils.savePreference(mContext, "jrtt_data_times", 0);
        }
        else if (message.contains("event:register")) {
            CommonUtils.savePreference(mContext, "register", true);
        }
        else if (message.contains("event:purchase")) {
            CommonUtils.savePreference(mContext, "purchase", true);
        }
    }

}

/*
 * Reports game lifecycle events to the Gism SDK for one channel. init configures the SDK from
 * asset properties, then the launch, pay, register, login, level and exit methods each send one
 * Gism event. Pay, register, activation and level reports also post a matching event on the event
 * bus, while login does not. handleLogAction works on log text, saving counters and flags when it
 * sees launch, register or pay success lines.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.sdk.GismConfig;
import com.elsavia.sdk.GismEventBuilder;
import com.elsavia.sdk.GismSDK;
import com.elsavia.sdk.callback.onOaidGetCallback;
import com.elsavia.sdk.event.PayGismEvent;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;

import java.util.Map;

import org.json.JSONObject;

public class UCAD implements IAdSystem {

    /**
     * Channel name used both as the Gism app channel in initUC and as the pay channel name in
     * upPay.
     */
    private final String spChannel;
    public static final String TAG = "UCAD";


    public UCAD(String spChannel) {
        this.spChannel = spChannel;
    }

    @Override
    public void init(Context context) {

        // initUC casts its context to Application, which is why the application context is passed
        // here rather than an activity.
        initUC(context.getApplicationContext());


    }

    @Override
    public void upFirstPay(double money, JSONObject t_data) {

    }

    @Override
    public void upPay(double money, JSONObject t_data) {

        // amount is read from t_data; the money argument stands in when it is missing or not a
        // number.
        String order_id = t_data.optString("order_id");
        double payAmount = t_data.optDouble("amount", money);

        // The payment is always flagged as successful and in RMB. The cast back to
        // PayGismEvent.Builder lets moneyType be chained after putKeyValue, and the amount is
        // narrowed from double to float.
        GismSDK.onEvent(((PayGismEvent.Builder) GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payAmount((float) payAmount)
                .payChannelName(spChannel)
                .putKeyValue("order_id", order_id))
                .moneyType("RMB")
                .build());
        EventUtils.postEventBus("upPay", "upPay");
        // order_id is an empty string here when t_data has no such key, since optString was used.
        Log.e(TAG, "UC支付已上报: " + order_id);

    }

    @Override
    public void upRegister(String type, String userName, boolean success, JSONObject t_data) {
        // A registration type must always be sent, so "def" stands in when type is null or empty.
        String registerType = "def";//再注册一个注册类型
        if (!TextUtils.isEmpty(type)) {
            registerType = type;
        }
        // success is passed through unchanged, so failed registrations are reported as well,
        // marked unsuccessful.
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent() //得到builder
                .isRegisterSuccess(success) //注册是否成功 必传
                .registerType(registerType) //注册类型 必传
                .build()); //上报注册事件
        EventUtils.postEventBus("upRegister", "upRegister");
    }

    @Override
    public void upLogin(String type, String userName, boolean isUpMkt) {


        // Login goes out as a custom "LOGIN" action carrying the type and the username.
        GismSDK.onEvent(GismEventBuilder.onCustomEvent() //定义一个自定义事件
                .action("LOGIN")
                .putKeyValue("type", type) //会话模式
                .putKeyValue("username", userName) //用户名
                .build()); //上报登录事件
    }

    @Override
    public void upActive(JSONObject t_data) {
        // Reports an app launch to the SDK, which init has already set up, unlike KsAd where
        // activation also initializes.
        GismSDK.onLaunchApp();

        EventUtils.postEventBus("upActive", "upActive");
        Log.e(TAG, "UC_init  end");
    }

    @Override
    public void upUnInstall(JSONObject t_data) {

    }

    @Override
    public void upGameData(JSONObject t_data) {

    }

    @Override
    public void uplevel(Activity activity, String roleLev) {
        try {
            // roleLev is a decimal string such as "15". Null or non-numeric text throws
            // NumberFormatException, which is caught, so neither the Gism event nor the bus event
            // goes out.
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent() //得到builder
                    .level(Integer.parseInt(roleLev))
                    .build()); //上报升级事件

            // Posted with the same type as KsAd.upGameData but with message uplevel, so listeners
            // can tell the two apart.
            EventUtils.postEventBus("upGameData", "uplevel");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onExitApp() {
        // Reports app exit to Gism.
        GismSDK.onExitApp();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void handleLogAction(Context unityContext, String logMessage) {
        // A launch counts only when the line flags it as the day's first, and register and pay
        // lines count only with success=1. Each check is independent, so one line can record
        // several events.
        if (logMessage.contains("App launch: isTodayFirst = true")) {

            CommonUtils.saveTimes("active_times", unityContext);
            CommonUtils.savePreference(unityContext, "active", true);
        }
        if (logMessage.contains("register") && logMessage.contains("success=1")) {
            CommonUtils.saveTimes("register_times", unityContext);
            CommonUtils.savePreference(unityContext, "register", true);
        }
        if (logMessage.contains("ev_ac=pay") && logMessage.contains("success=1")) {
            CommonUtils.saveTimes("purchase_times", unityContext);
            CommonUtils.savePreference(unityContext, "purchase", true);
        }

    }

    private void initUC(Context context) {

        Log.e(TAG, "initUC  start");
        // App id and name come from UC_APP_ID and UC_APP_NAME in the same game_config.properties
        // asset that KsAd reads.
        Map<String, String> appConfig = CommonUtils.getAssetPropConfig(context.getApplicationContext(), "game_config.properties");
        String uc_appid = appConfig.get("UC_APP_ID");
        String uc_appname = appConfig.get("UC_APP_NAME");

        GismConfig config = GismConfig.newBuilder((Application) context.getApplicationContext())
                .appID(uc_appid) //appId对应 gism 平台应用ID
                .appName(uc_appname) //应用名称，选传项
                .appChannel(spChannel) //渠道名称，选传项，需要与gism平台配置的渠道全名称保持一致
                .build();
        GismSDK.init(config); //初始化SDK，

        // Debug mode is switched on right after init, on every call to initUC.
        GismSDK.debug();//调试模式

        // The OAID arrives through this callback and is only logged; nothing here stores it.
        GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String oaid) {
                Log.e(UCAD.TAG, "onOaidGet  oaid=  " + oaid);
            }
        });

        Log.e(TAG, "initUC  end");
    }

}

/*
 * Reports game lifecycle events (activation, registration, payment, role data, page resume and
 * pause) to the Kuaishou TurboAgent SDK for one channel. For pay, register, activation and game
 * data, it also posts a matching event on the event bus. init only stores the context, and the SDK
 * itself is configured and initialized inside upActive, so init must run before upActive.
 * handleLogAction works separately on log text, turning SDK success lines into saved counters and
 * flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwai.monitor.log.ServerType;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;

import java.util.Map;

import org.json.JSONObject;

public class KsAd implements IAdSystem {

    /**
     * Channel name passed to TurboConfig as the app channel when the SDK is initialized in
     * upActive.
     */
    private final String spChannel;
    /**
     * Set by init and read by upActive; it stays null until init runs, and upActive would then
     * fail on context.getApplicationContext().
     */
    private Context context;

    public KsAd(String spChannel) {
        this.spChannel = spChannel;
    }

    @Override
    public void init(Context context) {
        this.context = context;

    }

    @Override
    public void upFirstPay(double money, JSONObject t_data) {

    }

    @Override
    public void upPay(double money, JSONObject t_data) {
        // Only the amount is sent to TurboAgent; t_data is not used here.
        TurboAgent.onPay(money);
        EventUtils.postEventBus("upPay", "upPay");
    }

    @Override
    public void upRegister(String type, String userName, boolean success, JSONObject t_data) {

        // None of type, userName, success or t_data is passed on, so a registration is reported
        // whatever success holds.
        TurboAgent.onRegister();
        EventUtils.postEventBus("upRegister", "upRegister");
    }

    @Override
    public void upLogin(String type, String userName, boolean isUpMkt) {

    }

    @Override
    public void upActive(JSONObject t_data) {

        Log.e("initKuaishou", "initKuaishou  start");
        // App id and name come from KS_APPID and KS_APPNAME in the asset file
        // game_config.properties, and spChannel supplies the channel.
        Map<String, String> appConfig = CommonUtils.getAssetPropConfig(context, "game_config.properties");
        String kuaishou_appid = appConfig.get("KS_APPID");
        String kuaishou_appname = appConfig.get("KS_APPNAME");
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(context.getApplicationContext()).setAppId(kuaishou_appid)//appid从平台获得
                .setAppName(kuaishou_appname)
                .setAppChannel(spChannel)
                .setEnableDebug(true)  //打开调试开关！！！
                .build();
        // Initialization happens here rather than in init, so TurboAgent calls made by the other
        // methods before upActive reach an SDK that this class has not configured yet.
        TurboAgent.init(config);

        TurboAgent.onAppActive();


        EventUtils.postEventBus("upActive", "upActive");

    }

    @Override
    public void upUnInstall(JSONObject t_data) {

    }

    //快手角色
    @Override
    public void upGameData(JSONObject t_data) {
        try {
            // 角色名
            String roleName = t_data.getString("roleName");
            //1:创角 2：登录，3：升级
            int dataType = t_data.getInt("dataType");
            // For example, dataType 1 with roleName "A" reports a created role, and dataType 2
            // reports only the server type, dedicated. Any other value sends nothing to TurboAgent
            // but still posts the bus event.
            if (dataType == 1) {
                TurboAgent.onGameCreateRole(roleName);
            } else if (dataType == 3) {
                // 角色等级
                int roleLev = Integer.parseInt(t_data.getString("level"));
                TurboAgent.onGameUpgradeRole(roleLev);
            } else if (dataType == 2) {

                TurboAgent.reportGameServer(ServerType.DedicatedServer);

            }
            EventUtils.postEventBus("upGameData", "upGameData");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uplevel(Activity activity, String userMainJson) {

    }

    // Code to be added at the beginning of onResume in each activity
    /**
     * 在所有Activity的OnResume方法中加此代码
     **/
    @Override
    public void onResume(Activity context) {//activity

            // Page tracking depends on every activity calling this from onResume, paired with
            // onPause below.
            TurboAgent.onPageResume(context);
    }

    // Code to be added at the beginning of onPause in each activity
    /**
     *请在所有Activity的OnPause方法中加此代码
     **/
    @Override
    public void onPause(Activity context) {//activity
        TurboAgent.onPagePause(context);
    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void handleLogAction(Context unityContext, String logMessage) {
        // Each marker is tested on its own, so one log line naming several events records each of
        // them. saveTimes bumps the named counter and savePreference sets the matching flag.
        if (logMessage.contains("report log success") && logMessage.contains("EVENT_ACTIVE")) {
            CommonUtils.saveTimes("active_times", unityContext);
            CommonUtils.savePreference(unityContext, "active", true);
        }
        if (logMessage.contains("report log success") && logMessage.contains("EVENT_REGISTER")) {
            CommonUtils.saveTimes("register_times", unityContext);
            CommonUtils.savePreference(unityContext, "register", true);
        }
        if (logMessage.contains("report log success") && logMessage.contains("EVENT_PAY")) {
            CommonUtils.saveTimes("purchase_times", unityContext);
            CommonUtils.savePreference(unityContext, "purchase", true);
        }

    }
}

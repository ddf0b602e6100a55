/*
 * Picks one ad-attribution plugin from the configured channel name and forwards activation,
 * registration, login, payment, role data and lifecycle events to it, adding shared fields such as
 * channel, game id and the isUpMkt flag. Every public entry point first re-reads the channel
 * through getSpChannel, so a changed configuration swaps the plugin and clears the init flag
 * before the event is forwarded. When no word of the channel matches, the plugin is null and each
 * call returns without doing anything. onResume, onPause and onExitApp are forwarded only after
 * init; the reporting calls are forwarded regardless.
 */
package com.sp.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.adstm.BdAD;
import com.plugin.adstm.GdtAD;
import com.plugin.adstm.JrttAD;
import com.plugin.adstm.KsAd;
import com.plugin.adstm.UCAD;
import com.plugin.interfaces.IAdSystem;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按广告渠道分发给各 IAdSystem 插件.
 * 渠道取 game_config.properties 的 SP_CHANNEL, 插件按渠道名里的词选出 (以 "_" 等非字母数字分词):
 * baidu → 百度, gdt → 广点通, jrtt / toutiao → 今日头条, kuaishou / ks → 快手, uc → UC;
 * 都不含时没有插件, 事件不再转发.
 */
public class AdSystem {
    public static final String AD_BAIDU = "baidu";
    public static final String AD_GDT = "gdt";
    public static final String AD_JRTT = "jrtt";
    public static final String AD_KUAISHOU = "kuaishou";
    public static final String AD_UC = "uc";

    private static final AdSystem INSTANCE = new AdSystem();

    /**
     * The last channel seen, null until the first lookup. Because the trimmed channel is never
     * null, the first call always selects a plugin.
     */
    private String mSpChannel;
    private String mAdChannel = "";
    private IAdSystem mAdSystem;
    /**
     * True once the current plugin's init has been called; reset whenever the plugin is replaced.
     */
    private boolean isInit;

    private AdSystem() {
    }

    public static AdSystem getInstance() {
        return INSTANCE;
    }

    /**
     * 渠道 (game_config 的 SP_CHANNEL), 从不为 null.
     */
    public String getSpChannel(Context context) {
        Map<String, String> gameConfig = MainSDK.getGameConfig();
        String channel = gameConfig == null ? null : gameConfig.get(Constant.META_CHANNELS);
        // A missing config or key is treated as an empty channel, which selects no plugin.
        channel = channel == null ? "" : channel.trim();
        if (!channel.equals(mSpChannel)) {
            // 渠道变了: 重新选插件
            mSpChannel = channel;
            mAdChannel = adChannelOf(channel);
            mAdSystem = createAdSystem(mAdChannel, channel);
            // A new plugin instance starts uninitialised, so init must be called again for it.
            isInit = false;
        }
        return mSpChannel;
    }

    /**
     * 插件的广告渠道: baidu, gdt, jrtt, kuaishou, uc, 没有插件时为 "".
     */
    public String getAdChannel(Context context) {
        getSpChannel(context);
        return mAdChannel;
    }

    static String adChannelOf(String spChannel) {
        // Lower-cases with Locale.ROOT, splits on runs of characters other than a-z and 0-9, and
        // returns on the first whole word that matches. For example, Foo_TouTiao_02 gives the
        // words foo, toutiao and 02 and maps to jrtt, while ucgame stays one word and maps to
        // nothing. With two matching words, as in gdt_uc, the earlier one wins.
        for (String word : spChannel.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            switch (word) {
                case "baidu":
                    return AD_BAIDU;
                case "gdt":
                    return AD_GDT;
                case "jrtt":
                case "toutiao":
                    return AD_JRTT;
                case "kuaishou":
                case "ks":
                    return AD_KUAISHOU;
                case "uc":
                    return AD_UC;
                default:
                    break;
            }
        }
        return "";
    }

    private static IAdSystem createAdSystem(String adChannel, String spChannel) {
        switch (adChannel) {
            case AD_BAIDU:
                return new BdAD();
            case AD_GDT:
                return new GdtAD();
            case AD_JRTT:
                return new JrttAD();
            case AD_KUAISHOU:
                // The Kuaishou and UC plugins receive the full channel name, not just the matched
                // word.
                return new KsAd(spChannel);
            case AD_UC:
                return new UCAD(spChannel);
            default:
                return null;
        }
    }

    private IAdSystem plugin(Context context) {
        getSpChannel(context);
        return mAdSystem;
    }

    /**
     * 初始化渠道的插件 (一次).
     */
    public void init(Context context) {
        IAdSystem adSystem = plugin(context);
        if (adSystem == null || isInit) {
            return;
        }
        isInit = true;
        adSystem.init(context);
        Log.d(Constant.TAG, "ad plug-in " + mAdChannel + " init");
    }

    /**
     * 插件事件的公共数据: 是否同时上报自有后台 (配置了 MKT_URL 时).
     */
    private JSONObject baseData() {
        JSONObject data = new JSONObject();
        Map<String, String> gameConfig = MainSDK.getGameConfig();
        try {
            // isUpMkt is true only when MKT_URL is configured and non-empty. channel falls back to
            // an empty string before any lookup, and game_id is added only when configured.
            data.put("isUpMkt", gameConfig != null && !TextUtils.isEmpty(gameConfig.get("MKT_URL")));
            data.put("channel", mSpChannel == null ? "" : mSpChannel);
            if (gameConfig != null && gameConfig.get(Constant.META_GAME_ID) != null) {
                data.put("game_id", gameConfig.get(Constant.META_GAME_ID));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private JSONObject withBase(JSONObject data) {
        JSONObject merged = baseData();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Caller fields are written after the base fields, so a caller key with the
                    // same name, such as channel, replaces the configured value. Null data yields
                    // just the base fields.
                    merged.put(key, data.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return merged;
    }

    public void upActive(Activity activity) {
        IAdSystem adSystem = plugin(activity);
        if (adSystem != null) {
            JSONObject data = baseData();
            try {
                // Activation adds the app's package name to the base fields.
                data.put("app_pack", activity.getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adSystem.upActive(data);
        }
    }

    /**
     * 注册: type 为注册方式, name 为账号.
     */
    public void upRegister(String type, String name, boolean success) {
        IAdSystem adSystem = plugin(null);
        if (adSystem != null) {
            JSONObject data = baseData();
            try {
                data.put("type", type);
                data.put("username", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Type and account name reach the plugin both as arguments and inside the data object.
            adSystem.upRegister(type, name, success, data);
        }
    }

    public void upLogin(String type, String userName) {
        IAdSystem adSystem = plugin(null);
        if (adSystem != null) {
            // Login passes only the isUpMkt flag from the base fields, not the whole object.
            adSystem.upLogin(type, userName, baseData().optBoolean("isUpMkt"));
        }
    }

    /**
     * 支付成功: data 至少含 order_id 与 amount.
     */
    public void upPay(double money, JSONObject data) {
        IAdSystem adSystem = plugin(null);
        if (adSystem != null) {
            adSystem.upPay(money, withBase(data));
        }
    }

    /**
     * 角色数据 (字段同 GameData, dataType 1 创角 / 2 进入游戏 / 3 升级); 升级时也报等级.
     */
    public void upGameData(JSONObject data) {
        IAdSystem adSystem = plugin(null);
        if (adSystem != null) {
            adSystem.upGameData(withBase(data));
            // data must be non-null: the merge accepts null, but this check reads data directly. A
            // level-up event (dataType 3) with level 12 also calls uplevel with 12, using
            // MasterAPI's current Activity.
            if (data.optInt("dataType") == 3 && !TextUtils.isEmpty(data.optString("level"))) {
                adSystem.uplevel(MasterAPI.getInstance().mActivity, data.optString("level"));
            }
        }
    }

    public void onResume(Activity activity) {
        IAdSystem adSystem = plugin(activity);
        // Lifecycle forwarding waits for init, so resumes and pauses that come before init are
        // dropped.
        if (adSystem != null && isInit) {
            adSystem.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        IAdSystem adSystem = plugin(activity);
        if (adSystem != null && isInit) {
            adSystem.onPause(activity);
        }
    }

    public void onExitApp() {
        IAdSystem adSystem = plugin(null);
        if (adSystem != null && isInit) {
            adSystem.onExitApp();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IAdSystem adSystem = plugin(null);
        if (adSystem != null) {
            adSystem.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 插件 SDK 的日志行 (插件据此记录上报成功的次数).
     */
    public void handleLogAction(Context context, String line) {
        IAdSystem adSystem = plugin(context);
        // A null log line is dropped before it reaches the plugin.
        if (adSystem != null && line != null) {
            adSystem.handleLogAction(context, line);
        }
    }
}

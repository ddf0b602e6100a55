/*
 * Initializes the SDK from two asset property files and throws at once if either is missing. It
 * then registers the channel API, sets the review flag, decrypts the base request URL, stores the
 * game id and channel as GameParams, and sets the API encryption key from a string resource. It
 * also starts JPush and the Baidu ad channel when configured. Other classes read the loaded maps
 * and flags through the static getters, so init must run before them; ParamsGenerate reads
 * getSdkBaseConfig and MasterAPI's game params.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.JPushApi;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Map;

/**
 * 渠道SDK对接接口
 *
 */
public class MainSDK {

    private static Map<String, String> mGameConfig;
    private static Map<String, String> mSdkBaseConfig;
    public static boolean isReview;
    private static int jrttStatus;
    private static int gdtStatus;
    private static int baiduStatus;
    private static int kuaishouStatus;

    /**
     * Must be called before any request is built, since it fills Constant.BASE_URL,
     * ParamsGenerate.ENCRYPT_KEY and the game params that requests use.
     */
    public static void init(Context context, IChannelAPI interfaceAPI, boolean isReview) {
        mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "plugin_config.properties");
        if (mSdkBaseConfig == null)
            throw new RuntimeException("文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
        mGameConfig = CommonUtil.getAssetPropConfig(context, "game_config.properties");
        if (mGameConfig == null) {
            throw new RuntimeException("文件'game_config.properties'未找到,请添加该文件至Assets目录下");
        }
        MainController.getInstance().setChannelAPI(interfaceAPI);
        String sp_channel = mGameConfig.get("SP_CHANNEL");
        String gameId = mGameConfig.get("GAME_ID");

        //1.调用接口设置过渡期标识
        if (isReview == true) {
            // A true argument wins; otherwise IS_REVIEW equal to "1" sets the flag. Nothing here
            // resets it to false, so a true from an earlier call stays.
            MainSDK.isReview = isReview;

            //2.文件配置过渡期标识
        } else if ("1".equals(mGameConfig.get("IS_REVIEW"))) {
            MainSDK.isReview = true;
        }
        //设置请求地址
        Constant.BASE_URL = InitSdkUrl.Decrypt(mSdkBaseConfig.get("SDK_URL"), context.getResources().getString(XResourceUtil.getStringId(context, "dec_domain_key")));
        AdSystem.getInstance().getAdChannel(context);
        //先赋值一遍
        GameParams params = new GameParams();
        params.setGameId(gameId);
        params.setReferer(sp_channel);
        // Stored before any ParamsGenerate is built, because its constructor reads game id and
        // referer from MasterAPI.
        MasterAPI.getInstance().setGameParams(params);

        //ads
        String result = AdSystem.getInstance().getSpChannel(context);

        //api加密key，从资源文件读取
        ParamsGenerate.ENCRYPT_KEY = context.getResources().getString(XResourceUtil.getStringId(context, "pupu_client_id"));
        //第三方插件参数
        if (Integer.parseInt(mSdkBaseConfig.get("SDK_JPUSH")) == 1) {
            // Reached only when SDK_JPUSH parses to 1; a missing or non-numeric value makes
            // parseInt throw and ends init here.
            JPushApi.getInstance().init(context); //极光
        }

        //广告渠道百度初始化
        if (result.contains("baidu")) {
            // Reached when the channel string from getSpChannel contains "baidu".
            AdSystem.getInstance().init(context); //百度
            Log.d("SPSDK", "baidu+++====+++init..");
        }
    }


    /**
     * Returns null until init has loaded the file.
     */
    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    public static int getJrttType() {
        return jrttStatus;
    }

    public static int getGdtType() {
        return gdtStatus;
    }

    public static int getBaiduStatus() {
        return baiduStatus;
    }

    public static int getKuaiShouStatus() {
        return kuaishouStatus;
    }
}

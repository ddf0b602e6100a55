/*
 * Handles one broadcast action. It toasts an optional message, then, if an ad event type is
 * present, parses the event's JSON parameters and forwards the event to the AdSystem singleton.
 * One intent can do both. Unreadable or missing parameters become an empty object, so the event
 * still fires with default values.
 */
package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 接收 "com.sp.msg" 广播 (SDK 网页等发来的消息):
 * extra "msg" 是给玩家的提示; extra "ad_type" (ad_register / ad_login / ad_purchase / ad_enter_game)
 * 与 "ad_params" (JSON) 是要交给广告插件的事件.
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    public MsgBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored even if they reach this receiver.
        if (intent == null || !Constant.MSG_RECEIVER.equals(intent.getAction())) {
            return;
        }
        String msg = intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.toastLong(context, msg);
        }
        String adType = intent.getStringExtra(Constant.AD_TYPE);
        if (TextUtils.isEmpty(adType)) {
            return;
        }
        JSONObject params;
        try {
            String text = intent.getStringExtra(Constant.AD_PARAMS);
            params = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            params = new JSONObject();
        }
        AdSystem adSystem = AdSystem.getInstance();
        switch (adType) {
            case Constant.AD_REGISTER:
                // success defaults to true when the parameters omit it.
                adSystem.upRegister(params.optString("type"), params.optString("username"), params.optBoolean("success", true));
                break;
            case Constant.AD_LOGIN:
                // Falls back to the current SDK user name when username is absent.
                adSystem.upLogin(params.optString("type"), params.optString("username", MasterAPI.getInstance().getUserName()));
                break;
            case Constant.AD_PURCHASE:
                // amount defaults to 0, and the whole parameter object is passed along as well.
                adSystem.upPay(params.optDouble("amount", 0), params);
                break;
            case Constant.AD_ENTER_GAME:
                adSystem.upGameData(params);
                break;
            // Unknown event types are ignored.
            default:
                break;
        }
    }
}

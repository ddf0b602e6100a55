/*
 * Two requests for SDK startup and the game box. active reports the device through the encrypted
 * API and only logs the outcome. boxLogin exchanges the current SDK session id for a box user id
 * and token through a plain form POST to the box server. boxLogin's callback always runs on the
 * main thread, because the POST is sent with mainThread true.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 设备激活与盒子登录请求.
 */
public class MainModel {
    private final Context mContext;

    public MainModel(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 上报设备激活 (/sdk/device_active), 带上是否模拟器.
     */
    public void active(Activity activity) {
        ParamsGenerate params = new ParamsGenerate(activity);
        // Sent as 1 or 0, not as a boolean.
        params.put("is_emulator", MasterAPI.getInstance().isEmulator() ? 1 : 0);
        OkHttp.getInstance(activity).postApi(Constant.DEVICE_ACTIVE, params, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String body, Object tag) {
                // The outcome is only logged; nothing is retried or reported to a caller.
                LogUtil.d(Constant.TAG, "device active: " + body);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "device active failed: " + e.getMessage());
            }
        });
    }

    /**
     * 用 SDK 会话登录盒子: POST BASE_BOX_URL/api/v1/login/sp_session (表单 session_id),
     * 应答 {"status":0,"data":{"uid","token"}}.
     */
    public void boxLogin(final OKHttpCallback<BoxUser> callback) {
        OkHttpParams params = new OkHttpParams();
        params.put("session_id", Constant.sessionId);
        OkHttp.getInstance(mContext).post(Constant.BASE_BOX_URL + Constant.BOX_SP_SESSION_LOGIN, params, true, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String body, Object tag) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing or non-numeric status counts as -1 and fails; the server's msg
                    // becomes the error text, or a default box-login-failed message when msg is
                    // absent.
                    if (json.optInt("status", -1) != 0) {
                        callback.onFailure(new Exception(json.optString("msg", "盒子登录失败")));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    BoxUser boxUser = new BoxUser();
                    // Without data the call still succeeds, with a BoxUser whose uid and token
                    // were never set.
                    if (data != null) {
                        boxUser.setUid(data.optString("uid"));
                        boxUser.setToken(data.optString("token"));
                    }
                    callback.onSuccess(json.optString("msg"), boxUser);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}

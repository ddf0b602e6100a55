package com.sp.sdk.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * SPLogin 的第 13 个部件, 登录对话框在主线程上的事件处理: 图片验证码 (网络线程取图, SPLogin$13$2
 * 在主线程显示), 发送验证码后的倒计时 (SPLogin$13$3), 未成年人登录应答 obj 的防沉迷放行
 * (SPLogin$13$1 完成登录).
 */
class SPLogin$13 extends Handler implements Callback {
    private static final int MSG_CAPTCHA_FAILED = 1;

    final SPLogin login;
    /** 等待防沉迷放行的登录应答 data. */
    JSONObject obj;

    SPLogin$13(SPLogin login) {
        super(Looper.getMainLooper());
        this.login = login;
    }

    /**
     * 取一张新的图片验证码 (Cookie 保持验证码会话).
     */
    void loadCaptcha() {
        OkHttp.getInstance(SPLogin.access$100(login)).get(Constant.BASE_URL + Constant.IMG_CODE_URL, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        sendEmptyMessage(MSG_CAPTCHA_FAILED);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Bitmap bitmap = null;
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful() && body != null) {
                byte[] data = body.bytes();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            post(new SPLogin$13$2(this, bitmap));
        } else {
            sendEmptyMessage(MSG_CAPTCHA_FAILED);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CAPTCHA_FAILED) {
            // 取图失败时显示 "点击刷新", 玩家点它重取.
            login.ivCode.setImageBitmap(null);
            login.mTxtRefreshCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证码已发出: 按钮禁用, 倒计时结束后恢复.
     */
    void startCountDown() {
        login.mBtSendVerificationCode.setEnabled(false);
        new SPLogin$13$3(this, Constant.CHECK_CODE_INSTANCE, 1000).start();
    }

    /**
     * 已实名的未成年人: 防沉迷限制生效时只提示, 不能进入; 否则提示游戏时间受限, 确认后进入.
     */
    void checkAntiAddiction(JSONObject data) {
        obj = data;
        if (data.optBoolean("is_limit")) {
            new AlertDialog.Builder(SPLogin.access$100(login))
                    .content("您是未成年人，根据国家防沉迷规定，当前时段无法进入游戏。")
                    .positiveText("我知道了")
                    .build().show();
            return;
        }
        final IAdultAnti gate = new SPLogin$13$1(this);
        new AlertDialog.Builder(SPLogin.access$100(login))
                .content("您是未成年人，根据国家防沉迷规定，游戏时间受限，请合理安排游戏时间。")
                .positiveText("进入游戏")
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    gate.isCanEnterGame(true);
                })
                .build().show();
    }
}

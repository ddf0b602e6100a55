/*
 * Sends account requests through OkHttp.postApi after copying the caller's JSON fields into a
 * ParamsGenerate. Answers to password and phone-code login go to the listener set by
 * setLoginListener. Every other request answers through a DefNativeCallback, with the status as a
 * string. Both paths turn every outcome, including network errors and non-JSON bodies, into a
 * Response, so callers never receive an exception. Results arrive on the main thread because
 * postApi delivers there.
 */
package com.sp.sdk.logic;

import android.app.Activity;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.Response;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号请求: 登录 (账号密码, 按用户名快速登录, 手机验证码), 找回密码, 修改密码.
 * 结果都在主线程回调; 网络失败时也回调, 应答为失败状态和中文提示.
 */
public class LoginModel {
    /** 网络失败时应答的状态. */
    private static final int NETWORK_ERROR = -1;
    private static final String NETWORK_ERROR_MSG = "网络异常，请检查网络后重试";

    /**
     * 登录应答的接收者 (登录对话框).
     */
    public interface LoginListener {
        /**
         * @param request  发出的字段 (username/password, method_name, 或 cellphone/code)
         * @param response 应答的 status 与 msg
         * @param data     成功时应答的 data (username, session_id, token, timestamp, is_real_auth, age, is_limit...), 失败时为空对象
         */
        void onLoginResult(JSONObject request, Response response, JSONObject data);
    }

    private final Activity mActivity;
    /**
     * Null until setLoginListener is called; login answers arriving while it is null are dropped.
     */
    private LoginListener mLoginListener;

    public LoginModel(Activity activity) {
        mActivity = activity;
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * 账号密码登录 {username, password}, 或按用户名快速登录 {method_name: "Native", username}.
     * 应答交给 setLoginListener 设置的接收者.
     */
    public void login(JSONObject json, ParamsGenerate params) {
        sendLogin(Constant.LOGIN, json, params);
    }

    /**
     * 手机验证码登录 {cellphone, code}; 应答同 login.
     */
    public void codeLogin(JSONObject json, ParamsGenerate params) {
        sendLogin(Constant.PHONE_LOGIN, json, params);
    }

    /**
     * 给手机号发送登录验证码 {cellphone, captcha}.
     */
    public void sendPhoneCode(JSONObject json, DefNativeCallback<Response> callback) {
        // A fresh ParamsGenerate is built here, while login, codeLogin and getPassword fill the
        // one the caller passes.
        send(Constant.SEND_USER_PHONE_CAPTCHA, json, new ParamsGenerate(mActivity), false, callback);
    }

    /**
     * 修改已登录账号的密码 {old_password (手机号登录时没有), password}.
     */
    public void modifyPassword(JSONObject json, DefNativeCallback<Response> callback) {
        // Only this request adds session_id, read from Constant.sessionId at send time.
        send(Constant.CHANGE_PASSWORD, json, new ParamsGenerate(mActivity), true, callback);
    }

    /**
     * 找回密码第 0 步 {captcha, username, step "0"} (核对图片答案) 与第 1 步 {username, step "1"} (发验证码).
     */
    public void getCode2(JSONObject json, DefNativeCallback<Response> callback) {
        send(Constant.GET_PASSWORD, json, new ParamsGenerate(mActivity), false, callback);
    }

    /**
     * 找回密码第 2 步 {username, step "2", code, password}: 设新密码.
     */
    public void getPassword(JSONObject json, ParamsGenerate params, DefNativeCallback<Response> callback) {
        send(Constant.GET_PASSWORD, json, params, false, callback);
    }

    private void sendLogin(String uri, final JSONObject json, ParamsGenerate params) {
        // The caller's params object is filled in place.
        putAll(params, json);
        OkHttp.getInstance(mActivity).postApi(uri, params, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String body, Object tag) {
                JSONObject answer = parse(body);
                JSONObject data = answer.optJSONObject("data");
                // Missing data becomes an empty object, so the listener never receives null.
                deliverLogin(json, toResponse(answer), data == null ? new JSONObject() : data);
            }

            @Override
            public void onFailure(Exception e) {
                // The request JSON is handed back on failure too, so the listener can tell which
                // login attempt failed.
                deliverLogin(json, failure(), new JSONObject());
            }
        });
    }

    private void deliverLogin(JSONObject request, Response response, JSONObject data) {
        if (mLoginListener != null) {
            mLoginListener.onLoginResult(request, response, data);
        }
    }

    private void send(String uri, JSONObject json, ParamsGenerate params, boolean withSession,
                      final DefNativeCallback<Response> callback) {
        putAll(params, json);
        if (withSession) {
            params.put("session_id", Constant.sessionId);
        }
        OkHttp.getInstance(mActivity).postApi(uri, params, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String body, Object tag) {
                Response response = toResponse(parse(body));
                // The code is the status as text: status 0 gives "0", and a network failure gives
                // "-1".
                callback.onResult(String.valueOf(response.getStatus()), response);
            }

            @Override
            public void onFailure(Exception e) {
                Response response = failure();
                callback.onResult(String.valueOf(response.getStatus()), response);
            }
        });
    }

    private static void putAll(ParamsGenerate params, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps each value's JSON type, so numbers and booleans are passed as objects
            // rather than strings.
            params.put(key, json.opt(key));
        }
    }

    /** 应答正文; 不是 JSON 时当作失败应答. */
    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            JSONObject answer = new JSONObject();
            try {
                // The fallback uses the same status as a network failure, so only the message
                // tells the two cases apart.
                answer.put("status", NETWORK_ERROR);
                answer.put("msg", "服务器应答异常");
            } catch (JSONException ignored) {
            }
            return answer;
        }
    }

    private static Response toResponse(JSONObject answer) {
        Response response = new Response();
        // A reply without a status is read as a failure: {"msg":"ok"} yields status -1 and message
        // "ok".
        response.setStatus(answer.optInt("status", NETWORK_ERROR));
        // optString gives an empty string when msg is absent.
        response.setMsg(answer.optString("msg"));
        return response;
    }

    private static Response failure() {
        Response response = new Response();
        response.setStatus(NETWORK_ERROR);
        response.setMsg(NETWORK_ERROR_MSG);
        return response;
    }
}

/*
 * Runs a websocket test case: if Constant already holds a session id it connects straight away,
 * otherwise it first posts a login request and connects with the session id from a successful
 * reply. Both paths go through the shared OkHttp instance, which is closed before each new
 * connect. The listener logs every event, and on the first text message it posts a "webSocket"
 * event-bus notice and closes the socket.
 */
package com.sp.sdk.aotutest.mcase;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.utils.EventUtils;
import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import okhttp3.Response;
import com.sp.sdk.http.WsStatusListener;
import com.sp.sdk.logic.Constant;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketCase implements ICase {
    /**
     * Set in wbsSconnect before the connect starts, so the listener can close the socket through
     * it when a message arrives.
     */
    private OkHttp instance;

    @Override
    public void startCase(Activity activity) {
        String session_id = Constant.sessionId;
        // isEmpty is true for both null and "", so a missing session always goes through login
        // first.
        if (TextUtils.isEmpty(session_id)) {
            loginCase(activity);
        } else {
            wbsSconnect(activity, session_id);
        }

    }

    private void loginCase(final Activity activity) {
        ParamsGenerate params = new ParamsGenerate(activity);
        params.put("username", "demo_user");
        params.put("password", "PASSWORD_PLACEHOLDER");
        String url = "/login";
        // Must run before getPrefixURL, because it sets the iv that the prefixed request URL
        // carries.
        String httpParams = params.getHttpParams(url, ParamsGenerate.RequestType.POST);
        OkHttpParams okParams = new OkHttpParams();
        okParams.put("data", httpParams);
        String requestUrl = params.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(requestUrl, okParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String data, Object tag) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.optInt("status");
                    // Only status 0 leads to a connection; any other status, or a reply that is
                    // not JSON, ends the case with no connect.
                    if (status == 0) {
                        String session_id = jsonObject.optString("session_id");
                        wbsSconnect(activity, session_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    private void wbsSconnect(Activity activity, String session_id) {
        // The session id goes in the query string and order_id is sent with an empty value.
        String url = Constant.WEBSOCKET_URL + "session_id=" + session_id + "&order_id=";
        // 不在日志中输出 session_id
        Log.e(Constant.TAG, "wsk测试连接--" + Constant.WEBSOCKET_URL);
        instance = OkHttp.getInstance(activity);
        // Closes any socket the shared instance already holds before opening the new one.
        instance.wbsClose();
        instance.wbsSconnect(activity, url, wsBaseStatusListener);
    }

    public WsStatusListener wsBaseStatusListener = new WsStatusListener() {

        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            Log.e(Constant.TAG, "onOpen:");
        }

        @Override
        public void onMessage(String resultStr) {
            super.onMessage(resultStr);
            Log.e(Constant.TAG, "onMessage: resultStr" + resultStr);
            EventUtils.postEventBus("webSocket","onMessage");
            // Closing here after the first text message limits the case to one received message.
            instance.wbsClose();
        }

        @Override
        public void onMessage(ByteString bytes) {
            super.onMessage(bytes);
            Log.e(Constant.TAG, "onMessage   ByteString=" + bytes.toString());

        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
            Log.e(Constant.TAG, "onClosed   code=" + code + " + response" + reason);
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
            Log.e(Constant.TAG, "onClosed   code=" + code + " + response" + reason);
        }

        @Override
        public void onFailure(Throwable e, Response response) {
            super.onFailure(e, response);
            Log.e(Constant.TAG, "onFailure-- Throwable: " + e.getMessage() +
                    "   response: " + response);

        }
    };
}

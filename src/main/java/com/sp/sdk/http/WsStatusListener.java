/*
 * Main-thread WebSocket callbacks used by OkHttp.wbsSconnect; every method has an empty body, so
 * subclasses override only the events they need.
 */
package com.sp.sdk.http;

import okhttp3.Response;
import okio.ByteString;

/**
 * WebSocket 状态监听 (okhttp3.WebSocketListener 去掉 WebSocket 参数); 子类按需覆盖.
 */
public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}

/*
 * Receives either the response text or the failure of one HTTP request.
 */
package com.sp.sdk.http;

/**
 * SDK HTTP 请求的结果回调.
 */
public interface OKHttpCallback<T> {
    void onSuccess(String msg, T data);

    void onFailure(Exception e);
}

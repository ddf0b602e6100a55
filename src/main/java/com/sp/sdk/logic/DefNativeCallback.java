/*
 * Receives a LoginModel result: the status as text plus the parsed response.
 */
package com.sp.sdk.logic;

/**
 * LoginModel 请求的结果回调.
 */
public interface DefNativeCallback<T> {
    void onResult(String code, T data);
}

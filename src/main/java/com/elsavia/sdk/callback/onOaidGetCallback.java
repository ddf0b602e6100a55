package com.elsavia.sdk.callback;

/**
 * Receives the device id GismSDK.getOaid hands back.
 */
public interface onOaidGetCallback {

    /**
     * Receives ANDROID_ID, or "" before init or while the device has none.
     */
    void onOaidGet(String oaid);
}

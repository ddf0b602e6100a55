package com.bytedance.msdk.api;

/** Plain stand-in for the GroMore ad SDK's error: a code and a message saying why. */
public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}

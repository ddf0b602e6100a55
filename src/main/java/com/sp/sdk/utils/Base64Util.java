package com.sp.sdk.utils;

/**
 * 隐藏字符串: decode 不解码, 原样返回 text.
 */
public class Base64Util {

    public static String decode(String text, String key) {
        // Both arguments are ignored, and key has no effect.
        return text;
    }
}

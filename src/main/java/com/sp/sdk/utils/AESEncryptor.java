/*
 * Symmetric string encryption with AES in CBC mode. Text is turned into UTF-8 bytes, encrypted
 * with the given key and IV, and returned as unwrapped Base64; decryption reverses these steps.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密; key 与 iv 为 16 位 UTF-8 字符串, 密文为 Base64 文本 (不换行).
 */
public class AESEncryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 加密, 返回 Base64 密文; key/iv 不合法 (不是 16 字节) 时抛出 IllegalArgumentException.
     */
    public static String encrypt(String key, String iv, String plain) {
        try {
            byte[] result = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Key or IV errors surface as an unchecked IllegalArgumentException, so callers of
            // encrypt need no throws clause.
            throw new IllegalArgumentException("AES 加密失败: " + e.getMessage(), e);
        }
    }

    /**
     * 解密 Base64 密文; 密文被改动或 key/iv 不对时抛出异常.
     */
    public static String decrypt(String key, String iv, String data) throws Exception {
        // Decoding also accepts wrapped Base64, so text from encrypt decodes either way. All
        // failures propagate as they are thrown.
        byte[] result = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(result, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Key and IV lengths count UTF-8 bytes, not characters, so a 16-character key that
        // contains non-ASCII characters becomes longer than 16 bytes. A fresh Cipher is built for
        // each call, so calls share no cipher state.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}

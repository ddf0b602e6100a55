/*
 * Holds a uid and a token. It has setters only, so nothing here reads the values back.
 */
package com.sp.sdk.entity;

/**
 * 盒子(助手 App)登录得到的用户: 盒子的用户 id 与令牌.
 */
public class BoxUser {
    private String uid;
    private String token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

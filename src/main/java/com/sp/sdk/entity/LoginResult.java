/*
 * Holds the login outcome passed to LoginCallback. It carries the status code, the user's name,
 * balance, session id and token, real-name state and age, a timestamp and a message. All fields
 * are mutable and have no checks.
 */
package com.sp.sdk.entity;

/**
 * 返回给游戏的登录结果: status 1 = 成功, 8 = 切换登录体系, 404 = 失败.
 */
public class LoginResult {
    /**
     * Starts at 0, which is none of the codes 1, 8 or 404, so a result whose status was never set
     * stands apart from all of them.
     */
    private int status;
    private String username;
    /**
     * A primitive double, so an unset balance reads as 0.0.
     */
    private double money;
    private String sessionId;
    private String token;
    /**
     * A primitive boolean, so it is false unless setRealAuth(true) is called.
     */
    private boolean realAuth;
    /**
     * A boxed Long, so it stays null when no time was set, unlike the primitive fields.
     */
    private Long timestamp;
    private String msg;
    /**
     * Starts false, so a result counts as a password login unless it is marked otherwise.
     */
    private boolean codeLogin;
    /**
     * A primitive int, so an unset age reads as 0, the same value the getter's comment gives for a
     * user without real-name verification.
     */
    private int age;

    public LoginResult() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 是否验证码登录(验证码登录不保存账号密码).
     */
    public boolean isCodeLogin() {
        return codeLogin;
    }

    public void setCodeLogin(boolean codeLogin) {
        this.codeLogin = codeLogin;
    }

    /**
     * 实名年龄 (未实名时为 0).
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}

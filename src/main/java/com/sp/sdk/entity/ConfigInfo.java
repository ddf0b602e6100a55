/*
 * Holds a single flag, which stays false until setAntiAddictionReportMock(true) is called.
 */
package com.sp.sdk.entity;

/**
 * SDK 配置信息.
 */
public class ConfigInfo {
    /** 防沉迷上报模拟: 为 true 时实名信息直接按已成年返回. */
    private boolean antiAddictionReportMock;

    public boolean getAntiAddictionReportMock() {
        return antiAddictionReportMock;
    }

    public void setAntiAddictionReportMock(boolean antiAddictionReportMock) {
        this.antiAddictionReportMock = antiAddictionReportMock;
    }
}

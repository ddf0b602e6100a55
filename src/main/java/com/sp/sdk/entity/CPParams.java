/*
 * Holds one partner name, set once in the constructor and never changed.
 */
package com.sp.sdk.entity;

/**
 * CP(游戏合作方)参数.
 */
public class CPParams {
    private String cpName;

    public CPParams(String cpName) {
        this.cpName = cpName;
    }

    public String getCpName() {
        return cpName;
    }
}

/*
 * Holds a game role's details that are reported to the SDK. These are a type code, the server, the
 * role's identity and type, level, money, VIP, party, game name and two timestamps. It has a
 * no-argument constructor and a getter and setter for each field, with no checks or conversion.
 */
package com.sp.sdk.entity;

/**
 * 上报给 SDK 的角色/游戏数据.
 */
public class GameData {
    /**
     * This is a primitive int, so an unset type reads as 0, while every String field reads as
     * null.
     */
    private int dataType;
    /**
     * Money, level and VIP are kept as strings, so this class does not check that they are
     * numbers.
     */
    private String gamemoney;
    private String level;
    private String partyName;
    /**
     * Both time fields are boxed Longs, so they can be null when the game does not supply them.
     */
    private Long rolechangeTime;
    private Long roleCTime;
    private String roleId;
    private String roleName;
    private String roleType;
    /**
     * Server id and server name are separate fields, so either one can be set without the other.
     */
    private String serverid;
    private String serverName;
    private String vip;
    private String gameName;

    /**
     * Every field starts as null or 0 until it is filled through a setter.
     */
    public GameData() {
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getGamemoney() {
        return gamemoney;
    }

    public void setGamemoney(String gamemoney) {
        this.gamemoney = gamemoney;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public Long getRolechangeTime() {
        return rolechangeTime;
    }

    public void setRolechangeTime(Long rolechangeTime) {
        this.rolechangeTime = rolechangeTime;
    }

    public Long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(Long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}

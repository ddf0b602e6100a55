/*
 * Holds the SDK login result and the current game role in one shared, lazily created instance.
 * MainActivity fills the SDK fields after login, refushGameData copies role fields from a JSON
 * string, and getGameData builds an SDK GameData object only while both a token and a role name
 * are set. clearLoginData ends that state by blanking both.
 */
package com.eltavel.rabbit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sp.sdk.entity.GameData;

import java.util.Map;

public class UserData {
    private static UserData _ins = null;
    public static UserData getInstance()
    {
        // Created on the first call and kept for the life of the process; there is no locking.
        if(_ins == null) {
            _ins = new UserData();
        }
        return _ins;
    }

    //sdk 登录信息
    public String mSdkUsername;
    public Double mSdkMoney;
    public String mSdkSessionId;
    /**
     * Starts as "" rather than null so login() can call isEmpty() before any login has happened.
     */
    public String mSdkToken="";
    public boolean mSdkIsRealAuth;
    public Long mSdkTimestamp;
    //游戏账号信息
    public String  money;
    public String  level;
    public String  partyName;
    public Long  roleChangeTime;
    public Long  roleCreateTime;
    public String  roleId;
    public String  roleName;
    public String  roleType;
    public String  serverId;
    public String  serviceName;
    public String  vip;
    public Map<String, String> enterParams;

    public void clearLoginData()
    {
        mSdkToken = "";
        roleName = "";
    }
    public boolean isLoginOut()
    {
        // Counts as logged in only when token and roleName are both non-null and non-empty; e.g. a
        // set token with roleName "" still counts as logged out.
        return !((mSdkToken != null && !mSdkToken.isEmpty()) && (roleName != null && !roleName.isEmpty()));
    }
    public void refushGameData(String gameDataJson)
    {
        // Null, empty or the literal "undefined" is ignored and previous role data is kept; keys
        // missing from the JSON leave their fields null.
        if(gameDataJson == null || gameDataJson.equals("") || gameDataJson.equals("undefined")) return;
        JSONObject jsonObject = JSON.parseObject(gameDataJson);
        money = jsonObject.getString("money");
        serverId = jsonObject.getString("serverId");
        serviceName = jsonObject.getString("serviceName");
        level = jsonObject.getString("level");
        partyName = jsonObject.getString("partyName");
        roleChangeTime = jsonObject.getLong("roleChangeTime");
        roleCreateTime = jsonObject.getLong("roleCreateTime");
        roleId = jsonObject.getString("roleId");
        roleName = jsonObject.getString("roleName");
        roleType = jsonObject.getString("roleType");
        vip = jsonObject.getString("vip");
    }
    public GameData getGameData(Integer dataType)
    {
        // Returns null while logged out, which handleLoginOut checks before reporting.
        if(isLoginOut()) return null;

        GameData gameData = new GameData();
        gameData.setDataType(dataType);
        gameData.setGamemoney(money);
        gameData.setLevel(level);
        gameData.setPartyName(partyName);
        gameData.setRolechangeTime(roleChangeTime);
        gameData.setRoleCTime(roleCreateTime);
        gameData.setRoleId(roleId);
        gameData.setRoleName(roleName);
        gameData.setRoleType(roleType);
        gameData.setServerid(serverId);
        gameData.setServerName(serviceName);
        gameData.setVip(vip);
        return gameData;
    }

}

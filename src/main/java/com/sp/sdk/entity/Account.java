/*
 * Holds one stored login account, which greenDAO maps to the ACCOUNT table through AccountDao.
 * AccountDao builds instances from query rows with the five-argument constructor and writes them
 * back through the getters. The id stays null until the first insert, when the DAO sets it to the
 * new row id.
 */
package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 本地保存的登录账号 (greenDAO 实体, 见 AccountDao). 一个用户名一条记录, loginTime 为最近登录时间 (毫秒).
 */
@Entity
public class Account {
    /**
     * A null id means the account is not stored yet; AccountDao.hasKey returns false in that case.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Maps to a UNIQUE column, so a plain insert of a second row with the same username breaks the
     * constraint.
     */
    @Unique
    private String username;
    private String password;
    private int gameId;
    /**
     * Stored in a NOT NULL column, so an account that never had this set is saved with 0.
     */
    private long loginTime;

    /**
     * AccountDao.readEntity passes the columns to this constructor in the same order as its
     * arguments.
     */
    public Account(Long id, String username, String password, int gameId, long loginTime) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.gameId = gameId;
        this.loginTime = loginTime;
    }

    public Account() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getGameId() {
        return this.gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public long getLoginTime() {
        return this.loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}

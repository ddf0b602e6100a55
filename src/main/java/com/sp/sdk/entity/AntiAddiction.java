/*
 * Holds one user's stored anti-addiction record, which greenDAO maps to the ANTI_ADDICTION table
 * through AntiAddictionDao. The id is null until the first insert, and the DAO reads and writes
 * the other two fields through the constructor and accessors.
 */
package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 按用户名保存的防沉迷记录 (greenDAO 实体, 见 AntiAddictionDao): 未实名用户已累计的游戏时长 (毫秒).
 */
@Entity
public class AntiAddiction {
    @Id(autoincrement = true)
    private Long id;
    /**
     * Maps to a UNIQUE column, so each username can have at most one stored play-time row.
     */
    @Unique
    private String username;
    /**
     * A primitive stored in a NOT NULL column, so a new record starts at 0 ms; for example, 90
     * minutes is 5,400,000.
     */
    private long playTime;

    public AntiAddiction(Long id, String username, long playTime) {
        this.id = id;
        this.username = username;
        this.playTime = playTime;
    }

    public AntiAddiction() {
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

    public long getPlayTime() {
        return this.playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}

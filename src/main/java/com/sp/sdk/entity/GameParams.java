/*
 * Holds a game id and a referer, both strings that stay null until their setters are called.
 */
package com.sp.sdk.entity;

/**
 * 游戏 id 与渠道(referer).
 */
public class GameParams {
    /**
     * This is a String here, while Account keeps gameId as an int.
     */
    private String gameId;
    private String referer;

    public GameParams() {
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}

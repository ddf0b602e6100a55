/*
 * A callback telling whether a player may enter the game after the anti-addiction check.
 */
package com.sp.sdk.view;

/**
 * 防沉迷放行回调.
 */
public interface IAdultAnti {
    void isCanEnterGame(boolean isCan);
}

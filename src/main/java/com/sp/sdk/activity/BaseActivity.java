/*
 * Template for SDK activities: onCreate registers the activity with ActivityUtils under its simple
 * class name, then runs five subclass hooks in a fixed order.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sp.sdk.utils.ActivityUtils;

/**
 * SDK Activity 基类: onCreate 依次调用 getExtraParams, loadViewLayout, findViewById, setListener, processLogic.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so each of them can already use it.
        mContext = this;
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(), this);
        getExtraParams();
        // The layout is set before findViewById runs, since views can only be found once content
        // is in place.
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /** 读取 Intent 参数 */
    protected abstract void getExtraParams();

    /** 设置布局 */
    protected abstract void loadViewLayout();

    /** 查找控件 */
    protected abstract void findViewById();

    /** 设置监听 */
    protected abstract void setListener();

    /** 页面逻辑 */
    protected abstract void processLogic();
}

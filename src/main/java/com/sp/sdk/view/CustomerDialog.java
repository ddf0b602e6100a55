/*
 * A customer-service dialog built on BaseDialog's hooks. loadLayout sets the layout, findViewById
 * and setListener bind the URL text and two buttons, and processLogic shows the service URL. Both
 * buttons go to onClick. It opens the URL in the SDK web page only when the dialog was created
 * with an Activity, and it always dismisses.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

/**
 * 客服对话框: 显示客服中心的地址, 可打开客服页面, 有关闭按钮.
 */
public class CustomerDialog extends BaseDialog {
    private final Context mContext;
    private TextView mTvUrl;

    public CustomerDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        mContext = context;
    }

    /** 客服中心页面 (与悬浮球的客服入口相同). */
    private static String serviceUrl() {
        // The URL is rebuilt from Constant.BASE_H5_URL on every call, so it follows any change to
        // that value.
        return Constant.BASE_H5_URL + "/kefu";
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_customer_service");
    }

    @Override
    protected void findViewById() {
        mTvUrl = findViewById(XResourceUtil.getId(mContext, "txt_web_url"));
    }

    @Override
    protected void setListener() {
        findViewById(XResourceUtil.getId(mContext, "btn_contact")).setOnClickListener(this);
        findViewById(XResourceUtil.getId(mContext, "img_close")).setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        mTvUrl.setText(serviceUrl());
    }

    @Override
    public void onClick(View v) {
        // startWebViewActivity needs an Activity. From any other Context, the contact button only
        // closes the dialog.
        if (v.getId() == XResourceUtil.getId(mContext, "btn_contact") && mContext instanceof Activity) {
            XCommUtil.startWebViewActivity((Activity) mContext, "客服中心", serviceUrl(), "spsdk", false, null, false);
        }
        dismiss();
    }
}

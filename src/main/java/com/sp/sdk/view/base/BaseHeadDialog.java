package com.sp.sdk.view.base;

import android.content.Context;

/**
 * 带标题栏的 SDK 对话框基类: 子类布局顶部是返回键 iv_back 与标题 tv_title (如修改密码对话框),
 * 其余与 BaseDialog 相同.
 */
public abstract class BaseHeadDialog extends BaseDialog {

    /**
     * Adds nothing to BaseDialog; the title bar comes from the subclass layout.
     */
    public BaseHeadDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }
}

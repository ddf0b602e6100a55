package com.sp.sdk.view.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sp.sdk.utils.XResourceUtil;

/**
 * SDK 对话框基类. 第一次 show() 时 (onCreate) 依次调用模板方法 loadLayout, findViewById,
 * setListener, processLogic; 放在 onCreate 而不是构造方法里, 子类构造方法里赋值的字段 (如 mContext)
 * 在模板方法中已可用.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * The back key follows cancelable; a touch outside never dismisses, whatever cancelable is.
     */
    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadLayout: a window feature requested after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /** 设置布局: 调用 setContentView(String). */
    protected abstract void loadLayout();

    /** 查找控件. */
    protected abstract void findViewById();

    /** 设置监听. */
    protected abstract void setListener();

    /** 控件就绪后的业务逻辑. */
    protected abstract void processLogic();

    /**
     * 按布局名 (res/layout 下的文件名) 设置内容.
     */
    protected void setContentView(String layoutName) {
        // The id is looked up by name at run time, not through R.
        setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
    }
}

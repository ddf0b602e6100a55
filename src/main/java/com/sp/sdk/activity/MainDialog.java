/*
 * Builds a dialog from the sp_custom_dialog layout, looking up its views by resource name through
 * XResourceUtil. Three flags decide which buttons show, and every setter that changes a flag
 * re-runs updateButtons, so visibility follows the latest calls. A listener set later replaces the
 * default dismiss listener rather than adding to it.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 通用的 SDK 对话框 (布局 sp_custom_dialog): 标题, 提示, 确认/其他/取消三个按钮.
 * 确认按钮总是显示; 取消按钮可用 setCancelIsGone 隐藏; 其他按钮在设置了文字且未 setOhterIsGone 时才显示.
 * 没有设置监听的按钮点击后关闭对话框.
 */
public class MainDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mTip;
    private final Button mConfirm;
    private final Button mOther;
    private final Button mCancel;
    private boolean mCancelGone;
    private boolean mOtherGone;
    private boolean mHasOtherText;

    public MainDialog(Context context) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(XResourceUtil.getLayoutId(context, "sp_custom_dialog"));
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mTitle = findViewById(XResourceUtil.getId(context, "sp_dialog_title"));
        mTip = findViewById(XResourceUtil.getId(context, "sp_dialog_tip"));
        mConfirm = findViewById(XResourceUtil.getId(context, "sp_dialog_confirm"));
        mOther = findViewById(XResourceUtil.getId(context, "sp_dialog_other"));
        mCancel = findViewById(XResourceUtil.getId(context, "sp_dialog_cancel"));
        // One shared listener closes the dialog from any button; once a custom listener replaces
        // it, that button closes the dialog only if the listener calls dismiss itself.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        mConfirm.setOnClickListener(dismiss);
        mOther.setOnClickListener(dismiss);
        mCancel.setOnClickListener(dismiss);
        // Applies the starting flags: cancel shown, other hidden because it has no text yet.
        updateButtons();
    }

    private void updateButtons() {
        mCancel.setVisibility(mCancelGone ? View.GONE : View.VISIBLE);
        // Other shows only with text and not hidden: setOtherText("More") then
        // setOhterIsGone(true) leaves it hidden, and setOtherText("") hides it again even when not
        // marked gone.
        mOther.setVisibility(mHasOtherText && !mOtherGone ? View.VISIBLE : View.GONE);
    }

    public void setCancelIsGone(boolean gone) {
        mCancelGone = gone;
        updateButtons();
    }

    public void setOhterIsGone(boolean gone) {
        mOtherGone = gone;
        updateButtons();
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setTipText(String text) {
        mTip.setText(text);
    }

    public void setConfimText(String text) {
        mConfirm.setText(text);
    }

    public void setOtherText(String text) {
        mOther.setText(text);
        // Null and empty text both count as no text.
        mHasOtherText = text != null && text.length() > 0;
        updateButtons();
    }

    public void setCancelText(String text) {
        mCancel.setText(text);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        mConfirm.setOnClickListener(listener);
    }

    public void setOnOhterListener(View.OnClickListener listener) {
        mOther.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }
}

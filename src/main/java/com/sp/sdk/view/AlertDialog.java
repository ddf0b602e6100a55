/*
 * A single-button dialog built with the nested Builder. The builder collects the content text, an
 * optional button label and a callback, and build hands the builder itself to the dialog. The
 * layout is inflated and filled in onCreate, so builder values are read when the dialog is first
 * created, not when build is called.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 提示对话框 (MaterialDialogs 风格的 Builder): 一段内容和一个确认按钮. 点确认按钮关闭对话框并回调
 * onPositive 设置的 SingleButtonCallback (which = POSITIVE). 不能按返回键或点外面取消, 玩家必须确认.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
    private final Builder builder;

    protected AlertDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // Layout and view ids are resolved by name at run time. The sp_alert_dialog layout must
        // contain views named tv_msg and btn_ok.
        setContentView(XResourceUtil.getLayoutId(context, "sp_alert_dialog"));
        TextView content = findViewById(XResourceUtil.getId(context, "tv_msg"));
        TextView positive = findViewById(XResourceUtil.getId(context, "btn_ok"));
        content.setText(builder.content);
        // Without positiveText, the button keeps the label set in the layout.
        if (builder.positiveText != null) {
            positive.setText(builder.positiveText);
        }
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the callback runs, and the callback receives this dialog.
        // With no callback set, the tap only closes the dialog.
        dismiss();
        if (builder.onPositive != null) {
            builder.onPositive.onClick(this, DialogAction.POSITIVE);
        }
    }

    /**
     * This class only ever passes POSITIVE.
     */
    public enum DialogAction {
        POSITIVE, NEUTRAL, NEGATIVE
    }

    public interface SingleButtonCallback {
        void onClick(AlertDialog dialog, DialogAction which);
    }

    public static class Builder {
        protected final Context context;
        private CharSequence content;
        private CharSequence positiveText;
        private SingleButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the builder for chaining. Fields that are never set stay null.
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /**
         * The dialog keeps a reference to this builder, not a copy. Setter calls made before the
         * dialog is first shown still affect what it displays.
         */
        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}

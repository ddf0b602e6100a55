/*
 * Keeps each setting in fields and builds a new Dialog from them on every show(), so setters
 * called after show() change nothing on screen, and a button click dismisses the dialog made by
 * the latest show().
 */
package com.hb.dialog.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hb.dialog.R;

/**
 * Small working replacement for the com.hb.dialog library's MyAlertDialog: a builder-style alert
 * (title, message, positive and negative button) on the layout toast_view_alertdialog and the style
 * AlertDialogStyle. A button that is not set stays hidden; a click runs its listener and dismisses
 * the dialog. The dialog is built in show(), which like any dialog must run on a thread with a
 * Looper (the main thread).
 */
public class MyAlertDialog {
    private final Context context;
    private boolean canceledOnTouchOutside = true;
    private String title;
    private String msg;
    private String posText;
    private String negText;
    private View.OnClickListener posListener;
    private View.OnClickListener negListener;
    private boolean showPos;
    private boolean showNeg;
    private Dialog dialog;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        return this;
    }

    public MyAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        showPos = true;
        posText = text;
        posListener = listener;
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        showNeg = true;
        negText = text;
        negListener = listener;
        return this;
    }

    public void show() {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        View root = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
        setText((TextView) root.findViewById(R.id.txt_title), title, !TextUtils.isEmpty(title));
        setText((TextView) root.findViewById(R.id.txt_msg), msg, !TextUtils.isEmpty(msg));
        setButton((Button) root.findViewById(R.id.btn_pos), showPos, posText, "确定", posListener);
        setButton((Button) root.findViewById(R.id.btn_neg), showNeg, negText, "取消", negListener);
        root.findViewById(R.id.img_line).setVisibility(showPos && showNeg ? View.VISIBLE : View.GONE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private static void setText(TextView view, String text, boolean shown) {
        view.setText(text);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void setButton(Button button, boolean shown, String text, String defaultText,
                           final View.OnClickListener listener) {
        if (!shown) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(TextUtils.isEmpty(text) ? defaultText : text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
    }
}

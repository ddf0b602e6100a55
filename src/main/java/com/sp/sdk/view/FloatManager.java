/*
 * A process-wide singleton that keeps one floating button in an Activity's window through its
 * WindowManager and opens a menu PopupWindow beside it. createView adds the button and removeView
 * takes down both the button and the menu. updateWindowManager moves the singleton to a new
 * Activity after removing the button from the old window. mAddedTo records which WindowManager
 * holds the view, so each method can tell whether work is needed. DragListener moves the button by
 * rewriting the shared mParams, snaps it to an edge on release and records the side in mOnLeft.
 * showPopup reads mOnLeft to choose the menu layout and position.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.king.zxing.CaptureActivity;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

/**
 * SDK 悬浮球 (登录后显示在游戏 Activity 的窗口上) 与其弹出菜单: 个人中心, 礼包中心, 客服中心, 扫一扫.
 * 悬浮球可拖动, 松手后贴到最近的左/右边; 点击打开或关闭菜单.
 */
public class FloatManager {
    /** 相机权限的请求码, MainController.onRequestPermissionsResult 据此在授权后调用 codeLogin */
    public static final int REQUEST_CAMERA = 110;
    /** 扫码页的请求码, 扫到的内容经游戏 Activity 的 onActivityResult 交给 MasterAPI.onActivityResult */
    public static final int REQUEST_SCAN = 111;

    /**
     * Only the Activity passed on the first getInstance call reaches the constructor. Later calls
     * ignore their argument, so switching Activity must go through updateWindowManager.
     */
    private static FloatManager instance;
    private Activity mActivity;
    /**
     * This is the WindowManager of mActivity, and createView always adds the button to it.
     */
    private WindowManager mWindowManager;
    /** 悬浮球当前所在的窗口管理器, 未显示时为 null */
    private WindowManager mAddedTo;
    private View mFloatView;
    private WindowManager.LayoutParams mParams;
    private PopupWindow mPopupWindow;
    /**
     * Records which edge the button last snapped to. It starts true to match the initial x of 0.
     */
    private boolean mOnLeft = true;

    private FloatManager(Activity activity) {
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
    }

    public static synchronized FloatManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatManager(activity);
        }
        return instance;
    }

    /**
     * 在当前 Activity 上显示悬浮球 (已显示则不动).
     */
    public void createView() {
        // If the button is already shown on the current Activity's window, there is nothing to do.
        // If it is shown elsewhere or not at all, execution falls through to remove and re-add it.
        if (mAddedTo == mWindowManager && mFloatView != null) {
            return;
        }
        // Removing first guarantees that at most one button view exists and that a menu anchored
        // to an old view is closed.
        removeView();
        // mParams is created once and then reused. A position set by dragging survives removal and
        // re-creation.
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mParams.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE keeps key input with the game. NOT_TOUCH_MODAL lets touches outside
            // the button reach the window below.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.x = 0;
            // The button starts one third down the screen, so a 2400 px tall display gives y =
            // 800.
            mParams.y = mActivity.getResources().getDisplayMetrics().heightPixels / 3;
        }
        // A new view is inflated on every add; a removed view is never reused.
        mFloatView = LayoutInflater.from(mActivity).inflate(XResourceUtil.getLayoutId(mActivity, "sp_float_window"), null);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFloatIsShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    showPopup();
                }
            }
        });
        // DragListener consumes every touch it handles, so a tap reaches the click listener above
        // only through performClick.
        mFloatView.setOnTouchListener(new DragListener());
        mWindowManager.addView(mFloatView, mParams);
        // This is recorded after addView returns. If addView throws, mAddedTo stays null, as
        // removeView left it.
        mAddedTo = mWindowManager;
    }

    /**
     * 收起菜单并移除悬浮球.
     */
    public void removeView() {
        // The menu is closed first because it is anchored to the button that is about to go.
        if (getFloatIsShowing()) {
            mPopupWindow.dismiss();
        }
        if (mAddedTo != null && mFloatView != null) {
            try {
                mAddedTo.removeViewImmediate(mFloatView);
            } catch (RuntimeException e) {
                // 旧 Activity 的窗口已随它销毁, 窗口管理器不再认得这个悬浮球: 它已随窗口消失
                LogUtil.d("悬浮球的旧窗口已不在: " + e);
            }
        }
        // Both fields are cleared even when removal threw, so the next createView starts from
        // nothing.
        mAddedTo = null;
        mFloatView = null;
    }

    /**
     * 换到另一个 Activity: 悬浮球从旧窗口移除, 之后的 createView 显示在新 Activity 上.
     */
    public void updateWindowManager(Activity activity) {
        // For the same Activity, the button is left where it is.
        if (activity == mActivity) {
            return;
        }
        // removeView runs while mAddedTo still points at the old manager. After the swap mAddedTo
        // differs from mWindowManager, so the next createView adds the button again.
        removeView();
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
    }

    /** 个人中心 */
    public void onFloatAccountClick() {
        // Constant.sessionId is read at click time, so the page always gets the current session.
        openPage("floatmenu_acc", Constant.BASE_H5_URL + "/user?session_id=" + Constant.sessionId);
    }

    /** 礼包中心 */
    public void onFloatPackageClick() {
        openPage("floatmenu_package", Constant.BASE_H5_URL + "/package?session_id=" + Constant.sessionId);
    }

    /** 客服中心 */
    public void onFloatServiceClick() {
        openPage("floatmenu_server", Constant.BASE_H5_URL + "/kefu");
    }

    /**
     * 扫码登录 (扫盒子 App 的二维码): 打开扫码页, 结果回到 MasterAPI.onActivityResult (REQUEST_SCAN).
     */
    public void codeLogin() {
        // The scan page is started from mActivity, so its result returns to that Activity's
        // onActivityResult with REQUEST_SCAN.
        mActivity.startActivityForResult(new Intent(mActivity, CaptureActivity.class), REQUEST_SCAN);
    }

    /** 菜单是否正在显示 */
    public boolean getFloatIsShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    private void openPage(String titleName, String url) {
        // The title is looked up by its string resource name on each call.
        String title = mActivity.getString(XResourceUtil.getStringId(mActivity, titleName));
        XCommUtil.startWebViewActivity(mActivity, title, url, "spsdk", false, null, false);
    }

    private void showPopup() {
        // The menu layout depends on mOnLeft, and the x computed below puts the menu on the side
        // of the button facing the screen centre.
        View content = LayoutInflater.from(mActivity).inflate(
                XResourceUtil.getLayoutId(mActivity, mOnLeft ? "sp_float_popup_window_left" : "sp_float_popup_window_right"), null);
        content.findViewById(XResourceUtil.getId(mActivity, "ll_float_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each item closes the menu before acting, so the menu is gone when the web page
                // or permission prompt appears.
                mPopupWindow.dismiss();
                onFloatAccountClick();
            }
        });
        content.findViewById(XResourceUtil.getId(mActivity, "ll_float_package")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                onFloatPackageClick();
            }
        });
        content.findViewById(XResourceUtil.getId(mActivity, "ll_float_custom")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                onFloatServiceClick();
            }
        });
        content.findViewById(XResourceUtil.getId(mActivity, "sp_btn_scancode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                // 没有相机权限时先申请, 授权结果经 onRequestPermissionsResult (REQUEST_CAMERA) 回到 codeLogin
                if (PermissionUtils.cheackPermissionAndRequest(mActivity, Manifest.permission.CAMERA, REQUEST_CAMERA)) {
                    codeLogin();
                }
            }
        });
        // The menu is focusable and has a transparent background with outside touch enabled, so
        // tapping outside it closes it.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // The content is measured here because it has no layout yet, and its width is needed to
        // place it left of the button.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With the button on the left at x 0 and 120 px wide, the menu goes to x 120. With the
        // button on the right at x 960 and a 400 px menu, the menu goes to x 560. In both cases it
        // shares the button's y.
        int x = mOnLeft ? mParams.x + mFloatView.getWidth() : mParams.x - content.getMeasuredWidth();
        mPopupWindow.showAtLocation(mFloatView, Gravity.LEFT | Gravity.TOP, x, mParams.y);
    }

    /** 拖动悬浮球; 松手后贴边. 没有拖动的点按交给 OnClickListener. */
    private class DragListener implements View.OnTouchListener {
        /**
         * These hold the raw screen position of the press and the button position at that moment.
         * Moves are applied as offsets from them.
         */
        private float mDownX;
        private float mDownY;
        private int mStartX;
        private int mStartY;
        private boolean mMoved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true on down makes the rest of the gesture come to this listener.
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = mParams.x;
                    mStartY = mParams.y;
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // Movement within the system touch slop still counts as a tap. For example,
                    // with a 16 px slop a 10 px wobble is a click, not a drag.
                    int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                    if (!mMoved && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                        mMoved = true;
                        // The menu is closed once a drag starts, because it would stay put while
                        // the button moves away.
                        if (getFloatIsShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                    if (mMoved) {
                        mParams.x = mStartX + (int) dx;
                        mParams.y = mStartY + (int) dy;
                        mWindowManager.updateViewLayout(view, mParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mMoved) {
                        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                        // The side is chosen by the button's centre. On a 1080 px screen, a 120 px
                        // button at x 500 has its centre at 560, which is not below 540, so it
                        // snaps right to x 960.
                        mOnLeft = mParams.x + view.getWidth() / 2 < screenWidth / 2;
                        mParams.x = mOnLeft ? 0 : screenWidth - view.getWidth();
                        mWindowManager.updateViewLayout(view, mParams);
                    } else {
                        // The tap is passed to the click listener because this listener consumed
                        // the events.
                        view.performClick();
                    }
                    return true;
                default:
                    // Other actions, including ACTION_CANCEL, are not handled here and return
                    // false.
                    return false;
            }
        }
    }
}

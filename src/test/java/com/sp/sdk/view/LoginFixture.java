/*
 * Constructing a LoginFixture does the whole start-up in a fixed order: it grants the phone and
 * storage permissions, runs onCreate, confirms the notice and waits for init code 1. Only then
 * does it register a logout counter. Tests call openLogin, then passwordLogin, then awaitResult,
 * and call shutdown when done. result and logouts are written by SDK callbacks and read directly
 * by the tests.
 */
package com.sp.sdk.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.XResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SdkServer;
import testsupport.Await;

/**
 * The SDK as a game starts it: the stand-in server, a game activity, SPGameController.onCreate (with the
 * first-start permission notice confirmed) and the login dialog SPGameController.login shows.
 */
final class LoginFixture {
    final SdkServer server;
    final Activity activity;
    /**
     * The last LoginResult passed to the login callback; null until one arrives and reset by
     * openLogin.
     */
    LoginResult result;
    /**
     * Counts calls to the logout listener registered in the constructor.
     */
    int logouts;

    LoginFixture() {
        server = SdkServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before onCreate, so the permission checks made during init find them already
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] init = {0};
        SPGameController.getInstance().onCreate(activity, null, 1, (code, msg) -> init[0] = code);
        Await.until("permission notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Reset after the notice appears, so the wait below sees only the code reported after
        // btn_ok is clicked.
        init[0] = 0;
        click(ShadowDialog.getLatestDialog(), "btn_ok");
        Await.until("SDK init", () -> init[0] == 1);
        SPGameController.getInstance().setLogoutListener(() -> logouts++);
    }

    SPLogin openLogin() {
        // Cleared so awaitResult waits for this login's result, not one left from an earlier
        // login.
        result = null;
        SPGameController.getInstance().login(r -> result = r);
        // The login dialog appears only after SPGameController.login has done its work, so the
        // wait is on it being the latest dialog.
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin);
        return (SPLogin) ShadowDialog.getLatestDialog();
    }

    /** Account + password through the dialog's own fields and button. */
    void passwordLogin(SPLogin dialog, String username, String password) {
        type(dialog, "et_login_username", username);
        type(dialog, "et_login_password", password);
        click(dialog, "btn_login_login");
    }

    void awaitResult() {
        Await.until("login result", () -> result != null);
    }

    void shutdown() {
        server.shutdown();
    }

    /**
     * Finds a view by its resource name through XResourceUtil; the unchecked cast means a wrong
     * type fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog dialog, String name) {
        return (T) dialog.findViewById(XResourceUtil.getId(dialog.getContext(), name));
    }

    /**
     * Sets the text directly on the field; no key events are sent.
     */
    static void type(Dialog dialog, String name, String text) {
        TextView field = view(dialog, name);
        field.setText(text);
    }

    static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }
}

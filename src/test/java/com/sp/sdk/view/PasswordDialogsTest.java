/*
 * Robolectric tests that drive the forgotten-password, customer-service and modify-password
 * dialogs through LoginFixture's click, type and view helpers, which find widgets by id name,
 * against the fixture's fake server. Each test gets a new fixture in setUp and releases it in
 * tearDown. A toast raised by a local field check appears at once, so it is asserted directly. A
 * toast that depends on a server answer is waited for with Await.until, which keeps running the
 * main looper, because ShadowToast only reports the latest toast.
 */
package com.sp.sdk.view;

import static com.sp.sdk.view.LoginFixture.click;
import static com.sp.sdk.view.LoginFixture.type;
import static com.sp.sdk.view.LoginFixture.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
    /**
     * Identity number registered with each account that is expected to pass the identity checks
     * and log in.
     */
    private static final String ADULT_ID = "110101199001011234";

    private LoginFixture f;

    @Before
    public void setUp() {
        f = new LoginFixture();
    }

    @After
    public void tearDown() {
        f.shutdown();
    }

    @Test
    public void forgottenPasswordIsResetThroughCaptchaAndCodeThenTheNewOneLogsIn() {
        f.server.addAccount("lost1", "old111", "张三", ADULT_ID);
        SPLogin login = f.openLogin();
        click(login, "txt_login_forget_password");
        // The dialog does not open within the click, so the test polls until it is the latest
        // dialog.
        Await.until("forget password dialog", () -> ShadowDialog.getLatestDialog() instanceof ForgetPasswordDialog);
        ForgetPasswordDialog dialog = (ForgetPasswordDialog) ShadowDialog.getLatestDialog();
        // The captcha image has to be loaded before requesting a code, because a wrong answer is
        // checked against it.
        Await.until("captcha image", () -> view(dialog, "img_answer").getVisibility() == View.VISIBLE);

        // With the account empty, the check fails before any request is made, so the toast can be
        // asserted at once.
        click(dialog, "btn_code");
        assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_account", "lost1");
        click(dialog, "btn_code");
        assertEquals("您还没输入图片中的答案", ShadowToast.getTextOfLatestToast());
        ImageView image = view(dialog, "img_answer");
        // Kept so the later wait can tell that a wrong answer replaced the image, by reference
        // inequality.
        Drawable firstImage = image.getDrawable();
        type(dialog, "et_answer", "abcd");
        click(dialog, "btn_code");
        // Only the server can judge the answer, so the toast has to be awaited rather than
        // asserted.
        Await.until("wrong answer", () -> "图片答案错误".equals(ShadowToast.getTextOfLatestToast()));
        Await.until("new captcha image", () -> image.getDrawable() != firstImage);
        type(dialog, "et_answer", f.server.captchaAnswer());
        click(dialog, "btn_code");
        // the answer to the code request, not only the server's code: a late answer would toast over the reset's
        Await.until("code sent", () -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // After the code is sent, the button stays disabled, which stops a second request.
        assertFalse(view(dialog, "btn_code").isEnabled());

        type(dialog, "et_code", f.server.smsCode("lost1"));
        type(dialog, "et_password", "new222");
        type(dialog, "et_password_again", "new223");
        click(dialog, "btn_forget_password");
        // The two new passwords are compared locally, before the reset request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_password_again", "new222");
        click(dialog, "btn_forget_password");
        // The dialog closes only when the reset succeeds; the success toast is then the latest
        // one.
        Await.until("password reset", () -> !dialog.isShowing());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        f.passwordLogin(login, "lost1", "new222");
        f.awaitResult();
        // Status 1 is the success status, the same one SPLoginTest asserts for a normal login.
        assertEquals(1, f.result.getStatus());
    }

    @Test
    public void contactServiceOpensTheServicePage() {
        f.openLogin();
        // Here the latest dialog is the login dialog that openLogin showed.
        click(ShadowDialog.getLatestDialog(), "txt_login_forget_password");
        click(ShadowDialog.getLatestDialog(), "tv_contact_service");
        CustomerDialog service = (CustomerDialog) ShadowDialog.getLatestDialog();
        click(service, "btn_contact");
        Intent page = shadowOf(f.activity).getNextStartedActivity();
        // Started intents without a URL extra are skipped until one carries the service page's
        // URL.
        while (page != null && page.getStringExtra("URL") == null) {
            page = shadowOf(f.activity).getNextStartedActivity();
        }
        assertTrue(page.getStringExtra("URL").endsWith("/kefu"));
        // Pressing the contact button also dismisses the service dialog.
        assertFalse(service.isShowing());
    }

    @Test
    public void modifyPasswordChecksTheFieldsThenChangesIt() {
        f.server.addAccount("mod1", "old111", "张三", ADULT_ID);
        f.passwordLogin(f.openLogin(), "mod1", "old111");
        f.awaitResult();
        // the game notice the login asks for comes as a toast: let it come before the toasts this test reads
        Await.until("game notice", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("公告"));
        // Built directly on the game activity after login, not reached through the login dialog.
        ModifyPasswordDialog dialog = new ModifyPasswordDialog(f.activity);
        dialog.show();

        click(dialog, "btn_modify_password");
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_old_password", "bad000");
        click(dialog, "btn_modify_password");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_password", "new333");
        type(dialog, "et_password_again", "new334");
        click(dialog, "btn_modify_password");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_password_again", "new333");
        // The old password is set equal to the now-matching new one, so the same-password rule is
        // reached; the mismatch rule is checked before it.
        type(dialog, "et_old_password", "new333");
        click(dialog, "btn_modify_password");
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_old_password", "bad000");
        click(dialog, "btn_modify_password");
        // Only the server knows that the old password is wrong, so this toast is awaited, and the
        // dialog stays open.
        Await.until("wrong old password", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        type(dialog, "et_old_password", "old111");
        click(dialog, "btn_modify_password");
        Await.until("password changed", () -> !dialog.isShowing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The last request to the edit_pass path has to carry the session id from the login
        // result.
        List<JSONObject> sent = f.server.requests("/user/center/edit_pass");
        assertEquals(f.result.getSessionId(), sent.get(sent.size() - 1).optString("session_id"));
    }
}

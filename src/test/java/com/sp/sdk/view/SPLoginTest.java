/*
 * Robolectric tests of the SPLogin dialog's flows: a password login with a wrong and then the
 * right password, auto-login of a saved account after AutoLogin.AUTO_LOGIN_DELAY, a saved
 * third-party account, phone login with captcha and SMS code, real-name certification through the
 * web page, the minor limit, and cancelling. f.result stays null until the SDK reports a login
 * result, and f.awaitResult waits for it. Delayed steps, such as auto-login and the code
 * countdown, are driven by advancing main-looper time with idleFor. The helpers inspect the window
 * manager's views and the activity's started intents, and they read requests recorded by the fake
 * server.
 */
package com.sp.sdk.view;

import static com.sp.sdk.view.LoginFixture.click;
import static com.sp.sdk.view.LoginFixture.type;
import static com.sp.sdk.view.LoginFixture.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.utils.CommonUtil;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class SPLoginTest {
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
    public void passwordLoginSavesAccountShowsFloatBallAndLogsOut() {
        f.server.addAccount("player1", "pass123", "张三", ADULT_ID);
        SPLogin dialog = f.openLogin();

        f.passwordLogin(dialog, "player1", "wrong");
        Await.until("wrong password message", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login reports nothing to the game and leaves the dialog open, so the player can
        // retry.
        assertNull(f.result);
        assertTrue(dialog.isShowing());

        f.passwordLogin(dialog, "player1", "pass123");
        f.awaitResult();
        assertEquals(1, f.result.getStatus());
        assertEquals("player1", f.result.getUsername());
        assertFalse(f.result.getSessionId().isEmpty());
        assertFalse(f.result.getToken().isEmpty());
        assertTrue(f.result.getTimestamp() > 0);
        assertTrue(f.result.isRealAuth());
        assertFalse(dialog.isShowing());
        // After a successful password login, the password is stored locally with the account name.
        assertEquals("pass123", CommonUtil.getLoginAccount("player1").getPassword());
        Await.until("float ball", () -> floatBallShown());

        SPGameController.getInstance().logout();
        // The fixture counts logout callbacks; the ball must also be gone from the window.
        Await.until("logout", () -> f.logouts == 1 && !floatBallShown());
    }

    @Test
    public void lastSavedAccountLogsInAfterTheDelay() {
        f.server.addAccount("auto1", "pw1", "张三", ADULT_ID);
        // Saved before the dialog opens, so the dialog fills in the name and schedules the
        // automatic login.
        CommonUtil.saveLoginAccount(f.activity, "auto1", "pw1", gameId());
        SPLogin dialog = f.openLogin();
        assertEquals("auto1", dialog.mEtUserName.getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "rl_auto_login").getVisibility());
        // No login runs before the delay passes.
        assertNull(f.result);

        // Advancing the fake clock by exactly the delay runs the scheduled login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLogin.AutoLogin.AUTO_LOGIN_DELAY));
        f.awaitResult();
        assertEquals(1, f.result.getStatus());
        assertEquals("auto1", f.result.getUsername());
        // The password sent is the saved one, taken from the last recorded login request.
        assertEquals("pw1", last(f.server.requests("/login")).optString("password"));
    }

    @Test
    public void thirdPartyAccountLogsInAgainByNameAlone() {
        f.server.addAccount("qq_7", "unknown-to-player", "张三", ADULT_ID);
        // Saving SPLogin.OTHER_LOGIN as the password marks a third-party account: the password
        // field stays empty, and the login request has method_name Native and no password key.
        CommonUtil.saveLoginAccount(f.activity, "qq_7", SPLogin.OTHER_LOGIN, gameId());
        SPLogin dialog = f.openLogin();
        assertEquals("", LoginFixture.<TextView>view(dialog, "et_login_password").getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLogin.AutoLogin.AUTO_LOGIN_DELAY));
        f.awaitResult();
        assertEquals("qq_7", f.result.getUsername());
        JSONObject sent = last(f.server.requests("/login"));
        assertEquals("Native", sent.optString("method_name"));
        assertFalse(sent.has("password"));
    }

    @Test
    public void phoneLoginShowsCaptchaCountsDownAndLogsInWithTheCode() {
        f.server.addAccount("phone1", "pw", "张三", ADULT_ID);
        f.server.addPhone("13800000001", "phone1");
        SPLogin dialog = f.openLogin();
        click(dialog, "txt_login_phone");
        Await.until("captcha image", () -> ((ImageView) view(dialog, "ivCode")).getDrawable() != null);
        assertEquals(View.GONE, dialog.mTxtRefreshCode.getVisibility());

        type(dialog, "et_login_phone", "13800000001");
        click(dialog, "bt_send_verification_code");
        // The captcha answer is checked locally before the code is requested.
        assertEquals("您还没输入图片中的答案", ShadowToast.getTextOfLatestToast());
        type(dialog, "et_answer", f.server.captchaAnswer());
        click(dialog, "bt_send_verification_code");
        TextView send = dialog.mBtSendVerificationCode;
        // While counting down, the button's text ends in "s" and the button is disabled.
        Await.until("countdown", () -> send.getText().toString().endsWith("s"));
        assertFalse(send.isEnabled());
        // 61 seconds of looper time lets the countdown finish, which enables the button again and
        // restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        type(dialog, "et_verification_code", f.server.smsCode("13800000001"));
        click(dialog, "btn_login_phone");
        f.awaitResult();
        assertEquals("phone1", f.result.getUsername());
        // MasterAPI records that the session came from a phone login.
        assertEquals(MasterAPI.PHONE_LOGIN, MasterAPI.getInstance().loginState);
        // a code login keeps no account
        assertNull(CommonUtil.getLoginAccount("phone1"));
    }

    @Test
    public void unverifiedAccountLogsInOnlyAfterCertification() {
        f.server.addAccount("nocert", "pw");
        SPLogin dialog = f.openLogin();
        f.passwordLogin(dialog, "nocert", "pw");
        // An account with no identity data opens the certification page instead of finishing the
        // login.
        Intent page = awaitStarted("/certification");
        assertNull(f.result);
        assertTrue(dialog.isShowing());

        // the real-name page: the player's form goes to the server, then the page reports status 1
        String session = android.net.Uri.parse(page.getStringExtra("URL")).getQueryParameter("session_id");
        ParamsGenerate params = new ParamsGenerate(f.activity);
        params.put("session_id", session);
        params.put("real_name", "王五");
        params.put("id_card", ADULT_ID);
        // A one-element array lets the anonymous callback set a flag that the lambda in Await can
        // read.
        boolean[] certified = {false};
        OkHttp.getInstance(f.activity).postApi("/user/center/certification", params, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String body, Object tag) {
                certified[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        Await.until("certification saved", () -> certified[0]);
        // Builds the web activity from the started intent, so its receiver is live, then
        // broadcasts the page's JS result; status 1 completes the pending login.
        SPWebviewActivity web = Robolectric.buildActivity(SPWebviewActivity.class, page).setup().get();
        web.sendBroadcast(new Intent("ACTION_JS_CALLBACK_RESULT").setPackage(web.getPackageName())
                .putExtra("type", "idcard_verify").putExtra("status", 1).putExtra("msg", "认证成功"));
        f.awaitResult();
        assertEquals(1, f.result.getStatus());
        assertEquals("nocert", f.result.getUsername());
        assertTrue(f.result.isRealAuth());
    }

    @Test
    public void limitedMinorSeesTheLimitAndIsNotLoggedIn() {
        // Same layout as ADULT_ID, but the four digits after the first six are set to twelve years
        // before the current year instead of 1990.
        String minorId = "110101" + (java.time.LocalDate.now().getYear() - 12) + "0101123X";
        f.server.addAccount("kid1", "pw", "小明", minorId);
        SPLogin dialog = f.openLogin();
        f.passwordLogin(dialog, "kid1", "pw");
        Await.until("limit notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(LoginFixture.<TextView>view(notice, "tv_msg").getText().toString().contains("无法进入游戏"));
        click(notice, "btn_ok");
        // Idling runs the work posted by the OK click before the test checks that no result came
        // and the dialog is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(f.result);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closingTheDialogCancelsTheLogin() {
        SPLogin dialog = f.openLogin();
        click(dialog, "img_close");
        f.awaitResult();
        // Closing the dialog reports status 404 with the user-cancelled message.
        assertEquals(404, f.result.getStatus());
        assertEquals("用户取消登陆", f.result.getMsg());
        assertFalse(dialog.isShowing());
    }

    /** FloatManager adds the ball to the game activity's window. */
    private boolean floatBallShown() {
        // Any window view other than the activity's decor view counts as the ball.
        ShadowWindowManagerImpl windows = Shadow.extract(f.activity.getWindowManager());
        for (View v : windows.getViews()) {
            if (v != f.activity.getWindow().getDecorView()) {
                return true;
            }
        }
        return false;
    }

    private static int gameId() {
        // The game id from the SDK's game parameters, as an int, which saveLoginAccount takes.
        return Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
    }

    private static JSONObject last(List<JSONObject> list) {
        // Fails the test when no request reached that path.
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    /** The next started activity whose URL extra holds that path (the SDK may start a splash first). */
    private Intent awaitStarted(String path) {
        Intent[] found = {null};
        // Each poll drains every started intent; the last one whose URL contains the path is kept,
        // and all others are dropped.
        Await.until("page " + path, () -> {
            Intent next;
            while ((next = shadowOf(f.activity).getNextStartedActivity()) != null) {
                String url = next.getStringExtra("URL");
                if (url != null && url.contains(path)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}

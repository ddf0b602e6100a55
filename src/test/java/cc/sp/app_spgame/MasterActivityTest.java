/*
 * Drives the SDK demo activity under Robolectric against a local stub server, clicking its buttons
 * and asserting the resulting toasts, dialogs, started pages and recorded requests. setUp resets
 * the SDK statics that outlive a test; tearDown resets review mode and shuts down the server if
 * one was started. Most tests call start() first, which starts the server, confirms the SDK's
 * permission notice and waits for the init; login() then registers a stub account and drives the
 * login dialog. Helpers read and type activity fields, resolve SDK dialog views by resource name,
 * and return the last request body recorded for a URI.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.plugin.utils.CommonUtils;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.gm.view.BannerFloatManager;
import com.sp.sdk.gm.view.GMBanner;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdkmake.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.SdkServer;
import testsupport.Await;

/** The SDK demo screen: MasterActivity started as a person starts it, its buttons clicked. */
@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {
    /**
     * Identity number given to every account that login() registers; the certificationInfo test
     * later expects such an account to be reported with an age of at least 18.
     */
    private static final String ADULT_ID = "110101199001011234";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call start(), so tearDown only shuts down a server that was
     * actually started.
     */
    private SdkServer server;
    private MasterActivity activity;

    @Before
    public void setUp() {
        // SDK statics outlive a test: start from "not configured, not logged in"
        MasterAPI.getInstance().isInitConfig = false;
        MasterAPI.getInstance().isRealAuth = false;
        // A null session id is the "not logged in" state; the logout test asserts it returns to
        // null.
        Constant.sessionId = null;
    }

    @After
    public void tearDown() {
        // The pay test switches review mode on; resetting it keeps later tests paying normally.
        MainSDK.isReview = false;
        if (server != null) {
            server.shutdown();
        }
    }

    /** A first start: the SDK's permission notice is confirmed, then the init ends. */
    private void start() {
        // Started before the activity is built, because setup() triggers the SDK init that talks
        // to this server.
        server = SdkServer.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        Await.until("permission notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The role name is filled only by the init result, so an empty field proves the init is
        // held until the notice is confirmed.
        assertEquals("init waits for the notice", "", text(R.id.name));
        dialogView("btn_ok").performClick();
        // A non-empty role name is the signal that the init has completed.
        Await.until("SDK init", () -> !text(R.id.name).isEmpty());
    }

    /**
     * Needs start() first: the server and the activity come from it. Every account gets the same
     * password, which is then typed into the dialog.
     */
    private void login(String username) {
        server.addAccount(username, "pw123456", "张三", ADULT_ID);
        click(R.id.login);
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin);
        ((TextView) dialogView("et_login_username")).setText(username);
        ((TextView) dialogView("et_login_password")).setText("pw123456");
        dialogView("btn_login_login").performClick();
        // the SDK's announcement toast may follow
        Await.until("登录成功", () -> ShadowToast.showedToast("登录成功"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * SDK dialog ids are looked up by name through XResourceUtil against the topmost dialog's
     * context, not through R fields.
     */
    private static View dialogView(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), name));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes the last recorded body for the URI; with none recorded the index is -1 and get fails,
     * so callers wait for the request first.
     */
    private JSONObject last(String uri) {
        return server.requests(uri).get(server.requests(uri).size() - 1);
    }

    /**
     * getNextStartedActivity consumes the intent that peek only looked at, so consecutive calls
     * see consecutive pages.
     */
    private Intent nextPage() {
        Await.until("page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void startFillsTheGameIdAndTheRoleFieldsAfterTheSdkInit() {
        start();
        assertEquals("1001", text(R.id.gameid_input));
        // Role name, server and level come from the init response; the game id above is there
        // before the init.
        assertEquals("恶魔猎人", text(R.id.name));
        assertEquals("1", text(R.id.serverid));
        assertEquals("沙城1服", text(R.id.serveridName));
        assertEquals("1", text(R.id.partyName));
        assertEquals("1", text(R.id.level));
    }

    @Test
    public void startWithTheServerDownLeavesTheRoleFieldsEmpty() throws Exception {
        // the platform's port is held by a server that hangs up on every connection
        try (ServerSocket down = bindPlatformPort()) {
            // Each connection is closed as soon as it is accepted; the loop ends when
            // try-with-resources closes the socket and accept throws.
            new Thread(() -> {
                try {
                    while (true) {
                        down.accept().close();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // Clearing first means the awaited count of exactly one "init" line counts only this
            // start.
            ShadowLog.clear();
            activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
            Await.until("init result", () -> ShadowLog.getLogsForTag("init").size() == 1);
        }
        // The role fields stay empty because the init failed, while the game id does not depend on
        // it.
        assertEquals("  :域名地址获取失败", ShadowLog.getLogsForTag("init").get(0).msg);
        assertEquals("1001", text(R.id.gameid_input));
        assertEquals("", text(R.id.name));
        assertEquals("", text(R.id.partyName));
    }

    /** Like SdkServer.start: the port is shared with builds side by side, wait up to 30 s for it. */
    private static ServerSocket bindPlatformPort() throws Exception {
        // Deadline of 30000 ms, retried every 200 ms, so roughly 150 bind attempts at most.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ServerSocket socket = new ServerSocket();
            try {
                // Address reuse lets the bind succeed while an earlier socket on the port lingers
                // in TIME_WAIT.
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress("127.0.0.1", SdkServer.PORT));
                return socket;
            } catch (BindException e) {
                // The failed socket is closed and a fresh one made on each attempt.
                socket.close();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void logLinesGoToTheFileAndTheAttributionPlugin() throws Exception {
        // the host has no logcat: the start above goes on without it; the capture itself, fed by hand
        File file = new File(app.getFilesDir(), "logcat/test.log");
        // Both lines must reach the file unchanged, but only the first, the GDT activation line,
        // is expected to count: active_times ends at 1.
        String log = "05-01 10:00:00.000 I/GDT( 42): LogAction success ACTIVATE_APP\n05-01 10:00:00.001 D/x( 42): other\n";
        LogcatHelper.capture(app, new ByteArrayInputStream(log.getBytes(StandardCharsets.UTF_8)), file);
        assertEquals(log, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, app.getSharedPreferences(CommonUtils.PREFS, 0).getInt("active_times", 0));
    }

    @Test
    public void initReinitialisesWithTheTypedGameIdAndRefusesAnEmptyOne() {
        start();
        // An empty game id is refused at once with a toast, before any request.
        type(R.id.gameid_input, "");
        click(R.id.init);
        assertEquals("您还没输入GameID", toast());
        type(R.id.gameid_input, "2002");
        click(R.id.init);
        // The re-init is asynchronous, so its success toast is awaited; the new game id is then in
        // the SDK params.
        Await.until("re-init", () -> "重新初始化成功,GameID为 2002".equals(toast()));
        assertEquals("2002", MasterAPI.getInstance().getGameParams().getGameId());
    }

    @Test
    public void loginOnceThenLogoutAllowsItAgain() {
        start();
        // Closing the dialog cancels the login and the demo reports it by toast.
        click(R.id.login);
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin);
        dialogView("img_close").performClick();
        assertEquals("用户取消登陆", toast());

        login("demo1");
        assertEquals("demo1", MasterAPI.getInstance().getUserName());
        // Kept to prove the second login click, refused by toast, opens no new dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        click(R.id.login);
        assertEquals("您已经登录,请先登出再登录", toast());
        assertEquals(first, ShadowDialog.getLatestDialog());

        click(R.id.logout);
        assertEquals("登出成功", toast());
        assertNull(Constant.sessionId);
        click(R.id.login);
        // isShowing is checked too, and assertNotSame then proves a new dialog instance rather
        // than the first one.
        Await.until("login dialog again", () -> ShadowDialog.getLatestDialog() instanceof SPLogin
                && ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payNeedsLoginThenPaysTheTypedPriceOrTheDefault() {
        start();
        // Paying before login is refused with a toast and no order is submitted.
        click(R.id.pay);
        assertEquals("请先登录再进行支付", toast());
        login("payer1");

        click(R.id.pay);
        // With the price field empty the order carries the default money 0.1 and the fixed
        // extend_info.
        nextPage();
        assertEquals("0.1", last("pay/order/submit").optString("money"));
        assertEquals("sp_test_pay", last("pay/order/submit").optString("extend_info"));
        type(R.id.price, "6");
        click(R.id.pay);
        // The page's URL extra points at the stub server's pay page for the new order.
        assertTrue(nextPage().getStringExtra("URL").startsWith("http://127.0.0.1:18765/h5/pay?order_id="));
        assertEquals("6", last("pay/order/submit").optString("money"));

        // Review mode blocks the payment: a toast instead of an order, so the submit count stays
        // at the two above.
        MainSDK.isReview = true;
        click(R.id.pay);
        assertEquals("需要根据实名状态去限制支付服务", toast());
        assertEquals(2, server.requests("pay/order/submit").size());
    }

    @Test
    public void roleDataIsReportedWithPartyNameAsTheType() {
        start();
        login("role1");
        // The party name "1" left by the init makes this a create_role report; "3" below goes to
        // game_level instead.
        click(R.id.update_gamedate);
        Await.until("create role", () -> server.requests("reward/reward/create_role").size() == 1);
        JSONObject role = last("reward/reward/create_role");
        assertEquals("恶魔猎人", role.optString("roleName"));
        assertEquals("沙城1服", role.optString("serverName"));
        type(R.id.partyName, "3");
        type(R.id.level, "2");
        click(R.id.update_gamedate);
        Await.until("level up", () -> server.requests("reward/reward/game_level").size() == 1);
        assertEquals("2", last("reward/reward/game_level").optString("level"));

        // The role name is checked before the report type, as the two toasts show in turn.
        type(R.id.name, "");
        click(R.id.update_gamedate);
        assertEquals("请填写角色名", toast());
        type(R.id.name, "恶魔猎人");
        type(R.id.partyName, "");
        click(R.id.update_gamedate);
        assertEquals("请填写上报类型", toast());
    }

    @Test
    public void validUserAndCertificationDialogByTheCachedFlagWhichTheRealNameFlowSets() {
        start();
        // not logged in: the unverified dialog; its real-name call answers 404 and closes it
        click(R.id.certification);
        MainDialog dialog = (MainDialog) ShadowDialog.getLatestDialog();
        assertEquals("元宝:999999\n您未实名认证,请先实名认证", ((TextView) dialogView("sp_dialog_tip")).getText());
        dialogView("sp_dialog_confirm").performClick();
        assertFalse(dialog.isShowing());

        // After login the account, which has an identity number, is reported as verified, and
        // confirming grants the reward.
        login("cert1");
        click(R.id.certification);
        assertEquals("您已实名认证,可以领取奖励了\n元宝:999999", ((TextView) dialogView("sp_dialog_tip")).getText());
        dialogView("sp_dialog_confirm").performClick();
        assertEquals("领取成功", toast());

        click(R.id.valid_user);
        Await.until("valid_user", () -> server.requests("sdk/valid_user").size() == 1);
        // The valid_user request carries version "1"; with the user verified no page is started.
        assertEquals("1", last("sdk/valid_user").optString("version"));
        assertNull("a verified user gets no real-name page", shadowOf(activity).getNextStartedActivity());

        MasterAPI.getInstance().isRealAuth = false; // the cached flag says "not verified"
        click(R.id.certification);
        // The dialog and its tip view are held so their state can be checked after the broadcast.
        dialog = (MainDialog) ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(XResourceUtil.getId(app, "sp_dialog_tip"));
        dialogView("sp_dialog_confirm").performClick();
        Intent page = nextPage();
        assertEquals("http://127.0.0.1:18765/h5/certification?session_id=" + Constant.sessionId, page.getStringExtra("URL"));
        // The web page activity is built from the intent, then the JS callback broadcast reports
        // idcard_verify status 1.
        Robolectric.buildActivity(SPWebviewActivity.class, page).setup();
        app.sendBroadcast(new Intent("ACTION_JS_CALLBACK_RESULT").setPackage(app.getPackageName())
                .putExtra("type", "idcard_verify").putExtra("status", 1).putExtra("msg", "认证成功"));
        // The tip text changes while the dialog stays open, and the cached flag is set.
        Await.until("real-name result", () -> tip.getText().toString().startsWith("您已实名认证"));
        assertTrue(dialog.isShowing());
        assertTrue(MasterAPI.getInstance().isRealAuth);
    }

    @Test
    public void certificationInfoShowsTheStatusAndSetsTheFlag() {
        start();
        // Set to true first so the next assertion shows that a 404 answer leaves the flag
        // unchanged.
        MasterAPI.getInstance().isRealAuth = true;
        click(R.id.certificationInfo);
        assertEquals("请先登录   是否成年: 404年龄 :0", toast());
        assertTrue("404 leaves the flag", MasterAPI.getInstance().isRealAuth);

        login("info1");
        MasterAPI.getInstance().isRealAuth = false;
        click(R.id.certificationInfo);
        Await.until("info", () -> toast().startsWith("已成年"));
        // The toast joins the adult status, the is-adult code and the age held by the SDK.
        assertEquals("已成年   是否成年: 11年龄 :" + MasterAPI.getInstance().getAge(), toast());
        assertTrue(MasterAPI.getInstance().getAge() >= 18);
        assertTrue(MasterAPI.getInstance().isRealAuth);
    }

    @Test
    public void bannerAndTheOwnChannelsFeedAd() {
        start();
        // The ad buttons need the advertise config, which arrives after the init.
        Await.until("ad config", () -> MasterAPI.getInstance().getAdvertiseConfig() != null);
        // The manager is a singleton that may still hold an earlier test's activity.
        BannerFloatManager.getInstance(activity).clean(); // a manager kept from another test's activity
        click(R.id.btn_banner);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // A GMBanner window whose view has exactly one child means the ad was loaded into it.
        Await.until("banner shown", () -> windows.getViews().stream().anyMatch(v -> v instanceof GMBanner
                && ((ViewGroup) ((GMBanner) v).getView()).getChildCount() == 1));
        GMBanner banner = (GMBanner) windows.getViews().stream().filter(v -> v instanceof GMBanner).findFirst().get();
        // The banner's y offset equals the height from CommonUtil.getHeightMetrics.
        assertEquals(CommonUtil.getHeightMetrics(activity), ((android.view.WindowManager.LayoutParams) banner.getLayoutParams()).y);

        // the SDK's own channel has no feed ads: the player gets nothing, the SDK logs it
        int toasts = ShadowToast.shownToastCount();
        // The toast count and topmost dialog are recorded to prove the click shows neither.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(R.id.btn_unifiedad);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("SPSDK").stream().anyMatch(l -> "自有渠道没有信息流广告".equals(l.msg)));
    }

    @Test
    public void rewardVideoToastsTheRewardAndTheCloseOrTheError() {
        start();
        Await.until("ad config", () -> MasterAPI.getInstance().getAdvertiseConfig() != null);
        click(R.id.btn_rewardvideo);
        Await.until("closed", () -> "广告页面关闭".equals(toast()));
        assertTrue(ShadowToast.showedToast("视频观看完成"));

        // An empty reward video id makes playback fail with the error toast.
        MasterAPI.getInstance().getAdvertiseConfig().getConfigs().setReward_video("");
        click(R.id.btn_rewardvideo);
        Await.until("error", () -> "播放失败".equals(toast()));
    }

    @Test
    public void transactionMallsAndTheH5StoreRefresh() {
        start();
        View malls = findByText("周边商城");
        malls.performClick();
        // Without login the malls open no page.
        assertNull("the malls need a login", shadowOf(activity).getNextStartedActivity());
        login("shop1");

        click(R.id.transaction);
        Intent page = nextPage();
        assertEquals("交易系统", page.getStringExtra("TITLE_TEXT"));
        // With the URL field empty the page gets the default shop address with the session id
        // appended.
        assertEquals("https://shop.example?session_id=" + Constant.sessionId, page.getStringExtra("URL"));
        type(R.id.edt_url, "http://127.0.0.1:18765/h5/user");
        click(R.id.transaction);
        // A typed URL is used as it stands, with no session id added.
        assertEquals("http://127.0.0.1:18765/h5/user", nextPage().getStringExtra("URL"));

        click(R.id.update_gamedate); // the role's server goes along
        malls.performClick();
        page = nextPage();
        // The mall URL carries the session, the game id and the reported role's server id.
        assertEquals("http://127.0.0.1:18765/h5/mall?session_id=" + Constant.sessionId + "&game_id=1001&_sid=1", page.getStringExtra("URL"));
        assertTrue(page.getBooleanExtra("webview_ismalls", false));

        click(R.id.refresh);
        assertEquals("清空APP H5 缓存", toast());
    }

    private View findByText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the search text, ignoring case,
        // so the count check rules out a second match.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void backAsksAndFinishesOnConfirmStoppingShortOfSystemExit() {
        start();
        activity.onBackPressed();
        assertEquals("确定要退出游戏吗?", ((TextView) dialogView("sp_dialog_tip")).getText());
        // Cancelling leaves the activity running.
        dialogView("sp_dialog_cancel").performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The installed manager allows every permission but turns System.exit into an exception,
        // so the test JVM keeps running; the old manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            dialogView("sp_dialog_confirm").performClick();
            fail("no System.exit");
        } catch (SecurityException e) {
            // Exit status 0; the activity was already finishing before the exit call.
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }
}

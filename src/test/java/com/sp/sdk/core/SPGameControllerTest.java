/*
 * Drives the SDK through SPGameController against the SdkServer local server, with a
 * RecordingChannel installed on MainController to show which calls reach the own channel.
 * MainController and MasterAPI are singletons whose state outlives a test, so setUp resets the
 * init flags, the session and the channel, and tearDown puts a plain SPChannelAPI back and stops
 * the server. The helpers chain together: init starts the server unless a test already started one
 * with its own config, runs onCreate, confirms the permission notice and waits for init code 1,
 * and login then fills and submits the SDK login dialog. Results are read from callbacks, EventBus
 * event types, toasts, dialogs, started activities and the requests the server records.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.plugin.interfaces.Event;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.SPChannelAPI;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.SPLogin;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SdkServer;
import testsupport.Await;

/** The SDK core as the games call it: SPGameController → MainController → MasterAPI / own channel. */
@RunWith(RobolectricTestRunner.class)
public class SPGameControllerTest {

    /** The own channel, recording what reaches it. */
    static class RecordingChannel extends SPChannelAPI {
        /**
         * Ordered record of the channel methods reached, with the event name or data type
         * attached.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void login(LoginCallback callback) {
            calls.add("login");
            LoginResult result = new LoginResult();
            // Status 8 is the answer that makes the SDK switch to its own login dialog, which the
            // other-channel test relies on.
            result.setStatus(8);
            callback.onResult(result);
        }

        @Override
        public void extendMethod(Activity activity, String eventName, JSONObject json, ExtendCallback callback) {
            calls.add("extend:" + eventName);
        }

        @Override
        public void onResume(Activity activity) {
            // Only resume calls the base implementation before recording; the other overrides
            // replace it completely.
            super.onResume(activity);
            calls.add("resume");
        }

        @Override
        public void onPause(Activity activity) {
            calls.add("pause");
        }

        @Override
        public void setGameData(GameData gameData) {
            calls.add("gameData:" + gameData.getDataType());
        }

        @Override
        public void getDrawFeed() {
            calls.add("drawFeed");
        }
    }

    /**
     * Only event types are kept, so tests count or look up types such as upActive and upGameData.
     */
    final List<String> events = new ArrayList<>();
    SdkServer server;
    Activity activity;
    RecordingChannel channel = new RecordingChannel();
    /**
     * An initCode of 0 means the init callback has not fired yet; initCount adds up every
     * callback, so a test can show the game was told only once.
     */
    int initCode;
    int initCount;
    String initMsg;

    @Subscribe
    public void on(Event event) {
        events.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        // Registers the test itself, so its on method receives every event posted while the test
        // runs.
        EventBus.getDefault().register(this);
        MainController.getInstance().setChannelAPI(channel);
        // The singletons keep their state between tests, so the config flag, the session and the
        // private isInit flag are cleared before each one.
        MasterAPI.getInstance().isInitConfig = false;
        Constant.sessionId = null;
        setFlag("isInit", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting the storage permissions up front means the init flow finds them already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Puts a plain channel back, so no later test records into this instance's
        // RecordingChannel.
        MainController.getInstance().setChannelAPI(new SPChannelAPI());
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Writes a private boolean field of the MainController singleton by reflection; a misspelt
     * name throws NoSuchFieldException.
     */
    private static void setFlag(String name, boolean value) throws Exception {
        Field flag = MainController.class.getDeclaredField(name);
        flag.setAccessible(true);
        flag.set(MainController.getInstance(), value);
    }

    private void onCreate() {
        // Reset before each call, so a wait on the code reacts to this run and not to an earlier
        // one.
        initCode = 0;
        SPGameController.getInstance().onCreate(activity, null, 1, (code, msg) -> {
            initCode = code;
            initCount++;
            initMsg = msg;
        });
    }

    /** Init as a game's first start: the permission notice is confirmed. */
    private void init() {
        // A test that started the server itself, to change its config first, keeps that server.
        if (server == null) {
            server = SdkServer.start(activity);
        }
        onCreate();
        Await.until("permission notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The game has not been told anything while the notice is showing; only confirming it lets
        // the init finish with code 1.
        assertEquals(0, initCode);
        click(ShadowDialog.getLatestDialog(), "btn_ok");
        Await.until("init", () -> initCode == 1);
    }

    private LoginResult login(String username, String password) {
        // A one-element array, because the lambda cannot assign a local variable.
        LoginResult[] result = {null};
        SPGameController.getInstance().login(r -> result[0] = r);
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) view(dialog, "et_login_username")).setText(username);
        ((TextView) view(dialog, "et_login_password")).setText(password);
        click(dialog, "btn_login_login");
        // The callback fires asynchronously after the dialog submits, so the result is polled.
        Await.until("login", () -> result[0] != null);
        // the game notice the login asks for comes as a toast: let it come before the toasts this test reads
        Await.until("game notice", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("公告"));
        return result[0];
    }

    private static View view(Dialog dialog, String name) {
        // Views are looked up by resource name through XResourceUtil instead of by generated ids.
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), name));
    }

    private static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    @Test
    public void initFindsTheDomainLoadsTheConfigsAndReportsTheDevice() {
        // The wait below compares by reference, so it passes only once a newly loaded config
        // object replaces this one.
        AdvertiseConfig kept = MasterAPI.getInstance().getAdvertiseConfig(); // another test's, if any
        init();
        // the dead first domain of main.json fell through to the stand-in
        assertEquals(1, server.requests("domain").size());
        assertTrue(MasterAPI.getInstance().isInitConfig);
        assertEquals("http://127.0.0.1:18765/", Constant.BASE_URL);
        assertEquals("http://127.0.0.1:18765/h5", Constant.BASE_H5_URL);
        // The socket address is built from the base URL that was found and ends with ?, so the
        // query parameters are appended directly.
        assertEquals("ws://127.0.0.1:18765/pay/order/socket_connect?", Constant.WEBSOCKET_URL);
        assertEquals(1, MasterAPI.getInstance().getLoginSys());
        Await.until("advertise config", () -> server.requests("advertise/config").size() == 1
                && MasterAPI.getInstance().getAdvertiseConfig() != kept);
        assertEquals("gm_full_1", MasterAPI.getInstance().getAdvertiseConfig().getConfigs().getFull_screen_video());
        // The init posts an upActive event for the ad plug-in.
        assertTrue(events.contains("upActive"));
        // The device report is checked only after the main looper's clock has moved on two
        // seconds; it carries game_id 1001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Await.until("device active", () -> server.requests("sdk/device_active").size() == 1);
        assertEquals("1001", server.requests("sdk/device_active").get(0).optString("game_id"));
    }

    @Test
    public void initShowsTheSplashWhenSwitchedOn() throws Exception {
        setFlag("isRunSplash", false); // another test's init may have shown it
        // An animation_switch of 1 in the preferences turns the splash on for this init.
        XPreferenceUtil.savePreference(activity, "animation_switch", 1);
        init();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sp_splash_img", intent.getStringExtra("splashImgName"));
        // Orientation 1 in the intent makes the splash ask for SCREEN_ORIENTATION_SENSOR_PORTRAIT.
        assertEquals(1, intent.getIntExtra("orientation", -1));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, splash.getRequestedOrientation());
        ImageView image = splash.findViewById(XResourceUtil.getId(splash, "sp_iv_splash"));
        // The image is the mipmap resource named by the splashImgName extra.
        assertEquals(splash.getResources().getIdentifier("sp_splash_img", "mipmap", splash.getPackageName()),
                shadowOf(image.getDrawable()).getCreatedFromResId());
        // Advancing the clock by SPLASH_TIME is enough for the splash to finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initWithoutAnyDomainAnsweringFails() {
        // the stand-in's port is held but answers no domain: a stand-in of a build run beside this one must not answer
        server = SdkServer.start(activity);
        server.goDown();
        onCreate();
        Await.until("init result", () -> initCode != 0);
        // With no domain found, the callback gets code 404 and the domain-failure message, and
        // isInitConfig stays false.
        assertEquals(404, initCode);
        assertEquals("域名地址获取失败", initMsg);
        assertFalse(MasterAPI.getInstance().isInitConfig);
    }

    @Test
    public void payBeforeInitIsRefused() {
        PayOrder[] order = {null};
        // No wait is needed: before init, the pay callback runs synchronously with status 404.
        SPGameController.getInstance().pay("6", "ext", "p1", "元宝", o -> order[0] = o);
        assertEquals(404, order[0].getStatus());
        assertEquals("SDK未能正常初始化,请重启游戏", order[0].getMsg());
    }

    @Test
    public void roleDataIsReportedByTypeAndReachesThePlugin() {
        init();
        server.addAccount("role01", "pw123456", "张三", "110101199001011234");
        // Status 1 is a successful login.
        assertEquals(1, login("role01", "pw123456").getStatus());
        GameData data = new GameData();
        data.setRoleName("恶魔猎人");
        data.setServerid("1");
        data.setLevel("1");
        events.clear();
        // The same GameData object is reused, and its level is changed to 2 before types 3 and 2
        // are sent; the game_level request carries that 2.
        SPGameController.getInstance().setGameData(data, 1);
        data.setLevel("2");
        SPGameController.getInstance().setGameData(data, 3);
        SPGameController.getInstance().setGameData(data, 2);
        // three requests in flight at once: they reach the server in any order
        Await.until("reports", () -> server.requests("sdk/enter_game").size() == 1
                && server.requests("reward/reward/create_role").size() == 1
                && server.requests("reward/reward/game_level").size() == 1);
        JSONObject role = server.requests("reward/reward/create_role").get(0);
        assertEquals("恶魔猎人", role.optString("roleName"));
        // Role reports carry the current session id.
        assertEquals(Constant.sessionId, role.optString("session_id"));
        assertEquals("2", server.requests("reward/reward/game_level").get(0).optString("level"));
        // Each of the three calls posts one upGameData event; the list was cleared beforehand so
        // init events do not count.
        assertEquals(3, events.stream().filter("upGameData"::equals).count());
        // the own channel (SDK_CHANNEL 0) gets no role data
        assertFalse(channel.calls.toString().contains("gameData"));
    }

    @Test
    public void payOpensThePayPageAndTheNextResumeTellsTheResult() {
        init();
        server.addAccount("payer1", "pw123456", "张三", "110101199001011234");
        login("payer1", "pw123456");
        PayOrder[] order = {null};
        SPGameController.getInstance().pay("6", "ext-1", "p1", "元宝", o -> order[0] = o);
        // Status 7 comes back synchronously, before the pay page is started.
        assertEquals(7, order[0].getStatus());
        Await.until("pay page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        JSONObject submit = server.requests("pay/order/submit").get(0);
        // The submit body maps the pay arguments: money 6, product_id p1, extend_info ext-1.
        assertEquals("6", submit.optString("money"));
        assertEquals("p1", submit.optString("product_id"));
        assertEquals("ext-1", submit.optString("extend_info"));
        // The order id is everything after order_id= in the page URL.
        String orderId = page.getStringExtra("URL").replaceFirst(".*order_id=", "");
        // the wallet was opened (WebViewActivity): back in the game the order is looked up
        MasterAPI.getInstance().setIsPay(true);
        SPGameController.getInstance().onResume(activity);
        Await.until("unpaid", () -> "订单尚未支付完成".equals(ShadowToast.getTextOfLatestToast()));
        MasterAPI.getInstance().setIsPay(true);
        server.markPaid(orderId);
        SPGameController.getInstance().onResume(activity);
        Await.until("pay result", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.contains("upPay"));
        // Index 1 is the second query, the one made after the order was marked paid.
        assertEquals(orderId, server.requests("pay/order/sdk_query").get(1).optString("order_id"));
    }

    @Test
    public void certificationInfoComesFromTheServerUnlessMocked() {
        server = SdkServer.start(activity);
        // With the mock switched on in the server config, the answer is fixed at status 11 and age
        // 18, and no anti_addiction request is made.
        server.setConfig("anti_addiction_report_mock", true);
        init();
        List<String> info = new ArrayList<>();
        SPGameController.getInstance().getCertificationInfo((status, age, msg) -> info.add(status + "/" + age + "/" + msg));
        assertEquals("[11/18/已成年]", info.toString());
        assertTrue(server.requests("user/center/anti_addiction").isEmpty());

        // Switching the mock off locally makes the next call need a login; without one it fails
        // synchronously with 404.
        MasterAPI.getInstance().getConfigInfo().setAntiAddictionReportMock(false);
        info.clear();
        SPGameController.getInstance().getCertificationInfo((status, age, msg) -> info.add(status + "/" + msg));
        assertEquals("[404/请先登录]", info.toString());
        server.addAccount("adult1", "pw123456", "张三", "110101199001011234");
        login("adult1", "pw123456");
        info.clear();
        SPGameController.getInstance().getCertificationInfo((status, age, msg) -> info.add(status + "/" + age + "/" + msg));
        Await.until("info", () -> !info.isEmpty());
        // After login, the age in the callback equals MasterAPI's stored age, which must be an
        // adult's.
        assertEquals("[11/" + MasterAPI.getInstance().getAge() + "/已成年]", info.toString());
        assertTrue(MasterAPI.getInstance().getAge() >= 18);
    }

    @Test
    public void showCertificationOpensThePageAndValidUserSendsTheUnverified() throws Exception {
        init();
        server.addAccount("adult1", "pw123456", "张三", "110101199001011234");
        login("adult1", "pw123456");
        // A verified user only triggers the valid_user request; no page is started.
        SPGameController.getInstance().validUser("1", 1);
        Await.until("valid_user", () -> server.requests("sdk/valid_user").size() == 1);
        assertNull("a verified user gets no page", shadowOf(activity).getNextStartedActivity());

        List<String> results = new ArrayList<>();
        SPGameController.getInstance().showCertification((status, msg) -> results.add(status + "/" + msg));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The certification URL is the H5 base plus /certification, with the session id as the
        // query.
        assertEquals("http://127.0.0.1:18765/h5/certification?session_id=" + Constant.sessionId, page.getStringExtra("URL"));
        // The page is created before the result broadcast is sent, and the broadcast is limited to
        // this package.
        Robolectric.buildActivity(SPWebviewActivity.class, page).setup();
        // the page reports the verification
        activity.sendBroadcast(new Intent("ACTION_JS_CALLBACK_RESULT").setPackage(activity.getPackageName())
                .putExtra("type", "idcard_verify").putExtra("status", 1).putExtra("msg", "认证成功"));
        Await.until("certification result", () -> !results.isEmpty());
        assertEquals("[1/认证成功]", results.toString());
        // A successful verification triggers one anti_addiction request and leaves an adult age.
        assertEquals(1, server.requests("user/center/anti_addiction").size());
        assertTrue(MasterAPI.getInstance().getAge() >= 18);

        // an unverified user (the login dialog waits for the real-name page with that user's session)
        SPGameController.getInstance().setLogoutListener(() -> { });
        SPGameController.getInstance().logout();
        // Logging out clears the session; the listener is set first.
        assertNull(Constant.sessionId);
        server.addAccount("nocert", "pw123456");
        SPGameController.getInstance().login(r -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) view(dialog, "et_login_username")).setText("nocert");
        ((TextView) view(dialog, "et_login_password")).setText("pw123456");
        click(dialog, "btn_login_login");
        // getNextStartedActivity consumes the login's page, so the peek below can only see the
        // page that validUser opens.
        Await.until("login's real-name page", () -> shadowOf(activity).getNextStartedActivity() != null);
        SPGameController.getInstance().validUser("1", 1);
        Await.until("valid_user's real-name page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The unverified user stays without real-name auth, and the page URL carries the new
        // session.
        assertFalse(MasterAPI.getInstance().isRealAuth);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("URL").endsWith("/certification?session_id=" + Constant.sessionId));
    }

    @Test
    public void exitAsksFirstAndCallsReachTheChannel() {
        init();
        List<String> exits = new ArrayList<>();
        SPGameController.getInstance().exit((status, msg) -> exits.add(status + "/" + msg));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MainDialog);
        // Cancel closes the dialog without calling back; only confirm reports status 1 with the
        // exit message.
        click(dialog, "sp_dialog_cancel");
        assertFalse(dialog.isShowing());
        assertTrue(exits.isEmpty());
        SPGameController.getInstance().exit((status, msg) -> exits.add(status + "/" + msg));
        click(ShadowDialog.getLatestDialog(), "sp_dialog_confirm");
        assertEquals("[1/退出游戏]", exits.toString());

        SPGameController.getInstance().extendMethod(activity, "share", new JSONObject(), null);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        SPGameController.getInstance().onResume(other);
        SPGameController.getInstance().onPause(other);
        // Only the channel-bound calls are recorded, in order; onResume also makes the resumed
        // activity MasterAPI's current one.
        assertEquals("[extend:share, resume, pause]", channel.calls.toString());
        assertEquals(other, MasterAPI.getInstance().mActivity);

        // "com.sp.msg": a message for the player and an event for the ad plug-in
        events.clear();
        // One MSG_RECEIVER broadcast carries both a toast text and an ad event; its AD_REGISTER
        // type becomes an upRegister event.
        activity.sendBroadcast(new Intent(Constant.MSG_RECEIVER).putExtra("msg", "活动开始了")
                .putExtra(Constant.AD_TYPE, Constant.AD_REGISTER).putExtra(Constant.AD_PARAMS, "{\"username\":\"u1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("活动开始了", ShadowToast.getTextOfLatestToast());
        assertEquals("[upRegister]", events.toString());
    }

    @Test
    public void anotherChannelIsReadyBeforeTheNoticeAndItsLoginCanSwitchToTheSdkLogin() {
        // SDK_CHANNEL 1 selects another channel, whose init completes before the notice is
        // confirmed.
        MainSDK.getGameConfig().put("SDK_CHANNEL", "1");
        server = SdkServer.start(activity);
        server.setConfig("login_sys", 0);
        onCreate();
        Await.until("init", () -> initCode == 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(ShadowDialog.getLatestDialog(), "btn_ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, initCount); // the notice's init steps tell the game once
        // The login_sys value of 0 from the server config is stored unchanged.
        assertEquals(0, MasterAPI.getInstance().getLoginSys());
        // the channel answers "switch the login system" (8): the SDK's own login dialog follows
        SPGameController.getInstance().login(r -> { });
        Await.until("SDK login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin);
        // Switching sets the login system to 1.
        assertEquals(1, MasterAPI.getInstance().getLoginSys());
        SPGameController.getInstance().setGameData(new GameData(), 2);
        MainController.getInstance().getDrawFeed();
        // For this channel, role data of type 2 and getDrawFeed are forwarded after the login
        // call.
        assertEquals("[login, gameData:2, drawFeed]", channel.calls.toString());
    }

    @Test
    public void fromTheTenthStartAGrantedPermissionDoesNotRunTheInitAgain() {
        // A stored count of 9 makes this start the tenth.
        XPreferenceUtil.savePreference(activity, "start_times", 9);
        server = SdkServer.start(activity);
        onCreate();
        // no notice: the phone permission is asked for and the init goes on
        Await.until("init", () -> initCode == 1);
        // Request code 107 with READ_PHONE_STATE granted; the two-second idle gives any second
        // init run time to show up in initCount.
        SPGameController.getInstance().onRequestPermissionsResult(activity, 107,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, initCount);
    }
}

/*
 * Runs the game host activity against two local stub servers: one serves the game pages and static
 * files, the other stands in for the SDK backend and logs the requests it receives. Helpers start
 * the activity, confirm the first-start permission notice and log in through the SDK dialog, and
 * Await.until waits for each expected state. Tests cover the loaded URLs, the JavaScript bridge
 * named rabbitSdk, the WebViewClient's cached responses and pay-link routing, the WebView2 pay
 * page, and the exit and retry dialogs. Dialogs and buttons are found by visible text rather than
 * by id; MissingConfigTest reuses these static helpers.
 */
package com.eltavel.rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.SPLogin;

import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GamePageServer;
import stubserver.SdkServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both constants are package-visible. LOGGED_OUT carries the gameId and version that the game
     * URL also carries after login.
     */
    static final String GAME = GamePageServer.BASE + "/rabbit/game.html";
    static final String LOGGED_OUT = GamePageServer.BASE + "/rabbit/logout.html?gameId=1001&version=1.0";
    private static final String LEVELS = GamePageServer.BASE + "/static/levels.json";
    /**
     * The role payload the page passes to toReport; its roleName is later checked in both the
     * enter_game request and the pay order.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"serviceName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"兔兔\","
            + "\"roleType\":\"勇士\",\"level\":\"2\",\"money\":\"0\",\"vip\":\"0\",\"partyName\":\"胡萝卜帮\","
            + "\"roleCreateTime\":1700000000,\"roleChangeTime\":1700000100}";

    private GamePageServer pages;
    private SdkServer sdk;
    private MainActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        pages = GamePageServer.start();
        // UserData is a shared instance, so its login data is cleared before each test to start
        // logged out.
        UserData.getInstance().clearLoginData();
        // Permissions are granted up front; the first-start notice still appears and is confirmed
        // in start().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        pages.shutdown();
        // Only tests that start the SDK server set sdk, so it can be null here.
        if (sdk != null) {
            sdk.shutdown();
        }
    }

    @Test
    public void startLoadsTheLoggedOutPageWithTheBridgeAndOpensTheSdkLogin() throws Exception {
        SPLogin login = start();
        assertTrue(login.isShowing());
        // Until login completes, the view shows the logged-out page.
        assertEquals(LOGGED_OUT, loaded());
        assertTrue(shadowOf(web).getJavascriptInterface("rabbitSdk") instanceof WebAppInterface);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // App's cache interceptor: json (an added extension) is fetched and answered, html (removed) is left to the view
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(read(client.shouldInterceptRequest(web, LEVELS)).contains("草地"));
        assertNull(client.shouldInterceptRequest(web, GAME));
    }

    @Test
    public void loginFillsUserDataAndLoadsTheGamePage() {
        logIn("rabbit2");
        // The game URL's query is parsed and compared with UserData, so the page and the stored
        // login must agree, e.g. username=rabbit2 in both.
        Uri page = Uri.parse(loaded());
        UserData user = UserData.getInstance();
        assertTrue(loaded().startsWith(GAME + "?"));
        assertEquals("rabbit2", page.getQueryParameter("username"));
        assertFalse(user.mSdkToken.isEmpty());
        assertEquals(user.mSdkToken, page.getQueryParameter("token"));
        assertEquals(String.valueOf(user.mSdkTimestamp), page.getQueryParameter("timestamp"));
        assertEquals("1.0", page.getQueryParameter("version"));
        assertEquals("1001", page.getQueryParameter("gameId"));
        assertEquals("rabbit2", user.mSdkUsername);
        assertFalse(user.mSdkSessionId.isEmpty());
        assertTrue(user.mSdkIsRealAuth);
        assertTrue(ShadowToast.showedToast("登录成功"));
    }

    @Test
    public void cancelledLoginShowsTheToastAndTheLoggedOutPage() {
        SPLogin login = start();
        // Loading a blank page first means the wait below succeeds only if the cancel loads the
        // logged-out page again.
        web.loadUrl("about:blank");
        view(login, "img_close").performClick();
        Await.until("logged-out page", () -> LOGGED_OUT.equals(loaded()));
        assertEquals("用户取消登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBridgeDrivesTheSdkAsThePageCallsIt() throws Exception {
        logIn("rabbit3");
        WebAppInterface js = (WebAppInterface) shadowOf(web).getJavascriptInterface("rabbitSdk");

        // fromPage runs each bridge method off the main thread, as the WebView's bridge thread
        // would.
        fromPage(() -> js.toReport(ROLE, 2));
        Await.until("role report", () -> sdk.requests("/sdk/enter_game").size() == 1);
        assertEquals("兔兔", sdk.requests("/sdk/enter_game").get(0).optString("roleName"));

        // An empty pay argument comes first; exactly one order submit is expected afterwards, so
        // the empty call must submit nothing.
        fromPage(() -> js.toPay(""));
        fromPage(() -> js.toPay("{\"price\":6, \"extend_info\":\"o1\", \"productId\":1, \"productName\":\"60胡萝卜\"}"));
        Intent payPage = awaitStarted(i -> String.valueOf(i.getStringExtra("URL")).contains("/h5/pay?order_id="));
        assertEquals(1, sdk.requests("/pay/order/submit").size());
        JSONObject order = sdk.requests("/pay/order/submit").get(0);
        assertEquals("6", order.optString("money"));
        assertEquals("1", order.optString("product_id"));
        assertEquals("o1", order.optString("extend_info"));
        assertEquals("兔兔", order.optString("role_name"));
        assertTrue(payPage.getComponent().getClassName().endsWith("SPWebviewActivity"));

        fromPage(() -> js.toVaildUser(1));
        Await.until("valid user", () -> sdk.requests("sdk/valid_user").size() == 1);

        fromPage(() -> js.toShowAd("3"));
        // Waits until the bridge answers through sdkCallBack with an error payload; the payload
        // has to end with the requested id, 3, as a number.
        Await.until("showAd callback", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                .startsWith("javascript:sdkCallBack('showAd','{\"error\":\\\""));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith(", \"id\":3}')"));

        fromPage(() -> js.toOpenUrl(GamePageServer.BASE + "/rabbit/news.html"));
        Intent news = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(GamePageServer.BASE + "/rabbit/news.html", news.getDataString());

        fromPage(() -> js.toAlert("体力已满"));
        assertTrue(texts(dialogWith("体力已满")).contains("确定"));

        // Blank first, so the check below only passes if the refresh reloads the game URL with the
        // current username.
        web.loadUrl("about:blank");
        fromPage(js::toRefush);
        assertTrue(loaded().startsWith(GAME + "?username=rabbit3&"));

        fromPage(js::toLogin);
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin
                && ShadowDialog.getLatestDialog().isShowing());

        // Logout resets token and roleName to empty strings, not null, and the SDK server must
        // receive a logout record.
        fromPage(js::toLoginOut);
        Await.until("logged-out page", () -> LOGGED_OUT.equals(loaded()));
        assertEquals("", UserData.getInstance().mSdkToken);
        assertEquals("", UserData.getInstance().roleName);
        Await.until("SDK logout", () -> sdk.requests("/user/behavior_record/logout").size() == 1);
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());

        // Cancelling the exit confirmation leaves the activity running.
        fromPage(js::toExit);
        Dialog exit = dialogWith("确定要退出游戏吗?");
        clickText(exit, "取消");
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payLinksGoToWebView2AndTheWalletApps() {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        // True means the client handled the link itself: this https checkout link goes to WebView2
        // with the game page as Referer, which WebView2 later sends as an HTTP header.
        assertTrue(client.shouldOverrideUrlLoading(web, tenpay));
        Intent pay = awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(WebView2.class.getName()));
        assertEquals(tenpay, pay.getStringExtra("url"));
        assertEquals(GAME, pay.getStringExtra("Referer"));
        // An ordinary game URL returns false and is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, GAME));
        // Wallet schemes are opened with ACTION_VIEW intents that carry the link as data.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=20000067"));
        assertEquals("alipays", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getScheme());

        // Building WebView2 from the captured intent replays the handoff; its WebView is the first
        // child of mWebContent.
        WebView2 page = Robolectric.buildActivity(WebView2.class, pay).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(R.id.mWebContent)).getChildAt(0);
        assertEquals(tenpay, shadowOf(view).getLastLoadedUrl());
        assertEquals(GAME, shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin", shadowOf(page).getNextStartedActivity().getScheme());
        // The pay page finishes once it has handed the wallet link on.
        assertTrue(page.isFinishing());
    }

    @Test
    public void walletLinksWithoutTheAppShowTheInstallAlert() {
        start();
        // With checkActivities on, Robolectric fails startActivity for intents that no installed
        // activity resolves, so the wallet intents cannot launch and the install alerts appear
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        dialogWith("请检查是否安装微信");
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=20000067"));
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent pay = new Intent(activity, WebView2.class).putExtra("url", GAME).putExtra("Referer", GAME);
        WebView2 page = Robolectric.buildActivity(WebView2.class, pay).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(R.id.mWebContent)).getChildAt(0);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startApp?appId=1"));
        // Cancelling the missing-wallet alert inside WebView2 finishes that page.
        clickText(dialogWith("未检测到支付宝客户端，请安装后重试。"), "取消");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOpensTheExitDialogAndTheCacheIsClearedThroughTheReplacement() throws Exception {
        start();
        // Back opens the exit confirmation rather than finishing the activity.
        activity.onBackPressed();
        Dialog exit = dialogWith("确定要退出游戏吗?");
        assertTrue(texts(exit).contains("退出"));
        clickText(exit, "取消");
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two reads but one server request: the second answer comes from the cache.
        assertTrue(read(client.shouldInterceptRequest(web, LEVELS)).contains("雪山"));
        assertTrue(read(client.shouldInterceptRequest(web, LEVELS)).contains("雪山"));
        // After toClearnCache the next read goes to the server again, so the request count rises
        // to 2.
        assertEquals(1, pages.requests("/static/levels.json").size());
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("rabbitSdk")).toClearnCache();
        assertTrue(read(client.shouldInterceptRequest(web, LEVELS)).contains("雪山"));
        assertEquals(2, pages.requests("/static/levels.json").size());
    }

    @Test
    public void sdkInitFailureShowsTheRetryAlert() {
        // the SDK server answers nothing: every domain fails
        sdk = SdkServer.start(RuntimeEnvironment.getApplication());
        sdk.goDown();
        // MasterAPI is a shared instance; its init flag is cleared so this start is not affected
        // by state another test left behind.
        MasterAPI.getInstance().isInitConfig = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog retry = dialogWith("SDK初始化失败，请重试");
        assertTrue(texts(retry).contains("重试"));
        // Choosing exit on the retry alert leads to the exit confirmation, not straight to
        // finishing.
        clickText(retry, "退出");
        Dialog exit = dialogWith("确定要退出游戏吗?");
        clickText(exit, "取消");
        assertFalse(activity.isFinishing());
    }

    /** MainActivity started with the SDK server up and the first-start permission notice confirmed: the SDK login is open. */
    private SPLogin start() {
        // Kept in sdk so tearDown stops it.
        sdk = SdkServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.webView);
        // Confirming the permission notice is what leads to the SDK login dialog that is awaited
        // next.
        clickText(dialogWith("确认并申请权限"), "确认并申请权限");
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() instanceof SPLogin);
        return (SPLogin) ShadowDialog.getLatestDialog();
    }

    private void logIn(String username) {
        SPLogin login = start();
        // The account is added to the stub before the form is submitted; it carries identity data,
        // and the login test then expects mSdkIsRealAuth to be true.
        sdk.addAccount(username, "pw123456", "张三", "110101199001011234");
        ((TextView) view(login, "et_login_username")).setText(username);
        ((TextView) view(login, "et_login_password")).setText("pw123456");
        view(login, "btn_login_login").performClick();
        Await.until("game page", () -> loaded().startsWith(GAME));
    }

    private String loaded() {
        // String.valueOf turns a null URL into "null", so equals and startsWith checks work before
        // anything has loaded.
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** A bridge call as the page makes it: on the web view's own (non-main) thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join waits for the bridge call itself to return before the caller asserts.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        Await.until("bridge call", () -> true);
    }

    private Intent awaitStarted(Predicate<Intent> wanted) {
        Intent[] found = {null};
        Await.until("started activity", () -> {
            Intent next;
            // Takes started intents off the queue until one matches; intents that do not match are
            // consumed and dropped, so a later awaitStarted starts after them.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                found[0] = wanted.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(WebResourceResponse response) throws Exception {
        // Decoded as UTF-8 because the served content is checked for Chinese text.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static View view(Dialog dialog, String name) {
        // SDK dialog views are looked up by resource name at run time through XResourceUtil, not
        // through R fields.
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), name));
    }

    /** The showing dialog whose texts hold that text (waits for it). */
    static Dialog dialogWith(String text) {
        Dialog[] found = {null};
        Await.until("dialog " + text, () -> {
            // If several showing dialogs contain the text, the last one in shown order wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Each text is followed by '|', so a contains check may also match across two adjacent
        // labels; clickText is the exact match.
        collect(dialog.getWindow().getDecorView(), all, null);
        return all.toString();
    }

    static void clickText(Dialog dialog, String text) {
        View[] button = {null};
        collect(dialog.getWindow().getDecorView(), new StringBuilder(), v -> {
            // Only a visible view whose whole text equals the label counts, and the last one found
            // wins. If none matches, button[0] stays null and the click throws
            // NullPointerException.
            if (text.equals(v.getText().toString()) && v.getVisibility() == View.VISIBLE) {
                button[0] = v;
            }
        });
        button[0].performClick();
        Await.until("click " + text, () -> true);
    }

    /**
     * Walks the tree depth-first; Button and other TextView subclasses are collected as well.
     */
    private static void collect(View view, StringBuilder all, java.util.function.Consumer<TextView> each) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
            if (each != null) {
                each.accept((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all, each);
            }
        }
    }
}

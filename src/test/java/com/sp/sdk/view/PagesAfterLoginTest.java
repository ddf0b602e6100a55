/*
 * Each test builds a LoginFixture and, except the mall test's first step, logs in with an account
 * added on the server before driving one path. Pay opens an order page whose WebViewClient routes
 * tenpay and wallet links, and may show a MainDialog. The float ball opens H5 pages, a
 * camera-gated QR scanner, and sticks to an edge when dragged. The mall refuses without a session
 * and opens once logged in. Robolectric only records started activities, so startedPage reads the
 * recorded intent and the test builds the page activity from it itself.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.king.zxing.CaptureActivity;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.Await;

/** The pay page, the float ball and the mall, as a logged-in game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PagesAfterLoginTest {
    /**
     * The ID number registered with the test account in login().
     */
    private static final String ADULT_ID = "110101199001011234";
    /** WebViewActivity's link patterns are the literal texts (Base64Util decodes nothing). */
    private static final String WALLET_LINK = "http://127.0.0.1:18765/d2VpeGluOi8v?pay";
    private static final String TENPAY_LINK = "http://127.0.0.1:18765/d3gudGVucGF5LmNvbQ==/pay";

    /**
     * Created fresh in setUp and shut down in tearDown, so each test has its own server and
     * activity.
     */
    private LoginFixture f;

    @Before
    public void setUp() {
        f = new LoginFixture();
    }

    @After
    public void tearDown() {
        f.shutdown();
    }

    /**
     * Adds the account on the server, logs in through the dialog and checks status 1; returns the
     * session id for URL checks.
     */
    private String login() {
        f.server.addAccount("pages1", "pw123456", "张三", ADULT_ID);
        f.passwordLogin(f.openLogin(), "pages1", "pw123456");
        f.awaitResult();
        assertEquals(1, f.result.getStatus());
        // the game notice the login asks for comes as a toast: let it come before the toasts this test reads
        Await.until("game notice", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("公告"));
        return f.result.getSessionId();
    }

    /** The last SDK web page the game activity started (a splash may come first). */
    private Intent startedPage() {
        // Drains every recorded start and keeps the last one with a URL extra, skipping starts
        // without one. Draining also empties the queue, so a later call sees only later starts.
        Intent page = null;
        Intent next;
        while ((next = shadowOf(f.activity).getNextStartedActivity()) != null) {
            if (next.getStringExtra("URL") != null) {
                page = next;
            }
        }
        assertNotNull(page);
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    private String text(String name) {
        return f.activity.getString(XResourceUtil.getStringId(f.activity, name));
    }

    private static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(XResourceUtil.getId(dialog.getContext(), name));
    }

    /**
     * DWebView wraps a platform WebView; getView returns it so shadowOf can read its loaded URLs
     * and client.
     */
    private static WebView systemView(Activity page) {
        DWebView web = page.findViewById(XResourceUtil.getId(page, "game_server_webview"));
        return (WebView) web.getView();
    }

    /** The float ball: the view the SDK added to the game activity's window. */
    private View floatBall() {
        // Returns the first window view other than the decor view, or null until the SDK has added
        // the ball, which is why a test waits on it.
        ShadowWindowManagerImpl wm = Shadow.extract(f.activity.getWindowManager());
        for (View v : wm.getViews()) {
            if (v != f.activity.getWindow().getDecorView()) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void payOpensTheOrderPageWhichRoutesWalletAndTenpayLinks() {
        login();
        PayOrder[] order = {null};
        // The callback runs before pay returns, so status 7 is checked at once with no wait.
        SPGameController.getInstance().pay("6", "ext-1", "p1", "元宝", o -> order[0] = o);
        assertEquals(7, order[0].getStatus());
        Await.until("order", () -> !f.server.requests("/pay/order/submit").isEmpty());
        // peek does not consume the start; startedPage below drains it.
        Await.until("pay page", () -> shadowOf(f.activity).peekNextStartedActivity() != null);
        Intent intent = startedPage();
        String orderUrl = intent.getStringExtra("URL");
        assertTrue(orderUrl.startsWith("http://127.0.0.1:18765/h5/pay?order_id="));

        // Robolectric does not launch the page itself, so it is built from the recorded intent.
        SPWebviewActivity page = Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
        WebView web = systemView(page);
        assertEquals(orderUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(text("pay"), ((TextView) page.findViewById(XResourceUtil.getId(page, "title_text"))).getText().toString());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // a tenpay link loads in the page with the configured Referer (plugin_config WX_REFERER)
        assertTrue(client.shouldOverrideUrlLoading(web, TENPAY_LINK));
        assertEquals(TENPAY_LINK, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18765", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // a wallet link goes to the wallet app; without WeChat installed MainDialog says so
        assertTrue(client.shouldOverrideUrlLoading(web, WALLET_LINK));
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals(WALLET_LINK, wallet.getDataString());
        MainDialog dialog = (MainDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text("please_install_wechat_sp"), shown(view(dialog, "sp_dialog_tip")));
        // In this dialog the cancel button is hidden and the other button is shown, with the
        // confirm button labelled by sp_btn_assign.
        assertEquals(View.GONE, view(dialog, "sp_dialog_cancel").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "sp_dialog_other").getVisibility());
        assertEquals("取消支付", shown(view(dialog, "sp_dialog_other")));
        assertEquals(text("sp_btn_assign"), shown(view(dialog, "sp_dialog_confirm")));

        // confirm: the WeChat download page (the literal target) opens in the pay page
        view(dialog, "sp_dialog_confirm").performClick();
        // Runs the pending main-looper work, so the dismiss and the page load have happened before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The confirm loads its target text unchanged into the same web view, and the pay page
        // stays open.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("aHR0cHM6Ly9hLmFwcC5xcS5jb20v"));
        assertFalse(page.isFinishing());

        // "取消支付" closes the dialog and the pay page
        client.shouldOverrideUrlLoading(web, WALLET_LINK);
        MainDialog again = (MainDialog) ShadowDialog.getLatestDialog();
        view(again, "sp_dialog_other").performClick();
        assertFalse(again.isShowing());
        // isFinishing shows the other button finished the pay page as well.
        assertTrue(page.isFinishing());
    }

    @Test
    public void floatBallMenuOpensTheCentresScansAndClosesOnBack() {
        String session = login();
        Await.until("float ball", () -> floatBall() != null);
        View ball = floatBall();
        FloatManager manager = FloatManager.getInstance(f.activity);
        // Clears earlier starts so startedPage finds only pages opened from the menu.
        shadowOf(f.activity).clearNextStartedActivities();

        ball.performClick();
        assertTrue(manager.getFloatIsShowing());
        // The menu closes only because the game forwards its back press to the SDK.
        SPGameController.getInstance().onBackPressed(f.activity);
        assertFalse(manager.getFloatIsShowing());

        // Each row: the menu item's view id, the string resource for the page title and the
        // expected URL. The account and package pages carry the session id; the service page does
        // not.
        String[][] items = {
                {"ll_float_account", "floatmenu_acc", Constant.BASE_H5_URL + "/user?session_id=" + session},
                {"ll_float_package", "floatmenu_package", Constant.BASE_H5_URL + "/package?session_id=" + session},
                {"ll_float_custom", "floatmenu_server", Constant.BASE_H5_URL + "/kefu"}};
        for (String[] item : items) {
            ball.performClick();
            manager.getPopupWindow().getContentView().findViewById(XResourceUtil.getId(f.activity, item[0])).performClick();
            assertFalse(manager.getFloatIsShowing());
            Intent page = startedPage();
            assertEquals(item[2], page.getStringExtra("URL"));
            assertEquals(text(item[1]), page.getStringExtra("TITLE_TEXT"));
            assertEquals("spsdk", page.getStringExtra("JAVASCRIPT_INTERFACE"));
            // Defaults are the opposite of the expected values, so a missing extra fails the
            // check.
            assertFalse(page.getBooleanExtra("LOAD_CACHE", true));
            assertNull(page.getStringExtra("HEADER"));
            assertFalse(page.getBooleanExtra("webview_ismalls", true));
        }

        // scan: asks for the camera (request 110) first; once granted the scanner starts and its result confirms the QR login
        shadowOf(f.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ball.performClick();
        manager.getPopupWindow().getContentView().findViewById(XResourceUtil.getId(f.activity, "sp_btn_scancode")).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(f.activity).getLastRequestedPermission();
        assertEquals(110, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The game forwards the grant with request code 110; after it the scanner is recorded as
        // started for a result.
        SPGameController.getInstance().onRequestPermissionsResult(f.activity, 110,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(f.activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // produceQrcode gives a code the server knows; the scan result carries it under
        // CaptureActivity.SCAN_RESULT.
        String code = f.server.produceQrcode();
        Intent data = new Intent().putExtra(CaptureActivity.SCAN_RESULT, code);
        // The same code is scanned twice: the first scan is accepted, the repeat is answered as
        // expired, and the server ties the code to pages1 both times.
        for (String answer : new String[]{"扫码登录成功", "二维码已失效,请刷新后重新扫码"}) {
            // the camera hands the game activity the scan; a game's onActivityResult passes it to the SDK
            shadowOf(f.activity).receiveResult(scan.intent, Activity.RESULT_OK, data);
            SPGameController.getInstance().onActivityResult(f.activity, scan.requestCode, Activity.RESULT_OK, data);
            Await.until("scan answer", () -> answer.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("pages1", f.server.qrcodeUser(code));
        }

        // dragged past the middle, the ball sticks to the right edge and its menu opens to the left
        long t = SystemClock.uptimeMillis();
        // Worked example: with a width of 1080 the ball is released at x 1040, right of the middle
        // 540, so its x becomes 1080 minus its own width.
        int width = f.activity.getResources().getDisplayMetrics().widthPixels;
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width - 40, 350, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width - 40, 350, 0));
        // A drag is not taken as a click, so the menu stays closed.
        assertFalse(manager.getFloatIsShowing());
        assertEquals(width - ball.getWidth(), ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        ball.performClick();
        View menu = manager.getPopupWindow().getContentView();
        // With the ball on the right, the scan button is the menu layout's first child.
        assertEquals(layoutChild(menu, 0), menu.findViewById(XResourceUtil.getId(f.activity, "sp_btn_scancode")));
        manager.getPopupWindow().dismiss();
    }

    @Test
    public void mallNeedsLoginThenOpensAsMall() {
        // A null session stands for not logged in; the callback answers at once with onError and
        // no onSuccess.
        Constant.sessionId = null;
        String[] answer = new String[2];
        SPCommonCallback callback = new SPCommonCallback() {
            @Override
            public void onSuccess(String msg) {
                answer[0] = "ok";
            }

            @Override
            public void onError(String msg) {
                answer[1] = msg;
            }
        };
        SPGameController.getInstance().startSurroundingMalls(f.activity, callback);
        assertEquals("请先登录", answer[1]);
        assertNull(answer[0]);

        String session = login();
        // Clears the login's starts so startedPage finds the mall page.
        shadowOf(f.activity).clearNextStartedActivities();
        SPGameController.getInstance().startSurroundingMalls(f.activity, callback);
        assertEquals("ok", answer[0]);
        Intent intent = startedPage();
        String url = intent.getStringExtra("URL");
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/h5/mall?session_id=" + session + "&game_id=1001"));
        SPWebviewActivity mall = Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(systemView(mall)).getLastLoadedUrl());
        // view_occupy is hidden in the page opened from this mall intent.
        assertEquals(View.GONE, mall.findViewById(XResourceUtil.getId(mall, "view_occupy")).getVisibility());
        // untitled page: no title bar
        assertEquals(View.GONE, mall.findViewById(XResourceUtil.getId(mall, "game_server_title")).getVisibility());
    }

    /**
     * Casts to ViewGroup to read the child at index; a non-group view throws ClassCastException.
     */
    private static View layoutChild(View group, int index) {
        return ((android.view.ViewGroup) group).getChildAt(index);
    }

    /**
     * Reads the visible text of a view that must be a TextView.
     */
    private static String shown(View view) {
        return ((TextView) view).getText().toString();
    }
}

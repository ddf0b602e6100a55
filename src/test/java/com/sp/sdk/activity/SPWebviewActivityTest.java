/*
 * Opens SPWebviewActivity the way the SDK does, through XCommUtil.startWebViewActivity from a host
 * activity, and checks how the page handles page-script calls, cookies and the accelerometer.
 * pageController takes the intent the host started and builds the page from it. systemView reaches
 * the platform WebView the page wraps, whose shadow exposes the registered JavaScript interface,
 * the client and the last loaded URL. Interface calls post their work to the main looper, so each
 * call is followed by idling that looper before asserting.
 */
package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.utils.XCommUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SPWebviewActivityTest {
    private SPWebviewActivity openPage(String title, String url) {
        return pageController(title, url).get();
    }

    /**
     * The interface name passed here, spsdk, is the name getJavascriptInterface looks up later;
     * setup() drives the page through create, start and resume before it is returned.
     */
    private static ActivityController<SPWebviewActivity> pageController(String title, String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XCommUtil.startWebViewActivity(host, title, url, "spsdk", false, null, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SPWebviewActivity.class, intent).setup();
    }

    private static WebView systemView(SPWebviewActivity page) {
        return (WebView) page.mWebView.getView();
    }

    @Test
    public void pageScriptMessagesReachThePage() {
        SPWebviewActivity page = openPage("实名认证", "http://127.0.0.1:18765/h5/certification");
        WebView web = systemView(page);
        SPWebviewActivity.JsInterface js = (SPWebviewActivity.JsInterface) shadowOf(web).getJavascriptInterface("spsdk");

        // The callback name and value are turned into a javascript: URL, here
        // javascript:onNative('done'), and loaded into the same view.
        js.h5Result("onNative", "done");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onNative('done')", shadowOf(web).getLastLoadedUrl());

        // The expected result depends on the starting orientation: from portrait the page asks for
        // sensor landscape, otherwise for sensor portrait.
        boolean portrait = page.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        js.changeOrientation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                page.getRequestedOrientation());

        assertFalse(page.isFinishing());
        js.closePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageCookiesAreKeptAfterABackAndASyncWithoutCookiesGoesOn() {
        SPWebviewActivity page = openPage("实名认证", "http://127.0.0.1:18765/h5/certification");
        WebView web = systemView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).setCanGoBack(true);
        // When the view has history, the back key is consumed (the call returns true) instead of
        // closing the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        client.onPageFinished(web, "http://127.0.0.1:18765/h5/certification");
        // the next page's cookies are saved again
        CookieManager.getInstance().setCookie("http://127.0.0.1:18765/h5/next", "step=2");
        client.onPageFinished(web, "http://127.0.0.1:18765/h5/next");
        // Only the cookie set for /h5/next is stored, with path /h5, the default path derived from
        // that URL's directory.
        assertEquals("[step=2; path=/h5]", new PersistentCookieStore(page).getCookies().toString());

        // a web view with no cookies for the host: nothing to copy, the page stays
        CookieManager.getInstance().removeAllCookies(null);
        SPWebviewActivity.JsInterface js = (SPWebviewActivity.JsInterface) shadowOf(web).getJavascriptInterface("spsdk");
        js.syncCookies(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void theOrientationListenerStopsWhenThePageIsDestroyed() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager starts with no sensors, so an accelerometer is added first
        // for the page to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<SPWebviewActivity> page = pageController("实名认证", "http://127.0.0.1:18765/h5/certification");
        // Creating the page registers exactly one sensor listener; pause, stop and destroy must
        // leave none.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        page.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}

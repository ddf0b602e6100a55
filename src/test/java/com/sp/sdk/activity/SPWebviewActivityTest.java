package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.sp.sdk.utils.XCommUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPWebviewActivityTest {
    private SPWebviewActivity openPage(String title, String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XCommUtil.startWebViewActivity(host, title, url, "spsdk", false, null, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
    }

    private static WebView systemView(SPWebviewActivity page) {
        return (WebView) page.mWebView.getView();
    }

    @Test
    public void pageScriptMessagesReachThePage() {
        SPWebviewActivity page = openPage("实名认证", "http://127.0.0.1:18765/h5/certification");
        WebView web = systemView(page);
        SPWebviewActivity.JsInterface js = (SPWebviewActivity.JsInterface) shadowOf(web).getJavascriptInterface("spsdk");

        js.h5Result("onNative", "done");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onNative('done')", shadowOf(web).getLastLoadedUrl());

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
}

/*
 * Starts MainActivity as if app.properties were missing from the build. A custom AssetManager
 * shadow throws FileNotFoundException for that one asset and passes every other asset on to the
 * stock shadow. The test expects the config-error alert, no page loaded in the WebView, and that
 * choosing restart starts MainActivity in a new task and kills the current process. Dialog lookup
 * and clicking reuse the helpers from MainActivityTest.
 */
package com.eltavel.rabbit;

import static com.eltavel.rabbit.MainActivityTest.clickText;
import static com.eltavel.rabbit.MainActivityTest.dialogWith;
import static com.eltavel.rabbit.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Process;
import android.webkit.WebView;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowProcess;

/** A build without app.properties: the shadow below makes opening that asset fail as on such a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissingConfigTest.NoAppProperties.class)
public class MissingConfigTest {

    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class NoAppProperties extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
            // Only this exact file name fails; any other asset opens normally.
            if ("app.properties".equals(fileName)) {
                throw new FileNotFoundException(fileName);
            }
            return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
        }
    }

    @Test
    public void missingConfigShowsTheAlertAndRestartStartsAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog alert = dialogWith("配置加载错误");
        assertTrue(texts(alert).contains("退出"));
        WebView web = activity.findViewById(R.id.webView);
        // Null means no URL was loaded at all, not even the logged-out page.
        assertNull(shadowOf(web).getLastLoadedUrl());

        clickText(alert, "重启");
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The restart intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // ShadowProcess records killProcess for the test's own pid instead of ending the JVM, so
        // the kill can be asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

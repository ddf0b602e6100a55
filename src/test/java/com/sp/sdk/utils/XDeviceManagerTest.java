/*
 * Checks which identifier XDeviceManager.getImei returns. It is a generated ID when no Android ID
 * is set, the same value on every call, and the Android ID when one is set. Once setOAID supplies
 * an OAID, getImei returns that instead. clearOaid resets the OAID after every test because the
 * manager is one shared instance.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XDeviceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearOaid() {
        XDeviceManager.getInstance().setOAID(null);
    }

    @Test
    public void withoutImeiOrAndroidIdTheIdIsGeneratedOnceAndKept() {
        // Clearing the Android ID leaves getImei nothing from the system to return, so it must
        // make up a value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String id = XDeviceManager.getInstance().getImei(context);
        assertFalse(TextUtils.isEmpty(id));
        // A second call returns the same value, so the generated ID is kept, not regenerated.
        assertEquals(id, XDeviceManager.getInstance().getImei(context));
    }

    @Test
    public void oaidTakesPrecedenceOverAndroidId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // With an Android ID set and no OAID, that Android ID is returned as is.
        assertEquals("9774d56d682e549c", XDeviceManager.getInstance().getImei(context));

        XDeviceManager.getInstance().setOAID("a1b2c3d4-oaid");
        assertEquals("a1b2c3d4-oaid", XDeviceManager.getInstance().getImei(context));
    }
}

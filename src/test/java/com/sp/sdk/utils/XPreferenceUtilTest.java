package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sp.sdk.logic.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XPreferenceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesComeBackWithTheTypesTheCallersCastTo() {
        // defaults until saved
        assertFalse(XPreferenceUtil.getPreference(context, Constant.IS_AGREE_LOGIN_SCHEME, false));
        assertEquals(-1, (int) XPreferenceUtil.getPreference(context, "animation_switch", -1));
        assertEquals("", (String) XPreferenceUtil.getPreference(context, "main_services", ""));
        assertEquals(0L, ((Long) XPreferenceUtil.getPreference(context, "logTime", Long.valueOf(0L))).longValue());

        XPreferenceUtil.savePreference(context, Constant.IS_AGREE_LOGIN_SCHEME, true);
        int startTimes = (int) XPreferenceUtil.getPreference(context, "start_times", 0);
        XPreferenceUtil.savePreference(context, "start_times", ++startTimes);
        XPreferenceUtil.savePreference(context, "main_services", "[\"a\"]");
        XPreferenceUtil.savePreference(context, "logTime", Long.valueOf(1700000000000L));
        XPreferenceUtil.savePreference(context, "login", "已调用");

        assertTrue(XPreferenceUtil.getPreference(context, Constant.IS_AGREE_LOGIN_SCHEME, false));
        assertEquals(1, (int) XPreferenceUtil.getPreference(context, "start_times", 0));
        assertEquals("[\"a\"]", (String) XPreferenceUtil.getPreference(context, "main_services", ""));
        assertEquals(1700000000000L, ((Long) XPreferenceUtil.getPreference(context, "logTime", Long.valueOf(0L))).longValue());
        assertEquals("已调用", XPreferenceUtil.getPreference(context, "login", ""));
    }
}

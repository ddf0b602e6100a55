/*
 * Checks XRUtils name-to-id lookups against the app's compiled resources: known names return their
 * ids, unknown names return 0, and styleable lookups return the R arrays or null.
 */
package com.king.zxing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XRUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lookupsFindResourcesOfTheApkAndZeroForUnknownNames() {
        // The expected values are fixed ids from this build's resource table; adding or removing
        // resources can shift them and break these checks.
        assertEquals(0x7f070000, XRUtils.getLayoutId(context, "activity_game_main"));
        assertEquals(0x7f060146, XRUtils.getId(context, "webView"));
        assertEquals(0x7f090009, XRUtils.getStringId(context, "app_name"));
        assertEquals(0, XRUtils.getLayoutId(context, "no_such_layout"));
        // A layout name looked up as an id returns 0, so each lookup is limited to its own
        // resource type.
        assertEquals(0, XRUtils.getId(context, "activity_game_main"));
    }

    @Test
    public void arraysComeFromTheRClassAndTheAttrLookup() {
        assertArrayEquals(com.eltavel.rabbit.R.styleable.CircleImageView, XRUtils.getStyleableArray(context, "CircleImageView"));
        assertNull(XRUtils.getStyleableArray(context, "NoSuchStyleable"));
        assertEquals(com.eltavel.rabbit.R.styleable.CircleImageView_border_width, XRUtils.getStyleableId(context, "CircleImageView_border_width"));
        assertEquals(0, XRUtils.getStyleableId(context, "NoSuchStyleable"));
        // An unknown attr yields a one-element array holding 0, not null as for an unknown
        // styleable.
        assertArrayEquals(new int[]{0}, XRUtils.getAttrArray(context, "no_such_attr"));
    }
}

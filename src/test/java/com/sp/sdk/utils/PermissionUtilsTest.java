/*
 * Checks PermissionUtils against Robolectric's permission state. A multi-permission check with one
 * permission missing returns false and requests only the missing ones under the given request
 * code. A single-permission check on a granted permission returns true and issues no request at
 * all.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void missingPermissionsAreRequestedWithTheCodeAndGrantedOnesAreNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Only write storage is granted, so of the two storage permissions only read is missing.
        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // MainController:244 — storage permissions, request code 102
        assertFalse(PermissionUtils.cheackMorePermissionAndRequest(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102));
        // Kept to compare by identity at the end, which shows whether a later call made a new
        // request.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        // WRITE_EXTERNAL_STORAGE is left out of the request because it is already granted.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadow.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionUtils.cheackPermissionAndRequest(activity, Manifest.permission.READ_PHONE_STATE, 107));
        assertSame(request, shadow.getLastRequestedPermission()); // nothing new requested
    }
}

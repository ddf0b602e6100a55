/*
 * Plain stand-in for the OAID (MSA) service: there is no OAID service on this machine, so it reports
 * "not supported" with an empty id.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, () -> "");
    }
}

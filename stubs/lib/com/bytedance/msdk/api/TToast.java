package com.bytedance.msdk.api;

import android.content.Context;
import android.widget.Toast;

/** Plain stand-in for the GroMore ad SDK's toast helper: shows a short Android toast. */
public class TToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

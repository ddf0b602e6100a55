package com.sp.sdk.view;

import android.graphics.Bitmap;
import android.view.View;

class SPLogin$13$2 implements Runnable {
    final SPLogin$13 parent;
    final Bitmap bitmap;

    SPLogin$13$2(SPLogin$13 parent0, Bitmap bitmap) {
        super();
        parent = parent0;
        this.bitmap = bitmap;
    }

    /**
     * Posted as a Runnable, so the image update runs where it is posted, not on the network
     * thread.
     */
    public void run() {
        parent.login.mTxtRefreshCode.setVisibility(View.GONE);
        parent.login.ivCode.setImageBitmap(bitmap);
    }
}

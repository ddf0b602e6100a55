/*
 * Plain stand-in for the camera QR scanner (a device part): this machine has no camera, so it shows a
 * one-line notice and returns RESULT_CANCELED unless something hands it a result. On a device the camera
 * would decode the code and return RESULT_OK with the text in the SCAN_RESULT extra.
 */
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    /** Extra of the result intent: the scanned text. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView notice = new TextView(this);
        notice.setText("没有相机,无法扫码");
        setContentView(notice);
        setResult(RESULT_CANCELED);
    }
}

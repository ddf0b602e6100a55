package com.eltavel.rabbit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The game page view. Despite its name it is the system WebView: MainActivity hands it
 * android.webkit clients and settings.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

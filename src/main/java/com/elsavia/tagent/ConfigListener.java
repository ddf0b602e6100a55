package com.elsavia.tagent;

import android.content.Context;

/**
 * Receives the tracker configuration.
 */
public interface ConfigListener {

    /**
     * No callback is shown for the configuration here.
     */
    void applyConfig(Context context, ConfigData config);
}

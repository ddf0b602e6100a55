package com.elsavia.tagent;

import android.content.Context;

/**
 * Supplied by the host: the context, the tracker configuration and the secret of the file store.
 */
public interface TagentProvider {

    /**
     * Passed together with the configuration to ConfigListener.applyConfig.
     */
    Context getContext();

    /**
     * @return the tracker configuration, or null while it is not known
     */
    ConfigData getConfig();

    /**
     * @return the secret the file store derives its encryption key from
     */
    String getStoreKey();
}

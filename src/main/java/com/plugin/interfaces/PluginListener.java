package com.plugin.interfaces;

/**
 * Result callback of a plug-in (OAID).
 */
public interface PluginListener {

    void onOaIdInitResult(String oaid);
}

/*
 * Static entry points for the event builders. Each returns a fresh builder whose constructor
 * already fixes the event's category and action.
 */
package com.elsavia.sdk;

import com.elsavia.sdk.event.CustomGismEvent;
import com.elsavia.sdk.event.PayGismEvent;
import com.elsavia.sdk.event.RegisterGismEvent;
import com.elsavia.sdk.event.UpgradeGismEvent;

/**
 * Builders of the events GismSDK.onEvent takes.
 */
public class GismEventBuilder {

    /**
     * Every call makes a new builder, so values set for one event never carry into the next.
     */
    public static PayGismEvent.Builder onPayEvent() {
        return new PayGismEvent.Builder();
    }

    public static RegisterGismEvent.Builder onRegisterEvent() {
        return new RegisterGismEvent.Builder();
    }

    public static CustomGismEvent.Builder onCustomEvent() {
        return new CustomGismEvent.Builder();
    }

    public static UpgradeGismEvent.Builder onUpgradeEvent() {
        return new UpgradeGismEvent.Builder();
    }
}

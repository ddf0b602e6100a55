/*
 * Builds events with category biz and action register. Success is stored as "1" or "0", and
 * registerType is stored under type, as "" when null.
 */
package com.elsavia.sdk.event;

/**
 * Register event: success and register type.
 */
public class RegisterGismEvent extends GismEvent {

    private RegisterGismEvent(Builder builder) {
        super(builder);
    }

    public static class Builder extends GismEvent.Builder {

        public Builder() {
            super("biz", "register");
        }

        public Builder isRegisterSuccess(boolean success) {
            putKeyValue("success", success ? "1" : "0");
            return this;
        }

        public Builder registerType(String type) {
            putKeyValue("type", type);
            return this;
        }

        @Override
        public RegisterGismEvent build() {
            return new RegisterGismEvent(this);
        }
    }
}

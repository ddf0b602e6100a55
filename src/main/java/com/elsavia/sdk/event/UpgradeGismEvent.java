/*
 * Builds events with category biz and action upgrade. level is stored as its decimal text, so 12
 * becomes "12", and a repeat call replaces it.
 */
package com.elsavia.sdk.event;

/**
 * Level-up event.
 */
public class UpgradeGismEvent extends GismEvent {

    private UpgradeGismEvent(Builder builder) {
        super(builder);
    }

    public static class Builder extends GismEvent.Builder {

        public Builder() {
            super("biz", "upgrade");
        }

        public Builder level(int level) {
            putKeyValue("level", String.valueOf(level));
            return this;
        }

        @Override
        public UpgradeGismEvent build() {
            return new UpgradeGismEvent(this);
        }
    }
}

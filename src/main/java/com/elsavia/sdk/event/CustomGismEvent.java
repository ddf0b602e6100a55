package com.elsavia.sdk.event;

/**
 * Custom event: an action of the app's own choosing ("custom" until set).
 */
public class CustomGismEvent extends GismEvent {

    private CustomGismEvent(Builder builder) {
        super(builder);
    }

    public static class Builder extends GismEvent.Builder {

        public Builder() {
            // Both the category and the action are "custom".
            super("custom", "custom");
        }

        /**
         * Replaces the preset action; null is kept as given.
         */
        public Builder action(String action) {
            this.action = action;
            return this;
        }

        @Override
        public CustomGismEvent build() {
            return new CustomGismEvent(this);
        }
    }
}

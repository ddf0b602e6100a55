/*
 * Base of the event types. A subclass builder fixes the category and action and gathers string
 * properties, and its build passes the builder to the event constructor, which copies the map.
 * getProperties hands out another copy, so neither the builder nor its callers can change a built
 * event.
 */
package com.elsavia.sdk.event;

import java.util.HashMap;

/**
 * An analytics event: its action (ev_ac) and its properties, the category (ev_ct) among them.
 */
public abstract class GismEvent {

    private final String action;
    private final HashMap<String, String> properties;

    protected GismEvent(Builder builder) {
        this.action = builder.action;
        this.properties = new HashMap<>(builder.properties);
    }

    public String getAction() {
        return action;
    }

    public HashMap<String, String> getProperties() {
        return new HashMap<>(properties);
    }

    public abstract static class Builder {
        String action;
        final HashMap<String, String> properties = new HashMap<>();

        protected Builder(String category, String action) {
            this.action = action;
            properties.put("ev_ct", category);
        }

        public Builder putKeyValue(String key, String value) {
            if (key != null) {
                // Null keys are skipped and null values are stored as "", so no stored value is
                // null.
                properties.put(key, value == null ? "" : value);
            }
            return this;
        }

        public abstract GismEvent build();
    }
}

package com.elsavia.tagent;

import java.util.HashMap;

/**
 * In-memory event counters: each event key with the number of times it was recorded since the
 * last successful save. Used on the worker thread only.
 */
public class EventCache {

    final HashMap<String, Integer> events = new HashMap<>();

    public HashMap<String, Integer> getEvents() {
        // The live map, not a copy; changes to it change the cache.
        return events;
    }

    void add(String key) {
        Integer count = events.get(key);
        // A repeated key raises its count rather than adding an entry.
        events.put(key, count == null ? 1 : count + 1);
    }

    /**
     * @return the number of events cached (all counts added up)
     */
    public int size() {
        // With {a=2, b=3} this gives 5, though there are two keys.
        int size = 0;
        for (Integer count : events.values()) {
            size += count;
        }
        return size;
    }
}

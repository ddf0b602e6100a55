package com.elsavia.tagent;

/**
 * Debug switch of the analytics core: turns on the debug logs and the monitor counters.
 */
public class DebugFlags {

    /**
     * volatile, so a change on one thread is seen on every other.
     */
    public static volatile boolean DEBUG = false;
}

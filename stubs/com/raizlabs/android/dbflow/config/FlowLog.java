// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.config;

/**
 * Holds the library's logging level. This stand-in logs nothing of its own, so the level is only
 * kept.
 */
public class FlowLog {

    public enum Level {
        V, D, I, W, E, WTF
    }

    private static Level level = Level.E;

    public static void setMinimumLoggingLevel(Level level) {
        FlowLog.level = level;
    }
}

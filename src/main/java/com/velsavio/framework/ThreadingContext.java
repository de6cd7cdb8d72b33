package com.velsavio.framework;

/** The threads a queued event can run on. */
public enum ThreadingContext {
    /** The Android main (UI) thread. */
    AndroidUi,
    /** The game's main-loop thread, where the native callbacks run. */
    Main
}

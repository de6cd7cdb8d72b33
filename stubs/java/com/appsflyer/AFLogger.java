/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer;

public final class AFLogger {
    public enum LogLevel { DEBUG }
}

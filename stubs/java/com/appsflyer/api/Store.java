/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer.api;

public enum Store { GOOGLE }

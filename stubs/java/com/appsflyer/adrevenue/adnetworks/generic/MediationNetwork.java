/*
 * Stand-in for the AppsFlyer attribution service (the real SDK is not here): only the members the
 * game's wrapper calls.
 */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork { appodeal, applovinmax, ironsource, customMediation }

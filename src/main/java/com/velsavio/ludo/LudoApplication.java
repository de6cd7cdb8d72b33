/*
 * Registers the custom notification builder once, when the application process starts.
 */
package com.velsavio.ludo;

import androidx.multidex.MultiDexApplication;

import com.velsavio.notifications.MCNotification;

public class LudoApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MCNotification.setBuilder(new Builder());
    }
}

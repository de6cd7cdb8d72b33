/*
 * Reads two string values from the application's manifest meta-data in init and keeps them in
 * static fields for APIKey and gameId. Before init runs, or when the package info cannot be found,
 * both getters return null.
 */
package com.velsavio.nucleus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the Bunch keys that ship with the app, from the manifest's meta-data. */
public final class BunchKeysReader {
    static final String API_KEY = "com.velsavio.nucleus.BUNCH_API_KEY";
    static final String GAME_ID = "com.velsavio.nucleus.BUNCH_GAME_ID";
    private static String _apiKey;
    private static String _gameId;

    private BunchKeysReader() {
    }

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data gives an empty Bundle, so both keys read as null
            // instead of failing.
            Bundle data = info.metaData == null ? new Bundle() : info.metaData;
            _apiKey = data.getString(API_KEY);
            _gameId = data.getString(GAME_ID);
        } catch (PackageManager.NameNotFoundException e) {
            _apiKey = null;
            _gameId = null;
        }
    }

    public static String APIKey() {
        return _apiKey;
    }

    public static String gameId() {
        return _gameId;
    }
}

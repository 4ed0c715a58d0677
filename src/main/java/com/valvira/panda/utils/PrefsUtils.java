/*
 * Stores and reads the MD5 of the installed game bundle in a private SharedPreferences file,
 * reached through the application context.
 */
package com.valvira.panda.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvira.panda.MainApplication;

public class PrefsUtils {
    //Game settings
    private static final String KEY_GAME_MD5 = "KEY_GAME_MD5";
    private static SharedPreferences prefs;

    /**
     * Caches the SharedPreferences instance on first use, so later calls ignore their context
     * argument.
     */
    private static SharedPreferences getPrefs(Context context) {
        return null == prefs
                ? (prefs = context.getSharedPreferences("com.valvira.panda.settings", Context.MODE_PRIVATE))
                : prefs;
    }

    private static SharedPreferences.Editor edit(Context context) {
        return getPrefs(context).edit();
    }

    public static void saveGameMd5(String md5) {
        edit(MainApplication.getAppCtx()).putString(KEY_GAME_MD5, md5).apply();
    }

    /**
     * Returns an empty string when nothing has been saved yet, and GameUpdateCallback treats that
     * as blank.
     */
    public static String getGameMd5() {
        return getPrefs(MainApplication.getAppCtx()).getString(KEY_GAME_MD5, "");
    }
}

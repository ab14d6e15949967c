/*
 * Thin string read and write helpers over the private "gamecloud" SharedPreferences file. A
 * missing key reads as an empty string; apply() updates the in-memory value at once and saves to
 * disk asynchronously.
 */
package com.plugin.gamecloud;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gamecloud", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}

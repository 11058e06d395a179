/*
 * Stores and reads strings by key in a private preferences file named "cache". load returns null
 * for a key that was never stored.
 */
package com.zennetor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Cache {
    private final SharedPreferences preferences;

    public Cache(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public void store(String key, String text) {
        // apply writes to disk asynchronously, but the new value is visible to load right away.
        preferences.edit().putString(key, text).apply();
    }

    public String load(String key) {
        return preferences.getString(key, null);
    }
}

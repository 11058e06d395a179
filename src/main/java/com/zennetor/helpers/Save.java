/*
 * Persists strings, ints and int lists in a private preferences file named "save". Int lists are
 * kept as text such as "[1, 2, 3]". loadIntArray parses that text as JSON, while addToArray and
 * removeFromIntArray rewrite the whole list after each change.
 */
package com.zennetor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;

public class Save {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("save", Context.MODE_PRIVATE);
    }

    public static void saveString(String value, String key, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String loadString(String key, Context context) {
        // A missing key reads as null.
        return preferences(context).getString(key, null);
    }

    public static void saveInt(int value, String key, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int loadInt(String key, Context context) {
        // A missing key reads as 0.
        return preferences(context).getInt(key, 0);
    }

    /**
     * A missing key reads as "[]" and so gives an empty array. Stored text that is not a JSON
     * array of ints also gives an empty array rather than an error.
     */
    public static int[] loadIntArray(String key, Context context) {
        try {
            JSONArray array = new JSONArray(preferences(context).getString(key, "[]"));
            int[] values = new int[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getInt(i);
            }
            return values;
        } catch (JSONException e) {
            return new int[0];
        }
    }

    /**
     * Appends without checking for duplicates, so adding 7 to [4, 7] stores [4, 7, 7].
     */
    public static void addToArray(int value, String key, Context context) {
        int[] values = loadIntArray(key, context);
        int[] added = Arrays.copyOf(values, values.length + 1);
        added[values.length] = value;
        // Arrays.toString gives text such as "[4, 7, 7]", which is valid JSON, so the value
        // round-trips through loadIntArray.
        saveString(Arrays.toString(added), key, context);
    }

    /**
     * index is a position, not a value, and must lie in 0..length-1; otherwise the array
     * allocation or a copy throws, and an empty list always throws. Removing index 1 from [4, 7,
     * 9] copies [4], then [9], and stores [4, 9].
     */
    public static void removeFromIntArray(int index, String key, Context context) {
        int[] values = loadIntArray(key, context);
        int[] removed = new int[values.length - 1];
        System.arraycopy(values, 0, removed, 0, index);
        System.arraycopy(values, index + 1, removed, index, removed.length - index);
        saveString(Arrays.toString(removed), key, context);
    }
}

/*
 * Loads a typeface from the app's assets by file path, creating a new Typeface on each call.
 */
package com.zennetor.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}

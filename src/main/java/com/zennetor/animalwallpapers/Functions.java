/*
 * Static helpers shared by screens. One builds a URL query string from a map. The other two show a
 * Material dialog with an OK button on the given activity: a fixed no-internet message, or a
 * caller-supplied error text.
 */
package com.zennetor.animalwallpapers;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Functions {

    /**
     * Joins entries as key=value pairs separated by '&', with both sides URL-encoded as UTF-8. For
     * example, a=x y and b=1 give "a=x+y&b=1". Pair order follows the map's iteration order, and
     * an empty map gives an empty string.
     */
    public static String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The separator is added only before the second and later pairs, so the result
                // never starts or ends with '&'.
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this checked exception is only rethrown unchecked to
            // keep the signature clean.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public static void noInternetAlert(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.no_internet_title)
                .content(R.string.no_internet_content)
                .positiveText(R.string.ok)
                .show();
    }

    public static void errorAlert(Activity activity, String error) {
        new MaterialDialog.Builder(activity)
                .title(R.string.error_title)
                .content(error)
                .positiveText(R.string.ok)
                .show();
    }
}

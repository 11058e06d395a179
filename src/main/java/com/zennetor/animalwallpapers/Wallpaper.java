/*
 * Models one wallpaper record from the server and loads lists or single records through Volley,
 * caching each raw reply under its URL so it can be replayed offline. loadMultiple builds a paged
 * URL, stores successful replies in Cache and falls back to the cached copy on error or on
 * request. decodeMultiple and decodeSingle turn JSON into instances through the JSONObject
 * constructor. Usage counters such as viewed, shared and favorite are fire-and-forget POSTs
 * through send. Favorites are kept locally as an int array under the Save key "favorites", and
 * getFavorites loads them by id.
 */
package com.zennetor.animalwallpapers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zennetor.helpers.Cache;
import com.zennetor.helpers.Save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields hold the values of the JSON keys with matching names, read in the JSONObject
 * constructor; the three URLs are derived from the "image" key.
 */
public class Wallpaper {
    public int featured;
    public String name;
    public int id;
    public String text;
    public String submission_date;
    public int viewed;
    public int shared;
    public int favorited;
    public double avgrating;
    public int totalratings;
    public int width;
    public int height;
    public int size;
    public String type;
    public String author;
    public int author_id;
    public int premium;
    public String imageUrl;
    public String thumbUrl;
    public String previewUrl;

    interface onMultipleDownloadedListener {
        void onDownloaded(List<Wallpaper> wallpapers, boolean isOfflineData);

        void onError();
    }

    interface onDownloadedListener {
        void onDownloaded(Wallpaper wallpaper);
    }

    /**
     * Listeners are stored on the instance and read through Wallpaper.this inside callbacks. A
     * second load on the same instance replaces them, so replies still pending from an earlier
     * call go to the newer listener.
     */
    onMultipleDownloadedListener downloadedListener;
    onDownloadedListener onDownloaded;


    public Wallpaper() {

    }

    /**
     * Every key except "author" and "premium" is required. Any exception is printed, and the
     * object keeps the fields set before the failing key, with defaults for the rest.
     */
    public Wallpaper(JSONObject obj, Context context) {
        try {

            this.id = obj.getInt("id");
            this.name = obj.getString("name");
            this.text = obj.getString("text");
            this.submission_date = obj.getString("submission_date");
            this.viewed = obj.getInt("viewed");
            this.shared = obj.getInt("shared");
            this.favorited = obj.getInt("favorited");
            this.featured = obj.getInt("featured");
            this.avgrating = obj.getDouble("avgrating");
            this.totalratings = obj.getInt("totalratings");
            this.width = obj.getInt("width");
            this.height = obj.getInt("height");
            this.size = obj.getInt("size");
            this.type = obj.getString("type");
            if (obj.has("author"))
                this.author = obj.getString("author");
            this.author_id = obj.getInt("author_id");
            if (obj.has("premium"))
                this.premium = obj.getInt("premium");


            // "image" holds a JSON array encoded as a string, and only its first entry is used.
            // For example, ["a.jpg"] gives SERVER_URL + "uploads/a.jpg", "uploads/thumb_a.jpg" and
            // "uploads/prev_a.jpg". An empty array leaves all three URLs null.
            JSONArray images = new JSONArray(obj.getString("image"));
            if (images.length() > 0) {
                imageUrl = Configurations.SERVER_URL + "uploads/" + images.getString(0);
                thumbUrl = Configurations.SERVER_URL + "uploads/thumb_" + images.getString(0);
                previewUrl = Configurations.SERVER_URL + "uploads/prev_" + images.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches specific wallpapers by id as page 0 with up to 100 results, not top-viewed. The ids
     * travel as one JSON array string, so ids {3, 7} become the parameter id=[3,7].
     */
    public void loadMultiple(final FragmentActivity activity, int[] ids,
                             final onMultipleDownloadedListener downloadedListener) {


        JSONArray idsArr = new JSONArray();

        for (int i = 0; i < ids.length; i++) {
            idsArr.put(ids[i]);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", idsArr.toString());

        loadMultiple(activity, 0, 100, params, false, downloadedListener);
    }

    public void loadMultiple(final FragmentActivity activity, int page, int amountPerPage, Map<String, String> params, boolean topViewed,
                             final onMultipleDownloadedListener downloadedListener) {
        loadMultiple(activity, page, amountPerPage, params, topViewed, false, downloadedListener);
    }


    /**
     * Builds the URL from page, page size and encoded params. For example, page 2, 20 per page and
     * topViewed true gives SERVER_URL + "api/wallpapers/top/viewed/2/20?" followed by the
     * parameters.
     */
    public void loadMultiple(final FragmentActivity activity, int page, int amountPerPage, Map<String, String> params, boolean topViewed, boolean loadFromCache,
                             final onMultipleDownloadedListener downloadedListener) {

        this.downloadedListener = downloadedListener;

        RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();

        final String url = Configurations.SERVER_URL + "api/wallpapers/" + (topViewed ? "top/viewed/" : "") + page + "/" + amountPerPage + "?" + Functions.urlEncodeUTF8(params);

        final Cache cache = new Cache(activity);

        // With loadFromCache true no request is sent and the cached copy for this URL is used
        // directly.
        if (!loadFromCache) {
            StringRequest request = new StringRequest(url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            cache.store(url, response);
                            decodeMultiple(activity, response, Wallpaper.this.downloadedListener, false);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network failure falls back to the cached copy, and the listener is told
                    // it is offline data.
                    loadFromCache(activity, url, Wallpaper.this.downloadedListener);
                }
            });

            queue.add(request);

        } else {
            loadFromCache(activity, url, this.downloadedListener);
        }


    }

    /**
     * On a cache miss it shows the alert and then calls onError, so list callers always get
     * exactly one callback here.
     */
    private void loadFromCache(final FragmentActivity activity, final String url, final onMultipleDownloadedListener downloadedListener) {
        String response = new Cache(activity).load(url);
        if (response != null) {
            decodeMultiple(activity, response, downloadedListener, true);
        } else {
            Functions.noInternetAlert(activity);
            downloadedListener.onError();
        }
    }

    /**
     * The reply must be a JSON array of objects; isOfflineData passes through to tell the listener
     * whether the data came from the cache. A malformed array calls onError. A bad field inside an
     * element is swallowed by the constructor, so that element is still added partly filled.
     */
    public static void decodeMultiple(Context context, String response,
                                      onMultipleDownloadedListener listener, boolean isOfflineData) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                Wallpaper wp = new Wallpaper(obj, context);
                wallpapers.add(wp);
            }
            listener.onDownloaded(wallpapers, isOfflineData);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }

    }

    /**
     * Unlike loadMultiple, a network error with no cached copy shows the alert but never calls the
     * listener.
     */
    public void loadSingle(final FragmentActivity activity, int index,
                           final onDownloadedListener onDownloaded) {
        this.onDownloaded = onDownloaded;

        RequestQueue queue = MySingleton.getInstance(activity).getRequestQueue();
        final String url = Configurations.SERVER_URL + "api/wallpaper/" + index;

        final Cache cache = new Cache(activity);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        cache.store(url, response);
                        decodeSingle(activity, response, Wallpaper.this.onDownloaded);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String response = cache.load(url);
                if (response != null) {
                    // Prints the whole cached body before decoding it.
                    System.out.println("loading cached data: " + response);
                    decodeSingle(activity, response, Wallpaper.this.onDownloaded);
                } else {
                    Functions.noInternetAlert(activity);
                }
            }
        });

        queue.add(request);

    }

    /**
     * A parse failure is only printed and the listener is not called.
     */
    public void decodeSingle(FragmentActivity activity, String response, onDownloadedListener onDownloaded) {
        try {
            JSONObject obj = new JSONObject(response);
            onDownloaded.onDownloaded(new Wallpaper(obj, activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void favoriteByID(final Context context, int image_id) {
        // The favorite counter is sent without credentials; only the id in the path identifies the
        // wallpaper.
        send(context, "favorite/" + image_id);
    }

    public static void sharedByID(final Context context, int image_id) {
        send(context, "shared/" + image_id);
    }

    /**
     * These instance counters use this.id, so they need an instance whose id was filled from JSON.
     */
    public void viewed(Context context) {
        send(context, "viewed/" + this.id);
    }

    public void downloaded(Context context) {
        send(context, "downloaded/" + this.id);
    }

    public void used(Context context) {
        send(context, "used/" + this.id);
    }


    /**
     * A null context does nothing. The POST has no body, the reply is ignored and errors are only
     * printed, so callers get no result.
     */
    public static void send(final Context context, String method) {
        if (context != null) {
            RequestQueue requestQueue = MySingleton.getInstance(context).getRequestQueue();

            String url = Configurations.SERVER_URL + "api/wallpaper/" + method;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                }
            });

            requestQueue.add(stringRequest);
        }
    }

    public void delete(final Context context) {
        if (context != null) {
            RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();
            // Deletion authenticates with the same stored email, password and token query used by
            // User's requests.
            final String url = Configurations.SERVER_URL + "api/wallpaper/" + this.id+"?email="+ Uri.encode(User.getCurrentUserEmail(context))+"&password="+Uri.encode(User.getCurrentUserPassword(context))+
                    "&usertoken="+Uri.encode(User.getCurrentUserToken());
            // The reply is ignored and errors are only printed, so callers cannot tell whether the
            // wallpaper was deleted.
            StringRequest request = new StringRequest(Request.Method.DELETE, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            queue.add(request);
        }
    }


    /**
     * Adding both notifies the server and appends to the local array. Removing changes only the
     * local array, makes no server call, and drops only the first matching entry.
     */
    public static void setFavoriteById(Context context, boolean favorite, int id) {

        if (favorite) {//add to favorites
            Wallpaper.favoriteByID(context, id);
            Save.addToArray(id, "favorites", context);
        } else {//remove from favorites
            int[] favorites = Save.loadIntArray("favorites", context);
            for (int i = 0; i < favorites.length; i++) {
                if (favorites[i] == id) {
                    Save.removeFromIntArray(i, "favorites",
                            context);
                    break;
                }
            }
        }
    }

    /**
     * Checks only the local favorites array with a linear scan; the server is not consulted.
     */
    public static boolean isFavoriteById(Context context, int id) {
        int[] favorites = Save.loadIntArray("favorites",
                context);
        for (int i = 0; i < favorites.length; i++) {
            if (favorites[i] == id) {
                return true;
            }
        }

        return false;
    }

    public void getFavorites(FragmentActivity context, final onMultipleDownloadedListener downloadedListener) {
        int[] favorites = Save.loadIntArray("favorites", context);
        // With no local favorites the listener is called at once with an empty, non-offline list
        // and no request is made.
        if (favorites.length > 0) {
            this.loadMultiple(context, favorites, downloadedListener);
        } else {
            downloadedListener.onDownloaded(new ArrayList<Wallpaper>(), false);
        }
    }

    /**
     * Only reports the share to the server's counter; nothing is shared from the device here.
     */
    public void share(Activity activity) {
        Wallpaper.sharedByID(activity, this.id);
    }
}

/*
 * Robolectric tests drive Wallpaper and User against the StubServer rule, which the tests also
 * read from and can stop. Each loading test builds a fresh callback with listener(), starts a
 * call, then polls with idleUntil until a callback fires, so assertions run only after the
 * asynchronous request ends. The fields loaded, offline and failed are shared between those
 * callbacks and the assertions.
 */
package com.zennetor.animalwallpapers;

import static com.zennetor.animalwallpapers.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;
import com.zennetor.helpers.Cache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Written by the listener's callbacks and read by the tests; loaded stays null until
     * onDownloaded runs.
     */
    FragmentActivity activity;
    List<Integer> loaded;
    boolean offline;
    boolean failed;

    @Before
    public void setUp() throws Exception {
        activity = StubServer.openLoaded(1).getActivity();
    }

    /**
     * Resets loaded and failed but not offline, so offline keeps the value from the last
     * successful load.
     */
    private Wallpaper.onMultipleDownloadedListener listener() {
        loaded = null;
        failed = false;
        return new Wallpaper.onMultipleDownloadedListener() {
            @Override
            public void onDownloaded(List<Wallpaper> wallpapers, boolean isOfflineData) {
                loaded = new ArrayList<>();
                for (Wallpaper wallpaper : wallpapers) {
                    loaded.add(wallpaper.id);
                }
                offline = isOfflineData;
            }

            @Override
            public void onError() {
                failed = true;
            }
        };
    }

    /**
     * Returns null when the call fails, because only onError ran and loaded was left at null; the
     * request always carries an empty parameter map.
     */
    private List<Integer> load(int page, int amount, boolean topViewed) throws Exception {
        new Wallpaper().loadMultiple(activity, page, amount, new HashMap<String, String>(), topViewed, listener());
        idleUntil(() -> loaded != null || failed);
        return loaded;
    }

    @Test
    public void loadsByPageMostViewedAndByIdsAndCachesThem() throws Exception {
        assertEquals(Arrays.asList(3, 4), load(1, 2, false));
        assertFalse(offline);
        // The cache key is the request URL for page 1 with amount 2, followed by an empty query
        // after the question mark.
        assertNotNull(new Cache(activity).load(Configurations.SERVER_URL + "api/wallpapers/1/2?"));
        assertEquals(Arrays.asList(2, 4, 1), load(0, 3, true));
        // Loads by explicit ids; the callback lists 1 before 3 although the ids were passed as 3,
        // 1.
        new Wallpaper().loadMultiple(activity, new int[]{3, 1}, listener());
        idleUntil(() -> loaded != null);
        assertEquals(Arrays.asList(1, 3), loaded);
    }

    private static long networkDispatchers() {
        // Counts live Volley NetworkDispatcher threads; an unchanged count after the calls means
        // no extra request queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void wallpaperAndUserCallsShareTheAppsOneRequestQueue() throws Exception {
        long dispatchers = networkDispatchers();
        load(1, 2, false);
        List<Object> answers = new ArrayList<>();
        new Wallpaper().loadSingle(activity, 2, answers::add);
        User.login(activity, "token-ben", (email, id) -> answers.add(email));
        // Expects two answers: the wallpaper from loadSingle and the email from the login
        // callback.
        idleUntil(() -> answers.size() == 2);
        assertEquals(dispatchers, networkDispatchers());
    }

    @Test
    public void withoutTheServerLoadsFromTheCacheElseAlertsAndFails() throws Exception {
        load(1, 2, false);
        // With the server stopped, page 1 with amount 2 comes back from the cache filled by the
        // first load, while page 0 was never cached, so that load fails and shows a
        // MaterialDialog.
        server.stop();
        assertEquals(Arrays.asList(3, 4), load(1, 2, false));
        assertTrue(offline);
        assertNull(load(0, 2, false));
        assertTrue(failed);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void favoritesAreSavedRemovedAndLoaded() throws Exception {
        new Wallpaper().getFavorites(activity, listener());
        // No idleUntil here, so the assertion needs getFavorites to call back before returning
        // when nothing is saved.
        assertEquals(new ArrayList<Integer>(), loaded);
        for (int id = 2; id <= 4; id++) {
            Wallpaper.setFavoriteById(activity, true, id);
        }
        // Clearing id 3 after saving 2 through 4 leaves 2 and 4.
        Wallpaper.setFavoriteById(activity, false, 3);
        assertTrue(Wallpaper.isFavoriteById(activity, 2));
        assertFalse(Wallpaper.isFavoriteById(activity, 3));
        assertTrue(Wallpaper.isFavoriteById(activity, 4));
        new Wallpaper().getFavorites(activity, listener());
        idleUntil(() -> loaded != null);
        assertEquals(Arrays.asList(2, 4), loaded);
    }

    @Test
    public void deleteRemovesOnlyTheAuthorsOwnWallpaper() throws Exception {
        User.setCurrentUserCredentials(activity, "anna@example.com", "secret&1+", 1);
        // The current user has id 1; wallpaper 2 must survive while 3 is removed.
        new Wallpaper(server.wallpaper(2), activity).delete(activity);
        new Wallpaper(server.wallpaper(3), activity).delete(activity);
        idleUntil(() -> server.wallpaper(3) == null);
        // The delete of wallpaper 2 gives no callback, so a short wait lets it reach the server
        // before checking that it still exists.
        Thread.sleep(200);
        assertNotNull(server.wallpaper(2));
    }
}

/*
 * Robolectric tests for the single-wallpaper screen, each run against a fresh stub server. Each
 * test opens the activity through StubServer, acts on the fragment's views or menu, then runs the
 * main looper with idleUntil until the expected state appears. That state may be in views, files,
 * MediaStore, shadow services, or the counters the server reports. Native graphics mode gives real
 * Bitmap and Canvas drawing, which the image view's tile decoding and the wallpaper width check
 * rely on.
 */
package com.zennetor.animalwallpapers;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.zennetor.animalwallpapers.StubServer.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleWallpaperFragmentTest {
    /**
     * The rule starts the server before each test and stops it after, so the server's counters
     * begin fresh in every test.
     */
    @Rule
    public StubServer server = new StubServer();

    SingleNewsArticleActivity activity;
    SingleWallpaperFragment fragment;

    /**
     * Sets both fields from the screen StubServer starts. open returns at once, while openLoaded
     * waits until the wallpaper with this id has arrived.
     */
    private void open(int id) {
        fragment = StubServer.open(id);
        activity = (SingleNewsArticleActivity) fragment.getActivity();
    }

    private void openLoaded(int id) throws Exception {
        fragment = StubServer.openLoaded(id);
        activity = (SingleNewsArticleActivity) fragment.getActivity();
    }

    /**
     * The file the fragment writes before setting or sharing. It sits under app-specific external
     * storage for pictures, matching the pictures/temp/wallpaper.jpg path in the shared URI.
     */
    private File tempFile() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp/wallpaper.jpg");
    }

    /**
     * Every row of the shared external images collection, used to see whether a save wrote
     * anything.
     */
    private Cursor storedImages(ContentResolver resolver) {
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    }

    /**
     * For id 2, the image must load into the zoomable view with zoom and pan enabled, from the
     * server's uploads path. The server's viewed counter must then reach 341 as the screen reports
     * the view.
     */
    @Test
    public void opensTheImageAndCountsTheView() throws Exception {
        open(2);
        View window = activity.getWindow().getDecorView();
        // screen is only a drawing target for the redraws, and its pixels are never checked.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        idleUntil(() -> {
            window.draw(new Canvas(screen)); // the image view loads its tiles as it is drawn
            SubsamplingScaleImageView image = fragment.wallpaperImageView.getSSIV();
            return image != null && image.isImageLoaded() && image.isZoomEnabled() && image.isPanEnabled();
        });
        assertEquals(Configurations.SERVER_URL + "uploads/dog.jpg", fragment.wallpaper.imageUrl);
        idleUntil(() -> server.wallpaper(2).getInt("viewed") == 341);
    }

    /**
     * Id 3 is loaded once with the server up, then the server is stopped. Reopening id 3 must
     * still show its name from the cache, while id 4, never loaded, must end in the no-internet
     * alert with its wallpaper id left at 0.
     */
    @Test
    public void withoutTheServerShowsTheCachedCopyElseTheNoInternetAlert() throws Exception {
        openLoaded(3);
        // Stopped mid-test; the rule's later stop only tears down the already-ended process.
        server.stop();
        openLoaded(3);
        assertEquals("Fox", fragment.wallpaper.name);
        open(4);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_internet_title), alert.getTitleView().getText().toString());
        assertEquals(0, fragment.wallpaper.id);
    }

    /**
     * One click starts the main fab's animation. After a second, each of the three small fabs must
     * sit raised (negative Y) by its own dimension resource, and a second click must bring all
     * three back to 0. The 0.1 tolerance covers float rounding of pixel dimensions.
     */
    @Test
    public void fabSlidesTheMenuOutAndBack() throws Exception {
        openLoaded(1);
        View[] fabs = {fragment.fab1, fragment.fab2, fragment.fab3};
        int[] distances = {R.dimen.standard_55, R.dimen.standard_105, R.dimen.standard_155};
        fragment.fab.performClick();
        assertNotNull(fragment.fab.getAnimation());
        // idleFor advances the paused looper clock, so the animations run to their end rather than
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < fabs.length; i++) {
            assertEquals(-activity.getResources().getDimension(distances[i]), fabs[i].getTranslationY(), 0.1);
        }
        fragment.fab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (View fab : fabs) {
            assertEquals(0, fab.getTranslationY(), 0.1);
        }
    }

    /**
     * fab1 must show the progress bar, write the temp file, set a 360-pixel-wide system wallpaper
     * and hide the progress bar again. Setting it once more from the options menu must bring the
     * server's used counter to 2, one use from the fab and one from the menu.
     */
    @Test
    public void setAsWallpaperFromTheFabAndTheMenu() throws Exception {
        openLoaded(1);
        fragment.fab1.performClick();
        // Checked right after the click, before the looper runs, so the progress bar must appear
        // synchronously.
        assertEquals(View.VISIBLE, fragment.downloadProgress.getVisibility());
        idleUntil(() -> fragment.downloadProgress.getVisibility() == View.GONE);
        assertTrue(tempFile().length() > 0);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(360, wallpaper.getWidth());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.set));
        idleUntil(() -> server.wallpaper(1).optInt("used") == 2);
    }

    /**
     * The first click must request READ_EXTERNAL_STORAGE with request code
     * MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE + 1. A denial must store nothing. A grant must
     * store cat.jpg under Pictures/AnimalWallpapers in MediaStore, show the saved toast, and count
     * one download on the server.
     */
    @Test
    public void saveAsksForThePermissionAndStoresTheImageOnceGranted() throws Exception {
        openLoaded(1);
        ContentResolver resolver = activity.getApplication().getContentResolver();
        fragment.fab2.performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1 + fragment.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Going through the activity, not the fragment, also covers the activity passing the
        // result on to its fragments.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Running the looper gives any save work a chance to happen, so the empty count really
        // shows that the denial stored nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, storedImages(resolver).getCount());

        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> activity.getString(R.string.image_saved_message).equals(ShadowToast.getTextOfLatestToast()));
        Cursor stored = storedImages(resolver);
        assertTrue(stored.moveToFirst());
        assertEquals("cat.jpg", stored.getString(stored.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        assertEquals("Pictures/AnimalWallpapers", stored.getString(stored.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
        assertEquals(1, server.wallpaper(1).optInt("downloaded"));
    }

    /**
     * When Android asks for a rationale, the click must show the save-permission dialog instead of
     * requesting. Only its positive button then sends the request, with the same request code.
     */
    @Test
    public void saveExplainsFirstWhereAndroidWantsARationale() throws Exception {
        openLoaded(1);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        fragment.fab2.performClick();
        // Null means no permission request has been made yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Permission_save_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1 + fragment.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * fab3 must write the temp file and start a chooser wrapping an image/jpeg ACTION_SEND. Its
     * stream must be the FileProvider URI of that file, and the server's shared counter must reach
     * 1.
     */
    @Test
    public void shareOffersTheImageFileToOtherApps() throws Exception {
        openLoaded(1);
        fragment.fab3.performClick();
        idleUntil(() -> fragment.downloadProgress.getVisibility() == View.GONE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zennetor.animalwallpapers.fileprovider/pictures/temp/wallpaper.jpg", uri.toString());
        assertTrue(tempFile().length() > 0);
        idleUntil(() -> server.wallpaper(1).getInt("shared") == 1);
    }

    /**
     * The options menu is built by hand through onCreatePanelMenu so the favorite item's icon can
     * be inspected. Selecting favorite must swap the outline star for the filled one, mark id 4 as
     * a local favorite, and count one favorite on the server. Selecting it again must restore both
     * the icon and the local state.
     */
    @Test
    public void favoriteFlipsTheStarAndTheSavedList() throws Exception {
        openLoaded(4);
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem favorite = menu.findItem(R.id.favorite);
        // Preferences start empty in each Robolectric test, so id 4 is not yet a favorite and the
        // outline star shows.
        assertEquals(CommunityMaterial.Icon.cmd_star_outline, ((IconicsDrawable) favorite.getIcon()).getIcon());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, favorite);
        assertEquals(CommunityMaterial.Icon.cmd_star, ((IconicsDrawable) favorite.getIcon()).getIcon());
        assertTrue(Wallpaper.isFavoriteById(activity, 4));
        idleUntil(() -> server.wallpaper(4).getInt("favorited") == 1);

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, favorite);
        assertEquals(CommunityMaterial.Icon.cmd_star_outline, ((IconicsDrawable) favorite.getIcon()).getIcon());
        assertFalse(Wallpaper.isFavoriteById(activity, 4));
    }
}

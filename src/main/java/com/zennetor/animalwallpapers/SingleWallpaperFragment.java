/*
 * Shows one wallpaper in a zoomable image viewer and offers three actions on it from an expanding
 * floating button: apply it as the device wallpaper, save it to the shared Pictures folder, or
 * share it. The item id comes from the fragment arguments and is passed to Wallpaper.loadSingle.
 * The callback swaps the loaded object into the wallpaper field, which every later action reads.
 * Apply and share download the image through Glide into a fixed temp file and let
 * WallpaperFiletarget finish the work, selected by a mode constant. Save first passes a
 * storage-permission check and then runs a background download, whose result is written
 * differently before and after Android Q. The options menu applies the wallpaper or toggles a
 * favorite flag stored by item id.
 */
package com.zennetor.animalwallpapers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.ImageShownCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zennetor.helpers.BillingHelper;
import com.zennetor.helpers.FontManager;
import com.zennetor.helpers.WallpaperFiletarget;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Objects;

public class SingleWallpaperFragment extends Fragment {
    BigImageView wallpaperImageView;
    Typeface robotoMedium;
    /**
     * Starts as an empty Wallpaper and is replaced in onDownloaded. Actions triggered before the
     * load finishes therefore see the default field values, for example a null imageUrl or an id
     * of zero.
     */
    Wallpaper wallpaper = new Wallpaper();
    ProgressBar downloadProgress;
    FloatingActionButton fab;
    FloatingActionButton fab1;
    FloatingActionButton fab2;
    FloatingActionButton fab3;
    /**
     * Read from the arguments and used for loading and for favorites. Permission request codes are
     * built from wallpaper.id instead, so the two ids must describe the same item.
     */
    int ItemId;

    private Animation rotate_forward, rotate_backward;
    private Animation rotate_expand_forward, rotate_expand_backward;

    /**
     * True while the three secondary buttons are moved up. animateFAB reads it before showFABMenu
     * or closeFABMenu flips it.
     */
    boolean isFABOpen = false;

    TextView stars[] = new TextView[5];

    /**
     * Base offsets added to wallpaper.id to form permission request codes; for id 10 the write
     * code is 264 and the read code is 248. saveImage and onRequestPermissionsResult use the same
     * SDK check to pick the offset, so only one of the two offsets is in play on a given device.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 254;
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 238;

    public SingleWallpaperFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, and the set and favorite menu items would not appear.
        setHasOptionsMenu(true);
        // The Glide-backed loader is registered before the layout is inflated, so the BigImageView
        // inside it has a loader to use when it is built.
        BigImageViewer.initialize(GlideImageLoader.with(getActivity()));
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_single_wallpaper, container, false);

        robotoMedium = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");

        // The forward and backward rotations are what animateFAB plays on the main button. The
        // context comes from the SDK's application context rather than the activity.
        rotate_forward = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_backward);
        rotate_expand_forward = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_forward);
        rotate_expand_backward = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_backward);


        wallpaperImageView = root.findViewById(R.id.image);
        wallpaperImageView.setInitScaleType(BigImageView.INIT_SCALE_TYPE_FIT_CENTER);
        // Zoom and pan are switched on only when the full image is shown. The thumbnail stage
        // leaves the viewer's default gesture settings untouched.
        wallpaperImageView.setImageShownCallback(new ImageShownCallback() {
            @Override
            public void onThumbnailShown() {
            }

            @Override
            public void onMainImageShown() {
                wallpaperImageView.getSSIV().setZoomEnabled(true);
                wallpaperImageView.getSSIV().setPanEnabled(true);
            }
        });

        fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rotation runs before the toggle, so it reads the old state: a closed menu
                // gets the forward rotation and then opens.
                animateFAB();
                if (!isFABOpen) showFABMenu();
                else closeFABMenu();
            }
        });

        fab1 = root.findViewById(R.id.fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaperIntent();
            }
        });

        fab2 = root.findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });

        fab3 = root.findViewById(R.id.fab3);
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWallpaper();
            }
        });

        Typeface myTypeface = FontManager.getTypeface(getActivity(), "fontawesome-webfont.ttf");

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 4 dp to whole pixels, truncating the result: a density of 2.0 gives 8 px, and a
        // density of 1.5 gives 6 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
        buttonParams.setMargins(margin, margin, margin, margin);

        downloadProgress = root.findViewById(R.id.indeterminateBar);

        // Assumes the fragment was created with an arguments bundle. A null bundle would throw
        // here, before any loading starts.
        ItemId = getArguments().getInt(SingleNewsArticleActivity.ITEM_KEY);

        // The catch handles an OutOfMemoryError raised while the load is started. When that
        // happens the layout is still returned, just without an image.
        try {
            wallpaper.loadSingle(getActivity(), this.ItemId, new Wallpaper.onDownloadedListener() {
                @Override
                public void onDownloaded(Wallpaper remoteWallpaper) {
                    // The result can arrive after the fragment has left its activity. In that case
                    // the method stops before it touches views or a context.
                    if (getActivity() == null) return;
                    // The view is recorded on the fresh object before it replaces the field, so
                    // the default placeholder object is never counted.
                    remoteWallpaper.viewed(getContext());
                    wallpaper = remoteWallpaper;
                    // The full image URL is preferred and the preview URL is the fallback. If both
                    // are null, nothing is shown and the viewer stays empty.
                    if (wallpaper.imageUrl != null) {
                        wallpaperImageView.showImage(Uri.parse(wallpaper.imageUrl));
                    } else {
                        if (wallpaper.previewUrl != null) {
                            wallpaperImageView.showImage(Uri.parse(wallpaper.previewUrl));
                        }
                    }

                    Log.v("LOAD", "Load wallpaper:" + wallpaper.id);
                    String tagsBase64 = "";
                    if (tagsBase64.length() > 0) {
                        if (wallpaper.premium == 1) {
                            if (!BillingHelper.isPremium(getContext())) {
                                fab.setVisibility(View.GONE);
                                fab1.setVisibility(View.GONE);
                                fab2.setVisibility(View.GONE);
                                fab3.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * The animation is chosen from the state before the toggle: open plays rotate_backward, closed
     * plays rotate_forward.
     */
    public void animateFAB() {
        if (isFABOpen) {
            fab.startAnimation(rotate_backward);
        } else {
            fab.startAnimation(rotate_forward);
        }
    }


    /**
     * The three dimension resources stack the buttons at increasing heights above the main button.
     * A negative translationY moves a view upward.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fab1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fab2.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        fab3.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
    }

    /**
     * A translation of zero returns each button to its laid-out position, behind the main button.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fab1.animate().translationY(0);
        fab2.animate().translationY(0);
        fab3.animate().translationY(0);
    }

    /**
     * Records a use, shows the progress bar, and has Glide fetch imageUrl as a bitmap into
     * temp/wallpaper.jpg with the APPLYWALLPAPER mode. The File is returned as soon as the request
     * is queued, so it may not exist yet. The bar is hidden in onDone. The premium branch returns
     * null after opening PremiumActivity.
     */
    public File setWallpaperIntent() {
        String tagsBase64 = "";
        if (tagsBase64.length() > 0) {
            if (wallpaper.premium == 1) {
                if (!BillingHelper.isPremium(getContext())) {
                    Intent intent = new Intent(getContext(), PremiumActivity.class);
                    startActivity(intent);
                    return null;
                }
            }
        }

        wallpaper.used(getActivity());

        showDownloadingBar();
        File folder = getAppSpecificAlbumStorageDir(this, "temp");

        if (!folder.exists())
            folder.mkdirs();
        // The name is fixed, so each apply or share overwrites the same file in the app-specific
        // temp folder.
        File destinationFile = new File(folder.getAbsolutePath(), "wallpaper.jpg");

        // getActivity is not null-checked here, unlike in saveWallpaperNew. The fragment must be
        // attached when a button or menu item triggers this.
        Glide.with(getActivity())
                .asBitmap()
                .load(wallpaper.imageUrl)
                .into(new WallpaperFiletarget(destinationFile.getPath(), getActivity(), WallpaperFiletarget.APPLYWALLPAPER, new WallpaperFiletarget.onDoneListener() {
                    @Override
                    public void onDone() {
                        hideDownloadingBar();
                    }
                }));

        return destinationFile;
    }

    /**
     * Follows the same download path as setWallpaperIntent, but in SHARE mode. It writes the same
     * temp file and hides the progress bar when WallpaperFiletarget reports done.
     */
    public void shareWallpaper() {
        wallpaper.share(getActivity());

        showDownloadingBar();
        File folder = getAppSpecificAlbumStorageDir(this, "temp");

        if (!folder.exists())
            folder.mkdirs();
        File destinationFile = new File(folder.getAbsolutePath(), "wallpaper.jpg");

        Glide.with(getActivity())
                .asBitmap()
                .load(wallpaper.imageUrl)
                .into(new WallpaperFiletarget(destinationFile.getPath(), getActivity(), WallpaperFiletarget.SHARE, new WallpaperFiletarget.onDoneListener() {
                    @Override
                    public void onDone() {
                        hideDownloadingBar();
                    }
                }));
    }

    /**
     * The attachment check keeps the AsyncTask from starting without an activity. Execution passes
     * the current imageUrl as the task's single parameter.
     */
    public void saveWallpaperNew() {
        if (getActivity() == null) return;

        new downloadImage().execute(wallpaper.imageUrl);
    }

    /**
     * Builds a folder under the app's own external Pictures directory, and mkdirs creates it at
     * once. Android does not require a storage permission for this location, which is why apply
     * and share skip the permission flow.
     */
    @Nullable
    File getAppSpecificAlbumStorageDir(SingleWallpaperFragment fragment, String albumName) {
        // Get the pictures directory that's inside the app-specific directory on
        // external storage.
        File file = new File(getActivity().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        file.mkdirs();

        return file;
    }

    /**
     * Asks the media scanner to index the file, so gallery apps list it. Only the pre-Q save path
     * calls this, because MediaStore inserts are indexed directly.
     */
    private static void refreshGallery(String destination, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(destination)));
        ctx.sendBroadcast(intent);
    }

    /**
     * The download is recorded before the attachment check. On Q and later the code checks
     * READ_EXTERNAL_STORAGE, and on older versions WRITE_EXTERNAL_STORAGE. If the permission is
     * granted, saving starts at once. Otherwise the request is sent directly or after a rationale
     * dialog, and onRequestPermissionsResult resumes the save. Pressing the negative button just
     * closes the dialog without a request.
     */
    public void saveImage() {
        wallpaper.downloaded(getActivity());

        if (getActivity() == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.Permission_save_title)
                            .content(R.string.Permission_save_content)
                            .positiveText(R.string.Permission_save_agree)
                            .negativeText(R.string.Permission_save_disagree)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        wallpaper.id+MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                                }
                            })
                            .show();
                } else {
                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        wallpaper.id+MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }else{
                saveWallpaperNew();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.Permission_save_title)
                            .content(R.string.Permission_save_content)
                            .positiveText(R.string.Permission_save_agree)
                            .negativeText(R.string.Permission_save_disagree)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            wallpaper.id+MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                                }
                            })
                            .show();
                } else {
                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            wallpaper.id+MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                saveWallpaperNew();
            }
        }
    }

    /**
     * On Q and later the bitmap is written through MediaStore. On older versions the bitmap
     * argument is not used: Glide downloads imageUrl again into the public Pictures folder.
     */
    private void saveImageToPicturesFolder(Bitmap bmp, String fileName) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            OutputStream fos;
            try {
                // A null bitmap from a failed download fails here. Like any other failure in this
                // branch, it goes to the catch, which shows the error toast, hides the bar and
                // rethrows.
                Objects.requireNonNull(bmp);
                ContentResolver resolver = getActivity().getApplication().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // The relative path places the entry in Pictures/AnimalWallpapers. Android creates
                // that folder, so no directory handling is needed in this branch.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "AnimalWallpapers");

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                // Quality 100 is the maximum for JPEG. The stream has to be closed before the
                // MediaStore entry is complete.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos).close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(),R.string.error_image_saved_message, Toast.LENGTH_LONG).show();
                hideDownloadingBar();
                // Rethrowing lets onPostExecute skip its success toast. The error toast and the
                // hidden bar have already been handled here.
                throw new IOException(e);
            }
        } else {
            try {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "AnimalWallpapers";

                File folder = new File(imagesDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // The file name is the text after the last slash of the URL; ".../img/cat.jpg"
                // becomes "cat.jpg". A URL with no slash gives lastIndexOf -1, so the whole string
                // becomes the name.
                File destinationFile = new File(folder, wallpaper.imageUrl.substring(wallpaper.imageUrl.lastIndexOf('/') + 1));

                Log.v("Downloading", "To:" + destinationFile.getAbsolutePath());

                // This write is asynchronous and this branch does not rethrow. The caller's
                // success toast can therefore appear before the file exists. The gallery is
                // refreshed only in onDone.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(wallpaper.imageUrl)
                        .into(new WallpaperFiletarget(destinationFile.getPath(), getActivity(), WallpaperFiletarget.DO_NOTHING, new WallpaperFiletarget.onDoneListener() {
                            @Override
                            public void onDone() {
                                refreshGallery(destinationFile.getPath(), getActivity());
                            }
                        }));
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getContext(),R.string.error_image_saved_message, Toast.LENGTH_LONG).show();
                hideDownloadingBar();
            }
        }
    }

    /**
     * Shows the progress bar on the UI thread, fetches and decodes the URL on a background thread,
     * then saves on the UI thread. Any network or decode failure yields a null bitmap rather than
     * an exception.
     */
    public class downloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadingBar();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String link = params[0];
            Bitmap bitmap = null;
            // try-with-resources closes the connection stream even when decoding throws.
            // BitmapFactory returns null for data it cannot decode.
            try (InputStream in = new URL(link).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // The name is derived the same way as in the pre-Q save. When an IOException is
                // thrown, the hide and success toast below are skipped.
                saveImageToPicturesFolder(bitmap, wallpaper.imageUrl.substring(wallpaper.imageUrl.lastIndexOf('/') + 1));

                hideDownloadingBar();

                Toast.makeText(getContext(), R.string.image_saved_message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown by each download action and hidden by its completion callback or error path. It is not
     * reference-counted, so overlapping downloads share one visibility flag.
     */
    public void showDownloadingBar() {
        downloadProgress.setVisibility(View.VISIBLE);
    }

    public void hideDownloadingBar() {
        downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Mirrors the SDK split in saveImage to decide which request code to expect. The code has to
     * be rebuilt from the current wallpaper.id. An empty grantResults array, as in an interrupted
     * request, leaves the save unstarted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (requestCode == wallpaper.id+MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveWallpaperNew();
                }
            }
        } else {
            if (requestCode == wallpaper.id+MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveWallpaperNew();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.single_wallpaper_menu, menu);

        // The icon reflects the stored favorite state for ItemId: a filled star when favorited, an
        // outline otherwise, both white at 18 dp.
        if (Wallpaper.isFavoriteById(getActivity(), this.ItemId)) {
            menu.findItem(R.id.favorite).setIcon(
                    new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_star)
                            .color(ContextCompat.getColor(getActivity(), R.color.md_white_1000))
                            .sizeDp(18));

        } else {
            menu.findItem(R.id.favorite).setIcon(
                    new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_star_outline)
                            .color(ContextCompat.getColor(getActivity(), R.color.md_white_1000))
                            .sizeDp(18));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Gives the menu the same apply action as the first secondary floating button.
            case R.id.set:
                setWallpaperIntent();

                return true;
            case R.id.favorite:
                // Reads the current state, stores its opposite, and then shows the icon for the
                // new state. Something that was a favorite gets the outline star.
                boolean isFavorited = Wallpaper.isFavoriteById(getActivity(), this.ItemId);

                Wallpaper.setFavoriteById(getActivity(), !isFavorited, this.ItemId);

                if (isFavorited) {
                    item.setIcon(
                            new IconicsDrawable(getActivity())
                                    .icon(CommunityMaterial.Icon.cmd_star_outline)
                                    .color(ContextCompat.getColor(getActivity(), R.color.md_white_1000))
                                    .sizeDp(18));
                } else {
                    item.setIcon(
                            new IconicsDrawable(getActivity())
                                    .icon(CommunityMaterial.Icon.cmd_star)
                                    .color(ContextCompat.getColor(getActivity(), R.color.md_white_1000))
                                    .sizeDp(18));
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These lifecycle overrides only call through to Fragment and do no extra work of their own.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}

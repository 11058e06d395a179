/*
 * A Glide target that writes the loaded bitmap to the given path as a JPEG, then acts on it
 * according to the action code. It either sets the bitmap as the system wallpaper, offers the file
 * through a share chooser, or does nothing more. onDone runs after every successful or failed
 * load, including when the file write throws, so callers can hide their progress indicator.
 */
package com.zennetor.helpers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap that Glide loads to a file, then acts on it: sets it as the wallpaper, shares it, or nothing.
 */
public class WallpaperFiletarget extends CustomTarget<Bitmap> {
    /**
     * Codes for the action argument. Any other value behaves like DO_NOTHING: the file is written
     * and nothing else happens.
     */
    public static final int DO_NOTHING = 0;
    public static final int APPLYWALLPAPER = 1;
    public static final int SHARE = 2;

    public interface onDoneListener {
        void onDone();
    }

    private final String path;
    private final Activity activity;
    private final int action;
    private final onDoneListener onDoneListener;

    public WallpaperFiletarget(String path, Activity activity, int action, onDoneListener onDoneListener) {
        this.path = path;
        this.activity = activity;
        this.action = action;
        this.onDoneListener = onDoneListener;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        File file = new File(path);
        // try-with-resources closes the stream before onDone runs, even if compressing or an
        // action throws IOException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 gives the least JPEG loss. The file is written before either action, so
            // sharing sends exactly this file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (action == APPLYWALLPAPER) {
                // The wallpaper is set from the in-memory bitmap, not from the written file.
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
            } else if (action == SHARE) {
                // The authority must match a FileProvider declared as packageName +
                // ".fileprovider", and the path must lie under one of its configured roots, or
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own. A null title gives the system's default chooser title.
                activity.startActivity(Intent.createChooser(intent, null));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs whether or not the write threw IOException.
        onDoneListener.onDone();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Failures also end the caller's wait, with no file written.
        onDoneListener.onDone();
    }

    /**
     * Nothing to release, since the bitmap is not kept beyond onResourceReady.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

/*
 * Hosts a SingleWallpaperFragment for the wallpaper id passed in the intent, and passes runtime
 * permission results on to its fragments.
 */
package com.zennetor.animalwallpapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class SingleNewsArticleActivity extends AppCompatActivity {
    public static final String ITEM_KEY = "item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore, the fragment manager recreates the fragment
        // itself, so adding another would stack two.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The id defaults to 1 when the intent carries none.
            arguments.putInt(ITEM_KEY, getIntent().getIntExtra(ITEM_KEY, 1));
            SingleWallpaperFragment fragment = new SingleWallpaperFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment gets the result, so the one that asked for the permission can
        // act on it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

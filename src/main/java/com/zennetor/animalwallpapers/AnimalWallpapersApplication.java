/*
 * Initializes the Facebook SDK with the application context when the process starts, before any
 * activity is created.
 */
package com.zennetor.animalwallpapers;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AnimalWallpapersApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}

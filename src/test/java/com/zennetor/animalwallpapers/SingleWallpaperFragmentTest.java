package com.zennetor.animalwallpapers;

import static com.zennetor.animalwallpapers.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleWallpaperFragmentTest {
    @Rule
    public StubServer server = new StubServer();

    SingleNewsArticleActivity activity;

    private SingleWallpaperFragment open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleNewsArticleActivity.class)
                .putExtra(SingleNewsArticleActivity.ITEM_KEY, id);
        activity = Robolectric.buildActivity(SingleNewsArticleActivity.class, intent).setup().get();
        return (SingleWallpaperFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void opensTheWallpaperAndCountsTheView() throws Exception {
        int viewed = server.wallpaper(2).getInt("viewed");
        SingleWallpaperFragment fragment = open(2);
        idleUntil(() -> fragment.wallpaperImageView.getSSIV() != null && fragment.wallpaperImageView.getSSIV().isZoomEnabled());
        assertEquals(Configurations.SERVER_URL + "uploads/dog.jpg", fragment.wallpaper.imageUrl);
        idleUntil(() -> server.wallpaper(2).getInt("viewed") == viewed + 1);
    }
}

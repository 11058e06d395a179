package com.zennetor.animalwallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Runs stubs/server.py on the port of Configurations.SERVER_URL, new for each test, and reads its state. */
public class StubServer extends ExternalResource {
    public interface Condition {
        boolean met() throws Exception;
    }

    private Process process;

    @Override
    protected void before() throws Exception {
        int port = URI.create(Configurations.SERVER_URL).getPort();
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The wallpaper as the server has it now, with its counters; null when the server has none. */
    public JSONObject wallpaper(int id) throws Exception {
        try (InputStream in = new URL(Configurations.SERVER_URL + "api/wallpaper/" + id).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Starts the wallpaper screen for the wallpaper id as the app is started, and hands back the screen's fragment. */
    public static SingleWallpaperFragment open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleNewsArticleActivity.class)
                .putExtra(SingleNewsArticleActivity.ITEM_KEY, id);
        SingleNewsArticleActivity activity = Robolectric.buildActivity(SingleNewsArticleActivity.class, intent).setup().get();
        return (SingleWallpaperFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The same, once the screen has its wallpaper, from the server or the cache. */
    public static SingleWallpaperFragment openLoaded(int id) throws Exception {
        SingleWallpaperFragment fragment = open(id);
        idleUntil(() -> fragment.wallpaper.id == id);
        return fragment;
    }

    /** Runs the main looper, where Volley, Glide and AsyncTask answer, until the condition is met. */
    public static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

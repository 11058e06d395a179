/*
 * main passes the wallpaper id to the test through a system property, then runs the single test
 * method with JUnit, whose rule starts the stub server. The test waits until either an alert
 * appears or the image view has loaded. It then draws the window again after a second of looper
 * time, writes the PNG, and prints one line naming the alert or the wallpaper's name and image
 * URL. The process exits with 0 only when the run had no failures.
 */
package com.zennetor.animalwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app, not a test: the stub server, then SingleNewsArticleActivity under Robolectric for the wallpaper id
 * given on the command line. Prints what the screen shows and writes a PNG of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Rule
    public StubServer server = new StubServer();

    public static void main(String[] args) {
        // JUnit creates the test instance itself, so a system property is the way the id reaches
        // it. With no argument, the id is 1.
        System.setProperty("wallpaper.id", args.length > 0 ? args[0] : "1");
        // Running through JUnitCore applies the Robolectric runner and the server rule just as in
        // a normal test run.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A calling script can tell from the exit code whether the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // A non-numeric argument makes parseInt throw NumberFormatException, which fails the run.
        int id = Integer.parseInt(System.getProperty("wallpaper.id"));
        SingleWallpaperFragment fragment = StubServer.open(id);
        View window = fragment.requireActivity().getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // the image view loads its tiles as it is drawn
        StubServer.idleUntil(() -> {
            window.draw(new Canvas(screenshot));
            // Either outcome ends the wait. A dialog means loading failed, for example the
            // no-internet alert, so that case does not run into idleUntil's 15-second timeout.
            return ShadowDialog.getLatestDialog() != null
                    || fragment.wallpaperImageView.getSSIV() != null && fragment.wallpaperImageView.getSSIV().isImageLoaded();
        });
        // The extra second lets pending animations and callbacks run before the final drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/wallpaper-" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        // A MaterialDialog means the wallpaper was not shown, so its title is printed. Otherwise
        // the loaded wallpaper's name and URL are printed.
        System.out.println(alert instanceof MaterialDialog
                ? "Wallpaper " + id + " is not shown: the alert \"" + ((MaterialDialog) alert).getTitleView().getText() + "\" is"
                : "Wallpaper " + id + " \"" + fragment.wallpaper.name + "\" is shown, from " + fragment.wallpaper.imageUrl);
        System.out.println("Screenshot of the window: " + png.getPath());
    }
}

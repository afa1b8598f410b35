package com.gartevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: MainActivity, then the activity that it asks for in turn (the Tutorial, on a
 * first start). Saves a picture of each window under target/. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(activity, "target/MainActivity.png");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Follows the chain until an activity starts no other.
        while (next != null) {
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(started, next).setup().get();
            save(activity, "target/" + started.getSimpleName() + ".png");
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        // Runs what is pending on the main looper first, so the window is laid out before it is
        // drawn.
        shadowOf(activity.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // A window that was never laid out has width 0, and createBitmap throws on that.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

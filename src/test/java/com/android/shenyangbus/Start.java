/*
 * Launches LoadingActivity and lets it run 5 s in 100 ms steps. It then builds ShenyangBusActivity
 * from the intent the splash started and lets it settle for 3 s. Each screen's decor view is drawn
 * into a bitmap and written as a PNG, first the splash and the main screen, then each of the four
 * tab buttons pressed in turn. Native graphics mode makes draw() produce real pixels.
 */
package com.android.shenyangbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app in its host, Robolectric, as Android would: the launcher
 * activity through its splash into the main tabs, with the server stand-in running. Prints where
 * it got to and saves a screenshot of each screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends JobTest {
    @Test
    public void start() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Fifty steps of 100 ms give the splash 5 s of clock time before its next started activity
        // is read.
        for (int i = 0; i < 50; i++) {
            idle(100);
        }
        save(loading, "1-loading");
        Intent next = shadowOf(loading).getNextStartedActivity();
        System.out.println("LoadingActivity started: " + next.getComponent().getClassName());
        // Building from the captured intent hands the main activity the same extras the splash
        // set.
        ShenyangBusActivity main = Robolectric.buildActivity(ShenyangBusActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) {
            idle(100);
        }
        System.out.println("Reached " + main.getClass().getSimpleName() + ", tab " + main.getTabHost().getCurrentTabTag());
        save(main, "2-main-" + main.getTabHost().getCurrentTabTag());
        // Shots 3 to 6 follow the two screens above, one for each tab button in order, each named
        // by its tab tag.
        int[] buttons = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        for (int i = 0; i < buttons.length; i++) {
            tab(main, buttons[i]);
            save(main, (3 + i) + "-tab-" + main.getTabHost().getCurrentTabTag());
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from getting a zero width or height, which it rejects,
        // when the decor has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the folder, and mkdirs creates it on first
        // use.
        File out = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
